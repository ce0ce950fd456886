/*
 * Event for event, the same shape as Zero9CallBack: connection state, connect, starting, chal,
 * win, counting and text message, each with its own lucky-package model.
 */
package com.calviria.abchamp.app.action.interfaces.game;

import com.calviria.abchamp.model.response.lucky.LuckyChalResponse;
import com.calviria.abchamp.model.response.lucky.LuckyConnect;
import com.calviria.abchamp.model.response.lucky.LuckyCounting;
import com.calviria.abchamp.model.response.lucky.LuckyStartResponse;
import com.calviria.abchamp.model.response.lucky.LuckyWinResponse;

/**
 * Events for the Lucky game; luckyWin gets the round's win response.
 */
public interface LuckyCallBack extends CommonCallBack {
    /**
     * Connection state is a single flag, so this one method handles both connect and disconnect.
     */
    void isSocketConnection(boolean isConnected);

    void luckyConnect(LuckyConnect connect);

    void luckyStarting(LuckyStartResponse startResponse);

    void luckyChal(LuckyChalResponse chalResponse);

    void luckyWin(LuckyWinResponse win);

    void luckyCounting(LuckyCounting counting);

    /**
     * Messages arrive as plain text, separate from the typed events.
     */
    void luckyMessage(String message);
}
