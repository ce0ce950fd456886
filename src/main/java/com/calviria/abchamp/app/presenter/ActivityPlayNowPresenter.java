/*
 * Connects a Teen Patti table screen to its socket room and to the HTTP game endpoints, and passes
 * what comes back to the screen through a PlayNowCallBack. connectTable must run first: it stores
 * the table id, builds the room name and opens the socket with this presenter as listener. When
 * socketConnected fires, the presenter subscribes to that room, turns each event's payload into a
 * model chosen by its type, and hands it to the callback on the UI thread. Player actions leave
 * either through the socket's sendApi (join, chal) or through ApiService. Results come back as
 * socket events or as callbacks.
 */
package com.calviria.abchamp.app.presenter;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.game.PlayNowCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.libs.socket.interfaces.SocketEventListener;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.service.SocketServiceAllBoard;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.view.GamePlayNowActivity;
import com.calviria.abchamp.model.enums.ChalType;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.enums.TableEventType;
import com.calviria.abchamp.model.request.ThreeCardChalRequest;
import com.calviria.abchamp.model.response.AppSideShowResponse;
import com.calviria.abchamp.model.response.AppTeenPattiPlayer;
import com.calviria.abchamp.model.response.AppTeenPattiRoom;
import com.calviria.abchamp.model.response.AppTeenPattiTable;
import com.calviria.abchamp.model.response.AppThreeCardChalResult;
import com.calviria.abchamp.model.response.playnow.PlayNowRoomInfo;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;

@SuppressWarnings({"unused"})
public class ActivityPlayNowPresenter extends ActivityPresenter implements SocketEventListener {
    // Null until connectTable runs, so disconnectTable, sendJoinEvent and chal need connectTable
    // to have run first.
    @Getter
    private SocketServiceAllBoard socket;
    private final PlayNowCallBack callback;
    // Room name built by connectTable, such as "TEEN_PATTI/42" for table 42. It is used both to
    // subscribe and to disconnect.
    private String ROOM_ID;
    private Long tableId;
    // Static, so every instance of this class shares it. It is set by the socket connect and
    // disconnect callbacks, and cleared directly by disconnectTable.
    public static boolean IS_CONNECTED = false;

    // The callback must also be an Activity, or the cast throws ClassCastException.
    public ActivityPlayNowPresenter(PlayNowCallBack callBack) {
        super((Activity) callBack);
        this.callback = callBack;
    }

    @Override
    public void socketConnected() {
        IS_CONNECTED = true;
        callback.isSocketConnection(true);
        // Emits an event named by the room with an empty payload, then listens on that same name.
        socket.getSocket().emit(ROOM_ID, "");
        // Each response is handled inside ui(), so every callback below reaches the screen on the
        // Activity's UI thread.
        socket.subscribe(ROOM_ID, response -> ui(() -> {
            if (response == null) return;
            if (response.getType() == null) return;
            // A type name that TableEventType lacks (an event kind this screen does not know) is
            // dropped.
            TableEventType type;
            try {
                type = TableEventType.valueOf(response.getType());
            } catch (IllegalArgumentException e) {
                return;
            }
            // PREPARING and CALL_GAME carry the same table payload and both go to gameLoading.
            if (TableEventType.PREPARING.equals(type)) {
                AppTeenPattiTable playNowTable = ObjectHelper.convertValue(response.getPayload(), AppTeenPattiTable.class);
                callback.gameLoading(playNowTable);
            } else if (TableEventType.CALL_GAME.equals(type)) {
                AppTeenPattiTable playNowTable = ObjectHelper.convertValue(response.getPayload(), AppTeenPattiTable.class);
                callback.gameLoading(playNowTable);
            } else if (TableEventType.START.equals(type)) {
                // START carries an array of players rather than a single player.
                AppTeenPattiPlayer[] players = ObjectHelper.convertValue(response.getPayload(), AppTeenPattiPlayer[].class);
                callback.cardDistribute(players);
            } else if (TableEventType.JOIN.equals(type)) {
                AppTeenPattiPlayer player = ObjectHelper.convertValue(response.getPayload(), AppTeenPattiPlayer.class);
                callback.playerJoining(player);
            } else if (TableEventType.PACK.equals(type)) {
                AppTeenPattiPlayer player = ObjectHelper.convertValue(response.getPayload(), AppTeenPattiPlayer.class);
                callback.playerPack(player);
            } else if (TableEventType.PLAY.equals(type)) {
                AppThreeCardChalResult appThreeCardChalResult = ObjectHelper.convertValue(response.getPayload(), AppThreeCardChalResult.class);
                callback.playerPlaying(appThreeCardChalResult);
            } else if (TableEventType.SEEN.equals(type)) {
                AppTeenPattiPlayer player = ObjectHelper.convertValue(response.getPayload(), AppTeenPattiPlayer.class);
                callback.playerCardSeen(player);
            } else if (TableEventType.LEAVE.equals(type)) {
                AppTeenPattiPlayer player = ObjectHelper.convertValue(response.getPayload(), AppTeenPattiPlayer.class);
                callback.playerLeaving(player);
            } else if (TableEventType.WIN.equals(type)) {
                AppThreeCardChalResult appThreeCardChalResult = ObjectHelper.convertValue(response.getPayload(), AppThreeCardChalResult.class);
                callback.playerWin(appThreeCardChalResult);
            } else if (TableEventType.SIDE_SHOW_REQUEST.equals(type)) {
                AppThreeCardChalResult appThreeCardChalResult = ObjectHelper.convertValue(response.getPayload(), AppThreeCardChalResult.class);
                callback.playerSideShowRequest(appThreeCardChalResult);
            } else if (TableEventType.SIDE_SHOW_RESPONSE.equals(type)) {
                AppSideShowResponse appSideShowResponse = ObjectHelper.convertValue(response.getPayload(), AppSideShowResponse.class);
                callback.playerSideShowResponse(appSideShowResponse);
            } else if (TableEventType.WAITING.equals(type)) {
                // The WAITING payload must arrive as an Integer and is widened, so 15 becomes 15L.
                // Any other payload type throws ClassCastException inside the UI runnable.
                long digitRemaining = ((Integer) response.getPayload()).intValue();
                callback.playerWaiting(digitRemaining);
            } else if (TableEventType.REFRESH.equals(type)) {
                PlayNowRoomInfo switchTableInfo = ObjectHelper.convertValue(response.getPayload(), PlayNowRoomInfo.class);
                callback.tableRefresh(switchTableInfo);
            }
        }));
    }

