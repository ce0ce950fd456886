/*
 * One winner's entry in a result: user, sequence, amount, five card strings and win type, with
 * Lombok-generated chained accessors.
 */
package com.calviria.abchamp.model.response.poker;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppPokerWinPlayer {
    private Long userId;
    private String userName;
    private int sequence;
    private long amount;
    private String card1;
    private String card2;
    private String card3;
    private String card4;
    private String card5;
    private String winType;
}
