/*
 * Two-value colour choice, RED or BLACK, with no attached data.
 */
package com.calviria.abchamp.app.model.enums;

public enum ColorType {
    RED, BLACK
}
