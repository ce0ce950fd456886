/*
 * Drives a regular Ander Bahar table, building its socket channel from a table id. The constructor
 * builds the socket but does not open it. connect first fixes ROOM_ID from the table id, then
 * opens the socket. On connect the presenter emits and subscribes on ROOM_ID, and maps each event
 * type to a call on AbrCallBack, converting payloads to typed objects. chal and connectToTable are
 * HTTP calls that answer through an AnyCallbackMessage passed in with each call. TABLE_ID and
 * IS_CONNECTED are static, so all instances share them. connectToTable reads TABLE_ID to build its
 * URL and resets it to 0 after each reply.
 */
package com.calviria.abchamp.app.presenter;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.calviria.abchamp.app.action.interfaces.AnyCallbackMessage;
import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.game.AbrCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketEventListener;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.service.SocketServiceAllBoard;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.model.enums.AnderBaharEventType;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrChal;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrChalRequest;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrConnect;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrDistribute;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrDistributeBulk;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrPlayer;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrStarting;

import java.math.BigInteger;

public class GameAbrActivityPresenter extends ActivityPresenter implements SocketEventListener {

    private final AbrCallBack callback;
    /**
     * Only connect sets this. A disconnectTable call made before any connect therefore passes
     * null.
     */
    public String ROOM_ID;

    /**
     * Callers set this before calling connectToTable. Its value goes into the URL, and both reply
     * paths put it back to 0.
     */
    public static Long TABLE_ID = 0L;
    public static boolean IS_CONNECTED = false;

    private final SocketServiceAllBoard socket;

    public GameAbrActivityPresenter(AbrCallBack callback) {
        super((Activity) callback);
        this.callback = callback;
        // The socket is not opened here; it opens only in connect(tableId), once ROOM_ID is known.
        socket = new SocketServiceAllBoard(CookiesUtil.ANDER_BAHAR_SOCKET, GameType.ANDER_BAHAR_REGULAR);
    }

    public void connect(Long tableId) {
        // Example: tableId 7 gives "ANDER_BAHAR_REGULAR7". A null tableId gives
        // "ANDER_BAHAR_REGULARnull", since string concatenation prints null as text.
        ROOM_ID = GameType.ANDER_BAHAR_REGULAR.name() + tableId;
        this.socket.connect(this);
    }

    public void disconnectTable() {
        socket.disconnect(ROOM_ID);
    }

    @Override
    public void socketConnected() {
        IS_CONNECTED = true;
        this.callback.isSocketConnection(true);
        // Emit and subscribe both use ROOM_ID, so changing tables needs a fresh connect(tableId)
        // to set a new channel name first.
        socket.getSocket().emit(ROOM_ID, "");
        socket.subscribe(ROOM_ID, response -> ui(() -> {
            // There is no null check here, so a null response or type fails before dispatch. A type
            // name that is not in AnderBaharEventType (an event kind this screen does not know) is
            // dropped.
            AnderBaharEventType type;
            try {
                type = AnderBaharEventType.valueOf(response.getType());
            } catch (IllegalArgumentException e) {
                return;
            }

            if (AnderBaharEventType.STARTING.equals(type)) {
                AppAbrStarting starting = ObjectHelper.convertValue(response.getPayload(), AppAbrStarting.class);
                callback.anderBaharStaring(starting);
                return;
            } else if (AnderBaharEventType.JOKER.equals(type)) {
                // The JOKER payload is used directly as a String; a payload of any other type
                // fails with ClassCastException.
                callback.anderBaharJoker((String) response.getPayload());
                return;
            } else if (AnderBaharEventType.COUNTING.equals(type)) {
                // A payload equal to the text "COUNTING" means betting time starts with nothing
                // else. Any other payload is read as a distribute: it is shown first, and betting
                // time follows 1000 ms later.
                if (response.getPayload().equals(AnderBaharEventType.COUNTING.name())) {
                    callback.anderBaharChalTime();
                } else {
                    AppAbrDistribute distribute = ObjectHelper.convertValue(response.getPayload(), AppAbrDistribute.class);
                    callback.anderBaharDistribute(distribute);
                    // The no-argument Handler binds to the Looper of the thread this lambda runs
                    // on, and throws if that thread has none. The delay lets the distribute call
                    // come before anderBaharChalTime.
                    new Handler().postDelayed(callback::anderBaharChalTime, 1000);
                }
                return;
            } else if (AnderBaharEventType.JOIN.equals(type)) {
                AppAbrPlayer player = ObjectHelper.convertValue(response.getPayload(), AppAbrPlayer.class);
                callback.anderBaharJoin(player);
                return;
            } else if (AnderBaharEventType.LEAVE.equals(type)) {
                AppAbrPlayer player = ObjectHelper.convertValue(response.getPayload(), AppAbrPlayer.class);
                callback.anderBaharLeave(player);
                return;
            } else if (AnderBaharEventType.CHAL.equals(type)) {
                AppAbrPlayer player = ObjectHelper.convertValue(response.getPayload(), AppAbrPlayer.class);
                callback.anderBaharChal(player);
                return;
            } else if (AnderBaharEventType.DISTRIBUTE.equals(type)) {
                AppAbrDistribute distribute = ObjectHelper.convertValue(response.getPayload(), AppAbrDistribute.class);
                callback.anderBaharDistribute(distribute);
                return;
            } else if (AnderBaharEventType.BULK.equals(type)) {
                AppAbrDistributeBulk distribute = ObjectHelper.convertValue(response.getPayload(), AppAbrDistributeBulk.class);
                callback.anderBaharDistributeBulk(distribute);
                return;
            } else if (AnderBaharEventType.WIN.equals(type)) {
                // WIN reuses the AppAbrDistribute shape for its payload.
                AppAbrDistribute distribute = ObjectHelper.convertValue(response.getPayload(), AppAbrDistribute.class);
                callback.anderBaharWin(distribute);
            }
        }));
    }

