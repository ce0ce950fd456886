/*
 * Wraps one socket.io connection for the poker game. The constructor sets up the socket, connect
 * registers lifecycle and USER handlers and opens it, and subscribe adds handlers for further
 * event names. Incoming frames are parsed from their first argument into SocketResponse before
 * they reach listeners. If socket creation fails, the client stays null and every method does
 * nothing. Outgoing requests go over HTTP through ApiService, not over the socket.
 */
package com.calviria.abchamp.app.action.service;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketEventListener;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketMessageEvent;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.model.enums.SocketCommand;
import com.calviria.abchamp.model.enums.GameType;

public class PokerSocketService {

    private Socket client;
    private SocketEventListener connectListener;

    public PokerSocketService(String url) {
        try {
            IO.Options options = new IO.Options();
            // The handshake query carries the access token, the user id and the game name POKER.
            options.query = String.format("token=%s&number=%s&game=%s",
                    CookiesUtil.ACCESS_TOKEN,
                    CookiesUtil.USER_ID.toString(),
                    GameType.POKER.name());
            options.transports = new String[]{"websocket"};
            options.timeout = 8000;

            // forceNew gives this service its own connection; after a drop it retries up to 10
            // times, 3000 ms apart.
            options.forceNew = true;
            options.reconnection = true;
            options.reconnectionAttempts = 10;
            options.reconnectionDelay = 3000;
            this.client = IO.socket(url, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handlers are added on every call and earlier ones are never removed. The lifecycle handlers
     * read connectListener when they fire, so they always reach the newest listener. The
     * disconnect event is registered in lower case.
     */
    public PokerSocketService connect(SocketEventListener listener) {
        this.connectListener = listener;
        if (this.client != null) {
            client.on(SocketCommand.ERROR.name(),args -> this.connectListener.socketError(args)
            ).on(SocketCommand.CONNECTED.name(),args-> this.connectListener.socketConnected()
            ).on(SocketCommand.DISCONNECT.name().toLowerCase(),args->this.connectListener.socketDisconnected(args))
                    .on(SocketCommand.USER.name(),args -> {
                        // A frame with no arguments fails on toString and, like a parse error,
                        // yields an empty SocketResponse whose type reads NONE.
                        try {
                            SocketResponse socketResponse = ObjectHelper.toObject(
                                    (args != null && args.length > 0 ? args[0] : null).toString(),
                                    SocketResponse.class
                            );
                            listener.socketUserMessage(socketResponse);
                        } catch (Exception exp) {
                            listener.socketUserMessage(new SocketResponse());
                        }
                    }


            );
            client.connect();
        }
        return this;
    }

    public void disconnect() {
        if (this.client != null) {
            this.client.disconnect();
        }
    }

    /**
     * Removing all handlers before disconnecting means the disconnect listener is not told.
     * disconnect(), by contrast, keeps the handlers for a later connect.
     */
    public void disconnectWithOff() {
        if (this.client != null) {
            this.client.off();
            this.client.disconnect();
        }
    }

    public void subscribe(String subscriptionHall, SocketMessageEvent event) {
        // Only the first subscription for an event name is kept; a later call with another event
        // for the same name is ignored. Parse failures deliver null here.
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

    public void send(String url, Object body, ApiCallBack<String> apiCallBack){
        ApiService.post(apiCallBack,url,body);
    }

    public Socket getSocket(){
        return this.client;
    }

}
