/*
 * Runs a poker table screen. findTable or findPlayerTable locate a table; connectTable then stores
 * its id, derives the room name and opens the poker socket. After that, socketConnected joins that
 * room and dispatches each room event to the PokerCallBack. The tableId, ROOM_ID and socket fields
 * are set only by connectTable, so getSocket returns null and sendJoinEvent and chal cannot send
 * until it has run. Moves and the join go through the socket service's send with a URL, while
 * game-flow signals, chat, emoji, leave and reconnect are HTTP GETs through ApiService.
 */
package com.calviria.abchamp.app.presenter;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.github.nkzawa.socketio.client.Socket;
import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.game.PokerCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketEventListener;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.service.PokerSocketService;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.view.GamePokerActivity;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.enums.PokerChalType;
import com.calviria.abchamp.model.enums.PokerEventType;
import com.calviria.abchamp.model.enums.PokerGameState;
import com.calviria.abchamp.model.request.PokerChalRequest;
import com.calviria.abchamp.model.response.PlayerSendMessage;
import com.calviria.abchamp.model.response.poker.AppCommunityCard;
import com.calviria.abchamp.model.response.poker.AppPokerChal;
import com.calviria.abchamp.model.response.poker.AppPokerEmoji;
import com.calviria.abchamp.model.response.poker.AppPokerFindRoom;
import com.calviria.abchamp.model.response.poker.AppPokerPlayer;
import com.calviria.abchamp.model.response.poker.AppPokerWaiting;
import com.calviria.abchamp.model.response.poker.AppPokerWin;
import com.calviria.abchamp.model.response.poker.PokerRoomInfo;

import java.util.UUID;

public class GamePokerActivityPresenter extends ActivityPresenter implements SocketEventListener {
    /**
     * Per-table channel name; for example, connectTable(42L) sets it to "POKER/42". It is used
     * both to subscribe and as the room parameter of chat messages.
     */
    private String ROOM_ID;
    private PokerSocketService socket;
    private final PokerCallBack callback;
    private Long tableId;

    public static Long disconnectTime;

    public GamePokerActivityPresenter(PokerCallBack callBack) {
        // The callback doubles as the Activity the base presenter needs; a callback that is not an
        // Activity throws ClassCastException here.
        super((Activity) callBack);
        this.callback = callBack;
    }


    @Override
    public void socketConnected() {
        this.callback.pokerSocketConnection(true);
        // Both the emit and the subscribe use the per-table ROOM_ID, which connectTable set before
        // the socket was created.
        socket.getSocket().emit(ROOM_ID, "");
        socket.subscribe(ROOM_ID, data -> ui(() -> {
            // Null messages and messages with no type are dropped before the enum lookup.
            if (data == null) {
                return;
            }
            if (data.getType() == null) {
                return;
            }

            // A type not in PokerEventType (an event kind this screen does not know) is dropped;
            // enum constants with no branch below are silently ignored.
            PokerEventType eventType;
            try {
                eventType = PokerEventType.valueOf(data.getType());
            } catch (IllegalArgumentException e) {
                return;
            }
            // The payload class depends on the event. PREPARING and WAITING both convert to
            // AppPokerWaiting, while FOLD, JOIN and LEAVE all convert to AppPokerPlayer and differ
            // only in which callback receives it.
            if (PokerEventType.PREPARING.equals(eventType)) { // Preparing game started
                AppPokerWaiting response = ObjectHelper.convertValue(data.getPayload(), AppPokerWaiting.class);
                this.callback.pokerPreparing(response);
            } else if (PokerEventType.START.equals(eventType)) { // Game started
                AppPokerFindRoom response = ObjectHelper.convertValue(data.getPayload(), AppPokerFindRoom.class);
                this.callback.pokerStart(response);
            } else if (PokerEventType.PLAY.equals(eventType)) { // Player turn to play
                AppPokerChal response = ObjectHelper.convertValue(data.getPayload(), AppPokerChal.class);
                this.callback.pokerChal(response);
            } else if (PokerEventType.COMMUNITY_CARD.equals(eventType)) { // Community cards
                AppCommunityCard response = ObjectHelper.convertValue(data.getPayload(), AppCommunityCard.class);
                this.callback.pokerCommunityCard(response);
            } else if (PokerEventType.FOLD.equals(eventType)) { // Fold
                AppPokerPlayer response = ObjectHelper.convertValue(data.getPayload(), AppPokerPlayer.class);
                this.callback.pokerFold(response);
            } else if (PokerEventType.JOIN.equals(eventType)) { // Join
                AppPokerPlayer response = ObjectHelper.convertValue(data.getPayload(), AppPokerPlayer.class);
                this.callback.pokerJoin(response);
            } else if (PokerEventType.LEAVE.equals(eventType)) { // Leave
                AppPokerPlayer response = ObjectHelper.convertValue(data.getPayload(), AppPokerPlayer.class);
                this.callback.pokerLeave(response);
            } else if (PokerEventType.WIN.equals(eventType)) { // Win
                AppPokerWin response = ObjectHelper.convertValue(data.getPayload(), AppPokerWin.class);
                this.callback.pokerWinner(response);
            } else if (PokerEventType.WAITING.equals(eventType)) { // Waiting
                AppPokerWaiting response = ObjectHelper.convertValue(data.getPayload(), AppPokerWaiting.class);
                this.callback.pokerWaiting(response);
            } else if (PokerEventType.MESSAGE.equals(eventType)) { // Message
                PlayerSendMessage response = ObjectHelper.convertValue(data.getPayload(), PlayerSendMessage.class);
                this.callback.pokerPlayerSendMessage(response);
            } else if (PokerEventType.EMOJI.equals(eventType)) { // Emoji
                AppPokerEmoji response = ObjectHelper.convertValue(data.getPayload(), AppPokerEmoji.class);
                this.callback.pokerEmoji(response);
            }
        }));
    }

