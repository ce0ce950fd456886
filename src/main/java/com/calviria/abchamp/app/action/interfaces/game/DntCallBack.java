/*
 * Game listener that extends CommonCallBack with connection state, connect, starting, chal, win,
 * counting and text-message events, each with its own dnt model. It also has a list of
 * BoardPlayerBet for the players' bets on the board.
 */
package com.calviria.abchamp.app.action.interfaces.game;

import com.calviria.abchamp.model.response.BoardPlayerBet;
import com.calviria.abchamp.model.response.dnt.AppDntChal;
import com.calviria.abchamp.model.response.dnt.AppDntConnect;
import com.calviria.abchamp.model.response.dnt.AppDntCounting;
import com.calviria.abchamp.model.response.dnt.AppDntStaring;
import com.calviria.abchamp.model.response.dnt.AppDntWin;

import java.util.List;

public interface DntCallBack extends CommonCallBack {
    /**
     * This has the same signature as in the other game listeners, so one class implementing
     * several of them shares a single implementation.
     */
    void isSocketConnection(boolean isConnected);

    void dntConnect(AppDntConnect connect);

    /**
     * The bets arrive as a List of the shared BoardPlayerBet type, the same one SudCallBack uses.
     */
    void dntPlayerBet(List<BoardPlayerBet> bets);

    void dntStarting(AppDntStaring starting);

    void dntChal(AppDntChal appDntChal);

    void dntWin(AppDntWin win);

    void dntCounting(AppDntCounting counting);

    void dntMessage(String message);
}
