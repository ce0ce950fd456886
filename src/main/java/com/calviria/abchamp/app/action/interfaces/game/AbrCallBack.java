/*
 * Game listener that uses its own anderbaharregular models, separate from the AppAb* ones. Beyond
 * connect, starting, distribute, win and joker, it reports per-player join, leave and chal events
 * as AppAbrPlayer, plus a bulk distribute and a payload-free chal-time signal.
 */
package com.calviria.abchamp.app.action.interfaces.game;

import com.calviria.abchamp.model.response.anderbaharregular.AppAbrConnect;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrDistribute;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrDistributeBulk;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrPlayer;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrStarting;

public interface AbrCallBack extends CommonCallBack {
    void isSocketConnection(boolean isConnected);

    void anderBaharConnect(AppAbrConnect connect);

    /**
     * Bulk distribution has its own AppAbrDistributeBulk type, separate from the single
     * AppAbrDistribute event.
     */
    void anderBaharDistributeBulk(AppAbrDistributeBulk bulk);

    void anderBaharJoker(String joker);

    /**
     * Join, leave and chal all pass the same AppAbrPlayer type, so the method called tells which
     * event occurred.
     */
    void anderBaharJoin(AppAbrPlayer appAbrPlayer);

    void anderBaharLeave(AppAbrPlayer appAbrPlayer);

    void anderBaharChal(AppAbrPlayer appAbrPlayer);

    /**
     * Win reuses AppAbrDistribute, the same type as a single distribute event.
     */
    void anderBaharWin(AppAbrDistribute win);

    void anderBaharStaring(AppAbrStarting start);

    void anderBaharDistribute(AppAbrDistribute distribute);

    void anderBaharChalTime();
}
