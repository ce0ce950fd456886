/*
 * Three constants, declared STARTING, COUNTING, WIN, mirroring SicboEventType.
 */
package com.calviria.abchamp.model.enums;

public enum SudEventType {
    STARTING,
    COUNTING,
    WIN
}
