/*
 * Drives the zero-to-nine game screen. The constructor connects a SocketServiceAllBoard with this
 * presenter as its listener. When the socket connects, it emits and subscribes on the ZERO_9
 * channel and maps each pushed event onto a typed Zero9CallBack method. Placing a bet and joining
 * a table are HTTP calls through ApiService, and their results or error messages are reported back
 * to the same callback. The callback must also be an Activity, because it is cast for the
 * superclass. A bet result with an amount replaces the balance in the shared
 * CookiesUtil.USER_INFO.
 */
package com.calviria.abchamp.app.presenter;

import android.app.Activity;
import android.util.Log;

import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.game.Zero9CallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketEventListener;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.service.SocketServiceAllBoard;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.enums.ZeroEventType;
import com.calviria.abchamp.model.response.zero9.Zero9ChalResponse;
import com.calviria.abchamp.model.response.zero9.Zero9Connect;
import com.calviria.abchamp.model.response.zero9.Zero9Counting;
import com.calviria.abchamp.model.response.zero9.Zero9StartResponse;
import com.calviria.abchamp.model.response.zero9.Zero9WinResponse;

public class GameZeroActivityPresenter extends ActivityPresenter
        implements SocketEventListener {


    private final Zero9CallBack callback;
    private final SocketServiceAllBoard socket;

    public GameZeroActivityPresenter(Zero9CallBack callback) {
        // Construction fails with ClassCastException unless the callback object is an Activity.
        super((Activity) callback);
        this.callback = callback;
        // The returned service is kept, because later emit, subscribe and disconnect calls all go
        // through it.
        this.socket = new SocketServiceAllBoard(CookiesUtil.SIC_BO_SOCKET, GameType.ZERO_9).connect(this);
    }

    @Override
    public void socketConnected() {
        callback.isSocketConnection(true);

        // The same ZERO_9 name is used for the emitted event and the subscribed channel.
        socket.getSocket().emit(GameType.ZERO_9.name(), "");
        socket.subscribe(GameType.ZERO_9.name(),payload ->
                ui(() -> {
                    // Null payloads or payloads with no type end here without reaching the
                    // callback.
                    if (payload == null) return;
                    if (payload.getType() == null) return;

                    // The type string must exactly match a ZeroEventType constant name; any other
                    // value (an event kind this screen does not know) is dropped.
                    final ZeroEventType zeroEventType;
                    try {
                        zeroEventType = ZeroEventType.valueOf(payload.getType());
                    } catch (IllegalArgumentException e) {
                        return;
                    }

                    // STARTING, COUNTING and WIN each convert the payload into their own response
                    // class; other ZeroEventType values fall through with no call.
                    if (ZeroEventType.STARTING.equals(zeroEventType)){
                        callback.zeroStarting(ObjectHelper.convertValue(
                                payload.getPayload(),
                                Zero9StartResponse.class));
                    } else if (ZeroEventType.COUNTING.equals(zeroEventType)){
                        callback.zeroCounting(ObjectHelper.convertValue(
                                payload.getPayload(),
                                Zero9Counting.class));
                    } else if (ZeroEventType.WIN.equals(zeroEventType)){
                        callback.zeroWin(ObjectHelper.convertValue(
                                payload.getPayload(),
                                Zero9WinResponse.class));
                    }
                }) );

    }

    /**
     * The screen must call this to drop the ZERO_9 subscription; the presenter never calls it on
     * its own.
     */
    public void disconnect() {
        socket.disconnect(GameType.ZERO_9.name());
    }

    @Override
    public void socketDisconnected(Object o) {
        callback.isSocketConnection(false);
        Log.e(this.getClass().getName(), "Socket disconnected");
    }

    /**
     * Socket errors produce no callback and leave the connection flag as it was.
     */
    @Override
    public void socketError(Object o) {
    }

    @Override
    public void socketUserMessage(SocketResponse res) {
        ui(()-> callback.userSocketMessage(res));
    }

    /**
     * Both arguments are inserted into the query unencoded; for example, amount "10" and chalType
     * "5" give "/zero9/chal?amount=10&chalType=5".
     */
    public void chal(String amount, String chalType) {
        ApiService.post(
                new ApiCallBack<Zero9ChalResponse>(Zero9ChalResponse.class) {
                    @Override
                    public void onSuccess(Zero9ChalResponse res) {
                        if (res == null)return;

                        // The presence of amount gates the update. The stored balance is then set
                        // from getUserBalance, and zeroChal fires only on this path.
                        if (res.getAmount() != null ) {
                            CookiesUtil.USER_INFO.setBalance(res.getUserBalance());
                            ui(() -> callback.zeroChal(res));
                        }
                    }
                    // Failures go to zeroMessage instead of zeroChal.
                    @Override
                    public void onError(String msg) {
                        ui(() -> callback.zeroMessage(msg));
                    }
                },
                "https://games-host.example/server".concat(String.format(
                        "/zero9/chal?amount=%s&chalType=%s",
                        amount, chalType)),
                "{}");
    }

    /**
     * A GET to the connect endpoint; a null response ends the call without notifying the screen.
     */
    public void connectToTable() {
        ApiService.get(
                new ApiCallBack<Zero9Connect>(Zero9Connect.class) {
                    @Override
                    public void onSuccess(Zero9Connect res) {
                        if (res == null )return;
                        ui(() -> callback.zeroConnect(res));
                    }
                    @Override
                    public void onError(String msg) {
                        ui(() -> callback.zeroMessage(msg));
                    }
                },
                "https://games-host.example/server".concat("/zero9/connect")
        );
    }
}
