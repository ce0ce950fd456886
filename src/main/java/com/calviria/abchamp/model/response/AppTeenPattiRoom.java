/*
 * Describes a table a client joins: its ids, entry amount, socket URL and seated players, set
 * through chained setters and stamped with creation time in epoch milliseconds.
 */
package com.calviria.abchamp.model.response;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@ToString
@Data
@Accessors(chain = true)
public class AppTeenPattiRoom {

    private Long tableId, entryId;

    private UUID identity;

    private String socketUrl;

    private BigInteger tableEntryAmount;

    private List<AppTeenPattiPlayer> players;

    private long mapDateTime = new Date().getTime();
}
