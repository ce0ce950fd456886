/*
 * Roulette round result holding table, spin value and user amount, filled through chained setters.
 */
package com.calviria.abchamp.model.response.roulette;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.math.BigInteger;
import java.util.UUID;

@Data
@Accessors(chain = true)
@ToString
public class AppRouletteFinish {
    private UUID tableId;
    private int spinValue;
    private BigInteger userAmount;
    /**
     * This field has no default, so it stays 0 unless a caller sets it.
     */
    private long mapDateTime;
}
