/*
 * Holds a sic bo result: dice values, a BigInteger total and result types, with Lombok-generated
 * accessors.
 */
package com.calviria.abchamp.model.response.sicbo;

import com.calviria.abchamp.model.enums.SicboValueType;
import lombok.Data;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

@Data
public class AppSicboWin {
    private List<Integer> dices;
    private BigInteger totalAmount;
    private List<SicboValueType> diceType;
    /**
     * Set to epoch milliseconds at construction unless a setter overwrites it.
     */
    private long mapDateTime = new Date().getTime();
}
