/*
 * One entry of CricketMyChal.bets: the team, its status, a decimal multiply and a whole staked
 * amount.
 */
package com.calviria.abchamp.app.model.dto.response;

import java.math.BigDecimal;
import java.math.BigInteger;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CricketMyChalItem {
    private String team;
    private String status;
    private BigDecimal multiply;
    private BigInteger amount;
}
