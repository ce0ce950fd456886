/*
 * Seventeen constants: DOWN and UP, six PAIR values, and COUNT3 through COUNT11.
 */
package com.calviria.abchamp.model.enums;

public enum SudValueType {
    DOWN, UP,
    PAIR1, PAIR2, PAIR3, PAIR4, PAIR5, PAIR6,
    COUNT3, COUNT4, COUNT5, COUNT6, COUNT7, COUNT8, COUNT9, COUNT10, COUNT11;

}