    @Override
    public void socketDisconnected(Object o) {
        // Only clears the shared flag and tells the screen; it does not clear the room or the
        // socket.
        IS_CONNECTED = false;
        callback.isSocketConnection(false);
        Log.e(getClass().getName(),"Socket disconnected");
    }

    @Override
    public void socketError(Object o) {

    }

    public void connectTable(Long tableId){
        this.tableId = tableId;
        // For tableId 42 this gives "TEEN_PATTI/42". A null tableId throws NullPointerException
        // here.
        ROOM_ID= GameType.TEEN_PATTI.name().concat("/").concat(tableId.toString());
        // connect(this) registers this presenter as listener, so socketConnected runs later, once
        // the connection is up.
        socket= new SocketServiceAllBoard(CookiesUtil.TEEN_PATTI_SOCKET, GameType.TEEN_PATTI).connect(this);
    }

    public void disconnectTable() {
        // Leaves the room built by connectTable. The flag is cleared here rather than waiting for
        // socketDisconnected.
        socket.disconnect(ROOM_ID);
        IS_CONNECTED = false;
    }

    public void sendJoinEvent() {
        // Uses the tableId stored by connectTable, giving a path such as
        // "/app/three-card/join/42".
        this.socket.sendApi(String.format("%s/app/three-card/join/%s", "https://app.example/server", tableId), "");
    }

    @Override
    public void socketUserMessage(SocketResponse response) {
        // Server messages aimed at this user are passed on unchanged, on the UI thread.
        ui(() -> callback.userSocketMessage(response));
    }

    /// ------------- socket api request --------------------

    public void chal(boolean isBlind, ChalType chalType, BigInteger amount) {
        // Builds the bet request, serializes it to JSON and sends it over the socket to
        // "/app/three-card/chal/<tableId>". The outcome arrives later as a PLAY or WIN event, not
        // as a return value.
        ThreeCardChalRequest threeCardChalRequest = new ThreeCardChalRequest();
        threeCardChalRequest.setBlind(isBlind);
        threeCardChalRequest.setChalType(chalType);
        threeCardChalRequest.setAmount(amount);
        this.socket.sendApi("https://app.example/server".concat("/app/three-card/chal/").concat(tableId.toString()), ObjectHelper.toJsonStr(threeCardChalRequest));
    }

