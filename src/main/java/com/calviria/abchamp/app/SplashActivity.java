/*
 * Splash and login screen: it goes full screen, starts a Play update check, records the SIM
 * country and device id in GlobalConfig, requests permissions and registers a Facebook login
 * callback. Login runs through SplashActivityPresenter, either automatically from a stored
 * Facebook token, through a guest button, or through Facebook sign-in. The presenter reports back
 * through the SplashScreenCallback methods. Success opens HomeActivity, the tutorial case opens
 * TutorialActivity, and upgrade or error results show dialogs or toasts. The stored token is
 * removed after upgrade results, after shown errors and after a guest success, so the next launch
 * does not log in with it again.
 */
package com.calviria.abchamp.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.calviria.abchamp.app.action.interfaces.SplashScreenCallback;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.dto.request.UserLoginPayload;
import com.calviria.abchamp.app.presenter.SplashActivityPresenter;
import com.calviria.abchamp.app.view.HomeActivity;
import com.calviria.abchamp.model.response.AppUserInfo;

import java.util.Arrays;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements SplashScreenCallback {

    /**
     * Created with this activity as its callback, and every login in this class goes through it.
     */
    private SplashActivityPresenter presenter;
    private LoginManager facebookLoginManager;
    private CallbackManager facebookCallbackManager;
    private ProgressDialog progressDialog;
    /**
     * Last login arguments, kept so errorMessage can send the same request again. rMessage is null
     * for stored-token login and "" for guest login, and the Facebook path reuses whatever value
     * it already holds.
     */
    private String rMessage;
    private UserLoginPayload rBody;
    /**
     * Set before each presenter.userLogin call here, and read by loginSuccessful to decide whether
     * the stored Facebook token is kept.
     */
    private Boolean isFacebook;
    private View loginButtonView;
    private AppUpdateManager appUpdateManager;
    /**
     * Consecutive truncated-response retries; errorMessage resets it to 0 once an error is shown.
     */
    private int cutRetries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        /* Full screen */
        ViewHelper.fullScreenCall(this);
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        // The check is asynchronous: the result arrives later in the listener set up by
        // checkUpdate, while onCreate carries on.
        checkUpdate();
        // Stays null until the system animation setting is read further down, after the rest of
        // setup.
        GlobalConfig.ANIMATION_ENABLE = null;
        loginButtonView = findViewById(R.id.loginButtonView);
        FacebookSdk.setAutoInitEnabled(false);
        // The SDK is initialized here, before the LoginManager and CallbackManager below are
        // obtained.
        FacebookSdk.fullyInitialize();
        try {
            // The SIM ISO code is uppercased, e.g. "in" becomes "IN". If the lookup throws,
            // CC_CODE keeps its previous value.
            GlobalConfig.CC_CODE = String.valueOf(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso()).toUpperCase();
        } catch (Exception e) {
            // country code stays unset
        }
        // Runs before the presenter exists, so DEVICE_ID and the thread policy are in place before
        // any login request.
        setPermission();
        presenter = new SplashActivityPresenter(SplashActivity.this);
        facebookLoginManager = LoginManager.getInstance();
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginManager.registerCallback(facebookCallbackManager, new FacebookCallbackResult());
        GlobalConfig.ANIMATION_ENABLE = ViewHelper.isSystemAnimationsEnabled(this);
        String savedToken = CookiesUtil.get("facebook_token", this);
        // A stored token triggers Facebook login with no button press, and a loading dialog stays
        // up until a callback dismisses it.
        if (savedToken != null) {
            isFacebook = true;
            rMessage = null;
            rBody = new UserLoginPayload(savedToken);
            presenter.userLogin(rBody, rMessage);
            progressDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        }
        // The guest button only reveals the login panel. The other three buttons share
        // loginButtonClick, which tells Facebook from guest by view id.
        findViewById(R.id.guestLoginButton).setOnClickListener(this::showLoginButtonView);
        findViewById(R.id.guestLogin).setOnClickListener(this::loginButtonClick);
        findViewById(R.id.facebookLogin).setOnClickListener(this::loginButtonClick);
        findViewById(R.id.facebookLoginButton).setOnClickListener(this::loginButtonClick);
    }

    private void setPermission() {
        GlobalConfig.DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String[] permissionsAll = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE,
        };
        // permitAll lifts all StrictMode checks for the current thread, so network or disk work on
        // it is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Permissions are requested once unconditionally. The loop then asks again only if one of
        // the three is not granted, stopping at the first such one.
        ActivityCompat.requestPermissions(this, permissionsAll, 1);
        for (int x = 0; x < permissionsAll.length; x++) {
            if (ContextCompat.checkSelfPermission(this, permissionsAll[x]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissionsAll, 1);
                break;
            }
        }
    }

    @Override
    public void loginSuccessful(AppUserInfo userInfo) {
        // hide loading if showing
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // After a guest login the stored Facebook token is dropped, so the next launch does not
        // log in automatically.
        if (!isFacebook) {
            CookiesUtil.remove("facebook_token", this);
        }
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes the splash, so Back from the home screen does not return to login.
        finish();
    }

    @Override
    public void goTutorial() {
        startActivity(new Intent(this, TutorialActivity.class));
        finish();
    }

    /**
     * The dialog cannot be cancelled, and its only button opens the given url. Unlike the
     * two-argument version, it leaves any loading dialog as it is.
     */
    @Override
    public void upgradeRequired(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("New version available\nPlease update app");
        builder.setPositiveButton("Update", (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        builder.create().show();
        CookiesUtil.remove("facebook_token", this);
    }

    @Override
    public void upgradeRequired(String url, boolean forceUpgrade) {
        // hide loading if showing
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("New version available\nPlease update app");
        builder.setPositiveButton("Update", (dialog, which) -> {
            final String appPackageName = getPackageName();
            // The Play Store market: link is tried first. If starting it throws, for example when
            // nothing can handle it, the supplied url is opened instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        // A non-forced upgrade makes the dialog cancelable and adds Ignore, which only closes it,
        // so login can still be used.
        if (!forceUpgrade) {
            builder.setCancelable(true);
            builder.setNegativeButton("Ignore", (dialog, which) -> {
            });
        }
        builder.create().show();
        CookiesUtil.remove("facebook_token", this);
    }

    @Override
    public void errorMessage(String errorMsg) {
        // A truncated response is retried with the same payload, up to three times in a row; then
        // it is shown like any other error. An "update version" error returns quietly, because
        // the upgrade callbacks already handle it.
        if (errorMsg != null && errorMsg.contains("unexpected end of stream") && cutRetries++ < 3) {
            Log.i("ERROR", errorMsg);
            presenter.userLogin(rBody, rMessage);
            return;
        } else if (errorMsg != null && errorMsg.contains("update version")) {
            return;
        }
        cutRetries = 0;
        // hide loading if showing
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        CookiesUtil.remove("facebook_token", this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with this request code go to the Facebook callback manager, which then
        // calls FacebookCallbackResult.
        if (requestCode == 64206) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Facebook buttons start SDK login asking for email and public_profile, and the result comes
     * back through onActivityResult. Any other view starts a guest login with a null-token
     * payload.
     */
    private void loginButtonClick(View view) {
        loginButtonView.setVisibility(View.INVISIBLE);
        if (view.getId() == R.id.facebookLogin || view.getId() == R.id.facebookLoginButton) {
            List<String> permissionNeeds = Arrays.asList("email", "public_profile");
            facebookLoginManager.logInWithReadPermissions(this, permissionNeeds);
        } else {
            isFacebook = false;
            progressDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
            rMessage = "";
            rBody = new UserLoginPayload(null);
            presenter.userLogin(rBody, rMessage);
        }
    }

    private void showLoginButtonView(View view) {
        loginButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * Receives Facebook login outcomes forwarded by onActivityResult.
     */
    private class FacebookCallbackResult implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            // On success the token goes to the presenter along with the Facebook application id,
            // and it is stored so later launches log in automatically.
            String facebookToken = loginResult.getAccessToken().getToken();
            isFacebook = true;
            rBody = new UserLoginPayload(facebookToken);
            presenter.userLogin(rBody, rMessage, loginResult.getAccessToken().getApplicationId());
            CookiesUtil.set("facebook_token", facebookToken, SplashActivity.this);
            progressDialog = ProgressDialog.show(SplashActivity.this, "", "Loading. Please wait...", true);
        }

        @Override
        public void onCancel() {
            Toast.makeText(SplashActivity.this, "Facebook Login Cancel", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException error) {
            // An authorization error logs out any current token with no toast, while other
            // failures show a toast.
            if (error instanceof FacebookAuthorizationException) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            } else {
                Toast.makeText(SplashActivity.this, "Facebook Login Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An available update that allows the immediate type, or a developer-triggered update already
     * in progress, goes to startUpdateFlow; every other state is ignored.
     */
    private void checkUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startUpdateFlow(appUpdateInfo);
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startUpdateFlow(appUpdateInfo);
            }
        });
    }

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        // no in-app update flow is started
    }

    @Override
    protected void onDestroy() {
        // Stops the Lottie animation in this layout when the activity is destroyed.
        super.onDestroy();
        ((LottieAnimationView) findViewById(R.id.lottie1)).cancelAnimation();
    }
}
