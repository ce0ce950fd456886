/*
 * Game listener that extends CommonCallBack with connection state, connect, starting, distribute,
 * counting, win, joker and text-message events. It also reports a chal result as an
 * AbCallResponse. Each event carries its own anderbahar response model.
 */
package com.calviria.abchamp.app.action.interfaces.game;

import com.calviria.abchamp.app.model.view.AbCallResponse;
import com.calviria.abchamp.model.response.anderbahar.AppAbConnect;
import com.calviria.abchamp.model.response.anderbahar.AppAbCounting;
import com.calviria.abchamp.model.response.anderbahar.AppAbDistribute;
import com.calviria.abchamp.model.response.anderbahar.AppAbStarting;

public interface AbCallBack extends CommonCallBack {
    void isSocketConnection(boolean isConnected);

    void anderBaharConnect(AppAbConnect abConnect);

    void anderBaharStaring(AppAbStarting abStarting);

    void anderBaharDistribute(AppAbDistribute abDistribute);

    /**
     * Win reuses the AppAbDistribute type from anderBaharDistribute, so the implementer tells the
     * two apart by which method fired, not by the payload type.
     */
    void anderBaharWin(AppAbDistribute abDistribute);

    /**
     * The joker arrives as a bare String, not as a response model.
     */
    void anderBaharJoker(String wildCard);

    void anderBaharMessage(String message);

    void chalSuccess(AbCallResponse abCallResponse);

    void anderBaharCounting(AppAbCounting abCounting);
}