    public void seeCard(Long tableId) {
        // Uses the tableId parameter, not the stored field. A successful result goes to
        // playerCardSeen, the same handler as the socket SEEN event.
        ApiService.get(new ApiCallBack<>(AppTeenPattiPlayer.class) {
            @Override
            public void onSuccess(AppTeenPattiPlayer response) {
                ui(() -> callback.playerCardSeen(response));
            }

            @Override
            public void onError(String message) {
                ui(() -> callback.displayError("Faille to get card"));
            }
        }, "https://app.example/server".concat("/three-card/see-card/" + tableId));
    }

    public void callBot(Long tableId){
        // Sent with no callback, so the result and any error are ignored.
        ApiService.get(null, "https://app.example/server".concat("/app/three-card/bot/" + tableId));
    }

    public void sideShow(Long tableId) {
        // POST with an empty body and no callback.
        ApiService.post(null, "https://app.example/server".concat("/app/three-card/side-show/" + tableId), "");
    }

    public void sideShowResponse(Long tableId, boolean isAccepted, Long fromPlayer, Long toPlayer) {
        // Sent as a JSON object with the keys accept, toPlayer and fromPlayer, such as true, 7 and
        // 3.
        Map<String, Object> payload = new HashMap<>();
        payload.put("accept", isAccepted);
        payload.put("toPlayer", toPlayer);
        payload.put("fromPlayer", fromPlayer);
        ApiService.post(null, "https://app.example/server".concat("/app/three-card/side-show-response/" + tableId), ObjectHelper.toJsonStr(payload));
    }

    public void gameStart(UUID roomId, Long tableId){
        // The path holds both ids, such as "/app/three-card/start/<roomId>/42". The result is
        // ignored.
        ApiService.get(null, "https://app.example/server".concat("/app/three-card/start/"+roomId+"/"+tableId));
    }

    public void gamePlay(UUID roomId, Long tableId){
        ApiService.get(null, "https://app.example/server".concat("/app/three-card/first-play/"+roomId+"/"+tableId));
    }

    public void leaveNow(){
        // Takes no table id and ignores the response.
        ApiService.get(null,"https://app.example/server".concat("/app/three-card/leave"));
    }

    public void playerInfo(AnyCallback<AppTeenPattiPlayer> anyCallback, Long playerId) {
        ApiService.get(new ApiCallBack<>(AppTeenPattiPlayer.class) {
            @Override
            public void onSuccess(AppTeenPattiPlayer response) {
                // A response without a tableId is dropped, so the caller hears nothing for a
                // player who has no table. Errors are only logged.
                if (response == null || response.getTableId() == null) return;
                ui(() -> anyCallback.get(response));
            }
            @Override
            public void onError(String message) {
                Log.e(ActivityPlayNowPresenter.class.getName(), message + "");
            }
        }, "https://app.example/server".concat("/app/three-card/player/" + playerId));
    }

    public void joinTableAndAdd(AnyCallback<Object> callback, boolean isForce, Long tableId) {
        // With isForce true and tableId 42 the query is "?isForce=true&tableId=42". With a null
        // tableId it is only "?isForce=true".
        String url = "https://app.example/server".concat("/three-card/find-room?isForce="+isForce + (tableId != null ? "&tableId="+tableId : ""));
        // The same Object callback gets an AppTeenPattiRoom on success or the error text as a
        // String, so the caller must check which type it got.
        ApiService.get(new ApiCallBack<>(AppTeenPattiRoom.class) {
            @Override
            public void onSuccess(AppTeenPattiRoom obj) {
                ui(() -> callback.get(obj));
            }

            @Override
            public void onError(String message) {
                ui(() -> callback.get((String.valueOf(message))));
            }
        }, url);
    }

    public void findPlayerTable(AnyCallback<PlayNowRoomInfo> callBack) {
        // Uses the static GamePlayNowActivity.PN_TABLE_ID, or 0 when it is null, giving
        // "/app/three-card/room/0?switchTable=true".
        String url = String.format("%s/app/three-card/room/%s?switchTable=true", "https://app.example/server", GamePlayNowActivity.PN_TABLE_ID != null ? GamePlayNowActivity.PN_TABLE_ID : 0L);
        ApiService.get(new ApiCallBack<>(PlayNowRoomInfo.class) {
            @Override
            public void onSuccess(PlayNowRoomInfo obj) {
                ui(() -> callBack.get(obj));
            }
            @Override
            public void onError(String message) {
                // On failure the caller's callback is not called; a toast is shown instead.
                ui(() -> Toast.makeText(activity, "Failed to switch table", Toast.LENGTH_SHORT).show());
            }
        }, url);
    }
}
