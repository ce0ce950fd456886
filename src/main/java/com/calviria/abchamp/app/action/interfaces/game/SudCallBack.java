/*
 * Game listener whose shape mirrors DntCallBack. It covers connection state, connect, the players'
 * bets as a BoardPlayerBet list, starting, chal, win, counting and text message, and its models
 * come from the sub package.
 */
package com.calviria.abchamp.app.action.interfaces.game;

import com.calviria.abchamp.model.response.BoardPlayerBet;
import com.calviria.abchamp.model.response.sub.AppSudChal;
import com.calviria.abchamp.model.response.sub.AppSudConnect;
import com.calviria.abchamp.model.response.sub.AppSudCounting;
import com.calviria.abchamp.model.response.sub.AppSudStarting;
import com.calviria.abchamp.model.response.sub.AppSudWin;

import java.util.List;

public interface SudCallBack extends CommonCallBack {
    /**
     * This has the same signature as in the other game listeners, so one class implementing
     * several of them shares a single implementation.
     */
    void isSocketConnection(boolean isConnected);

    void sudConnect(AppSudConnect connect);

    /**
     * The bets use the shared BoardPlayerBet list type, the same one DntCallBack uses.
     */
    void sudPlayerBet(List<BoardPlayerBet> bets);

    void sudStarting(AppSudStarting starting);

    void sudChal(AppSudChal sudChal);

    void sudWin(AppSudWin win);

    void sudCounting(AppSudCounting counting);

    void sudMessage(String message);
}
