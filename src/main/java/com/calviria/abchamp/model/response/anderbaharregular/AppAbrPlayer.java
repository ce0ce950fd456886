/*
 * Lombok data holder for one player's state in a room, with chainable setters; the three
 * BigInteger amount getters are hand-written, so an unset amount reads as zero.
 */
package com.calviria.abchamp.model.response.anderbaharregular;

import java.math.BigInteger;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppAbrPlayer {
    private Long roomId;
    private Long userId;
    private String image;
    private String name;
    private int winBoard;
    private int totalBoard;
    private String chal;

    private BigInteger winAmount;
    private BigInteger chalAmount;
    private BigInteger totalAmount;

    /**
     * Replaces the generated getter: a player whose winAmount was never set reports
     * BigInteger.ZERO, so callers can add amounts without null checks.
     */
    public BigInteger getWinAmount() {
        return winAmount != null ? winAmount : BigInteger.ZERO;
    }

    public BigInteger getChalAmount() {
        return chalAmount != null ? chalAmount : BigInteger.ZERO;
    }

    public BigInteger getTotalAmount() {
        return totalAmount != null ? totalAmount : BigInteger.ZERO;
    }
}
