/*
 * A base presenter that holds the Activity and calls the shared user, friend, history and invite
 * endpoints through ApiService. ui() moves results onto the UI thread, and subclasses build on it.
 * me and meInfo also cache the signed-in user in CookiesUtil.USER_INFO, which other presenters
 * read.
 */
package com.calviria.abchamp.app.presenter;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.AnyCallbackMessage;
import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.model.dto.response.MyFriendList;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.GameHistory;
import com.calviria.abchamp.model.response.GameInvite;
import com.calviria.abchamp.model.response.UserFriendResponse;

import java.util.List;
import java.util.UUID;

@SuppressWarnings({"unused", "ConstantConditions"})
public class ActivityPresenter {
    // Public so that subclasses can use it directly, for example as the context for a Toast.
    public Activity activity;

    public ActivityPresenter(Activity activity) {
        this.activity = activity;
    }

    public void ui(UiThread uiThread) {
        // runOnUiThread posts the work when called from another thread, and runs it at once when
        // already on the UI thread.
        activity.runOnUiThread(uiThread::run);
    }

    public static void sentInvitation(Long playerId, GameInvite gameInvite) {
        // A static call with no callback, so the outcome is ignored.
        ApiService.post(null, "https://app.example/server".concat("/common/invite/" + playerId), gameInvite);
    }

    public void user(AnyCallbackMessage<AppUserInfo> anyCallback, String userRef) {
        ApiService.get(new ApiCallBack<>(AppUserInfo.class) {
            @Override
            public void onSuccess(AppUserInfo response) {
                // A response without a reference counts as "User not found" rather than as
                // success.
                if (response == null || response.getReference() == null) {
                    ui(() -> anyCallback.message("User not found"));
                    return;
                }
                ui(() -> anyCallback.get(response));
            }

            @Override
            public void onError(String message) {
                ui(() -> anyCallback.message("Failed to process"));
            }
        }, "https://app.example".concat("/api/user/find-user").concat("?user_code=" + Uri.encode(userRef)));
    }

    public void me(AnyCallback<AppUserInfo> anyCallback) {
        ApiService.get(new ApiCallBack<>(AppUserInfo.class) {
            @Override
            public void onSuccess(AppUserInfo appUserInfo) {
                // A null response neither updates the cache nor calls back. Errors are ignored.
                if (appUserInfo == null) return;
                // Stored before the optional callback, so later readers of USER_INFO see the new
                // data even when anyCallback is null.
                CookiesUtil.USER_INFO = appUserInfo;
                if (anyCallback != null) {
                    ui(() -> anyCallback.get(appUserInfo));
                }
            }

            @Override
            public void onError(String message) {

            }
        }, "https://app.example".concat("/api/user/me"));
    }

    public void meInfo(AnyCallbackMessage<AppUserInfo> anyCallback) {
        ApiService.get(new ApiCallBack<>(AppUserInfo.class) {
            @Override
            public void onSuccess(AppUserInfo appUserInfo) {
                if (appUserInfo == null) return;
                CookiesUtil.USER_INFO = appUserInfo;
                if (anyCallback != null) {
                    ui(() -> anyCallback.get(appUserInfo));
                }
            }

            @Override
            public void onError(String message) {
                // Unlike me, failure text is passed to the caller's message handler.
                ui(() -> anyCallback.message(message));
            }
        }, "https://app.example".concat("/api/user/me"));
    }

    public void friendList(AnyCallback<List<AppUserInfo>> anyCallback) {
        ApiService.get(new ApiCallBack<MyFriendList>(MyFriendList.class) {
            @Override
            public void onSuccess(MyFriendList response) {
                if (response == null) return;
                if (anyCallback != null) {
                    // Passes on only the list inside the response wrapper.
                    ui(() -> anyCallback.get(response.getData()));
                }
            }

            @Override
            public void onError(String message) {Log.e(this.getClass().getName(), "Friend face failed: " + message);}
        }, "https://app.example".concat("/api/friend-list"));
    }

    public void friendListWithRequest(AnyCallback<UserFriendResponse> anyCallback) {
        ApiService.get(new ApiCallBack<UserFriendResponse>(UserFriendResponse.class) {
            @Override
            public void onSuccess(UserFriendResponse response) {
                if (response == null) return;
                // anyCallback must not be null here; there is no null check.
                ui(() -> anyCallback.get(response));
            }

            @Override
            public void onError(String message) {Log.e(this.getClass().getName(), "Friend face failed: " + message);}
        }, "https://app.example/server".concat("/user/friend/all"));
    }

    public void gameHistory(AnyCallback<GameHistory[]> anyCallback, GameType gameType, int size) {
        ApiService.get(new ApiCallBack<GameHistory[]>(GameHistory[].class) {
            @Override
            public void onSuccess(GameHistory[] response) {
                if (response == null) return;
                ui(() -> anyCallback.get(response));
            }

            @Override
            public void onError(String message) {

            }
        }, "https://app.example/server".concat("/socket/game/history/" + gameType.name() + "?size=" + size));
    }

    public void disconnectGame(AnyCallback<Boolean> anyCallback, GameType gameType) {
        ApiService.get(new ApiCallBack<String>(String.class) {
            @Override
            public void onSuccess(String response) {
                // Reports true on any success whatever the body, and false on error. Neither goes
                // through ui(), so the callback runs on whatever thread ApiService uses for
                // callbacks.
                anyCallback.get(true);
            }

            @Override
            public void onError(String message) {
                anyCallback.get(false);
            }
        }, "https://app.example/server".concat("/socket/disconnect/" + CookiesUtil.USER_ID + "/" + gameType.name()));
    }

    public void levelUp(GameType gameType, UUID orderId){
        // Sent with no callback, so the result is ignored.
        ApiService.get(null, "https://app.example/server".concat("/common/level-up/" + gameType.name() + "/" + orderId));
    }

    // A single-method interface, so that ui() can take a lambda.
    public interface UiThread {
        void run();
    }
}
