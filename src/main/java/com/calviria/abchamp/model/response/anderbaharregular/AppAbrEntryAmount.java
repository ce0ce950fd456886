/*
 * Lombok @Data generates accessors, equals, hashCode and toString for these BigInteger bounds and
 * id.
 */
package com.calviria.abchamp.model.response.anderbaharregular;

import java.math.BigInteger;

import lombok.Data;

@Data
public class AppAbrEntryAmount {
    private Long id;
    private BigInteger minBet;
    private BigInteger maxBet;
    private BigInteger rangeEnd;
    private BigInteger rangeStart;
}
