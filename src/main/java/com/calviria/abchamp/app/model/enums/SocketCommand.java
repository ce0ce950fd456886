/*
 * Socket frame command names, including STOMP frame names plus PING and PONG.
 */
package com.calviria.abchamp.app.model.enums;

public enum SocketCommand {
    STOMP, CONNECT, CONNECTED, DISCONNECT, RECONNECTED, SUBSCRIBE, UNSUBSCRIBE, SEND, COMMIT, MESSAGE, ERROR, USER, ABORT, PING, PONG
}
