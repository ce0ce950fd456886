/*
 * Receives each parsed message for one subscribed event name; it may be null.
 */
package com.calviria.abchamp.app.action.libs.socket.interfaces;

import com.calviria.abchamp.app.action.libs.socket.SocketResponse;

public interface SocketMessageEvent {
    void message(SocketResponse response);
}
