/*
 * Room details for a client: table id and identifier, socket URL, table amount, entry settings and
 * players, with Lombok-generated chained accessors.
 */
package com.calviria.abchamp.model.response.poker;

import java.math.BigInteger;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class PokerRoomInfo {
    private Long tableId;
    private String socketUrl;
    private UUID tableIdentify;
    private BigInteger tableAmount;
    private PokerEntryAmount tableEntry;
    private List<AppPokerPlayer> players;
}
