/*
 * Pairs one DiceInfo with a BigInteger total and a list of SudValueType entries; each setter
 * returns this, so the three values can be set in one chain.
 */
package com.calviria.abchamp.model.response.sub;

import com.calviria.abchamp.model.enums.SudValueType;
import com.calviria.abchamp.model.response.sicbo.DiceInfo;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.math.BigInteger;
import java.util.List;

@ToString
@EqualsAndHashCode
@Getter
public class AppSudWin {
    /**
     * One DiceInfo holds both dice, so despite the plural name a single object is stored.
     */
    private DiceInfo dices;
    private BigInteger totalAmount;
    /**
     * Each entry can be passed to SudUtil.getMultiply to look up its multiplier.
     */
    private List<SudValueType> diceType;

    public AppSudWin setDiceType(List<SudValueType> diceType) {
        this.diceType = diceType;
        return this;
    }

    public AppSudWin setDices(DiceInfo dices) {
        this.dices = dices;
        return this;
    }

    public AppSudWin setTotalAmount(BigInteger totalAmount) {
        this.totalAmount = totalAmount;
        return this;
    }
}
