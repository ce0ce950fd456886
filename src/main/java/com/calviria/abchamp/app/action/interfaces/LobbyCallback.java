/*
 * Lobby listener that adds three outcomes to CommonCallBack's hooks: a PlayNowRoomInfo to open, a
 * Teen Patti table search, or an error text.
 */
package com.calviria.abchamp.app.action.interfaces;

import com.calviria.abchamp.app.action.interfaces.game.CommonCallBack;
import com.calviria.abchamp.model.response.playnow.PlayNowRoomInfo;

public interface LobbyCallback extends CommonCallBack {
    void callbackOpenGameplayNow(PlayNowRoomInfo roomInfo);

    void callbackFindTableTeenPatti();

    void anyErrorMessage(String message);
}
