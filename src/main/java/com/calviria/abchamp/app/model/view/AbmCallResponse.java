/*
 * Carries a drawable, a user amount and an AnderBaharType together. All three start null and are
 * filled only through setters, so readers must handle null until each is set.
 */
package com.calviria.abchamp.app.model.view;

import android.graphics.drawable.Drawable;

import com.calviria.abchamp.app.model.enums.AnderBaharType;

import java.math.BigInteger;

public class AbmCallResponse {
    private Drawable image;
    private BigInteger userAmount;
    private AnderBaharType type;

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public BigInteger getUserAmount() {
        return userAmount;
    }

    public void setUserAmount(BigInteger userAmount) {
        this.userAmount = userAmount;
    }

    public AnderBaharType getType() {
        return type;
    }

    public void setType(AnderBaharType type) {
        this.type = type;
    }
}
