/*
 * Wraps one socket.io connection for a game type chosen by the caller. It uses the same handler
 * and parsing flow as the poker socket service, but with a dedicated, non-multiplexed manager and
 * longer timings. If socket creation fails, the client stays null and every method does nothing.
 */
package com.calviria.abchamp.app.action.service;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketEventListener;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketMessageEvent;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.model.enums.SocketCommand;
import com.calviria.abchamp.model.enums.GameType;

public class SocketServiceAllBoard {

    private Socket client;
    private SocketEventListener connectListener;
    public SocketServiceAllBoard(String url, GameType type) {
        try {
            IO.Options options = new IO.Options();
            // The handshake query sends the access token, the user id and the given game type's
            // name.
            options.query = String.format("token=%s&number=%s&game=%s",
                    CookiesUtil.ACCESS_TOKEN,
                    CookiesUtil.USER_ID.toString(),
                    type.name());
            options.transports = new String[]{"websocket"};
            options.forceNew = true;
            // multiplex false together with forceNew keeps this socket off any shared manager.
            // Retries are capped at 10, 5000 ms apart, with a 10000 ms connect timeout.
            options.multiplex = false;
            options.timeout = 10000;

            options.reconnection = true;
            options.reconnectionAttempts = 10;
            options.reconnectionDelay = 5000;
            this.client = IO.socket(url, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call adds handlers without removing old ones. USER frames that are missing or
     * unparsable reach the listener as an empty SocketResponse of type NONE.
     */
    public SocketServiceAllBoard connect(SocketEventListener listener) {
        this.connectListener = listener;
        if (this.client != null) {
            client.on(SocketCommand.ERROR.name(),args ->
                    this.connectListener.socketError(args)
            ).on(SocketCommand.CONNECTED.name(),args->
                    this.connectListener.socketConnected()
            ).on(SocketCommand.DISCONNECT.name().toLowerCase(),
                    args->this.connectListener.socketDisconnected(args)
            ).on(SocketCommand.USER.name(),args -> {
                try {
                    SocketResponse socketResponse = ObjectHelper.toObject(
                            (args != null && args.length > 0 ? args[0] : null).toString(),
                            SocketResponse.class
                    );
                    listener.socketUserMessage(socketResponse);
                } catch (Exception exp) {
                    listener.socketUserMessage(new SocketResponse());
                }
            });
            client.connect();
        }
        return this;
    }

    /**
     * All handlers are removed before disconnecting, so the disconnect listener is not notified.
     */
    public void disconnect(String subscriptionHall) {
        if (this.client != null) {
            this.client.off();
            this.client.disconnect();
        }
    }

    public void subscribe(String subscriptionHall, SocketMessageEvent event) {
        // Keeps only the first handler per event name; a frame that fails to parse is delivered as
        // null.
        if (this.client != null && !this.client.hasListeners(subscriptionHall)) {
            this.client.on(subscriptionHall, args -> {
                try {
                    SocketResponse socketResponse = ObjectHelper.toObject(
                            (args != null && args.length > 0 ? args[0] : null).toString(),
                            SocketResponse.class
                    );
                    event.message(socketResponse);
                } catch (Exception exp) {
                    event.message(null);
                }
            });
        }
    }

    /**
     * With no callback, the HTTP reply is closed unread and any failure is dropped.
     */
    public void sendApi(String url, Object body){
        ApiService.post(null,url,body);
    }

    public Socket getSocket(){
        return this.client;
    }
}
