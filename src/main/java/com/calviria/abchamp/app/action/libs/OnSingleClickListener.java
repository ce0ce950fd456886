package com.calviria.abchamp.app.action.libs;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a click coming sooner than the interval after the last one it passed.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private final long interval;
    private long lastClickTime;

    public OnSingleClickListener() {
        this(600L);
    }

    protected OnSingleClickListener(long interval) {
        this.interval = interval;
    }

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        // elapsedRealtime keeps counting when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        // A 0 means no click yet, so the first click always passes. A dropped click does not
        // restart the wait, which counts from the last click passed.
        if (lastClickTime != 0 && now - lastClickTime < interval) return;
        lastClickTime = now;
        onSingleClick(v);
    }
}
