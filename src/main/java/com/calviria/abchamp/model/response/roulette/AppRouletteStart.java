/*
 * Roulette start payload whose chained setters fill the spin, table and user amount.
 */
package com.calviria.abchamp.model.response.roulette;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.math.BigInteger;
import java.util.Date;
import java.util.UUID;

@NoArgsConstructor
@Data
@Accessors(chain = true)
@ToString
public class AppRouletteStart {
    private int spin;
    private UUID tableId;
    private BigInteger userAmount;
    /**
     * Epoch milliseconds taken when the object is built, not when it is sent.
     */
    private long mapDateTime = new Date().getTime();
}
