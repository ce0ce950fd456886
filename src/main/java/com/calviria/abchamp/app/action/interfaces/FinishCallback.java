/*
 * No-argument callback that signals that some operation has finished.
 */
package com.calviria.abchamp.app.action.interfaces;

public interface FinishCallback {
    void finish();
}
