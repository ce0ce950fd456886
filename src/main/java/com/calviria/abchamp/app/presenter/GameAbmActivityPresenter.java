/*
 * Drives the Ander Bahar Max screen, wiring a socket and two HTTP calls to the AbmCallBack screen.
 * The constructor builds a socket for that game and calls connect(this) on it. On each connect the
 * presenter emits the game name, then subscribes to the channel of the same name. Each socket
 * event is read by type, and its payload is turned into a typed object for the screen. chal and
 * connectToTable report their HTTP results back through callbacks, with the screen work handed to
 * ui(...). IS_CONNECTED is static, so it is one flag for all instances; it is set on connect and
 * cleared on disconnect or on a drop.
 */
package com.calviria.abchamp.app.presenter;

import android.app.Activity;
import android.util.Log;

import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.game.AbmCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketEventListener;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.service.SocketServiceAllBoard;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.model.enums.AnderBaharType;
import com.calviria.abchamp.app.model.view.AbmCallResponse;
import com.calviria.abchamp.model.enums.AnderBaharEventType;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.response.anderbahar.AppAbChal;
import com.calviria.abchamp.model.response.anderbahar.AppAbConnect;
import com.calviria.abchamp.model.response.anderbahar.AppAbCounting;
import com.calviria.abchamp.model.response.anderbahar.AppAbDistribute;
import com.calviria.abchamp.model.response.anderbahar.AppAbStarting;

public class GameAbmActivityPresenter extends ActivityPresenter implements SocketEventListener {

    private final AbmCallBack callback;
    private final SocketServiceAllBoard socket;
    /**
     * Static and public, so every instance and every class reads the same value; socketConnected
     * sets it, and both disconnect and socketDisconnected clear it.
     */
    public static boolean IS_CONNECTED = false;

    /**
     * The callback is cast to Activity, so the object passed must be both an Activity and an
     * AbmCallBack, or the constructor throws ClassCastException.
     */
    public GameAbmActivityPresenter(AbmCallBack callback) {
        super((Activity) callback);
        this.callback = callback;
        // connect(this) runs inside the constructor, unlike the regular table presenter, which
        // waits for a table id before connecting.
        this.socket = new SocketServiceAllBoard(CookiesUtil.ANDER_BAHAR_MAX_SOCKET, GameType.ANDER_BAHAR_MAX).connect(this);
    }

    @Override
    public void socketConnected() {
        IS_CONNECTED = true;
        this.callback.isSocketConnection(true);
        // Subscribe happens only after the emit, once per connect event; subscribe adds no listener
        // to a channel that has one, so a reconnect keeps the one subscription.
        socket.getSocket().emit(GameType.ANDER_BAHAR_MAX.name(), "");
        socket.subscribe(GameType.ANDER_BAHAR_MAX.name(), response -> ui(() -> {
            // A null response, or one without a type, stops here, so neither can reach valueOf,
            // which throws NullPointerException on a null name.
            if (response == null || response.getType() == null)
                return;

            // A type name that is not in AnderBaharEventType (an event kind this screen does not
            // know) is dropped.
            AnderBaharEventType type;
            try {
                type = AnderBaharEventType.valueOf(response.getType());
            } catch (IllegalArgumentException e) {
                return;
            }

            // Only STARTING, COUNTING and DISTRIBUTE have their payload converted. WIN calls
            // anderBaharFinish with no data, and any other known type passes through with no call.
            if (AnderBaharEventType.STARTING.equals(type)) {
                AppAbStarting appAbStarting = ObjectHelper.convertValue(response.getPayload(), AppAbStarting.class);
                this.callback.anderBaharStaring(appAbStarting);
            } else if (AnderBaharEventType.COUNTING.equals(type)) {
                AppAbCounting appAbCounting = ObjectHelper.convertValue(response.getPayload(), AppAbCounting.class);
                this.callback.anderBaharCounting(appAbCounting);
            } else if (AnderBaharEventType.DISTRIBUTE.equals(type)) {
                AppAbDistribute distribute = ObjectHelper.convertValue(response.getPayload(), AppAbDistribute.class);
                this.callback.anderBaharDistribute(distribute);
            } else if (AnderBaharEventType.WIN.equals(type)) {
                this.callback.anderBaharFinish();
            }
        }));
    }

    @Override
    public void socketError(Object data) {

    }

    public void disconnect() {
        // The channel name matches the one subscribed in socketConnected. IS_CONNECTED is cleared
        // here directly, without waiting for socketDisconnected.
        socket.disconnect(GameType.ANDER_BAHAR_MAX.name());
        IS_CONNECTED = false;
    }

    @Override
    public void socketDisconnected(Object data) {
        IS_CONNECTED = false;
        this.callback.isSocketConnection(false);
        Log.e(getClass().getName(), "Socket disconnected");
    }

    @Override
    public void socketUserMessage(SocketResponse response) {
        ui(() -> callback.userSocketMessage(response));
    }

    /**
     * responses is not sent to the server; it is the object handed back to chalSuccess once its
     * user amount is set from the reply.
     */
    public void chal(AbmCallResponse responses, AnderBaharType cardType, String clickData, String amount) {
        // This is a POST with body "{}", and the bet data travels in the query. For example,
        // amount "100" and clickData "3" give .../chal?anderBaharType=<type
        // name>&amount=100&card=3.
        ApiService.post(new ApiCallBack<AppAbChal>(AppAbChal.class) {
            @Override
            public void onSuccess(AppAbChal chal) {
                // A null reply, or one without an amount, ends here with no callback, so the
                // screen gets neither a success nor a message.
                if (chal == null || chal.getAmount() == null)
                    return;

                // The shared USER_INFO balance is updated on the HTTP callback's own thread,
                // before the screen work is passed to ui(...).
                CookiesUtil.USER_INFO.setBalance(chal.getAmount());
                ui(() -> {
                    responses.setUserAmount(chal.getAmount());
                    callback.chalSuccess(responses);
                });
            }

            @Override
            public void onError(String message) {
                // "" + message turns a null message into the text "null" instead of passing null
                // on.
                ui(() -> callback.anderBaharMessage("" + message));
            }

        }, "https://api.example/server".concat(String.format("/ander-bahar-max/chal?anderBaharType=%s&amount=%s&card=%s", cardType.name(), amount, clickData)), "{}");
    }

    /**
     * Results go to the callback passed in, not to the field. A null reply is dropped without any
     * call.
     */
    public void connectToTable(AbmCallBack callback) {
        ApiService.get(new ApiCallBack<AppAbConnect>(AppAbConnect.class) {
            @Override
            public void onSuccess(AppAbConnect appAbConnect) {
                if (appAbConnect == null)
                    return;
                ui(() -> {
                    callback.anderBaharConnect(appAbConnect);
                });
            }

            @Override
            public void onError(String message) {
                ui(() -> {
                    callback.anderBaharMessage(message);
                });
            }
        }, "https://api.example/server".concat("/ander-bahar-max/connect"));
    }
}
