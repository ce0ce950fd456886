/*
 * Drives the dragon and tiger table, wiring a socket and two HTTP calls to DntCallBack. The
 * constructor builds a socket for that game and calls connect(this) on it. On connect the
 * presenter emits and subscribes on the DRAGON_AND_TIGER channel. Each event type is read as a
 * SudEventType, and its payload is converted into a typed object for DntCallBack. chal and
 * connectToTable make HTTP calls that report to the same callback. Unlike the Ander Bahar
 * presenters it keeps no connection flag; the screen learns the socket state only through
 * isSocketConnection.
 */
package com.calviria.abchamp.app.presenter;

import android.app.Activity;
import android.util.Log;

import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.game.DntCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketEventListener;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.service.SocketServiceAllBoard;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.model.enums.DntType;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.enums.SudEventType;
import com.calviria.abchamp.model.response.dnt.AppDntChal;
import com.calviria.abchamp.model.response.dnt.AppDntConnect;
import com.calviria.abchamp.model.response.dnt.AppDntCounting;
import com.calviria.abchamp.model.response.dnt.AppDntStaring;
import com.calviria.abchamp.model.response.dnt.AppDntWin;

public class GameDntActivityPresenter extends ActivityPresenter implements SocketEventListener {

    private final DntCallBack callback;
    private final SocketServiceAllBoard socket;

    public GameDntActivityPresenter(DntCallBack callback) {
        super((Activity) callback);
        this.callback = callback;
        this.socket = new SocketServiceAllBoard(CookiesUtil.SIC_BO_SOCKET, GameType.DRAGON_AND_TIGER).connect(this);
    }

    @Override
    public void socketConnected() {
        this.callback.isSocketConnection(true);
        socket.getSocket().emit(GameType.DRAGON_AND_TIGER.name(), "");
        socket.subscribe(GameType.DRAGON_AND_TIGER.name(), response -> ui(() -> {
            if (response == null || response.getType() == null)
                return;
            // The payload is logged before the type is parsed, so a null payload throws
            // NullPointerException here, even for a type that would be dropped.
            Log.i(getClass().getName(), response.getPayload().toString());
            // The type is parsed as SudEventType; a name missing from that enum is dropped.
            SudEventType type;
            try {
                type = SudEventType.valueOf(response.getType());
            } catch (IllegalArgumentException e) {
                return;
            }

            // Of SudEventType, only STARTING, COUNTING and WIN reach the screen; any other value
            // passes valueOf and is then ignored.
            if (SudEventType.STARTING.equals(type)) {
                AppDntStaring dntStaring = ObjectHelper.convertValue(response.getPayload(), AppDntStaring.class);
                this.callback.dntStarting(dntStaring);
            } else if (SudEventType.COUNTING.equals(type)) {
                AppDntCounting dntCounting = ObjectHelper.convertValue(response.getPayload(), AppDntCounting.class);
                this.callback.dntCounting(dntCounting);
            } else if (SudEventType.WIN.equals(type)) {
                AppDntWin appDntWin = ObjectHelper.convertValue(response.getPayload(), AppDntWin.class);
                this.callback.dntWin(appDntWin);
            }
        }));
    }

    @Override
    public void socketError(Object data) {

    }

    public void disconnect() {
        // Uses the same channel name as socketConnected. No flag is kept here, so the screen sees
        // the change only when socketDisconnected calls isSocketConnection(false).
        socket.disconnect(GameType.DRAGON_AND_TIGER.name());
    }

    @Override
    public void socketDisconnected(Object data) {
        this.callback.isSocketConnection(false);
        Log.e(getClass().getName(), "Socket disconnected");
    }

    @Override
    public void socketUserMessage(SocketResponse response) {
        ui(() -> callback.userSocketMessage(response));
    }

    /**
     * amount goes into the query as given. For example, amount "50" gives
     * /dnt/chal?amount=50&chalType=<type name>, posted with body "{}".
     */
    public void chal(String amount, DntType chalType) {
        ApiService.post(new ApiCallBack<AppDntChal>(AppDntChal.class) {
            @Override
            public void onSuccess(AppDntChal appDntChal) {
                // A null reply or a missing user amount ends here with no message to the screen.
                // Otherwise the balance is stored, and the whole reply goes to dntChal.
                if (appDntChal == null || appDntChal.getUserAmount() == null)
                    return;

                CookiesUtil.USER_INFO.setBalance(appDntChal.getUserAmount());
                ui(() -> {
                    callback.dntChal(appDntChal);
                });
            }

            @Override
            public void onError(String message) {
                ui(() -> {
                    callback.dntMessage(message);
                });
            }
        }, "https://api.example/server".concat(String.format("/dnt/chal?amount=%s&chalType=%s", amount, chalType.name())), "{}");
    }

    public void connectToTable() {
        ApiService.get(new ApiCallBack<AppDntConnect>(AppDntConnect.class) {
            @Override
            public void onSuccess(AppDntConnect dntConnect) {
                // A null table reply is dropped. Errors go to dntMessage exactly as received, null
                // included.
                if (dntConnect == null)
                    return;
                ui(() -> {
                    callback.dntConnect(dntConnect);
                });
            }

            @Override
            public void onError(String message) {
                ui(() -> {
                    callback.dntMessage(message);
                });
            }
        }, "https://api.example/server".concat("/dnt/connect"));
    }

}
