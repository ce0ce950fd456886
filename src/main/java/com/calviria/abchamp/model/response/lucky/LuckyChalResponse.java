/*
 * Lombok-built data holder that pairs a user id with a BigInteger amount, the user balance and a
 * LuckyChalType; its setters chain.
 */
package com.calviria.abchamp.model.response.lucky;

import com.calviria.abchamp.model.enums.LuckyChalType;

import java.math.BigInteger;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class LuckyChalResponse {
  private Long userId;
  private BigInteger amount;
  private BigInteger userBalance;
  private LuckyChalType chalType;
}
