/*
 * Callbacks a socket service calls on connect, error, disconnect and parsed USER messages.
 */
package com.calviria.abchamp.app.action.libs.socket.interfaces;

import com.calviria.abchamp.app.action.libs.socket.SocketResponse;

public interface SocketEventListener
{
    void socketConnected();
    void socketError(Object response);
    void socketDisconnected(Object response);
    void socketUserMessage(SocketResponse response);
}
