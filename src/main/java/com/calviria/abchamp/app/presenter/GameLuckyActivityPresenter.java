/*
 * Drives the Lucky 7 table screen. The constructor opens a board socket for LUCKY_7. Once that
 * socket reports a connection, the presenter joins the game's channel and turns each incoming
 * event into a typed call on the screen's LuckyCallBack. Bets and the table's initial state go
 * over HTTP through ApiService instead of the socket. Every socket event and HTTP result reaches
 * the callback through ui(...), and bet or connect failures arrive as text through luckyMessage.
 */
package com.calviria.abchamp.app.presenter;

import android.app.Activity;
import android.util.Log;

import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.game.LuckyCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketEventListener;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.service.SocketServiceAllBoard;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.enums.Lucky7EventType;
import com.calviria.abchamp.model.enums.LuckyChalType;
import com.calviria.abchamp.model.response.lucky.LuckyChalResponse;
import com.calviria.abchamp.model.response.lucky.LuckyConnect;
import com.calviria.abchamp.model.response.lucky.LuckyCounting;
import com.calviria.abchamp.model.response.lucky.LuckyStartResponse;
import com.calviria.abchamp.model.response.lucky.LuckyWinResponse;

public class GameLuckyActivityPresenter extends ActivityPresenter implements SocketEventListener {
    private final SocketServiceAllBoard socket;
    private final LuckyCallBack callback;

    public GameLuckyActivityPresenter(LuckyCallBack callBack) {
        // The callback must also be an Activity, because it is cast here for the base presenter;
        // any other LuckyCallBack throws ClassCastException at construction.
        super((Activity) callBack);
        this.callback = callBack;
        /* Socket Connection */
        this.socket = new SocketServiceAllBoard(CookiesUtil.SIC_BO_SOCKET, GameType.LUCKY_7).connect(this);
    }

    @Override
    public void socketConnected() {
        // The emit and the subscribe both need a live socket, so they run here rather than in the
        // constructor. The emit carries an empty payload on the game's name, and the subscribe
        // then listens on that same name.
        this.callback.isSocketConnection(true);
        socket.getSocket().emit(GameType.LUCKY_7.name(), "");
        socket.subscribe(GameType.LUCKY_7.name(), data -> ui(() -> {
            // Null messages and messages without a type are dropped, so every event that is
            // dispatched has a type to match against the enum.
            if (data == null) {
                return;
            }
            if (data.getType() == null) {
                return;
            }
            // A type string that is not a Lucky7EventType constant (an event kind this screen
            // does not know) is dropped.
            Lucky7EventType eventType;
            try {
                eventType = Lucky7EventType.valueOf(data.getType());
            } catch (IllegalArgumentException e) {
                return;
            }
            // Each known type has its own payload class; the payload is converted with
            // ObjectHelper and passed to the matching callback. Enum constants other than
            // STARTING, COUNTING and WIN match no branch and are ignored.
            if (Lucky7EventType.STARTING.equals(eventType)) {
                /* Start game */
                LuckyStartResponse response = ObjectHelper.convertValue(data.getPayload(), LuckyStartResponse.class);
                this.callback.luckyStarting(response);
            } else if (Lucky7EventType.COUNTING.equals(eventType)) {
                /* Counting number */
                LuckyCounting response = ObjectHelper.convertValue(data.getPayload(), LuckyCounting.class);
                this.callback.luckyCounting(response);
            } else if (Lucky7EventType.WIN.equals(eventType)) {
                /* Win game */
                LuckyWinResponse response = ObjectHelper.convertValue(data.getPayload(), LuckyWinResponse.class);
                this.callback.luckyWin(response);
            }
        }));
    }

    public void disconnect() {
        // Leaves the channel by the same LUCKY_7 name that socketConnected subscribed to.
        this.socket.disconnect(GameType.LUCKY_7.name());
    }

    @Override
    public void socketDisconnected(Object data) {
        // This only flips the screen's connection state and logs; no reconnect is attempted here.
        this.callback.isSocketConnection(false);
        Log.e(getClass().getName(), "Socket disconnected");
    }

    @Override
    public void socketError(Object data) {
    }

    @Override
    public void socketUserMessage(SocketResponse data) {
        ui(() -> this.callback.userSocketMessage(data));
    }

    /**
     * Places a bet by POST with an empty JSON object as the body. The amount goes into the query
     * string exactly as given, and chalType goes in by its enum name. For example, amount "50"
     * with a constant X builds "/lucky/chal?amount=50&chalType=X".
     */
    public void chal(String amount, LuckyChalType chalType) {
        ApiService.post(new ApiCallBack<LuckyChalResponse>(LuckyChalResponse.class) {
            @Override
            public void onSuccess(LuckyChalResponse data) {
                // A response without an amount is dropped with no message. Otherwise the stored
                // user balance is updated from the response before the ui step, so anything
                // reading USER_INFO inside luckyChal already sees the new balance.
                if (data != null && data.getAmount() != null) {
                    CookiesUtil.USER_INFO.setBalance(data.getUserBalance());
                    ui(() -> callback.luckyChal(data));
                }
            }

            @Override
            public void onError(String error) {
                GameLuckyActivityPresenter.this.ui(() -> GameLuckyActivityPresenter.this.callback.luckyMessage(error));
            }
        }, "https://gameserver.example/server".concat(String.format("/lucky/chal?amount=%s&chalType=%s", amount, chalType.name())), "{}");
    }

    public void connectToTable() {
        ApiService.get(new ApiCallBack<LuckyConnect>(LuckyConnect.class) {
            @Override
            public void onSuccess(LuckyConnect data) {
                // A null body calls neither luckyConnect nor luckyMessage.
                if (data == null) {
                    return;
                }
                ui(() -> callback.luckyConnect(data));
            }

            @Override
            public void onError(String error) {
                GameLuckyActivityPresenter.this.ui(() -> GameLuckyActivityPresenter.this.callback.luckyMessage(error));
            }
        }, "https://gameserver.example/server".concat("/lucky/connect"));
    }

}
