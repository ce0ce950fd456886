/*
 * Two-value side selection, LEFT or RIGHT, with no attached data.
 */
package com.calviria.abchamp.app.model.enums;

public enum ChoseTeam {
    LEFT, RIGHT
}
