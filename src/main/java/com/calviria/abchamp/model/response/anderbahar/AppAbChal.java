/*
 * Chainable Lombok data holder with an int, a type string, a success flag and a BigInteger amount.
 */
package com.calviria.abchamp.model.response.anderbahar;

import java.math.BigInteger;
import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppAbChal {
    private int rand;
    private String type;
    private Boolean success;
    private BigInteger amount;
    /**
     * Set in epoch milliseconds when the object is built, and the setter can overwrite it.
     */
    private long mapDateTime = new Date().getTime();
}
