/*
 * Table-game listener that adds navigation to the lobby, a table refresh with PlayNowRoomInfo, and
 * game loading with AppTeenPattiTable. Per-player join, leave, card-seen and pack events pass an
 * AppTeenPattiPlayer. Distribution passes an array of players. Playing, win and side-show request
 * share AppThreeCardChalResult.
 */
package com.calviria.abchamp.app.action.interfaces.game;

import com.calviria.abchamp.model.response.AppSideShowResponse;
import com.calviria.abchamp.model.response.AppTeenPattiPlayer;
import com.calviria.abchamp.model.response.AppTeenPattiTable;
import com.calviria.abchamp.model.response.AppThreeCardChalResult;
import com.calviria.abchamp.model.response.playnow.PlayNowRoomInfo;

public interface PlayNowCallBack extends CommonCallBack {

    void isSocketConnection(boolean isConnected);

    void goLobby();

    /**
     * This uses the same PlayNowRoomInfo type that LobbyCallback hands over when opening a
     * play-now room.
     */
    void tableRefresh(PlayNowRoomInfo roomInfo);

    void gameLoading(AppTeenPattiTable table);

    void displayError(String msg);

    void playerJoining(AppTeenPattiPlayer appTeenPattiPlayer);

    void playerLeaving(AppTeenPattiPlayer appTeenPattiPlayer);

    /**
     * The wait is a boxed Long, so implementers should allow for null.
     */
    void playerWaiting(Long second);

    void cardDistribute(AppTeenPattiPlayer[] players);

    /**
     * This shares AppThreeCardChalResult with playerWin and playerSideShowRequest, so the method
     * called tells which event occurred.
     */
    void playerPlaying(AppThreeCardChalResult response);

    void playerCardSeen(AppTeenPattiPlayer appTeenPattiPlayer);

    /**
     * The side-show answer has its own AppSideShowResponse type, separate from the request, which
     * uses AppThreeCardChalResult.
     */
    void playerSideShowResponse(AppSideShowResponse response);

    void playerWin(AppThreeCardChalResult response);

    void playerPack(AppTeenPattiPlayer appTeenPattiPlayer);

    void playerSideShowRequest(AppThreeCardChalResult result);
}
