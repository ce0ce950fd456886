/*
 * Three window size classes, COMPACT, MEDIUM and EXPANDED, declared in that order.
 */
package com.calviria.abchamp.app.model.enums;

public enum WindowSizeClass {
    COMPACT, MEDIUM, EXPANDED
}
