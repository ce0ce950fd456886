/*
 * Base contract extended by each game listener here and by LobbyCallback. It passes through whole
 * socket messages and asks yes/no questions.
 */
package com.calviria.abchamp.app.action.interfaces.game;

import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;

public interface CommonCallBack {
    void userSocketMessage(SocketResponse socketResponse);

    /**
     * The answer comes back asynchronously through the supplied AnyCallback<Boolean>, not as a
     * return value.
     */
    void callbackYesOrNo(final String msg, final AnyCallback<Boolean> anyCallback);
}
