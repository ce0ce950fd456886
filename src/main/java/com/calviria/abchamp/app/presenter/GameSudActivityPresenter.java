/*
 * Drives the seven-up-down game screen. The constructor opens a SocketServiceAllBoard connection
 * with this presenter as its listener. Once socketConnected fires, it emits the game name and
 * subscribes to that same channel, turning each pushed event into a typed SudCallBack call. Bets
 * and table joins go over HTTP through ApiService, and their results come back to the same
 * callback. The callback is also cast to Activity for the superclass, so it must be an Activity
 * that implements SudCallBack. An accepted bet writes the returned balance into the shared
 * CookiesUtil.USER_INFO.
 */
package com.calviria.abchamp.app.presenter;

import android.app.Activity;
import android.util.Log;

import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.game.SudCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketEventListener;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.service.SocketServiceAllBoard;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.enums.SudEventType;
import com.calviria.abchamp.model.enums.SudValueType;
import com.calviria.abchamp.model.response.sub.AppSudChal;
import com.calviria.abchamp.model.response.sub.AppSudConnect;
import com.calviria.abchamp.model.response.sub.AppSudCounting;
import com.calviria.abchamp.model.response.sub.AppSudStarting;
import com.calviria.abchamp.model.response.sub.AppSudWin;

public class GameSudActivityPresenter extends ActivityPresenter
        implements SocketEventListener {


    private final SudCallBack callback;
    private final SocketServiceAllBoard socket;

    public GameSudActivityPresenter(SudCallBack callback) {
        // Throws ClassCastException at construction if the callback is not an Activity.
        super((Activity) callback);
        this.callback = callback;
        // connect(this) registers this presenter for the socket events below and returns the
        // service, which is kept for emit, subscribe and disconnect.
        this.socket = new SocketServiceAllBoard(CookiesUtil.SIC_BO_SOCKET, GameType.SEVEN_UP_DOWN).connect(this);
    }

    @Override public void socketConnected() {
        callback.isSocketConnection(true);

        // The game name serves both as the emitted event and as the subscribed channel.
        socket.getSocket().emit(GameType.SEVEN_UP_DOWN.name(), "");
        socket.subscribe(GameType.SEVEN_UP_DOWN.name(),payload ->
                ui(() -> {
                    // A missing payload or missing type is dropped silently, with no callback.
                    if (payload == null) return;
                    if (payload.getType() == null) return;

                    // The type string must exactly match a SudEventType constant name; any other
                    // value (an event kind this screen does not know) is dropped.
                    final SudEventType sudEvent;
                    try {
                        sudEvent = SudEventType.valueOf(payload.getType());
                    } catch (IllegalArgumentException e) {
                        return;
                    }

                    // Only STARTING, COUNTING and WIN reach the callback; any other SudEventType
                    // constant is parsed but ignored. Each payload is converted into its own
                    // response class before being handed on.
                    if (SudEventType.STARTING.equals(sudEvent)){
                        callback.sudStarting(ObjectHelper.convertValue(
                                payload.getPayload(),
                                AppSudStarting.class));
                    }else if (SudEventType.COUNTING.equals(sudEvent)){
                        callback.sudCounting(ObjectHelper.convertValue(
                                payload.getPayload(),
                                AppSudCounting.class));
                    }else if (SudEventType.WIN.equals(sudEvent)){
                        callback.sudWin(ObjectHelper.convertValue(
                                payload.getPayload(),
                                AppSudWin.class));
                    }
                }) );

    }

    /**
     * Unsubscribes only this game's channel; the owning screen must call it itself, because
     * nothing here does so automatically.
     */
    public void disconnect() {
        socket.disconnect(GameType.SEVEN_UP_DOWN.name());
    }

    @Override
    public void socketDisconnected(Object o) {
        callback.isSocketConnection(false);
        Log.e(this.getClass().getName(), "Socket disconnected");
    }

    /**
     * Socket errors are ignored: the connection flag on the callback is not changed.
     */
    @Override
    public void socketError(Object o) {

    }

    @Override
    public void socketUserMessage(SocketResponse res) {
        ui(()-> callback.userSocketMessage(res));
    }

    /**
     * amount goes into the query string unencoded. For example, amount "50" with a value type
     * produces "/sud/chal?amount=50&chalType=" followed by that enum constant's name.
     */
    public void chal(String amount, SudValueType sudValueType) {
        ApiService.post(
                new ApiCallBack<AppSudChal>(AppSudChal.class) {
                    @Override
                    public void onSuccess(AppSudChal res) {
                        if (res == null)return;

                        // A response without userAmount neither changes the stored balance nor
                        // notifies the screen, so the bet looks unanswered.
                        if (res.getUserAmount() != null ) {
                            CookiesUtil.USER_INFO.setBalance(res.getUserAmount());
                            ui(() -> callback.sudChal(res));
                        }
                    }
                    // Server or network errors surface through sudMessage rather than sudChal.
                    @Override
                    public void onError(String msg) {
                        ui(() -> callback.sudMessage(msg));
                    }
                },
                "https://games-host.example/server".concat(String.format(
                        "/sud/chal?amount=%s&chalType=%s",
                        amount, sudValueType.name())),
                "{}");
    }

    /**
     * Joins the table with a GET; a null response ends the call with no callback.
     */
    public void connectToTable() {
        ApiService.get(
                new ApiCallBack<AppSudConnect>(AppSudConnect.class) {
                    @Override
                    public void onSuccess(AppSudConnect res) {
                        if (res == null )return;
                        ui(() -> callback.sudConnect(res));
                    }
                    @Override
                    public void onError(String msg) {
                        ui(() -> callback.sudMessage(msg));
                    }
                },
                "https://games-host.example/server".concat("/sud/connect")
        );
    }
}
