/*
 * Response bean naming the winning DntType, the tiger and dragon card strings, and a BigInteger
 * total amount.
 */
package com.calviria.abchamp.model.response.dnt;

import com.calviria.abchamp.model.enums.DntType;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigInteger;

@Data
@Accessors(chain = true)
public class AppDntWin {
    private DntType winType;
    private String tigerCard;
    private String dragonCard;
    private BigInteger totalAmount;
}
