/*
 * Lombok data holder for a user id, an amount, a user balance and a Zero9ChalType; the setters
 * return this, so calls can be chained.
 */
package com.calviria.abchamp.model.response.zero9;

import com.calviria.abchamp.model.enums.Zero9ChalType;

import java.math.BigInteger;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Zero9ChalResponse {
    private Long userId;
    private BigInteger amount;
    private BigInteger userBalance;
    private Zero9ChalType chalType;
}
