package com.calviria.abchamp.app;

import android.app.Activity;
import android.content.Intent;

import com.calviria.abchamp.app.view.HomeActivity;
import com.facebook.internal.FacebookInitProvider;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.nkzawa.socketio.client.IO;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in server of stubs/, started once per test JVM, and its control API. */
public final class StandIn {

    /**
     * The server gets the same port through STUB_PORT; an https.proxyPort system property
     * overrides 18443.
     */
    public static final int PORT = Integer.getInteger("https.proxyPort", 18443);
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Stays null when a server was already listening, which is then reused and never destroyed
     * here.
     */
    private static Process process;

    private StandIn() {
    }

    /**
     * Starts the stand-in (once) and resets it, then starts the SDK content providers of the manifest, as
     * the Android runtime does before the first activity.
     */
    public static synchronized void start() throws Exception {
        // Run on every call because each test has a new application whose providers have not
        // started.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // A node process is spawned only if none was spawned and nothing listens on the port.
        if (process == null && !open()) {
            ProcessBuilder builder = new ProcessBuilder("node", "stubs/server.js");
            builder.environment().put("STUB_PORT", String.valueOf(PORT));
            process = builder.redirectErrorStream(true)
                    .redirectOutput(new File("target/stub-server.log"))
                    .start();
            // Stops the node process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Waits at most 300 × 100 ms = 30 s; if the port is still closed, the reset below
            // fails with IllegalStateException.
            for (int i = 0; i < 300 && !open(); i++) {
                Thread.sleep(100);
            }
        }
        // Clears users and config that earlier tests left behind.
        control("reset", "{}");
    }

    /** POST /__control/{path} with a JSON body; returns the JSON answer. */
    public static JsonNode control(String path, String json) {
        return http("POST", "/__control/" + path, null, json);
    }

    /** GET /__control/state: users, presence, config and each module's state. */
    public static JsonNode state() {
        return http("GET", "/__control/state", null, null);
    }

    /** A plain request to the stand-in (control API, or REST as a user with its token); the JSON, or the text, answered. */
    public static JsonNode http(String method, String path, String token, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection(Proxy.NO_PROXY);
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For statuses of 400 and above, the body is read from the error stream, so the
            // server's message comes back instead of an IOException.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                try {
                    return JSON.readTree(text);
                } catch (Exception e) {
                    // An answer that is not JSON comes back as a text node.
                    return JSON.getNodeFactory().textNode(text);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The socket of another user of the stand-in as the app's client opens it (its token, number and game in the
     * query); not yet connected.
     */
    public static com.github.nkzawa.socketio.client.Socket socket(String token, long userId, String gameType) {
        IO.Options options = new IO.Options();
        // Values are joined without encoding, so none may contain '&' or '='.
        options.query = "token=" + token + "&number=" + userId + "&game=" + gameType;
        options.transports = new String[]{"websocket"};
        // forceNew gives each call its own connection, so two users never share one; with
        // reconnection off, a dropped socket stays dropped.
        options.forceNew = true;
        options.reconnection = false;
        try {
            return IO.socket("http://127.0.0.1:" + PORT, options);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 × 50 ms = 10 s. The last idle and check also pass a condition met during the
        // final sleep.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The app's start: guest login on the launcher screen, then the lobby it opens. */
    public static HomeActivity login() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.guestLogin).performClick();
        return follow(splash, HomeActivity.class);
    }

    /** Waits until the activity starts one of the given class and opens it. */
    public static <T extends Activity> T follow(Activity activity, Class<T> started) throws InterruptedException {
        return Robolectric.buildActivity(started, waitForStart(activity, started)).setup().get();
    }

    /** Waits until the activity starts one of the given class (skipping others, e.g. permission requests). */
    public static Intent waitForStart(Activity activity, Class<?> started) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Each round drains the whole queue and consumes intents of other classes; the last
            // match wins.
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                // Intents without a component, such as store or browser addresses, are skipped.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(started.getName())) {
                    next[0] = intent;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** A table event, on that game's channel, of a kind that the screens do not know (a newer server's); sent once a socket is in the channel. */
    public static void unknownEvent(String channel) throws InterruptedException {
        // Publishing repeats until a socket in the channel received it. The channel goes into the
        // JSON unescaped, so it must not contain quotes.
        waitFor(() -> control("publish", "{\"channel\":\"" + channel + "\",\"type\":\"PAUSED\",\"payload\":{}}").path("sent").asInt() > 0);
    }

    /** From here on every media player that the app makes plays (a 300 ms sound); answers them as they are made. */
    public static List<ShadowMediaPlayer> sounds() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every source reports a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Only players made after this call land in the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** Of the players of that sound resource: "released of made". */
    public static String released(List<ShadowMediaPlayer> players, int sound) {
        int made = 0, released = 0;
        for (ShadowMediaPlayer p : players) {
            // END counts as released, e.g. two made and one released gives "1 of 2".
            if (p.getSourceResId() != sound) continue;
            made++;
            if (p.getState() == ShadowMediaPlayer.State.END) released++;
        }
        return released + " of " + made;
    }

    private static boolean open() {
        // A successful connect means something is listening; the socket is closed at once.
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
