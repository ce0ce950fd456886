/*
 * Backs the home and lobby screen with one-shot HTTP calls through ApiService. These cover finding
 * a table, refreshing the profile, claiming a daily bonus, previewing and sending fund transfers,
 * listing transactions and notifications, registering an FCM token, reporting lobby presence, and
 * checking or saving a protection password. Results reach either the LobbyCallback given at
 * construction or a per-call AnyCallback or AnyCallbackMessage, wrapped in ui(...). Several
 * successes replace the shared CookiesUtil.USER_INFO with the returned user object, so other
 * readers of it see the new profile and balance. Several calls give no callback at all on a null
 * response, and some only log errors.
 */
package com.calviria.abchamp.app.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.AnyCallbackMessage;
import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.LobbyCallback;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.dto.response.NotificationDto;
import com.calviria.abchamp.app.model.dto.response.TransHistory;
import com.calviria.abchamp.app.model.dto.response.TransHistoryResponse;
import com.calviria.abchamp.app.model.dto.response.TransferPreview;
import com.calviria.abchamp.app.view.GamePlayNowActivity;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.BaseResponse;
import com.calviria.abchamp.model.response.playnow.PlayNowRoomInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HomeActivityPresenter extends ActivityPresenter {

    /**
     * Receives table-lookup results and error messages; the same object is cast to Activity in the
     * constructor, so it must be one.
     */
    final LobbyCallback callback;

    public HomeActivityPresenter(LobbyCallback callback) {
        super((Activity) callback);
        this.callback = callback;
    }

    public void findPlayerTable(){
        // The room id comes from the static GamePlayNowActivity.PN_TABLE_ID; when that is null the
        // path ends in /0, so a request is always sent.
        final String url = String.format("%s/app/three-card/room/%s","https://games-host.example/server",
                ((GamePlayNowActivity.PN_TABLE_ID != null) ? GamePlayNowActivity.PN_TABLE_ID : 0L));

        ApiService.get(
                new ApiCallBack<PlayNowRoomInfo>(PlayNowRoomInfo.class) {
                    @Override
                    public void onSuccess(PlayNowRoomInfo res) {
                        // On success the find-table callback runs first and then the gameplay
                        // screen is opened with res as received.
                        ui(()->{
                            callback.callbackFindTableTeenPatti();;
                            callback.callbackOpenGameplayNow(res);
                        });
                    }

                    @Override
                    public void onError(String msg) {
                    // The error path shows the message and then calls the same
                    // callbackFindTableTeenPatti, so that callback runs on both outcomes.
                    ui(()->{
                        callback.anyErrorMessage(msg);
                        callback.callbackFindTableTeenPatti();;
                    });
                    }
                }, url);
    }


    public void meProfileImage(String image){
        try {
            // URLEncoder.encode declares a checked encoding exception, which is why the call is
            // wrapped in try/catch; the image value is form-encoded into the query.
            ApiService.get(
                    new ApiCallBack<AppUserInfo>(AppUserInfo.class) {
                        @Override
                        public void onSuccess(AppUserInfo res) {
                            if (res == null)return;
                            // Replaces the whole shared user object; the screen is not told, so
                            // the new image shows only where USER_INFO is read again.
                            CookiesUtil.USER_INFO = res;
                        }
                        // Failures are dropped without a message.
                        @Override
                        public void onError(String msg) { }
                    },
                    "https://games-host.example".concat(
                            "/api/user/profile-image?image=" + URLEncoder.encode(image, "utf-8")));
        }catch (Exception ex){
            Log.d("","");
        }
    }

    public void dailyBonus(AnyCallback<Boolean> anyCallback) {
        try {
            ApiService.get(
                    new ApiCallBack<AppUserInfo>(AppUserInfo.class) {
                        @Override
                        public void onSuccess(AppUserInfo res) {
                            // With a null response anyCallback is never called, so the caller gets
                            // neither true nor false.
                            if (res == null)return;
                            CookiesUtil.USER_INFO = res;

                            ui(() -> {
                                anyCallback.get(true);
                            });
                        }
                        @Override
                        public void onError(String msg) {
                            // Any request error is reported as false, with the message discarded.
                            ui(() -> {
                                anyCallback.get(false);
                            });
                        }
                    },"https://games-host.example".concat("/api/user/daily-bonus"));
        }catch (Exception ex){
        }
    }

    public void sendMoney(String player, String amount, AnyCallback<TransferPreview> anyCallback,
                          ProgressDialog progressDialog){
        try {
            // Both path and query parts go through Uri.encode. For example, player "a b" and
            // amount "100" give ".../send/a%20b?amount=100".
            ApiService.get(
                    new ApiCallBack<TransferPreview>(TransferPreview.class) {
                        @Override
                        public void onSuccess(TransferPreview res) {
                            // A null body is treated as a failed transfer: the dialog closes and a
                            // fixed toast is shown instead of calling anyCallback.
                            if (res == null ){
                                ui(()->{progressDialog.dismiss();
                                    Toast.makeText(
                                            activity,
                                            "Failed to transfer",
                                            Toast.LENGTH_SHORT).show();
                                });
                                return;
                            }

                            // The balance is refreshed only when the server includes sender info;
                            // otherwise USER_INFO keeps its previous values.
                            if (res.getSenderInfo() != null)
                                CookiesUtil.USER_INFO = res.getSenderInfo();

                            // The caller receives the result before the dialog is dismissed,
                            // inside the same ui block.
                            ui(()->{anyCallback.get(res);
                                    progressDialog.dismiss();
                            });
                        }
                        @Override
                        public void onError(String msg) {
                            ui(()->{progressDialog.dismiss();
                                    Toast.makeText(
                                            activity,
                                            msg,
                                            Toast.LENGTH_SHORT).show();
                            });
                        }
                    },"https://games-host.example".concat(
                            "/api/fund-transfer/send/" + Uri.encode(player) + "?amount=" + Uri.encode(amount)));
        }catch (Exception ex){
            // Covers exceptions thrown while starting the request, so the dialog is closed on
            // every path: null, success, error and exception.
            progressDialog.dismiss();
        }
    }

    /**
     * Same target as sendMoney with a /preview suffix. It does not touch USER_INFO and is meant to
     * show the transfer before it is confirmed.
     */
    public void sendMoneyPreview(String player, String amount, AnyCallback<TransferPreview> anyCallback,
                                 ProgressDialog progressDialog){
        try {
            ApiService.get(
                    new ApiCallBack<TransferPreview>(TransferPreview.class) {
                        @Override
                        public void onSuccess(TransferPreview res) {
                            // A null preview closes the dialog and shows a generic toast;
                            // anyCallback is skipped.
                            if (res == null ){
                                ui(()->{progressDialog.dismiss();
                                    Toast.makeText(activity, "Something went wrong",Toast.LENGTH_SHORT).show();
                                });
                                return;
                            }

                            ui(()->{anyCallback.get(res);
                                progressDialog.dismiss();
                            });

                        }
                        @Override
                        public void onError(String msg) {
                            // On error the toast is shown before the dialog is dismissed, the
                            // reverse of the success order.
                            ui(()->{Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            });
                        }
                    },"https://games-host.example".concat(
                            "/api/fund-transfer/send/" + Uri.encode(player) + "/preview?amount=" + Uri.encode(amount)));
        }catch (Exception ex){
            progressDialog.dismiss();
        }
    }

    public void historyOfTrans(AnyCallback<TransHistory[]> anyCallback) {
        try {
            ApiService.get(
                    new ApiCallBack<TransHistoryResponse>(TransHistoryResponse.class) {
                        @Override
                        public void onSuccess(TransHistoryResponse res) {
                            // The caller is called only with a non-null data array. Errors are
                            // only logged, so the list stays as it was.
                            if (res == null || res.getData() == null)return;
                            ui(() -> {
                                anyCallback.get(res.getData());
                            });
                        }
                        @Override
                        public void onError(String msg) {
                            Log.e(HomeActivityPresenter.class.getName(),String.valueOf(msg));
                        }
                    },"https://games-host.example".concat("/api/fund-transfer/list"));
        }catch (Exception ex){
        }
    }

    public void notificationHistory(AnyCallback<NotificationDto[]> anyCallback) {
        try {
            ApiService.get(
                    new ApiCallBack<NotificationDto[]>(NotificationDto[].class) {
                        @Override
                        public void onSuccess(NotificationDto[] res) {
                            if (res == null)return;
                            ui(() -> {
                                anyCallback.get(res);
                            });
                        }
                        @Override
                        public void onError(String msg) {
                            Log.e(HomeActivityPresenter.class.getName(),String.valueOf(msg));
                        }
                    },"https://games-host.example".concat("/api/user/notifications"));
        }catch (Exception ex){
        }
    }

    public void findMyPlayerTable(AnyCallback<String> anyCallback,String id){
        try{
            // Failures are reported as the literal string "ERROR", both from onError and from an
            // exception while starting the request. id is appended to the path unencoded.
            ApiService.get(
                    new ApiCallBack<String>(String.class) {
                        @Override
                        public void onSuccess(String res) {
                            if (res == null)return;

                            ui(() -> {
                                anyCallback.get(res);
                            });
                        }
                        @Override
                        public void onError(String msg) {
                            ui(() -> {
                                anyCallback.get("ERROR");
                            });
                            Log.e(HomeActivityPresenter.class.getName(),String.valueOf(msg));
                        }
                    },"https://games-host.example/server".concat("/user/find-friend-room/" + id));
        }catch (Exception ex){
            ui(() -> {
                anyCallback.get("ERROR");
            });
        }
    }

    public void saveFcm(String fcmToken) {
        Map<String,String> paramMap = new HashMap<>();
        // The body becomes a JSON object holding the token and this device's id.
        paramMap.put("token",fcmToken);
        paramMap.put("device", GlobalConfig.DEVICE_ID);

        // Passing null as the callback makes this fire-and-forget: the result is never read.
        ApiService.post(null,
                "https://games-host.example".concat("/api/user/fcm"),
                ObjectHelper.toJsonStr(paramMap));
    }

    public void sendIsInLobby() {
        // Reports lobby presence for CookiesUtil.USER_ID with no callback, so failures go
        // unnoticed here.
        ApiService.get(null,
                "https://games-host.example/server".concat("/socket/lobby/" + CookiesUtil.USER_ID));
    }

    public void protectionCheck(String password, AnyCallbackMessage<Boolean> callbackMessage) {
        // The same endpoint serves check and save; the "type" field selects which one.
        Map<String,String> map =  new HashMap<>();
        map.put("type","check");
        map.put("password",password);

        ApiService.post(
                new ApiCallBack<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(BaseResponse res) {
                        // A Boolean data value goes to get and a String to message; any other
                        // type, including null data, gives no callback.
                        if (res.getData() instanceof Boolean)
                            ui(()-> callbackMessage.get((Boolean)res.getData()));
                        else if (res.getData() instanceof String)
                            ui(()-> callbackMessage.message((String)res.getData()));
                    }
                    @Override
                    public void onError(String msg) {
                        ui(() -> {
                            callbackMessage.message(msg);
                        });
                    }
                },"https://games-host.example".concat("/api/user/protection"), ObjectHelper.toJsonStr(map));
    }

    /**
     * Same request shape as protectionCheck with type "save". The caller tells success from a
     * server message by which callback method fires.
     */
    public void protectionSave(String password, AnyCallbackMessage<Boolean> callbackMessage) {
        Map<String,String> map =  new HashMap<>();
        map.put("type","save");
        map.put("password",password);

        ApiService.post(
                new ApiCallBack<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(BaseResponse res) {
                        // As in protectionCheck, only Boolean or String data produce a callback.
                        if (res.getData() instanceof Boolean)
                            ui(()-> callbackMessage.get((Boolean)res.getData()));
                        else if (res.getData() instanceof String)
                            ui(()-> callbackMessage.message((String)res.getData()));
                    }

                    @Override
                    public void onError(String msg) {
                        ui(() -> {
                            callbackMessage.message(msg);
                        });
                    }
                },"https://games-host.example".concat("/api/user/protection"), ObjectHelper.toJsonStr(map));
    }

}
