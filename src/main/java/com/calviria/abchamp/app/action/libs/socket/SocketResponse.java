/*
 * Holds one socket message as a type and payload; getType reports NONE while the type is unset.
 */
package com.calviria.abchamp.app.action.libs.socket;

public class SocketResponse {

    private String type;
    private Object payload;

    public String getType() {
        return this.type == null ? "NONE" : this.type;
    }

    public Object getPayload() {
        return this.payload;
    }
}
