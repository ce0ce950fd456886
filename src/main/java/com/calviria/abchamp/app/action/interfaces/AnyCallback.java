/*
 * Generic single-method callback that hands one value of type T to the implementer.
 */
package com.calviria.abchamp.app.action.interfaces;

public interface AnyCallback<T> {
    void get(T any);
}
