/*
 * Response describing a table's result: round state, active player, all players and winners.
 * Lombok generates accessors, and chained setters return the object for fluent building.
 */
package com.calviria.abchamp.model.response.poker;

import com.calviria.abchamp.model.enums.PokerGameState;

import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppPokerWin {
    private Long tableId;
    private UUID identify;
    private int activePlayer;
    private PokerGameState round;
    private List<AppPokerPlayer> players;
    private List<AppPokerWinPlayer> winners;
}
