package com.calviria.abchamp.app.action.interfaces.game;

import com.calviria.abchamp.model.response.lucky.LuckyChalResponse;
import com.calviria.abchamp.model.response.lucky.LuckyConnect;
import com.calviria.abchamp.model.response.lucky.LuckyCounting;
import com.calviria.abchamp.model.response.lucky.LuckyStartResponse;
import com.calviria.abchamp.model.response.lucky.LuckyWinResponse;

/**
 * Events for the Lucky game; the win parameter is named connect but has the win type.
 */
public interface LuckyCallBack extends CommonCallBack {
    void isSocketConnection(boolean isConnected);

    void luckyConnect(LuckyConnect connect);

    void luckyStarting(LuckyStartResponse startResponse);

    void luckyChal(LuckyChalResponse chalResponse);

    void luckyWin(LuckyWinResponse connect);

    void luckyCounting(LuckyCounting counting);

    void luckyMessage(String message);
}
