/*
 * Pairs a View with a visibility value so the two travel together; neither can change after
 * construction.
 */
package com.calviria.abchamp.app.model.view;

import android.view.View;

public class ViewVisibility {
    private final int visibility;
    private final View view;

    public ViewVisibility(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    public View getView() {
        return view;
    }

    public int getVisibility() {
        return visibility;
    }
}
