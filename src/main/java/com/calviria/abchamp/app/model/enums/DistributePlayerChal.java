/*
 * Three states, CANCEL, INITIAL and DISTRIBUTING, declared in that order.
 */
package com.calviria.abchamp.app.model.enums;

public enum DistributePlayerChal {
    CANCEL, INITIAL, DISTRIBUTING
}
