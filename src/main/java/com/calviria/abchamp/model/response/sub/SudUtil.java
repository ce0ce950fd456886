/*
 * Maps a SudValueType to a numeric multiplier through a chain of equality checks, giving the same
 * value to counts that sit equally far from COUNT7.
 */
package com.calviria.abchamp.model.response.sub;

import com.calviria.abchamp.model.enums.SudValueType;

public class SudUtil {
    /**
     * Calls equals on the argument, so a null type throws NullPointerException; for example COUNT5
     * fails the first three checks and returns 8.
     */
    public static double getMultiply(SudValueType sudValueType) {
        if (sudValueType.equals(SudValueType.UP) || sudValueType.equals(SudValueType.DOWN))
            return 2;
        if (sudValueType.equals(SudValueType.COUNT7))
            return 5;
        if (sudValueType.equals(SudValueType.COUNT6) || sudValueType.equals(SudValueType.COUNT8))
            return 6;
        if (sudValueType.equals(SudValueType.COUNT5) || sudValueType.equals(SudValueType.COUNT9))
            return 8;
        if (sudValueType.equals(SudValueType.COUNT4) || sudValueType.equals(SudValueType.COUNT10))
            return 10;
        if (sudValueType.equals(SudValueType.COUNT3) || sudValueType.equals(SudValueType.COUNT11))
            return 15;
        // Every constant not named in the checks above ends here.
        return 30;
    }
}
