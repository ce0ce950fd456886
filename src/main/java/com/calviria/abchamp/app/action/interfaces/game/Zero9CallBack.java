/*
 * Event for event, the same shape as LuckyCallBack: connection state, connect, starting, chal,
 * win, counting and text message, each with its own zero9 model.
 */
package com.calviria.abchamp.app.action.interfaces.game;

import com.calviria.abchamp.model.response.zero9.Zero9ChalResponse;
import com.calviria.abchamp.model.response.zero9.Zero9Connect;
import com.calviria.abchamp.model.response.zero9.Zero9Counting;
import com.calviria.abchamp.model.response.zero9.Zero9StartResponse;
import com.calviria.abchamp.model.response.zero9.Zero9WinResponse;

/**
 * Events for the Zero9 game; zeroWin gets the round's win response.
 */
public interface Zero9CallBack extends CommonCallBack {
    /**
     * Connection state is a single flag, so this one method handles both connect and disconnect.
     */
    void isSocketConnection(boolean isConnected);

    void zeroConnect(Zero9Connect connect);

    void zeroStarting(Zero9StartResponse startResponse);

    void zeroChal(Zero9ChalResponse chalResponse);

    void zeroWin(Zero9WinResponse win);

    void zeroCounting(Zero9Counting counting);

    /**
     * Messages arrive as plain text, separate from the typed events.
     */
    void zeroMessage(String message);
}
