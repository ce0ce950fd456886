/*
 * Two-value gender choice, MALE or FEMALE, with no attached data.
 */
package com.calviria.abchamp.app.model.enums;

public enum GenderType {
    MALE, FEMALE
}
