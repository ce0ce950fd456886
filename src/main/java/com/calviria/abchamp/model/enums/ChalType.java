/*
 * Ten constants, carried by ThreeCardChalRequest as its chalType field.
 */
package com.calviria.abchamp.model.enums;

public enum ChalType {
    NONE,
    CHAL,
    PACK,
    WATCHING,
    WAITING,
    KICK_OUT,
    PLAY,
    PLAYED,
    SHOW,
    SIDE_SHOW;
}
