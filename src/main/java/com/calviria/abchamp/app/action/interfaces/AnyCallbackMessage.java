/*
 * Generic callback that delivers either a value of type T or a plain text message.
 */
package com.calviria.abchamp.app.action.interfaces;

public interface AnyCallbackMessage<T> {
    void get(T any);

    void message(String message);
}
