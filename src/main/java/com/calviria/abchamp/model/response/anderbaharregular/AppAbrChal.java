/*
 * Reply carrying a room id, a nested reply of the same type, a success flag and a user amount;
 * setters chain.
 */
package com.calviria.abchamp.model.response.anderbaharregular;

import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigInteger;

@Data
@Accessors(chain = true)
public class AppAbrChal {

    private Long roomId;

    private AppAbrChal data;

    private boolean success;

    private BigInteger userAmount;
}
