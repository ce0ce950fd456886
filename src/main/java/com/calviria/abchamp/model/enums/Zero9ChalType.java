/*
 * Fourteen constants; Zero9Helper.getChalType builds NUM_0 to NUM_9 by name, so renaming them
 * breaks that lookup.
 */
package com.calviria.abchamp.model.enums;

public enum Zero9ChalType {
    NUM_0, NUM_1, NUM_2, NUM_3, NUM_4, NUM_5, NUM_6, NUM_7, NUM_8, NUM_9,
    NUM_0_4, NUM_5_9, BLACK, RED
}
