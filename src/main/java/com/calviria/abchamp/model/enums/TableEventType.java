/*
 * Sixteen table event kinds, including a side-show request and response pair; NONE has ordinal 0.
 */
package com.calviria.abchamp.model.enums;

public enum TableEventType {
    NONE,
    GAME_START,
    REFRESH,
    PACK,
    CALL_GAME,
    JOIN,
    PREPARING,
    START,
    PLAY,
    LEAVE,
    SEEN,
    WAITING,
    WIN,
    SIDE_SHOW_REQUEST,
    SIDE_SHOW_RESPONSE,
    MESSAGE;
}
