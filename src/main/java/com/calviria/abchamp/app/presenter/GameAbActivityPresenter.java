/*
 * Drives an ANDER_BAHAR game screen. It opens the game socket as soon as it is built, and once
 * connected subscribes to the channel named after the game. Each incoming event is turned into a
 * model by its AnderBaharEventType and passed to the AbCallBack on the UI thread. Bets and the
 * first table connect go over HTTP. A per-instance IS_CONNECTED flag decides whether events still
 * reach the screen.
 */
package com.calviria.abchamp.app.presenter;

import android.app.Activity;
import android.util.Log;

import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.game.AbCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketEventListener;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.service.SocketServiceAllBoard;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.model.view.AbCallResponse;
import com.calviria.abchamp.model.enums.AnderBaharEventType;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.response.anderbahar.AppAbChal;
import com.calviria.abchamp.model.response.anderbahar.AppAbConnect;
import com.calviria.abchamp.model.response.anderbahar.AppAbCounting;
import com.calviria.abchamp.model.response.anderbahar.AppAbDistribute;
import com.calviria.abchamp.model.response.anderbahar.AppAbStarting;

@SuppressWarnings({"unused"})
public class GameAbActivityPresenter extends ActivityPresenter implements SocketEventListener {
    private final AbCallBack callback;
    // Created and connected in the constructor, so it is never null afterwards.
    private final SocketServiceAllBoard socket;
    // This instance's own flag; it gates event handling in socketConnected.
    public boolean IS_CONNECTED = false;

    public GameAbActivityPresenter(AbCallBack callBack) {
        super((Activity) callBack);
        this.callback = callBack;
        // Connects straight away with this presenter as listener, so socketConnected may fire soon
        // after construction. The callback must also be an Activity for the cast above.
        socket = new SocketServiceAllBoard(CookiesUtil.ANDER_BAHAR_SOCKET, GameType.ANDER_BAHAR).connect(this);
    }

    @Override
    public void socketConnected() {
        IS_CONNECTED = true;
        callback.isSocketConnection(true);
        socket.getSocket().emit(GameType.ANDER_BAHAR.name(), "");
        socket.subscribe(GameType.ANDER_BAHAR.name(), response -> ui(() -> {
            // Once the flag is false, for example after socketDisconnected or disconnect, the next
            // event calls disconnect again and is dropped.
            if(!IS_CONNECTED) {
                disconnect();
                return;
            }
            if (response == null) return;
            if (response.getType() == null) return;
            // An unknown event type name (an event kind this screen does not know) is dropped.
            AnderBaharEventType type;
            try {
                type = AnderBaharEventType.valueOf(response.getType());
            } catch (IllegalArgumentException e) {
                return;
            }
            if (AnderBaharEventType.STARTING.equals(type)) {
                AppAbStarting anderBaharStaring = ObjectHelper.convertValue(response.getPayload(), AppAbStarting.class);
                callback.anderBaharStaring(anderBaharStaring);
            } else if (AnderBaharEventType.COUNTING.equals(type)) {
                AppAbCounting anderBaharCounting = ObjectHelper.convertValue(response.getPayload(), AppAbCounting.class);
                callback.anderBaharCounting(anderBaharCounting);
            } else if (AnderBaharEventType.JOKER.equals(type)) {
                // The JOKER payload must be a String, or the cast throws ClassCastException.
                callback.anderBaharJoker((String) response.getPayload());
            } else if (AnderBaharEventType.DISTRIBUTE.equals(type)) {
                AppAbDistribute appAbDistribute = ObjectHelper.convertValue(response.getPayload(), AppAbDistribute.class);
                callback.anderBaharDistribute(appAbDistribute);
            } else if (AnderBaharEventType.WIN.equals(type)) {
                // WIN uses the same payload model as DISTRIBUTE but goes to a different callback.
                AppAbDistribute abDistribute = ObjectHelper.convertValue(response.getPayload(), AppAbDistribute.class);
                callback.anderBaharWin(abDistribute);
            }
        }));
    }

    public void disconnect() {
        // Cleared before leaving the channel, so events already queued on the UI thread are
        // dropped by the guard in socketConnected.
        IS_CONNECTED = false;
        socket.disconnect(GameType.ANDER_BAHAR.name());
    }

    @Override
    public void socketDisconnected(Object o) {
        IS_CONNECTED = false;
        callback.isSocketConnection(false);
        Log.e(getClass().getName(),"Socket disconnected");
    }

    @Override
    public void socketError(Object o) {}

    @Override
    public void socketUserMessage(SocketResponse response) {
        // Server messages for this user are passed on unchanged, on the UI thread.
        ui(() -> callback.userSocketMessage(response));
    }

    public void chal(AbCallResponse callResponse, int rang, String amount){
        // chalSuccess handles both outcomes: success fills in the amount and failure fills in the
        // message. A null response or amount calls neither.
        ApiService.post(new ApiCallBack<AppAbChal>(AppAbChal.class) {
            @Override
            public void onSuccess(AppAbChal response) {
                if(response == null || response.getAmount() == null) return;
                // Needs CookiesUtil.USER_INFO to be loaded already, for example by me(). The
                // balance changes before the UI update is posted.
                CookiesUtil.USER_INFO.setBalance(response.getAmount());
                ui(() -> {
                    callResponse.setAmount(response.getAmount());
                    callback.chalSuccess(callResponse);
                });
            }

            @Override
            public void onError(String message) {
                ui(() -> {
                    // Adding "" turns a null message into the text "null".
                    callResponse.setMessage(message + "");
                    callback.chalSuccess(callResponse);
                });
            }
        }, "https://app.example/server".concat(String.format("/ander-bahar/chal?rang=%d&amount=%s", rang, amount)), "{}");
    }

    public void connectToTable(AbCallBack callBack) {
        // Reports to the callBack passed in, not the stored one. A null response is dropped, and
        // errors go to anderBaharMessage.
        ApiService.get(new ApiCallBack<>(AppAbConnect.class) {
            @Override
            public void onSuccess(AppAbConnect anderBaharConnect) {
                if (anderBaharConnect == null) return;
                ui(() -> callBack.anderBaharConnect(anderBaharConnect));
            }
            @Override
            public void onError(String message) {
                ui(() -> callBack.anderBaharMessage(message));
            }
        }, "https://app.example/server".concat("/ander-bahar/connect"));
    }
}
