/*
 * Serializable response value for a play-now entry tier: its entry amount, a start and end range
 * and two limits, with Lombok accessors whose setters return the instance for chaining.
 */
package com.calviria.abchamp.model.response.playnow;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.math.BigInteger;

@Data
@Accessors(chain = true)
public class PlayNowEntryAmount implements Serializable {
    private Long id;
    /**
     * A new instance starts at 4 until a setter replaces it.
     */
    private Integer blind = 4;
    private BigInteger rangeEnd;
    private BigInteger rangeStart;
    private BigInteger chalLimit;
    private BigInteger potLimit;
    private BigInteger entryAmount;
}
