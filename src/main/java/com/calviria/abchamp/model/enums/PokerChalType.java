/*
 * Nine constants carried by PokerChalRequest as its chalType field.
 */
package com.calviria.abchamp.model.enums;

public enum PokerChalType {
    START,
    BET_OK,
    CHECK_OK,
    CHECK,
    BET,
    FOLD,
    EXIT,
    LOCK,
    WAITING;
}