    @Override
    public void socketDisconnected(Object data) {
        this.callback.pokerSocketConnection(false);
        Log.e(getClass().getName(), "Socket disconnected");
    }

    @Override
    public void socketError(Object data) {
        // Errors are only logged; the connection state shown to the screen is left unchanged.
        Log.e(getClass().getName(), "Socket error");
    }

    @Override
    public void socketUserMessage(SocketResponse data) {
        ui(() -> this.callback.userSocketMessage(data));
    }

    /* Find an empty table and join */
    public static void findTable(long joinAmount, Long tableId, AnyCallback<Object> callback) {
        // Static, so it can run before any presenter or socket exists. The query is built by hand:
        // joinAmount 500 with tableId null gives "/app/poker/find-room?joinAmount=500", and
        // tableId 7 appends "&tableId=7".
        String server = "https://gameserver.example/server".concat("/app/poker/find-room?joinAmount=" + joinAmount + (tableId != null ? "&tableId=" + tableId : ""));
        ApiService.get(new ApiCallBack<AppPokerFindRoom>(AppPokerFindRoom.class) {
            @Override
            public void onSuccess(AppPokerFindRoom data) {
                // One Object callback receives either the AppPokerFindRoom on success or the error
                // String, so the caller must check the type. Unlike the instance methods, the call
                // is not wrapped in ui(...).
                callback.get(data);
            }

            @Override
            public void onError(String error) {
                callback.get(error);
            }
        }, server);
    }

    public void connectTable(Long tableId) {
        // tableId must be non-null, since toString is called on it. The field and ROOM_ID are set
        // before the socket is created because socketConnected reads ROOM_ID.
        this.tableId = tableId;
        this.ROOM_ID = GameType.POKER.name().concat("/").concat(tableId.toString());
        /* Socket Connection */
        this.socket = new PokerSocketService(CookiesUtil.POKER_SOCKET).connect(this);
    }

    public void sendJoinEvent(ApiCallBack<String> callback) {
        // Joins through the socket service rather than ApiService, with an empty body, using the
        // tableId stored by connectTable. The outcome goes to the caller's callback.
        this.socket.send("https://gameserver.example/server".concat("/app/poker/join/").concat(tableId.toString()), "", callback);
    }

    public void disconnectTable() {
        if (this.socket != null) {
            // Does nothing if connectTable was never called.
            this.socket.disconnectWithOff();
        }
    }

