/*
 * Three constants; WIN comes first here, so its ordinal is 0.
 */
package com.calviria.abchamp.model.enums;

public enum Lucky7EventType {
    WIN,
    COUNTING,
    STARTING
}
