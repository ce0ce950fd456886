/*
 * Response value for a poker betting turn: the amount bounds, next round state, current, previous
 * and all players, and blind positions and ids, with chained Lombok setters.
 */
package com.calviria.abchamp.model.response.poker;

import com.calviria.abchamp.model.enums.PokerGameState;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;
import java.util.UUID;

@Data
@Accessors(chain = true)
public class AppPokerChal {
    private long tableId;
    private UUID identify;
    private long amount;
    private long minAmount;
    private long maxAmount;
    private PokerGameState nextRound;
    private AppPokerPlayer currentPlayer;
    private AppPokerPlayer previousPlayer;
    private List<AppPokerPlayer> allPlayerList;
    /**
     * Lombok names this field's accessors isBet() and setBet().
     */
    private boolean isBet;
    private int bigBlindSequence;
    private int smallBlindSequence;
    private Long bigBlindId;
    private Long smallBlindId;
    private Long riseAmount;

    // The maximum is never reported below the minimum.
    public long getMaxAmount() {
        return Math.max(maxAmount, minAmount);
    }
}
