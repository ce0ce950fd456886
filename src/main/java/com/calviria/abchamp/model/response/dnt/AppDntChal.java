/*
 * Lombok-generated response bean carrying untyped data, a success flag and a BigInteger user
 * amount.
 */
package com.calviria.abchamp.model.response.dnt;

import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigInteger;

@Data
@Accessors(chain = true)
public class AppDntChal {
    private Object data;
    private boolean success;
    private BigInteger userAmount;
}
