/*
 * Response value holding a table's community cards as one string and the current player, with
 * chained Lombok setters.
 */
package com.calviria.abchamp.model.response.poker;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.UUID;

@Data
@Accessors(chain = true)
public class AppCommunityCard {
    private int id;
    private Long tableId;
    private UUID identify;
    private String cards;
    private AppPokerPlayer currentPlayer;
}
