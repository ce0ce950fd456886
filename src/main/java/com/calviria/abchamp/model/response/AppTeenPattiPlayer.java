/*
 * Describes one player at a table, built with chained Lombok setters. Priority is stored raw but
 * read back as a level from 1 to 6, and bots are recognised by their user's app id.
 */
package com.calviria.abchamp.model.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calviria.abchamp.model.enums.ChalType;
import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.math.BigInteger;
import java.util.Date;
import java.util.UUID;

@ToString
@Data
@Accessors(chain = true)
public class AppTeenPattiPlayer {

    private Long id;

    private String card;

    private Long tableId;

    private int sequence;

    private ChalType chal;

    private BigInteger amount;

    private AppUserInfo userInfo;

    private BigInteger runningAmount;

    private Integer priority;

    private UUID identity;

    private boolean blind, sideShow;

    private int winCount, boardCount;

    private BigInteger winAmount;

    private long mapDateTime = new Date().getTime();

    @JsonProperty
    private boolean show;

    /**
     * Kept out of JSON; false when userInfo is null, otherwise true only if appId starts with
     * "bot".
     */
    @JsonIgnore
    public boolean isBot() {
        return userInfo != null && userInfo.getAppId().startsWith("bot");
    }

    // Raw priority values above 6 are mapped onto levels 1..6
    public Integer getPriority() {
        if (priority == null) return null;
        // Values of 6 or less, including zero and negatives, come back unchanged.
        if (priority <= 6) return priority;
        // Example: raw 45000 fails the 80000 test, passes 40000 and yields 5; raw 7 passes no
        // threshold and yields 1.
        if(80000 <= priority) return 6;
        else if(40000 <= priority) return 5;
        else if(10000 <= priority) return 4;
        else if(6000 <= priority) return 3;
        else if(2000 <= priority) return 2;
        return 1;
    }
}
