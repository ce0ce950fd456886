package com.calviria.abchamp.app.model.dto.response;

import java.math.BigInteger;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * remain is the level progress in percent; amount stays null until the first level-up.
 */
@Data
@Accessors(chain = true)
public class NextLevel {
    private int remain;
    private int label;
    /**
     * Null until the first level-up, so check it before unboxing or any arithmetic.
     */
    private BigInteger amount;
}
