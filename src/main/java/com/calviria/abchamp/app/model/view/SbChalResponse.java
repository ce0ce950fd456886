/*
 * Bundles a coordinate array, a drawable and an int view value. All three are set only through
 * setters, so rangXY and drawable are null and toView is 0 until set.
 */
package com.calviria.abchamp.app.model.view;

import android.graphics.drawable.Drawable;

public class SbChalResponse {
    private float[] rangXY;
    private Drawable drawable;
    private int toView;

    public int getToView() {
        return toView;
    }

    public void setToView(int toView) {
        this.toView = toView;
    }

    public float[] getRangXY() {
        return rangXY;
    }

    public void setRangXY(float[] rangXY) {
        this.rangXY = rangXY;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
