package com.calviria.abchamp.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.view.GamePokerActivity;
import com.calviria.abchamp.app.view.HomeActivity;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;

/** Steps of the poker tests: the table screen from the lobby, the stand-in's table state, a second player. */
final class PokerSteps {

    private PokerSteps() {
    }

    /** Login, the lobby's Poker card, the table screen once its room info is shown and its socket joined. */
    static GamePokerActivity open() throws Exception {
        return openFrom(StandIn.login());
    }

    static GamePokerActivity openFrom(HomeActivity home) throws Exception {
        home.findViewById(R.id.playGamePoker).performClick();
        GamePokerActivity poker = StandIn.follow(home, GamePokerActivity.class);
        StandIn.waitFor(() -> poker.findViewById(R.id.popup_poker_rang).isShown());
        StandIn.waitFor(() -> ("POKER".equals(presence().path("gameType").asText()) && presence().hasNonNull("gameId")));
        return poker;
    }

    /** Seated with the default buy-in; the bot that the waiting table asks for joins and the hand prepares. */
    static GamePokerActivity seatedWithBot() throws Exception {
        GamePokerActivity poker = open();
        poker.findViewById(R.id.okayButton).performClick();
        // The table must have reached "preparing" and the bot must show in view 3, the seat across
        // from the own seat 5, before callers deal.
        StandIn.waitFor(() -> "preparing".equals(table().path("state").asText()) && text(poker, R.id.playerInfoName3).startsWith("Poker Bot"));
        return poker;
    }

    /**
     * After the 4 s "Game starting" countdown, deals (the stand-in's pending step) and lets the deal animation run
     * until the first turn is played.
     */
    static void dealToFirstTurn(GamePokerActivity poker) throws Exception {
        // The countdown's posted actions must have run before the deal is triggered, so the clock
        // moves first.
        later(4000);
        step();
        StandIn.waitFor(() -> "Poker card dealing".equals(text(poker, R.id.globalChalMessage)));
        // 3000 ms lets the deal animation finish; the wait then needs both the server's "betting"
        // state and the turn ring on screen.
        later(3000);
        StandIn.waitFor(() -> "betting".equals(table().path("state").asText()) && poker.findViewById(R.id.playerProgressBar).isShown());
    }

    /** Lets the screen's clock run (posted actions, animations, timers). */
    static void later(long ms) {
        // Runs the main looper's tasks that fall due within ms; later ones stay queued for the
        // next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The stand-in's next pending poker step (deal, a bot's move ...). */
    static JsonNode step() {
        return StandIn.control("step/poker", "{}");
    }

    /** The first table of the stand-in's poker state. */
    static JsonNode table() {
        // path never yields null, so with no table yet the waits keep polling instead of throwing.
        return StandIn.state().path("games").path("poker").path("tables").path(0);
    }

    /** The app user's wallet at the stand-in. */
    static long balance() {
        for (JsonNode user : StandIn.state().path("users")) {
            if (user.path("id").asLong() == CookiesUtil.USER_ID) return user.path("balance").asLong();
        }
        // A missing app user fails the test instead of reading as a zero balance.
        throw new AssertionError("no user " + CookiesUtil.USER_ID);
    }

    static JsonNode presence() {
        // Presence is keyed by the user id as a string.
        return StandIn.state().path("presence").path(String.valueOf(CookiesUtil.USER_ID));
    }

    /** A user of the stand-in (not the app's), with its access token in "token". */
    static JsonNode user(String name) throws Exception {
        // The name goes into the JSON unescaped, so it must hold no quote or backslash.
        return StandIn.control("user", "{\"name\":\"" + name + "\"}");
    }

    /** A request of another player to the stand-in, with its token. */
    static JsonNode as(JsonNode user, String method, String path, String body) {
        return StandIn.http(method, "/server" + path, user.path("token").asText(), body);
    }
}
