package com.calviria.abchamp.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.view.HomeActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/** Steps of the login and lobby tests: the stand-in's state and users, and a Facebook login result. */
final class HomeSteps {

    private HomeSteps() {
    }

    /** The stand-in's record of the user with this id. */
    static JsonNode user(long id) throws Exception {
        // The first user whose id matches is returned. A user record without an id reads as 0
        // here, so it would match id 0.
        for (JsonNode u : StandIn.state().path("users")) {
            if (u.path("id").asLong() == id) return u;
        }
        // An unknown id fails the test at this point instead of handing null to the caller.
        throw new AssertionError("no user " + id);
    }

    /** POST /__control/user: a user made on the stand-in; answers {user, token}. */
    static JsonNode newUser(String json) throws Exception {
        return StandIn.control("user", json);
    }

    /** The start with a saved Facebook token that the stand-in knows: the lobby it opens. */
    static HomeActivity login(String facebookToken) throws Exception {
        // The token is saved before the splash is built, so it is already in place while the
        // splash starts.
        CookiesUtil.set("facebook_token", facebookToken, RuntimeEnvironment.getApplication());
        return StandIn.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
    }

    /** The guest start (as StandIn.login) that keeps the lobby's controller, to pause and resume it. */
    static ActivityController<HomeActivity> lobby() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.guestLogin).performClick();
        // The intent the splash started is replayed into a new controller, so HomeActivity gets
        // the splash's extras and the caller can drive its lifecycle.
        return Robolectric.buildActivity(HomeActivity.class, StandIn.waitForStart(splash, HomeActivity.class)).setup();
    }

    /**
     * A push token in the Firebase SDK (firebase-messaging 22) as after its registration with FCM: saved in the
     * SDK's token store for this app's sender and version, on a Firebase app started anew (no earlier test's
     * token fetch still pending on its executor).
     */
    static void pushToken(String token) throws Exception {
        // Clearing comes first: the init provider then starts a fresh default FirebaseApp, and
        // getInstance binds to that one rather than to an earlier test's app.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        Class<?> metadata = Class.forName("com.google.firebase.messaging.Metadata");
        Method sender = metadata.getDeclaredMethod("getDefaultSenderId", FirebaseApp.class);
        Method version = metadata.getDeclaredMethod("getAppVersionCode");
        Field store = FirebaseMessaging.class.getDeclaredField("store");
        Field meta = FirebaseMessaging.class.getDeclaredField("metadata");
        // These members are not public, so reflection opens them. If the SDK renames any of them,
        // the lookups above throw before anything is saved.
        for (java.lang.reflect.AccessibleObject o : new java.lang.reflect.AccessibleObject[]{sender, version, store, meta}) {
            o.setAccessible(true);
        }
        // The token store is a static field, so it is read with no instance.
        Object tokens = store.get(null);
        Method save = tokens.getClass().getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        // The arguments follow the four-String saveToken signature looked up above. Sender id and
        // version code come from the SDK's own Metadata, so the saved entry matches what the SDK
        // looks up.
        save.invoke(tokens, "", sender.invoke(null, FirebaseApp.getInstance()), token, version.invoke(meta.get(messaging)));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The answer FacebookActivity gives to the login it was started with ({@code login}), as it arrives in
     * onActivityResult: a parcelled LoginClient.Result (code SUCCESS with an access token for {@code token}, or
     * ERROR) that carries the login's request. Written in the order of LoginClient.Result.writeToParcel
     * (facebook-common 12.1.0) and read back the way Android reads an Intent extra.
     */
    static Intent facebookResult(Intent login, String token) {
        // The request sent with the login goes back inside the result, so the receiver can pair
        // the two.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Parcel parcel = Parcel.obtain();
        parcel.writeString("com.facebook.login.LoginClient$Result");
        // A null token gives an ERROR result: no access token, and the message "Login denied".
        parcel.writeString(token != null ? "SUCCESS" : "ERROR");
        parcel.writeParcelable(token == null ? null : new AccessToken(token, FacebookSdk.getApplicationId(),
                "fb-" + token, Arrays.asList("email", "public_profile"), null, null, null, null, null, null), 0);
        parcel.writeParcelable(null, 0);                                   // authentication token
        parcel.writeString(token == null ? "Login denied" : null);        // error message
        parcel.writeString(null);                                          // error code
        parcel.writeParcelable(request, 0);
        parcel.writeInt(-1);                                               // logging extras: none
        parcel.writeInt(-1);                                               // extra data: none
        // The parcel is rewound before reading. readParcelable first reads the class name written
        // at the start, then builds the result through its CREATOR with the Facebook classes'
        // loader.
        parcel.setDataPosition(0);
        Parcelable result = parcel.readParcelable(AccessToken.class.getClassLoader());
        parcel.recycle();
        return new Intent().putExtra("com.facebook.LoginFragment:Result", result);
    }
}
