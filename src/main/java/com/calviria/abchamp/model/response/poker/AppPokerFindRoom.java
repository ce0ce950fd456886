/*
 * Lombok data holder describing a found table: entry id and amount, socket URL and players;
 * setters return this for chaining.
 */
package com.calviria.abchamp.model.response.poker;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;
import java.util.UUID;

@Data
@Accessors(chain = true)
public class AppPokerFindRoom {

    private Long tableId;
    private UUID identify;
    private Long entryId;
    private long entryAmount;
    private String socketUrl;
    private List<AppPokerPlayer> players;
}
