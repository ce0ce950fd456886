package com.calviria.abchamp.app.action.libs;

/**
 * OnSingleClickListener that lets one click through in 2 seconds.
 */
public abstract class DelayClickListener2s extends OnSingleClickListener {
    public DelayClickListener2s() {
        // 2000 ms in place of the default 600 ms.
        super(2000L);
    }
}
