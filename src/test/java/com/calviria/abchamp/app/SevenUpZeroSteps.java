package com.calviria.abchamp.app;

import static com.calviria.abchamp.app.StandIn.state;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.view.GameSevenUpDownActivity;
import com.calviria.abchamp.app.view.GameZeroToNineActivity;
import com.calviria.abchamp.app.view.HomeActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.nkzawa.socketio.client.Socket;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps of SevenUpZeroTest: open a table from the lobby, play stepped rounds of the stand-in, read its state. */
final class SevenUpZeroSteps {

    /**
     * Holds only static steps; never instantiated.
     */
    private SevenUpZeroSteps() {
    }

    /* ----- opening ----- */

    /** Login, the lobby's 7 up down card, the table; its socket joined and the table state loaded. */
    static GameSevenUpDownActivity openSud() throws Exception {
        GameSevenUpDownActivity sud = open(R.id.playGameSevenUpDown, GameSevenUpDownActivity.class, "SEVEN_UP_DOWN");
        // The waiting message is set only once the table state has loaded, so the table is ready
        // for the next step.
        until(() -> "Waiting for next board".equals(text(sud, R.id.topMessage)));
        return sud;
    }

    /**
     * A round has been played on the 0 to 9 table before the user comes (its number is the history); then login,
     * the lobby's card, the table; its socket joined and the table state (that history) loaded.
     */
    static GameZeroToNineActivity openZero() throws Exception {
        // Three steps take one round through STARTING, COUNTING and WIN, so the history holds one
        // number when the user arrives.
        step("zero9");
        step("zero9");
        step("zero9");
        GameZeroToNineActivity zero = open(R.id.playGameZeroToNine, GameZeroToNineActivity.class, "ZERO_9");
        // The first history item shows only after the loaded history has been drawn.
        until(() -> zero.findViewById(R.id.historyItem0).getVisibility() == View.VISIBLE);
        return zero;
    }

    static <T extends Activity> T open(int card, Class<T> screen, String channel) throws Exception {
        HomeActivity home = StandIn.login();
        // The user looks at the lobby a moment (its start-up timers run) before taking a table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        home.findViewById(card).performClick();
        T game = StandIn.follow(home, screen);
        // From here frames (layout, animations) come only as the test moves the clock, so countdowns keep time.
        ShadowChoreographer.setPaused(true);
        // One short stretch of frames so the new screen lays out before the socket is awaited.
        advance(100);
        until(() -> state().path("channels").path(channel).asInt() > 0);
        return game;
    }

    /* ----- 7 up down rounds ----- */

    /** STARTING and COUNTING: the countdown runs. */
    static void sudCounting(GameSevenUpDownActivity sud) throws Exception {
        // The first step starts the round and the second starts COUNTING; "9" is the first
        // countdown value.
        step("sud");
        until(() -> "New bet staring".equals(text(sud, R.id.topMessage)));
        step("sud");
        until(() -> "9".equals(text(sud, R.id.countTimer)));
    }

    /**
     * A round with 1000 on the first winning area of the dice thrown and 1000 on a losing one, through WIN, the
     * dice, the glows and the chips' way to the winners, until the balance is refreshed. Answers the stand-in's round.
     */
    static JsonNode sudWonRound(GameSevenUpDownActivity sud) throws Exception {
        sudCounting(sud);
        JsonNode round = game("sud").path("round");
        sud.findViewById(R.id.addChip1View).performClick();
        // Assumes a fresh balance of 100000; each 1000 chip takes it to 99000, then 98000.
        tap(sud, id(area(round.path("wins").get(0).asText())), R.id.userMeInfoBalance, "99000");
        tap(sud, id(area(loser(round))), R.id.userMeInfoBalance, "98000");
        // This step is WIN; the countdown text empties when it arrives.
        step("sud");
        until(() -> "".equals(text(sud, R.id.countTimer)));
        advance(1000);
        // A Lottie resource other than 0 means the dice animation has been set.
        until(() -> lottieRes(sud, R.id.winAnimationView) != 0);
        // The result sequence gets 6000 + 3 × 650 = 7950 ms before the payout is awaited.
        advance(6000 + 3 * 650);
        until(() -> text(sud, R.id.tablePlayerViewCrMe).startsWith("+")
                && text(sud, R.id.userMeInfoBalance).equals(me().path("balance").asText()));
        return round;
    }

