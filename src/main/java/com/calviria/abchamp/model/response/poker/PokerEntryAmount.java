/*
 * Serializable entry settings holding BigInteger start and end bounds for a range and for a buy,
 * plus the entry amount, with Lombok-generated chained accessors.
 */
package com.calviria.abchamp.model.response.poker;

import java.io.Serializable;
import java.math.BigInteger;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class PokerEntryAmount implements Serializable {
    private Long id;
    private BigInteger rangeStart;
    private BigInteger rangeEnd;
    private BigInteger entryAmount;
    private BigInteger buyStart;
    private BigInteger buyEnd;
}
