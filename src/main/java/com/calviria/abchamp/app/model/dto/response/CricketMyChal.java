package com.calviria.abchamp.app.model.dto.response;

import java.math.BigInteger;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The user's bets on one match; collect is true while the reward can be collected.
 */
@Data
@Accessors(chain = true)
public class CricketMyChal {
    private Long id;
    private String title;
    private boolean collect;
    /**
     * Whole amounts of any size with no rounding; a field the answer leaves out stays null.
     */
    private BigInteger winAmount;
    private BigInteger lossAmount;
    private BigInteger winAmountPer;
    private BigInteger lossAmountPer;
    private BigInteger collectAmount;
    private List<CricketMyChalItem> bets;
}