    /** An area that the dice of the round do not win: 7 down, or 7 up when 7 down wins. */
    static String loser(JsonNode round) {
        // The test is on the JSON text, so any win type containing "DOWN" counts; when DOWN is not
        // among the wins, DOWN is returned.
        return round.path("wins").toString().contains("DOWN") ? "UP" : "DOWN";
    }

    /** The view name of a bet area (SudValueType). */
    static String area(String type) {
        // COUNT7 must be matched before the general COUNT prefix, or it would map to chalNumber7.
        if (type.equals("DOWN")) return "chal7Down";
        if (type.equals("UP")) return "chal7Up";
        if (type.equals("COUNT7")) return "chal7";
        // COUNT3 gives chalNumber3.
        if (type.startsWith("COUNT")) return "chalNumber" + type.substring(5);
        // Any other type loses its first four letters: PAIR2 gives chalDicePair2.
        return "chalDicePair" + type.substring(4);
    }

    static View glow(Activity sud, String type) {
        // DOWN gives the view chal7DownGlow.
        return sud.findViewById(id(area(type) + "Glow"));
    }

    /** Pay of the areas that can win first (the screen's multipliers): 7 down / 7 up x2, 7 x5. */
    static int sudMultiply(String type) {
        // Every type other than COUNT7 pays 2, so only the first-winning areas are priced right.
        return type.equals("COUNT7") ? 5 : 2;
    }

    /* ----- 0 to 9 rounds ----- */

    /** STARTING and COUNTING: the countdown runs. */
    static void zeroCounting(GameZeroToNineActivity zero) throws Exception {
        step("zero9");
        until(() -> "New game string".equals(text(zero, R.id.topMessage)));
        step("zero9");
        until(() -> "9".equals(text(zero, R.id.countTimer)));
    }

    /** A round with 1000 on the drawn number and 1000 on another number, through WIN. Answers the stand-in's round. */
    static JsonNode zeroWonRound(GameZeroToNineActivity zero) throws Exception {
        step("zero9");
        // Read at STARTING, the round already carries its drawn number and wheel values.
        until(() -> "New game string".equals(text(zero, R.id.topMessage)));
        JsonNode round = zeroRound();
        // Adding 5 mod 10 never gives the drawn number: 7 gives 2, 0 gives 5.
        zeroBetAndWin(zero, round, String.valueOf((round.path("number").asInt() + 5) % 10));
        return round;
    }

    /**
     * From STARTING of the round: COUNTING, 1000 on the drawn number and 1000 on the losing cell, WIN, the wheel's
     * turn and the payout until the balance is refreshed.
     */
    static void zeroBetAndWin(GameZeroToNineActivity zero, JsonNode round, String losingCell) throws Exception {
        step("zero9");
        until(() -> "9".equals(text(zero, R.id.countTimer)));
        zero.findViewById(R.id.addChip1View).performClick();
        // Assumes a fresh balance of ₹100000, with 1000 per tap.
        tap(zero, id("boardChal" + round.path("number").asInt()), R.id.userAllCoins, "₹99000");
        tap(zero, id("boardChal" + losingCell), R.id.userAllCoins, "₹98000");
        advance(1100);
        // This step is WIN; the wheel's turn starts from here.
        step("zero9");
        int angel = round.path("angel").asInt();
        // 1200 ms per randPosition, 3 ms per unit of angel, and 100 ms more: randPosition 2 and
        // angel 108 give 2824 ms.
        advance(1200L * round.path("randPosition").asInt() + 3L * angel + 100);
        advance(1000);
        advance(1100);
        advance(1100);
        until(() -> text(zero, R.id.userAllCoins).equals("₹" + me().path("balance").asText()));
    }

    static JsonNode zeroRound() {
        return game("zero9").path("round");
    }

    static JsonNode history() {
        return game("zero9").path("history");
    }

    static View winAnim(Activity zero, String code) {
        return zero.findViewById(id("winAnim" + code));
    }

    /** Pay of a number (the screen's multipliers): 0 x9.5, even x8.5, odd x7.5. */
    static double zeroMultiply(int number) {
        // 1000 on 0 pays 9500, on 4 pays 8500, and on 3 pays 7500.
        return number == 0 ? 9.5 : number % 2 == 0 ? 8.5 : 7.5;
    }

    /* ----- stand-in ----- */

    static void step(String game) throws Exception {
        // With autoRun off, rounds move only through these steps.
        StandIn.control("step/" + game, "{}");
    }

    static void userEvent(String type, String payloadJson) throws Exception {
        // The payload is inserted as raw JSON; a null payloadJson is sent as the JSON literal
        // null.
        StandIn.control("publish", "{\"userId\":" + CookiesUtil.USER_ID + ",\"type\":\"" + type + "\",\"payload\":" + payloadJson + "}");
    }

