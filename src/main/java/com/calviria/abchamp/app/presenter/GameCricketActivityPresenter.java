/*
 * Handles cricket betting over HTTP alone, with no socket. It loads the match list and the user's
 * bets, places a bet through save, and collects a match through collect. Each call hands its
 * screen work to ui(...) and reports to CricketCallBack; save and collect also report to an
 * AnyCallback passed in with the call. A successful save or collect replaces CookiesUtil.USER_INFO
 * with the user info the server returns.
 */
package com.calviria.abchamp.app.presenter;

import android.app.Activity;
import android.widget.Toast;

import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.game.CricketCallBack;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.model.dto.response.CricketLeagueResponse;
import com.calviria.abchamp.app.model.dto.response.CricketMyChal;
import com.calviria.abchamp.app.model.enums.ChoseTeam;
import com.calviria.abchamp.model.response.AppUserInfo;

public class GameCricketActivityPresenter extends ActivityPresenter {

    private final CricketCallBack cricketCallBack;

    public GameCricketActivityPresenter(CricketCallBack cricketCallBack) {
        super((Activity) cricketCallBack);
        this.cricketCallBack = cricketCallBack;
    }

    public void loadMatches() {
        ApiService.get(new ApiCallBack<CricketLeagueResponse[]>(CricketLeagueResponse[].class) {
            @Override
            public void onSuccess(CricketLeagueResponse[] response) {
                // A null list leaves the screen untouched. An error shows a short Toast that uses
                // the activity as its context, while a null error text shows nothing.
                if (response == null)
                    return;
                ui(() -> {
                    cricketCallBack.allMatchList(response);
                });
            }

            @Override
            public void onError(String message) {
                if (message == null)
                    return;
                ui(() -> {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                });
            }
        }, "https://api.example".concat("/api/game/cricket"));
    }

    public void loadMyChal() {
        ApiService.get(new ApiCallBack<CricketMyChal[]>(CricketMyChal[].class) {
            @Override
            public void onSuccess(CricketMyChal[] response) {
                if (response == null)
                    return;
                ui(() -> {
                    cricketCallBack.allChal(response);
                });
            }

            @Override
            public void onError(String message) {
                if (message == null)
                    return;
                ui(() -> {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                });
            }
        }, "https://api.example".concat("/api/game/cricket/my-bet"));
    }

    public void save(Long matchId, Long amount, ChoseTeam choice, AnyCallback<String> anyCallback) {
        String url = String.format("%s%s/save/%s?amount=%s&choice=%s", "https://api.example", "/api/game/cricket", matchId.toString(), amount.toString(), choice.name());

        ApiService.post(new ApiCallBack<AppUserInfo>(AppUserInfo.class) {
            @Override
            public void onSuccess(AppUserInfo response) {
                if (response == null) {
                    ui(() -> {
                        // anyCallback gets null on success and an error text on failure, so
                        // callers test for null to tell the two apart.
                        anyCallback.get("Something went wrong");
                    });
                    return;
                }
                // The whole USER_INFO object is replaced here, not only the balance as in the
                // socket game presenters.
                CookiesUtil.USER_INFO = response;
                ui(() -> {
                    // chalSuccess runs before anyCallback.get(null), and both run inside the same
                    // ui(...) task.
                    cricketCallBack.chalSuccess(choice, matchId);
                    anyCallback.get(null);
                });
            }

            @Override
            public void onError(String message) {
                ui(() -> {
                    anyCallback.get(message);
                });
            }
        }, url, "{}");
    }

    public void collect(Long matchId, AnyCallback<Boolean> callback) {
        String url = String.format("%s/api/game/cricket/collect/%s", "https://api.example", matchId.toString());

        ApiService.post(new ApiCallBack<AppUserInfo>(AppUserInfo.class) {
            @Override
            public void onSuccess(AppUserInfo response) {
                // A null reply ends with no call at all, and so does an error with a null message,
                // so the caller may never hear back.
                if (response == null)
                    return;
                CookiesUtil.USER_INFO = response;
                ui(() -> {
                    // On success the caller gets true, and the screen gets the match id with the
                    // text "Success". On error both get false, and the screen also gets the
                    // server's message.
                    callback.get(true);
                    cricketCallBack.collectItem(true, matchId, "Success");
                });
            }

            @Override
            public void onError(String message) {
                if (message != null)
                    ui(() -> {
                        callback.get(false);
                        cricketCallBack.collectItem(false, matchId, message);
                    });
            }
        }, url, "{}");
    }

}
