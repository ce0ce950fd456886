package com.calviria.abchamp.app.presenter;

import android.app.Activity;

import com.calviria.abchamp.app.BuildConfig;
import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.SplashScreenCallback;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.config.AllGame;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.dto.request.UserLoginPayload;
import com.calviria.abchamp.app.model.dto.response.AllPictures;
import com.calviria.abchamp.app.view.HomeActivity;
import com.calviria.abchamp.model.response.AccessToken;
import com.calviria.abchamp.model.response.BaseResponse;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;

/**
 * Login: POST https://app.example/api/user/login with a UserLoginPayload, no token. The answer is
 * an AccessToken (access_token, member ...) with the session settings beside it: vip_expired
 * (days or null), daily_bonus (amount), protection (the user has a lobby password), games
 * ({"active": [codes], "hold": [codes]}), popup_image (address or null), pictures
 * ([{"path", "gender"}]) and tutorial (true sends the user to the tutorial).
 */
public class SplashActivityPresenter extends ActivityPresenter {

    final SplashScreenCallback callback;

    /**
     * The callback must be the Activity itself; the cast throws ClassCastException otherwise.
     */
    public SplashActivityPresenter(SplashScreenCallback callback) {
        super((Activity) callback);
        this.callback = callback;
    }

    // A body sent again (the retry after a cut answer) keeps the Facebook application id it had.
    public void userLogin(UserLoginPayload body, String message) {
        userLogin(body, message, body.getFacebookAppId());
    }

    /**
     * Fills the caller's body in place, so a retry with the same object sends these values again.
     */
    public void userLogin(UserLoginPayload body, String message, String facebookAppId) {
        body.setMessage(message)
                .setFacebookAppId(facebookAppId)
                .setDeviceId(GlobalConfig.DEVICE_ID)
                .setCountryCode(GlobalConfig.CC_CODE)
                .setVersion(BuildConfig.VERSION_CODE);

        ApiService.postPublic(new ApiCallBack<JsonNode>(JsonNode.class) {
            @Override
            public void onSuccess(JsonNode res) {
                AccessToken token = ObjectHelper.convertValue(res, AccessToken.class);
                CookiesUtil.ACCESS_TOKEN = token.getAccessToken();
                CookiesUtil.USER_INFO = token.getMember();
                CookiesUtil.USER_ID = token.getMember().getId();
                CookiesUtil.USER_CODE = token.getMember().getReference();
                CookiesUtil.VIP_EXPIRED = ObjectHelper.convertValue(res.get("vip_expired"), Integer.class);
                // path gives a missing node for an absent key, so this read never throws; the
                // amount is stored as text.
                CookiesUtil.set("daily_bonus_amount", res.path("daily_bonus").asText(), activity);
                // A user without a lobby password is never locked out.
                if (!res.path("protection").asBoolean()) {
                    CookiesUtil.set("PROTECTED_CALL", true, activity);
                }
                // Replaces the whole AllGame, so the lists of an earlier login do not linger.
                GlobalConfig.ALL_GAME = ObjectHelper.convertValue(res.get("games"), AllGame.class);
                GlobalConfig.HOME_POPUP_IMAGE = ObjectHelper.convertValue(res.get("popup_image"), String.class);
                // Arrays.asList gives a fixed-size list: adding to or removing from ALL_PICTURES
                // throws UnsupportedOperationException.
                HomeActivity.ALL_PICTURES = Arrays.asList(ObjectHelper.convertValue(res.get("pictures"), AllPictures[].class));

                // Exactly one of the two callbacks runs: the tutorial comes instead of
                // loginSuccessful, not before it.
                if (res.path("tutorial").asBoolean()) {
                    ui(callback::goTutorial);
                } else {
                    ui(() -> callback.loginSuccessful(token.getMember()));
                }
            }

            @Override
            public void onError(String msg) {
                ui(() -> callback.errorMessage(msg));
            }

            // 426: the app is too old. The message says "update version", so errorMessage stays
            // quiet; data holds the address to update from and whether the update is forced.
            @Override
            public void httpError(int code, BaseResponse response) {
                if (code == 426) {
                    JsonNode data = ObjectHelper.convertValue(response.getData(), JsonNode.class);
                    // A missing url or force reads as empty text and false, so the update is then
                    // not forced.
                    ui(() -> callback.upgradeRequired(data.path("url").asText(), data.path("force").asBoolean()));
                }
            }
        }, "https://app.example".concat("/api/user/login"), ObjectHelper.toJsonStr(body));
    }
}
