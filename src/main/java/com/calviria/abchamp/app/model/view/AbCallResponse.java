/*
 * Holds one placement result. The view id and the x and y coordinate arrays are fixed at
 * construction. The rang, amount and message values can change and are filled in later through
 * setters; until then they are 0, null and null.
 */
package com.calviria.abchamp.app.model.view;

import java.math.BigInteger;

public class AbCallResponse {
    private final float[] x, y;
    private final int imageViewId;
    private int rang;
    private BigInteger amount;
    private String message;

    /**
     * Keeps the caller's arrays rather than copies, so later writes by the caller show through
     * getX and getY.
     */
    public AbCallResponse(int imageViewId, float[] x, float[] y) {
        this.x = x;
        this.y = y;
        this.imageViewId = imageViewId;
    }

    public int getRang() {
        return rang;
    }

    public void setRang(int rang) {
        this.rang = rang;
    }

    public float[] getX() {
        return x;
    }

    public float[] getY() {
        return y;
    }

    public int getImageViewId() {
        return imageViewId;
    }

    public BigInteger getAmount() {
        return amount;
    }

    public void setAmount(BigInteger amount) {
        this.amount = amount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
