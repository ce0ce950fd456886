package com.calviria.abchamp.app;

import static com.calviria.abchamp.app.StandIn.state;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.nkzawa.socketio.client.Socket;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Steps of the friend tests: a second player of the stand-in (its REST calls and its socket) and the panel rows. */
final class FriendsSteps {

    /**
     * Shared by every player's USER listener, so readTree runs on the socket's own thread.
     */
    static final ObjectMapper JSON = new ObjectMapper();

    /** Another player of the stand-in, as its own client would act: REST with its token and one socket. */
    static final class Player {
        final long id;
        final String name, reference, token;
        /**
         * A blocking queue because the socket thread adds events while the test polls them with a
         * timeout.
         */
        final BlockingQueue<JsonNode> userEvents = new LinkedBlockingQueue<>();
        private Socket socket;

        Player(String name) throws Exception {
            // The name goes into the JSON body as it is, so it must hold no quote or backslash.
            JsonNode answer = StandIn.control("user", "{\"name\":\"" + name + "\"}");
            id = answer.get("user").get("id").asLong();
            this.name = name;
            reference = answer.get("user").get("reference").asText();
            token = answer.get("token").asText();
        }

        JsonNode api(String method, String path, String body) throws Exception {
            return StandIn.http(method, path, token, body);
        }

        /** Connects its socket (seen by the stand-in in the lobby) and keeps the USER events it receives. */
        void online() throws Exception {
            socket = StandIn.socket(token, id, "LOBBY");
            CountDownLatch connected = new CountDownLatch(1);
            // Both listeners are set before connect() below, so an early CONNECTED or USER event
            // is not missed.
            socket.on("CONNECTED", args -> connected.countDown());
            socket.on("USER", args -> {
                try {
                    // A failure here is thrown on the socket's thread. The test sees it only as a
                    // missing event when its poll times out.
                    userEvents.add(JSON.readTree(args[0].toString()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            socket.connect();
            if (!connected.await(20, TimeUnit.SECONDS)) throw new AssertionError("socket not connected");
        }

        /** Joins a socket channel (a game hall or table), which is where the stand-in sees the player. */
        void join(String channel, String gameType) throws Exception {
            // Needs online() first, because socket is null before it.
            socket.emit(channel, "");
            // Polls up to 100 times at 50 ms each, about 5 s. If the player is already seen with
            // that game type, this returns at once, so a join is confirmed only when the type
            // changes.
            for (int i = 0; !gameType.equals(presence(id).path("gameType").asText()); i++) {
                if (i == 100) throw new AssertionError("not seen in " + channel);
                Thread.sleep(50);
            }
        }

        void offline() {
            if (socket != null) socket.disconnect();
        }
    }

    /**
     * path() never gives null. An unknown user yields a missing node whose fields read as empty
     * text.
     */
    static JsonNode presence(long userId) throws Exception {
        return state().path("presence").path(String.valueOf(userId));
    }

    /** The signed-in user of the app makes friends with the player: the player asks, the user agrees. */
    static void befriend(Player player) throws Exception {
        player.api("POST", "/api/friend-list/request/" + CookiesUtil.USER_ID, "{}");
        // The app's own token accepts. This runs after the player's request, so there is a request
        // to accept.
        StandIn.http("GET", "/api/friend-list/save/" + player.id, CookiesUtil.ACCESS_TOKEN, null);
    }

    /** The three lists of the signed-in user as the stand-in keeps them. */
    static JsonNode friendLists() throws Exception {
        return StandIn.http("GET", "/server/user/friend/all", CookiesUtil.ACCESS_TOKEN, null);
    }

    /** Opens (or reopens) the friend panel with the given button and waits for the three lists. */
    static void openPanel(Activity activity, int button) throws InterruptedException {
        ListView online = activity.findViewById(R.id.listViewAllMyFriendOnline);
        // A new adapter, not just a non-null one, marks fresh lists. On a reopen the old adapter
        // would pass at once.
        Object before = online.getAdapter();
        activity.findViewById(button).performClick();
        StandIn.waitFor(() -> online.getAdapter() != null && online.getAdapter() != before);
    }

    /** Row i of a list of the panel, as the list's adapter makes it. */
    static View row(Activity activity, int list, int i) {
        ListView listView = activity.findViewById(list);
        // A null convertView builds a new row each call, so a row taken before a list change is
        // stale; call again after it.
        return listView.getAdapter().getView(i, null, listView);
    }

    static int count(Activity activity, int list) {
        return ((ListView) activity.findViewById(list)).getAdapter().getCount();
    }

    /** Answers the yes/no popup that the panel's actions ask, after checking its question. */
    static void answer(Activity activity, String question, boolean yes) {
        View popup = activity.findViewById(R.id.popUpYesNo);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(question, ((TextView) popup.findViewById(R.id.commonMessageTextView)).getText().toString());
        popup.findViewById(yes ? R.id.buttonYes : R.id.buttonNo).performClick();
        // Both Yes and No must hide the popup.
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    /** Waits until the activity starts the class, then creates that activity (kept by its controller). */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> started) throws InterruptedException {
        // setup() creates, starts and resumes the screen; the caller must later pause, stop and
        // destroy it.
        return Robolectric.buildActivity(started, StandIn.waitForStart(from, started)).setup();
    }

    private FriendsSteps() {
    }
}