    public void chal(Long tableId, PokerChalType type, Long amount, boolean allIn, ApiCallBack<String> callback) {
        PokerChalRequest request = new PokerChalRequest();
        request.setTableId(tableId);
        request.setChalType(type);
        request.setChalAmount(amount);
        // All-in is sent only with a positive amount. Amount 0 with allIn true goes out as allin
        // false, and a null amount throws on unboxing here.
        request.setAllin(amount > 0 && allIn);

        // Uses the tableId argument, not the stored field, for both the request body and the URL.
        this.socket.send("https://gameserver.example/server".concat("/app/poker/chal/").concat(tableId.toString()), ObjectHelper.toJsonStr(request), callback);
    }

    public void callBot(Long botId) {
        // Passes null as the callback, so no result or error comes back to this presenter. The
        // same holds for gamePrepared, gameStart, firstPlayer, gameNextRound, sendMessage and
        // sendEmoji.
        ApiService.get(null, "https://gameserver.example/server".concat("/app/poker/bot/" + botId));
    }

    public void gamePrepared(UUID identify, Long tableId) {
        ApiService.get(null, "https://gameserver.example/server".concat("/app/poker/prepared/" + identify + "/" + tableId));
    }

    public void gameStart(UUID identify, Long tableId) {
        ApiService.get(null, "https://gameserver.example/server".concat("/app/poker/start/" + identify + "/" + tableId));
    }

    public void firstPlayer(UUID identify, Long tableId) {
        ApiService.get(null, "https://gameserver.example/server".concat("/app/poker/first-play/" + identify + "/" + tableId));
    }

    public void gameNextRound(UUID identify, Long tableId, PokerGameState state) {
        // The round travels as the enum name in a query parameter; for example, state X gives
        // "?round=X".
        ApiService.get(null, "https://gameserver.example/server".concat("/app/poker/next-round/" + identify + "/" + tableId + "?round=" + state.name()));
    }

    public void sendMessage(String message) {
        // The message text is percent-encoded with Uri.encode before it goes into the query. The
        // room comes from ROOM_ID as set by connectTable.
        ApiService.get(null, "https://gameserver.example/server".concat("/socket/message/" + CookiesUtil.USER_ID + "?room=" + ROOM_ID + "&message=" + Uri.encode(message)));
    }

    public void findPlayerTable(AnyCallback<Object> callback) {

        // Asks for the room of GamePokerActivity.POKER_TABLE_ID and falls back to 0 when it is
        // null, which gives "/app/poker/room/0?switchTable=true".
        String server = String.format("%s/app/poker/room/%s?switchTable=true", "https://gameserver.example/server", GamePokerActivity.POKER_TABLE_ID != null ? GamePokerActivity.POKER_TABLE_ID : 0);
        ApiService.get(new ApiCallBack<PokerRoomInfo>(PokerRoomInfo.class) {
            @Override
            public void onSuccess(PokerRoomInfo data) {
                // As in findTable, success and failure share one Object callback (a PokerRoomInfo
                // or the error String), but here both go through ui(...).
                ui(() -> callback.get(data));
            }

            @Override
            public void onError(String error) {
                ui(() -> callback.get(error));
            }

        }, server);
    }


    public void leaveNow(AnyCallback<?> callback) {
        ApiService.get(new ApiCallBack<String>(String.class) {
            @Override
            public void onSuccess(String data) {
                // Both outcomes call back with null, so the caller learns only that the leave
                // request finished, not whether it succeeded.
                ui(() -> callback.get(null));
            }

            @Override
            public void onError(String error) {
                ui(() -> callback.get(null));
            }
        }, "https://gameserver.example/server".concat("/app/poker/leave"));
    }

    public void reconnect(AnyCallback<String> callback) {
        ApiService.get(new ApiCallBack<String>(String.class) {
            @Override
            public void onSuccess(String data) {
                ui(() -> callback.get(data));
            }

            @Override
            public void onError(String error) {
                // Failure is reported as null, so a null result cannot be told apart from a
                // success whose body was null.
                ui(() -> callback.get(null));
            }
        }, "https://gameserver.example/server".concat("/app/poker/reconnect"));
    }

    public void sendEmoji(Long chalPlayerId, String code) {
        // Uses the tableId stored by connectTable; before that call, the URL gets the text "null"
        // in its place.
        ApiService.get(null, "https://gameserver.example/server".concat("/app/poker/emoji/" + tableId + "/" + chalPlayerId + "?emoji=" + code));
    }

    public Socket getSocket() {
        // Returns null until connectTable has created the socket service.
        if (this.socket == null) return null;
        return socket.getSocket();
    }
}
