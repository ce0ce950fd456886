/*
 * One dealt card in a room, with the joker, the isAnder side flag and a total amount; setters
 * return this.
 */
package com.calviria.abchamp.model.response.anderbaharregular;

import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigInteger;

@Data
@Accessors(chain = true)
public class AppAbrDistribute {

    private Long roomId;
    private String card;
    private String joker;
    private boolean isAnder;
    private BigInteger totalAmount;
}
