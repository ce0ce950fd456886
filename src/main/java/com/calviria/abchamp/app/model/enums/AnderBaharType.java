/*
 * Two-value choice, ANDER or BAHAR, stored by AbmCallResponse.
 */
package com.calviria.abchamp.app.model.enums;

public enum AnderBaharType {
    ANDER, BAHAR
}
