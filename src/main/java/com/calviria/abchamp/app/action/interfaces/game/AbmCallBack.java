/*
 * Game listener built on the same AppAb* connect, starting, distribute and counting models as
 * AbCallBack. Its chal result is an AbmCallResponse, and it has a no-argument finish event in
 * place of win and joker events.
 */
package com.calviria.abchamp.app.action.interfaces.game;

import com.calviria.abchamp.app.model.view.AbmCallResponse;
import com.calviria.abchamp.model.response.anderbahar.AppAbConnect;
import com.calviria.abchamp.model.response.anderbahar.AppAbCounting;
import com.calviria.abchamp.model.response.anderbahar.AppAbDistribute;
import com.calviria.abchamp.model.response.anderbahar.AppAbStarting;

public interface AbmCallBack extends CommonCallBack {
    /**
     * This has the same signature as in the other game listeners, so one class implementing
     * several of them shares a single implementation.
     */
    void isSocketConnection(boolean isConnected);

    void anderBaharConnect(AppAbConnect abConnect);

    void anderBaharStaring(AppAbStarting abStarting);

    void anderBaharDistribute(AppAbDistribute abDistribute);

    /**
     * It carries no payload, so any result data has to come from earlier events.
     */
    void anderBaharFinish();

    void anderBaharMessage(String message);

    void chalSuccess(AbmCallResponse abCallResponse);

    void anderBaharCounting(AppAbCounting abCounting);
}
