/*
 * Three constants declared WIN, COUNTING, STARTING, the same order as Lucky7EventType.
 */
package com.calviria.abchamp.model.enums;

public enum ZeroEventType {
    WIN,
    COUNTING,
    STARTING
}
