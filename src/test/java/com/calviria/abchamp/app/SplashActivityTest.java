/*
 * Robolectric tests drive SplashActivity through its login paths against the local server that
 * StandIn starts and resets before each test: first start, guest login, a saved Facebook token,
 * the Facebook SDK's login activity, the version gate, and network errors during login. Each test
 * builds the activity, clicks its views or feeds it an activity result, then uses StandIn.waitFor
 * or StandIn.follow to run the main looper until a toast, a dialog or a started HomeActivity
 * appears. It then checks server state, saved cookies and screen text. Two tests also write PNG
 * screenshots of the rendered window.
 */
package com.calviria.abchamp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.HttpTpcClient;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.view.HomeActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode makes Bitmap and Canvas draw real pixels, so the screenshots written by
 * screenshot show the actual layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    @Before
    public void standIn() throws Exception {
        // Runs before every test: it sets up the Facebook and Firebase init providers, launches
        // the node server only if nothing listens on the port yet, and posts a reset so each test
        // starts from the same server state.
        StandIn.start();
    }

    /** The start: the launcher shows the login screen; a PNG of it is written to target/screens. */
    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before the assertions run.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.lottie1));
        // The login buttons stay hidden until guestLoginButton is clicked, as guestLogin shows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loginButtonView).getVisibility());
        screenshot(activity, "login");
    }

    /** The start's side setup: full screen, country, device id and animation setting; no store is no failure. */
    @Test
    public void startSetup() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        // An animator duration scale of 0 should leave GlobalConfig.ANIMATION_ENABLE false.
        Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling the main looper runs the work the activity posted during setup before
        // GlobalConfig is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Masking with the flag checks only the fullscreen bit, whatever other UI flags are set.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN,
                activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The SIM country "in" is expected back uppercased as "IN".
        assertEquals("IN", GlobalConfig.CC_CODE);
        assertEquals("device-42", GlobalConfig.DEVICE_ID);
        assertEquals(Boolean.FALSE, GlobalConfig.ANIMATION_ENABLE);
        assertFalse(activity.isFinishing());
    }

    /** Guest login reaches the lobby with the stand-in's user; a saved Facebook token is dropped. */
    @Test
    public void guestLogin() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.guestLoginButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButtonView).getVisibility());
        CookiesUtil.set("facebook_token", "token-of-an-earlier-session", activity);
        activity.findViewById(R.id.guestLogin).performClick();
        HomeActivity home = StandIn.follow(activity, HomeActivity.class);
        // The first user in the server's state is the guest the login created.
        JsonNode user = StandIn.state().path("users").get(0);
        // The gold amount is the rupee sign followed by the balance as a whole number, e.g. a
        // balance of 500 shows as ₹500.
        assertEquals("\u20B9" + user.path("balance").asLong(), HomeSteps.text(home, R.id.userGoldAmount));
        assertEquals(user.path("reference").asText(), HomeSteps.text(home, R.id.referCodeLabel));
        home.findViewById(R.id.userAvatar).performClick();
        assertEquals(user.path("name").asText(), HomeSteps.text(home, R.id.profilePageUsername));
        assertNull(CookiesUtil.get("facebook_token", home));
        // Closing the profile popup first keeps it out of the home screenshot.
        home.findViewById(R.id.popupChangePlayer).findViewById(R.id.closeButton).performClick();
        screenshot(home, "home");
    }

    /** A saved token signs in without the buttons; a token the stand-in refuses shows its message and is dropped. */
    @Test
    public void savedTokenLogin() throws Exception {
        JsonNode made = HomeSteps.newUser("{\"name\":\"Saved Player\",\"facebookToken\":\"fb-saved\"}");
        Context app = RuntimeEnvironment.getApplication();
        // Saving the token before the activity is built makes the splash log in on its own, so
        // loginButtonView stays INVISIBLE.
        CookiesUtil.set("facebook_token", "fb-saved", app);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loginButtonView).getVisibility());
        HomeActivity home = StandIn.follow(activity, HomeActivity.class);
        assertEquals(made.path("user").path("reference").asText(), HomeSteps.text(home, R.id.referCodeLabel));
        assertEquals("fb-saved", CookiesUtil.get("facebook_token", app));

        // A token the server never issued should be refused: a toast appears, the cookie is
        // cleared and the loading dialog is dismissed.
        CookiesUtil.set("facebook_token", "fb-never-issued", app);
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.waitFor(() -> "Login token refused".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(CookiesUtil.get("facebook_token", app));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After a refused token, the guest login still works from the same activity.
        activity.findViewById(R.id.guestLoginButton).performClick();
        activity.findViewById(R.id.guestLogin).performClick();
        StandIn.follow(activity, HomeActivity.class);
    }

    /** Facebook login: the SDK's login activity answers with a token that the stand-in issued; the lobby opens. */
    @Test
    public void facebookLogin() throws Exception {
        JsonNode made = HomeSteps.newUser("{\"name\":\"Facebook Player\",\"facebookToken\":\"fb-1\"}");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.facebookLoginButton).performClick();
        Intent login = facebookActivity(activity);
        // receiveResult delivers the answer to onActivityResult, where the Facebook SDK turns it
        // into the token "fb-1".
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, HomeSteps.facebookResult(login, "fb-1"));
        HomeActivity home = StandIn.follow(activity, HomeActivity.class);
        assertEquals(made.path("user").path("reference").asText(), HomeSteps.text(home, R.id.referCodeLabel));
        assertEquals("fb-1", CookiesUtil.get("facebook_token", home));
        // The server records the Facebook application id the app sent with the login. It must
        // equal the SDK's configured id.
        assertEquals(FacebookSdk.getApplicationId(),
                HomeSteps.user(made.path("user").path("id").asLong()).path("facebookAppId").asText());
    }

    /** Facebook login cancelled, failed, or refused by the authorization: toasts, and a silent log-out. */
    @Test
    public void facebookLoginCancelAndError() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.guestLoginButton).performClick();
        activity.findViewById(R.id.facebookLogin).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loginButtonView).getVisibility());
        Intent login = facebookActivity(activity);
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("Facebook Login Cancel", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.facebookLoginButton).performClick();
        shadowOf(activity).receiveResult(facebookActivity(activity), Activity.RESULT_OK, null);
        assertEquals("Facebook Login Failed", ShadowToast.getTextOfLatestToast());

        // A current token is set so the third case can check that a refused authorization clears
        // it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-old", FacebookSdk.getApplicationId(), "fb-user",
                null, null, null, null, null, null, null));
        activity.findViewById(R.id.facebookLoginButton).performClick();
        // The result carries no token, which the app treats as a refused authorization and answers
        // with a silent log-out.
        shadowOf(activity).receiveResult(facebookActivity(activity), Activity.RESULT_OK, HomeSteps.facebookResult(login, null));
        assertNull(AccessToken.getCurrentAccessToken());
        // Two toasts, "Cancel" and "Failed". The refused authorization adds none.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** Too old an app: the blocking dialog; forced has no Ignore and opens the store, optional falls back to the address. */
    @Test
    public void versionGate() throws Exception {
        // requiredVersion is one above the running build's VERSION_CODE, so the build counts as
        // too old and the upgrade is forced.
        StandIn.control("config", "{\"requiredVersion\":" + (BuildConfig.VERSION_CODE + 1)
                + ",\"forceUpgrade\":true,\"upgradeUrl\":\"https://app.example/download\"}");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.guestLogin).performClick();
        // The dialog appears only after the server's answer arrives on another thread, so the
        // looper is run until it shows.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New version available\nPlease update app",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // A forced upgrade hides the Ignore button, so the dialog cannot be dismissed.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button first tries the store link for this package.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // optional, on a start with a saved token; no store app here, only a browser for the address
        StandIn.control("config", "{\"forceUpgrade\":false}");
        HomeSteps.newUser("{\"facebookToken\":\"fb-2\"}");
        Context app = RuntimeEnvironment.getApplication();
        CookiesUtil.set("facebook_token", "fb-2", app);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/download"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        // Only this browser intent is registered, so nothing resolves the market link and the app
        // must fall back to the upgrade address.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, info);
        SplashActivity optional = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Requiring a cancelable dialog tells the new optional dialog apart from the forced one,
        // which can still be the latest.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The saved token is cleared when the version gate blocks the automatic login.
        assertNull(CookiesUtil.get("facebook_token", app));
        assertEquals("Ignore", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so the store intent fails as on a device without a store.
        shadowOf((Application) app).checkActivities(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://app.example/download", shadowOf(optional).getNextStartedActivity().getDataString());
        // the loading dialog of the login does not stay over the login screen
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    /**
     * Login errors: a cut answer ("unexpected end of stream") is sent again with the same payload, here a
     * Facebook login's with its application id; a token the stand-in refuses shows its message and is dropped;
     * answers that stay cut end in their message after a few tries, not in an endless wait.
     */
    @Test
    public void loginErrors() throws Exception {
        JsonNode made = HomeSteps.newUser("{\"facebookToken\":\"fb-3\"}");
        // The server cuts exactly one answer to /api/user/login, so the first attempt fails and
        // the retry succeeds.
        StandIn.control("config", "{\"cutOff\":{\"/api/user/login\":1}}");
        // Dropping pooled connections makes the next request open a new connection under the new
        // server config.
        HttpTpcClient.init().connectionPool().evictAll();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.facebookLoginButton).performClick();
        Intent login = facebookActivity(activity);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, HomeSteps.facebookResult(login, "fb-3"));
        HomeActivity home = StandIn.follow(activity, HomeActivity.class);
        assertEquals(made.path("user").path("reference").asText(), HomeSteps.text(home, R.id.referCodeLabel));
        // The counter falls from 1 to 0, which shows the cut answer was consumed and the request
        // was sent again.
        assertEquals(0, StandIn.state().path("config").path("cutOff").path("/api/user/login").asInt());
        assertEquals(FacebookSdk.getApplicationId(),
                HomeSteps.user(made.path("user").path("id").asLong()).path("facebookAppId").asText());
        // No toasts means the retry happened silently.
        assertEquals(0, ShadowToast.shownToastCount());

        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.facebookLoginButton).performClick();
        login = facebookActivity(activity);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, HomeSteps.facebookResult(login, "fb-not-issued"));
        // The token is saved as soon as the SDK answers, before the server has replied, and is
        // removed once the refusal arrives.
        assertEquals("fb-not-issued", CookiesUtil.get("facebook_token", activity));
        StandIn.waitFor(() -> "Login token refused".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(CookiesUtil.get("facebook_token", activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Fifty cuts is more than the client retries, so the login has to give up with an error.
        StandIn.control("config", "{\"cutOff\":{\"/api/user/login\":50}}");
        HttpTpcClient.init().connectionPool().evictAll();
        SplashActivity guest = Robolectric.buildActivity(SplashActivity.class).setup().get();
        guest.findViewById(R.id.guestLogin).performClick();
        // String.valueOf turns a missing toast into "null", so the check cannot throw before a
        // toast exists.
        StandIn.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("unexpected end of stream"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The counter is still above zero, which shows the client stopped after a few tries
        // instead of retrying until all fifty cuts were used.
        assertTrue(StandIn.state().path("config").path("cutOff").path("/api/user/login").asInt() > 0);
    }

    /** The login the Facebook SDK started: its FacebookActivity intent, with request code 64206. */
    private static Intent facebookActivity(Activity activity) {
        // Each call to getNextStartedActivityForResult removes an intent from the queue, so
        // intents with other request codes are skipped.
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // Only the started activity with this request code is taken as the SDK's login. Its
            // component must be FacebookActivity.
            if (next.requestCode == 64206) {
                assertEquals(FacebookActivity.class.getName(), next.intent.getComponent().getClassName());
                return next.intent;
            }
        }
        // Reached when the queue runs out without a matching request.
        throw new AssertionError("no Facebook login started");
    }

    static void screenshot(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout. A view with zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs returns false when the folder already exists. The result is ignored because the
        // write below fails anyway if the folder is missing.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
