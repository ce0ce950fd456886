/*
 * Nine Ander Bahar event kinds; ordinal() and values() follow declaration order.
 */
package com.calviria.abchamp.model.enums;

public enum AnderBaharEventType {
    STARTING,
    COUNTING,
    JOKER,
    WIN,
    DISTRIBUTE,
    JOIN,
    LEAVE,
    CHAL,
    BULK;
}
