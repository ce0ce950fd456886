/*
 * Holds a second counter, a flag, two BigInteger amounts and a player bet list; Lombok generates
 * getters and ordinary void setters, unlike the chained setters of its sibling classes.
 */
package com.calviria.abchamp.model.response.sub;

import com.calviria.abchamp.model.response.BoardPlayerBet;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.math.BigInteger;
import java.util.List;

@ToString
@EqualsAndHashCode
@Setter
@Getter
public class AppSudCounting {
    private int second;
    /**
     * For a boolean named with an is prefix, Lombok generates isChalTime and setChalTime.
     */
    private boolean isChalTime;
    private BigInteger totalAmount;
    private BigInteger currentAmount;
    private List<BoardPlayerBet> playerBets;
}
