/*
 * Pairs a user id with a bet amount; FieldDefaults makes both fields private, and the two
 * constructors allow empty or full creation.
 */
package com.calviria.abchamp.model.response;

import java.math.BigInteger;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class BoardPlayerBet {
    Long userId;
    BigInteger amount;
}