    public void disconnect() {
        // The shared flag is cleared before the socket call, and the name passed is that of
        // GameType.ANDER_BAHAR; disconnectTable is the call that uses ROOM_ID.
        IS_CONNECTED = false;
        socket.disconnect(GameType.ANDER_BAHAR.name());
    }

    @Override
    public void socketDisconnected(Object data) {
        IS_CONNECTED = false;
        this.callback.isSocketConnection(false);
        Log.e(getClass().getName(), "ABR socket disconnected");
    }

    @Override
    public void socketError(Object data) {
        Log.e(getClass().getName(), "ABR socket error");
    }

    @Override
    public void socketUserMessage(SocketResponse response) {
        ui(() -> callback.userSocketMessage(response));
    }

    /**
     * The callback parameter hides the screen field, so results go to the caller's
     * AnyCallbackMessage: the new balance on success, and a text otherwise.
     */
    public void chal(AnyCallbackMessage<BigInteger> callback, AppAbrChalRequest chalRequest) {
        // chalRequest is sent as the POST body, whereas the Max presenter puts its bet data in the
        // query.
        ApiService.post(new ApiCallBack<AppAbrChal>(AppAbrChal.class) {
            @Override
            public void onSuccess(AppAbrChal appAbrChal) {
                // A null reply or a missing user amount is reported as "Something went wrong"
                // rather than dropped, and the stored balance is left as it was.
                if (appAbrChal == null || appAbrChal.getUserAmount() == null) {
                    ui(() -> callback.message("Something went wrong"));
                } else {
                    // USER_INFO is updated before the ui(...) task is queued, so code reading the
                    // balance inside callback.get already sees the new value.
                    CookiesUtil.USER_INFO.setBalance(appAbrChal.getUserAmount());
                    ui(() -> {
                        callback.get(appAbrChal.getUserAmount());
                    });
                }
            }

            @Override
            public void onError(String message) {
                ui(() -> {
                    callback.message(message);
                });
            }
        }, "https://api.example/server".concat("/ander-bahar-regular/chal"), chalRequest);
    }

    public void connectToTable(AnyCallbackMessage<AppAbrConnect> callback) {
        ApiService.get(new ApiCallBack<AppAbrConnect>(AppAbrConnect.class) {
            @Override
            public void onSuccess(AppAbrConnect abrConnect) {
                // The reply is passed on even when it is null. TABLE_ID is reset after the screen
                // work is handed to ui(...), so the next connectToTable uses 0 unless a caller
                // sets it again.
                ui(() -> {
                    callback.get(abrConnect);
                });
                TABLE_ID = 0L;
            }

            @Override
            public void onError(String message) {
                ui(() -> {
                    callback.message(message);
                });
                TABLE_ID = 0L;
            }
        }, "https://api.example/server".concat("/ander-bahar-regular/connect/" + TABLE_ID));
    }
}
