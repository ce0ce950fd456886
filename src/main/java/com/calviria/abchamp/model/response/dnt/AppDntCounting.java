/*
 * Response bean with a second value, a chal-time flag, total and current BigInteger amounts, and a
 * list of player bets.
 */
package com.calviria.abchamp.model.response.dnt;

import com.calviria.abchamp.model.response.BoardPlayerBet;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@Data
@Accessors(chain = true)
public class AppDntCounting {
    private int second;
    /**
     * Lombok drops the "is" prefix here, generating isChalTime() and setChalTime().
     */
    private boolean isChalTime;
    private BigInteger totalAmount;
    private BigInteger currentAmount;
    private List<BoardPlayerBet> playerBets = new ArrayList<>();

}