    /** The types of the bets of the current round. */
    static List<String> bets(String game) {
        List<String> types = new ArrayList<>();
        // With no round or no bets, the missing path iterates as empty and the list is empty.
        for (JsonNode b : game(game).path("round").path("bets")) types.add(b.path("type").asText());
        return types;
    }

    static String sorted(List<String> list) {
        // Sorts a copy, so the caller's list keeps its order; comparisons then do not depend on
        // the order in which answers arrive.
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy.toString();
    }

    static JsonNode game(String name) {
        return state().path("games").path(name);
    }

    static JsonNode presence() {
        return state().path("presence").path(String.valueOf(CookiesUtil.USER_ID));
    }

    static JsonNode me() {
        // Throws when the user is absent rather than answering a missing node.
        for (JsonNode u : state().path("users")) if (u.path("id").asLong() == CookiesUtil.USER_ID) return u;
        throw new AssertionError("no user " + CookiesUtil.USER_ID);
    }

    /** Another user at a table: a socket of their own with the game in its query, as the app connects. */
    static final class OtherPlayer implements AutoCloseable {
        private final Socket socket;

        private OtherPlayer(Socket socket) {
            this.socket = socket;
        }

        static OtherPlayer join(String name, String gameType) throws Exception {
            JsonNode made = StandIn.control("user", "{\"name\":\"" + name + "\"}");
            Socket socket = StandIn.socket(made.path("token").asText(), made.path("user").path("id").asLong(), gameType);
            socket.connect();
            String id = made.path("user").path("id").asText();
            until(() -> gameType.equals(state().path("presence").path(id).path("gameType").asText()));
            return new OtherPlayer(socket);
        }

        @Override
        public void close() {
            // Leaves the table when a try-with-resources block ends.
            socket.disconnect();
        }
    }

    /* ----- screen ----- */

    /**
     * Waits until the condition holds, moving the clock a frame at a time: with the frames paused, views that wait
     * for a layout hold back the main looper's messages (network answers included) until the next frame.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 400 frames: 6400 ms of clock. The real sleep gives socket answers on other
        // threads time to arrive.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            advance(16);
            Thread.sleep(25);
        }
        // Checked once more, so a condition that turns true on the last frame passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /**
     * Taps a bet area and waits for its answer, the balance it shows, as a player taps one after another (answers
     * to quick taps may come in any order, and the last one to come is shown).
     */
    static void tap(Activity game, int area, int balanceView, String balance) throws InterruptedException {
        game.findViewById(area).performClick();
        // Waiting for each tap's balance keeps the taps in order, so the expected balance is that
        // of the last one.
        until(() -> balance.equals(text(game, balanceView)));
    }

    /** Waits until the activity starts one of the given class. */
    static void started(Activity activity, Class<?> type) throws InterruptedException {
        // An array, because the lambda cannot assign a local; the flag keeps a match seen in an
        // earlier poll, since those intents are drained.
        boolean[] seen = new boolean[1];
        until(() -> {
            Intent intent;
            // All started intents are drained, so an earlier intent of another class cannot hide
            // the one awaited.
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                seen[0] |= intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
            }
            return seen[0];
        });
    }

    /** Moves the clock by ms a frame at a time, so animations run their frames. */
    static void advance(long ms) {
        // The last slice is shorter: 100 ms runs as six 16 ms frames and one of 4 ms. A value of 0
        // or less moves nothing.
        for (long done = 0; done < ms; done += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - done)));
        }
    }

    static String text(Activity a, int id) {
        // Fails with a ClassCastException when the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static int id(String name) {
        return resource(R.id.class, name);
    }

    static int rawId(String name) {
        return resource(R.raw.class, name);
    }

    static int drawableId(String name) {
        return resource(R.drawable.class, name);
    }

    private static int resource(Class<?> type, String name) {
        try {
            // The resource ids are static fields, hence the null receiver.
            return type.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("no resource " + name);
        }
    }

    /** The drawable resource an ImageView shows. */
    static int imageRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The raw resource a Lottie view was last given. */
    static int lottieRes(Activity a, int id) {
        try {
            // Read from a private field of the Lottie view; sudWonRound treats 0 as "none given
            // yet".
            Field f = com.airbnb.lottie.LottieAnimationView.class.getDeclaredField("animationResId");
            f.setAccessible(true);
            return f.getInt(a.findViewById(id));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
