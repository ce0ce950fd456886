/*
 * Twenty-one constants: four suits, four colour or range groups, then thirteen card ranks.
 */
package com.calviria.abchamp.model.enums;

public enum LuckyChalType {
    SPADES, HEART, DIAMOND, CLUB,
    RED, BLACK, LOW, HIGH,
    CARD_A, CARD_2, CARD_3, CARD_4, CARD_5, CARD_6, CARD_7, CARD_8, CARD_9, CARD_10, CARD_J, CARD_Q, CARD_K;
}
