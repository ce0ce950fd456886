/*
 * Response value for a play-now table: its ids, socket address, table amount, the entry tier it
 * belongs to and the seated players, with chained Lombok setters.
 */
package com.calviria.abchamp.model.response.playnow;

import com.calviria.abchamp.model.response.AppTeenPattiPlayer;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigInteger;
import java.util.List;
import java.util.UUID;

@Data
@Accessors(chain = true)
public class PlayNowRoomInfo {
    private Long tableId;
    private String socketUrl;
    private UUID tableIdentify;
    private BigInteger tableAmount;
    private PlayNowEntryAmount tableEntry;
    private List<AppTeenPattiPlayer> players;
}
