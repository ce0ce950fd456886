/*
 * Drives the Sic Bo board screen. The constructor opens a board socket for SIC_BO, and
 * socketConnected joins that channel and turns STARTING, COUNTING and WIN events into SbCallBack
 * calls. Dice bets and the initial table state go over HTTP through ApiService. A static
 * IS_CONNECTED flag mirrors the socket state. Every result reaches the callback through ui(...),
 * and HTTP failures are delivered as text through sicboMessage.
 */
package com.calviria.abchamp.app.presenter;

import android.app.Activity;
import android.util.Log;

import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.game.SbCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketEventListener;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.service.SocketServiceAllBoard;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.model.view.SbChalResponse;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.enums.SicboEventType;
import com.calviria.abchamp.model.enums.SicboValueType;
import com.calviria.abchamp.model.response.sicbo.AppSicboChal;
import com.calviria.abchamp.model.response.sicbo.AppSicboConnect;
import com.calviria.abchamp.model.response.sicbo.AppSicboCounting;
import com.calviria.abchamp.model.response.sicbo.AppSicboStarting;
import com.calviria.abchamp.model.response.sicbo.AppSicboWin;

public class GameSbActivityPresenter extends ActivityPresenter implements SocketEventListener {
    private final SocketServiceAllBoard socket;
    private final SbCallBack callback;
    /**
     * Static, so it is shared by every instance and readable without one. It is set true on
     * connect and false on both an explicit disconnect and socket loss.
     */
    public static boolean IS_CONNECTED;

    public GameSbActivityPresenter(SbCallBack callBack) {
        // The callback must also be an Activity for the base presenter; otherwise this cast throws
        // ClassCastException.
        super((Activity) callBack);
        this.callback = callBack;
        /* Socket Connection */
        this.socket = new SocketServiceAllBoard(CookiesUtil.SIC_BO_SOCKET, GameType.SIC_BO).connect(this);
    }

    @Override
    public void socketConnected() {
        // The flag is set before the callback runs, so the screen's handler already reads true.
        IS_CONNECTED = true;
        this.callback.isSocketConnection(true);
        socket.getSocket().emit(GameType.SIC_BO.name(), "");
        socket.subscribe(GameType.SIC_BO.name(), data -> ui(() -> {
            // Null messages and messages with no type are dropped before the enum lookup.
            if (data == null) {
                return;
            }
            if (data.getType() == null) {
                return;
            }
            // A type not in SicboEventType (an event kind this screen does not know) is dropped.
            SicboEventType eventType;
            try {
                eventType = SicboEventType.valueOf(data.getType());
            } catch (IllegalArgumentException e) {
                return;
            }
            // The payload is converted to the class for its event type and passed to the matching
            // callback. Enum constants other than these three are ignored.
            if (SicboEventType.STARTING.equals(eventType)) {
                /* Start game */
                AppSicboStarting response = ObjectHelper.convertValue(data.getPayload(), AppSicboStarting.class);
                this.callback.sicboStarting(response);
            } else if (SicboEventType.COUNTING.equals(eventType)) {
                /* Counting number */
                AppSicboCounting response = ObjectHelper.convertValue(data.getPayload(), AppSicboCounting.class);
                this.callback.sicboCounting(response);
            } else if (SicboEventType.WIN.equals(eventType)) {
                /* Win game */
                AppSicboWin response = ObjectHelper.convertValue(data.getPayload(), AppSicboWin.class);
                this.callback.sicboWin(response);
            }
        }));
    }

    public void disconnect() {
        // Cleared right away rather than waiting for socketDisconnected, which sets it false again
        // if that event fires.
        IS_CONNECTED = false;
        this.socket.disconnect(GameType.SIC_BO.name());
    }

    @Override
    public void socketDisconnected(Object data) {
        IS_CONNECTED = false;
        // This only updates the flag and the screen's connection state, then logs; no reconnect is
        // attempted here.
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
     * callResponse is not sent to the server; it is attached to the answer so the screen gets back
     * the bet it placed. The position goes in as the ratio: position 3 with amount "100" gives
     * "/sicbo/chal?ratio=3&amount=100&diceType=" followed by diceType's string form.
     */
    public void chal(SbChalResponse callResponse, int position, String amount, SicboValueType diceType) {
        ApiService.post(new ApiCallBack<AppSicboChal>(AppSicboChal.class) {
            @Override
            public void onSuccess(AppSicboChal data) {
                if (data != null && data.getUserAmount() != null) {
                    // The balance from getUserAmount is stored before the ui step. A response
                    // without it is dropped with no message.
                    CookiesUtil.USER_INFO.setBalance(data.getUserAmount());
                    ui(() -> {
                        // Attached inside the ui block, immediately before sicboChal reads it.
                        data.setData(callResponse);
                        callback.sicboChal(data);
                    });
                }
            }

            @Override
            public void onError(String error) {
                GameSbActivityPresenter.this.ui(() -> GameSbActivityPresenter.this.callback.sicboMessage(error));
            }
        }, "https://gameserver.example/server".concat(String.format("/sicbo/chal?ratio=%d&amount=%s&diceType=%s", position, amount, diceType)), "{}");
    }

    public void connectToTable() {
        ApiService.get(new ApiCallBack<AppSicboConnect>(AppSicboConnect.class) {
            @Override
            public void onSuccess(AppSicboConnect data) {
                // A null body calls neither sicboConnect nor sicboMessage.
                if (data == null) {
                    return;
                }
                ui(() -> callback.sicboConnect(data));
            }

            @Override
            public void onError(String error) {
                GameSbActivityPresenter.this.ui(() -> GameSbActivityPresenter.this.callback.sicboMessage(error));
            }
        }, "https://gameserver.example/server".concat("/sicbo/connect"));
    }

}
