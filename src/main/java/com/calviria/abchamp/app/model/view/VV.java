package com.calviria.abchamp.app.model.view;

import android.view.View;

/**
 * Pairs a view with an int flag, both fixed at construction.
 */
public class VV {
    private final int isView;
    private final View view;

    public VV(View view, int isView) {
        this.view = view;
        this.isView = isView;
    }

    public View getView() {
        return view;
    }

    public int getIsView() {
        return isView;
    }
}
