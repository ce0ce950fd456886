/*
 * Colour of a RoulChalTag; RED only when its tag says red.
 */
package com.calviria.abchamp.app.model.enums;

public enum RoulColorType {
    RED, BLACK
}
