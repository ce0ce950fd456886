/*
 * Lombok data holder whose setters return void, with a second count, a chal-time flag, two
 * BigInteger amounts and six AppAbChal lists.
 */
package com.calviria.abchamp.model.response.anderbahar;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class AppAbCounting {
    private int second;
    /**
     * Lombok names the accessors isChalTime() and setChalTime(), so the setter drops the is
     * prefix.
     */
    private boolean isChalTime;
    private BigInteger totalAmount, currentAmount;
    private List<AppAbChal> player1Amount, player2Amount, player3Amount, player4Amount, player5Amount, player6Amount;
    private long mapDateTime = new Date().getTime();
}
