/*
 * Three constants; ordinal() gives DRAGON 0, TIE 1, TIGER 2.
 */
package com.calviria.abchamp.model.enums;

public enum DntType {
    DRAGON,
    TIE,
    TIGER;
}
