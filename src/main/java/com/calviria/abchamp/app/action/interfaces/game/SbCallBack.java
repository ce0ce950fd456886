/*
 * Game listener that extends CommonCallBack with connection state, connect, starting, chal, win,
 * counting and text-message events, each with its own sicbo model.
 */
package com.calviria.abchamp.app.action.interfaces.game;

import com.calviria.abchamp.model.response.sicbo.AppSicboChal;
import com.calviria.abchamp.model.response.sicbo.AppSicboConnect;
import com.calviria.abchamp.model.response.sicbo.AppSicboCounting;
import com.calviria.abchamp.model.response.sicbo.AppSicboStarting;
import com.calviria.abchamp.model.response.sicbo.AppSicboWin;

public interface SbCallBack extends CommonCallBack {
    /**
     * This has the same signature as in the other game listeners, so one class implementing
     * several of them shares a single implementation.
     */
    void isSocketConnection(boolean isConnected);

    void sicboConnect(AppSicboConnect connect);

    void sicboStarting(AppSicboStarting starting);

    void sicboChal(AppSicboChal chal);

    void sicboWin(AppSicboWin win);

    void sicboCounting(AppSicboCounting counting);

    void sicboMessage(String message);
}
