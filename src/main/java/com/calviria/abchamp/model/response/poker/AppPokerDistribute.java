/*
 * Response object listing a table's players and next chal amount; Lombok generates accessors, with
 * setters returning this.
 */
package com.calviria.abchamp.model.response.poker;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;
import java.util.UUID;

@Data
@Accessors(chain = true)
public class AppPokerDistribute {

    private Long tableId;
    private UUID identify;
    private long nextChalAmount;
    private List<AppPokerPlayer> players;
}
