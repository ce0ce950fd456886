/*
 * Eleven poker event kinds, declared from WAITING through to MESSAGE.
 */
package com.calviria.abchamp.model.enums;

public enum PokerEventType {
    WAITING,
    PREPARING,
    START,
    EMOJI,
    FOLD,
    COMMUNITY_CARD,
    PLAY,
    JOIN,
    LEAVE,
    WIN,
    MESSAGE
}
