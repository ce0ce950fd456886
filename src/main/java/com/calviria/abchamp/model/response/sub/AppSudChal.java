/*
 * Carries a success flag, an untyped payload and a BigInteger user amount; each setter returns
 * this, so a response can be built in one chained expression.
 */
package com.calviria.abchamp.model.response.sub;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.math.BigInteger;

@ToString
@EqualsAndHashCode
@Getter
public class AppSudChal {
    /**
     * Typed as Object, so any value fits; generated equality uses that value's own equals.
     */
    private Object data;
    private boolean success;
    private BigInteger userAmount;

    public AppSudChal setData(Object data) {
        this.data = data;
        return this;
    }

    public AppSudChal setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public AppSudChal setUserAmount(BigInteger userAmount) {
        this.userAmount = userAmount;
        return this;
    }
}
