/*
 * Lombok data holder for one player's state at a table: cards, balances, chal type, rounds and
 * results. Chained setters return this, so a response can be filled in one expression.
 */
package com.calviria.abchamp.model.response.poker;

import com.calviria.abchamp.model.enums.PokerChalType;
import com.calviria.abchamp.model.enums.PokerGameState;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigInteger;
import java.util.UUID;

@Data
@Accessors(chain = true)
public class AppPokerPlayer {

    private Long id;
    private Long tableId;
    private UUID tableIdentity;
    private String card1;
    private String card2;
    private Long userId;
    /**
     * Boxed fields such as this BigInteger stay null when unset, while primitive long and int
     * fields default to zero.
     */
    private BigInteger userAmount;
    private String name;
    private String image;
    private long amount;
    private long currentAmount;
    private long nextChalAmount;
    private boolean bot;
    private int sequence;
    private PokerChalType chalType;
    private PokerGameState round;
    private PokerGameState nextRoundCall;
    private int winCount;
    private int boardCount;
    private BigInteger winAmount;
    private String rank;
    private UUID joinCode;
}
