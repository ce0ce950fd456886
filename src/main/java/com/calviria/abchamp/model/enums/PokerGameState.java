/*
 * Seventeen poker table states, declared in stage order from WAITING to FINISH, so ordinal() and
 * compareTo() follow that order.
 */
package com.calviria.abchamp.model.enums;

public enum PokerGameState {
    WAITING,
    PREPARED,
    READY,
    STATE_1_DISTRIBUTING,
    STATE_1_COLLECT_1_SB_BB,
    STATE_1_CHECK,
    STATE_2_COLLECT_2_FROM_PLAYER,
    STATE_3_CARD_3,
    STATE_3_CHECK,
    STATE_3_COLLECT_3_FROM_PLAYER,
    STATE_4_CARD_4,
    STATE_4_CHECK,
    STATE_4_COLLECT_4_FROM_PLAYER,
    STATE_5_CARD_5,
    STATE_5_CHECK,
    STATE_5_BET,
    FINISH
}
