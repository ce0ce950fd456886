/*
 * Chal request values: table id, chal type, win and board counts, amount and win amount. Lombok
 * setters return this, so calls chain.
 */
package com.calviria.abchamp.model.response.anderbaharregular;

import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigInteger;

@Data
@Accessors(chain = true)
public class AppAbrChalRequest {

    private Long tableId;
    private String chalType;
    private int winCount;
    private int boardCount;
    private BigInteger amount;
    private BigInteger winAmount;
}
