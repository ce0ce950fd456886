/*
 * Sixteen constants naming game kinds; NONE and LOBBY come first, so the ordinals of the rest
 * start at 2.
 */
package com.calviria.abchamp.model.enums;

public enum GameType {
    NONE,
    LOBBY,
    POKER,
    SIC_BO,
    ZERO_9,
    LUCKY_7,
    ROULETTE,
    BEST_OF_5,
    TEEN_PATTI,
    CRICKET_WAR,
    SIXTEEN_CARD,
    ANDER_BAHAR,
    SEVEN_UP_DOWN,
    ANDER_BAHAR_MAX,
    DRAGON_AND_TIGER,
    ANDER_BAHAR_REGULAR;
}
