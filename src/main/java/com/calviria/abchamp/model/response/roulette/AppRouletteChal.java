/*
 * Response payload holding an untyped result, a success flag and the user's amount, filled through
 * chained setters.
 */
package com.calviria.abchamp.model.response.roulette;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.math.BigInteger;

@Data
@Accessors(chain = true)
@ToString
public class AppRouletteChal {
    private Object data;
    private boolean success;
    private BigInteger userAmount;

}
