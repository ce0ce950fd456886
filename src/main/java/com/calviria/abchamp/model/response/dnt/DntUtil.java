/*
 * Returns the multiplier for a DntType.
 */
package com.calviria.abchamp.model.response.dnt;

import com.calviria.abchamp.model.enums.DntType;

public class DntUtil {
    public static double multiply(DntType type){
        // TIE gives 12, every other type gives 2; a null type throws NullPointerException.
        if (type.equals(DntType.TIE)) return 12d;
        else return 2d;
    }
}
