package com.calviria.abchamp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.view.GameAbrActivity;
import com.calviria.abchamp.app.view.GameLuckyActivity;
import com.calviria.abchamp.app.view.GameSevenUpDownActivity;
import com.calviria.abchamp.app.view.GameZeroToNineActivity;
import com.calviria.abchamp.app.view.HomeActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.calviria.abchamp.app.SevenUpZeroSteps.*;
import static com.calviria.abchamp.app.StandIn.state;

/** Issue 13: Seven Up Down (S1-S8), Zero to Nine (Z1-Z8), the reconnect notice and the socket USER events. */
@RunWith(RobolectricTestRunner.class)
public class SevenUpZeroTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
        // Rounds do not run on their own; each phase comes only from a step.
        StandIn.control("config", "{\"autoRun\":false}");
    }

    /* ----- Seven Up Down ----- */

    /** S1: the lobby card opens the table: own name and balance, the waiting message, the socket joined. */
    @Test
    public void sudJoin() throws Exception {
        GameSevenUpDownActivity sud = openSud();
        assertEquals(me().path("name").asText(), text(sud, R.id.userMeInfoName));
        assertEquals("100000", text(sud, R.id.userMeInfoBalance));
        assertEquals("Waiting for next board", text(sud, R.id.topMessage));
        assertEquals(View.VISIBLE, sud.findViewById(R.id.topMessage).getVisibility());
        assertEquals("SEVEN_UP_DOWN", presence().path("gameType").asText());
    }

    /** S2: an event of an unknown kind passes; STARTING flashes the new-round message; COUNTING runs the countdown to "Bet close". */
    @Test
    public void sudRoundAndCountdown() throws Exception {
        GameSevenUpDownActivity sud = openSud();
        // Sent before any step; the screen must go on to handle STARTING.
        StandIn.unknownEvent("SEVEN_UP_DOWN");
        step("sud");
        until(() -> "New bet staring".equals(text(sud, R.id.topMessage)));
        // The new-round message is gone after a second of clock.
        advance(1000);
        assertEquals(View.GONE, sud.findViewById(R.id.topMessage).getVisibility());
        step("sud");
        until(() -> "9".equals(text(sud, R.id.countTimer)));
        // One second of clock takes the countdown from 9 to 8; nine more reach 0.
        advance(1000);
        assertEquals("8", text(sud, R.id.countTimer));
        advance(9000);
        assertEquals("0", text(sud, R.id.countTimer));
        assertEquals("Bet close", text(sud, R.id.topMessage));
    }

    /** S3: a chip is selected by a tap, moved by a tap on another, dropped by a second tap. */
    @Test
    public void sudPickChip() throws Exception {
        GameSevenUpDownActivity sud = openSud();
        pickChips(sud);
    }

    /** S4: bets on 7 down, 7, 7 up, a total and a pair: area totals, the stand-in's bets, balance; over the balance refused. */
    @Test
    public void sudBet() throws Exception {
        GameSevenUpDownActivity sud = openSud();
        sudCounting(sud);
        sud.findViewById(R.id.addChip1View).performClick();
        int balance = 100000;
        for (int area : new int[]{R.id.chal7Down, R.id.chal7, R.id.chal7Up, R.id.chalNumber3, R.id.chalDicePair2, R.id.chal7Down}) {
            // The expected balance falls before each tap: 99000, 98000, and so on down to 94000.
            tap(sud, area, R.id.userMeInfoBalance, String.valueOf(balance -= 1000));
        }
        // 7 down was tapped twice, so it shows 2000.
        assertEquals("2000", text(sud, R.id.chalLevel7Down));
        assertEquals("1000", text(sud, R.id.chalLevel7));
        assertEquals("1000", text(sud, R.id.chalLevel3));
        assertEquals("1000", text(sud, R.id.chalPair2));
        assertEquals("[COUNT3, COUNT7, DOWN, DOWN, PAIR2, UP]", sorted(bets("sud")));
        assertEquals(94000, me().path("balance").asInt());

        sud.findViewById(R.id.addChip5View).performClick(); // 100000, more than what is left
        sud.findViewById(R.id.chal7Up).performClick();
        assertEquals("Insufficient balance", lastToast());
        // The refused bet leaves the area total unchanged.
        assertEquals("1000", text(sud, R.id.chalLevel7Up));
        assertEquals(6, bets("sud").size());
    }

    /** A bet that the stand-in refuses (it holds less than the screen shows) shows its message, on 7 up down and Lucky 7. */
    @Test
    public void refusedBetMessage() throws Exception {
        GameSevenUpDownActivity sud = openSud();
        sudCounting(sud);
        refusedBet(sud, R.id.chal7Up);
        ShadowChoreographer.setPaused(false); // the frames run by themselves again for the next login
        // One frame with the frames running again.
        advance(16);
        GameLuckyActivity lucky = open(R.id.playGameLucky, GameLuckyActivity.class, "LUCKY_7");
        step("lucky");
        // The first step starts the round and the second starts COUNTING.
        step("lucky");
        until(() -> !text(lucky, R.id.countTimer).isEmpty());
        refusedBet(lucky, id("chalContentViewRED"));
    }

    private static void refusedBet(Activity game, int area) throws Exception {
        StandIn.control("user", "{\"id\":" + CookiesUtil.USER_ID + ",\"balance\":500}");
        // Cleared, so a toast from before cannot pass the wait.
        ShadowToast.reset();
        game.findViewById(R.id.addChip1View).performClick();
        game.findViewById(area).performClick();
        until(() -> "Insufficient balance".equals(lastToast()));
    }

    /** S5: WIN plays the thrown pair's dice, lights the winning areas and pays: balance and "+gain" from the stand-in. */
    @Test
    public void sudResult() throws Exception {
        GameSevenUpDownActivity sud = openSud();
        JsonNode round = sudWonRound(sud);
        int a = round.path("dices").path("number1").asInt(), b = round.path("dices").path("number2").asInt();
        // The smaller die comes first: dice 5 and 2 give lottie_sud_count_25.
        assertEquals(rawId("lottie_sud_count_" + Math.min(a, b) + Math.max(a, b)), lottieRes(sud, R.id.winAnimationView));
        for (JsonNode type : round.path("wins")) {
            assertEquals(View.VISIBLE, glow(sud, type.asText()).getVisibility());
        }
        assertEquals(View.INVISIBLE, glow(sud, loser(round)).getVisibility());
        int gain = 1000 * sudMultiply(round.path("wins").get(0).asText());
        // 7 down winning gives 100000 − 2000 + 2000 = 100000; 7 winning gives 103000.
        assertEquals(100000 - 2000 + gain, me().path("balance").asInt());
        assertEquals(String.valueOf(100000 - 2000 + gain), text(sud, R.id.userMeInfoBalance));
        assertEquals("+" + gain, text(sud, R.id.tablePlayerViewCrMe));
    }

    /**
     * S5 with no losing chip on the board: only mine, on a winning area (in a round whose countdown threw no chips of
     * other players). Its payout still comes back to me: "+gain" and the balance from the stand-in.
     */
    @Test
    public void sudResultNoLosingChip() throws Exception {
        GameSevenUpDownActivity sud = openSud();
        // The chip stays selected across rounds, so it is picked once.
        sud.findViewById(R.id.addChip1View).performClick();
        JsonNode round;
        while (true) {
            sudCounting(sud);
            round = game("sud").path("round");
            // Checked before the tap and again after it, since chips of other players can land
            // while the tap's answer is awaited.
            if (onlyMine(sud)) {
                String balance = String.valueOf(me().path("balance").asInt() - 1000);
                tap(sud, id(area(round.path("wins").get(0).asText())), R.id.userMeInfoBalance, balance);
                if (onlyMine(sud)) break;
            }
            step("sud"); // WIN of a round with other chips on the board, played out with its countdown
            advance(11000);
        }
        step("sud");
        until(() -> "".equals(text(sud, R.id.countTimer)));
        // The same 1000 ms plus the 7950 ms result sequence as in sudWonRound.
        advance(1000 + 6000 + 3 * 650);
        until(() -> text(sud, R.id.userMeInfoBalance).equals(me().path("balance").asText()));
        assertEquals("+" + 1000 * sudMultiply(round.path("wins").get(0).asText()), text(sud, R.id.tablePlayerViewCrMe));
    }

    /** The chips on the 7 up down board are mine alone. */
    private static boolean onlyMine(Activity sud) {
        // Scans movingChip0 to movingChip99; a missing id fails through id().
        for (int i = 0; i < 100; i++) {
            View chip = sud.findViewById(id("movingChip" + i));
            // Own chips carry a tag starting with the user id and a comma; untagged chips are not
            // counted.
            if (chip.getVisibility() == View.VISIBLE && chip.getTag() != null
                    && !chip.getTag().toString().startsWith(CookiesUtil.USER_ID + ",")) return false;
        }
        return true;
    }

    /** S6: the next round clears the board and its history board shows the thrown dice; the info button hides and shows it. */
    @Test
    public void sudHistory() throws Exception {
        GameSevenUpDownActivity sud = openSud();
        assertEquals(View.INVISIBLE, sud.findViewById(R.id.history1).getVisibility());
        JsonNode dices = sudWonRound(sud).path("dices");
        // The bet still shows after the payout, until the next round clears it.
        assertEquals("1000", text(sud, R.id.chalLevel7Down));
        step("sud");
        until(() -> sud.findViewById(R.id.history1).getVisibility() == View.VISIBLE);
        assertEquals("", text(sud, R.id.chalLevel7Down));
        assertEquals(View.INVISIBLE, sud.findViewById(R.id.history2).getVisibility());
        View history = sud.findViewById(R.id.history1);
        // The red die shows number1 and the black die shows number2.
        assertEquals(drawableId("ic_dice_red_" + dices.path("number1").asInt()), imageRes(history.findViewById(R.id.hisDice1)));
        assertEquals(drawableId("ic_dice_black_" + dices.path("number2").asInt()), imageRes(history.findViewById(R.id.hisDice2)));

        sud.findViewById(R.id.infoButton).performClick();
        assertEquals(View.INVISIBLE, sud.findViewById(R.id.boardHistoryView).getVisibility());
        sud.findViewById(R.id.infoButton).performClick();
        assertEquals(View.VISIBLE, sud.findViewById(R.id.boardHistoryView).getVisibility());
    }

    /** S7: own profile: boards won of boards seen and the session's gain. */
    @Test
    public void sudOwnStats() throws Exception {
        GameSevenUpDownActivity sud = openSud();
        JsonNode round = sudWonRound(sud);
        // A net gain: a 7 down win gives 2000 − 2000 = 0, and a 7 win gives 3000.
        int gain = 1000 * sudMultiply(round.path("wins").get(0).asText()) - 2000;
        sud.findViewById(R.id.userMeInfo).performClick();
        View popup = sud.findViewById(R.id.popupPlayerProfile);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(me().path("name").asText(), text(popup, R.id.idProfileName));
        assertEquals("Won 1 of 2 boards\nWin amount ₹" + gain, text(popup, R.id.profileLabel));
        popup.findViewById(R.id.profileCloseButton).performClick();
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    /** S8: back shows the exit menu (no rules entry); its lobby entry opens the lobby and leaves the table. */
    @Test
    public void sudLeave() throws Exception {
        GameSevenUpDownActivity sud = openSud();
        leave(sud, "SEVEN_UP_DOWN");
    }

    /** Reconnect notice (7 up down): a lost connection shows it; the reconnect hides it. */
    @Test
    public void sudReconnect() throws Exception {
        GameSevenUpDownActivity sud = openSud();
        reconnect(sud);
    }

    /** USER events on the 7 up down table: level up, friend request, invitation (accept opens its table), logout. */
    @Test
    public void sudUserEvents() throws Exception {
        GameSevenUpDownActivity sud = openSud();
        levelUpAndFriendRequest(sud);
        invitation(sud);
        userEvent("LOGOUT", null);
        started(sud, SplashActivity.class);
    }

    /* ----- Zero to Nine ----- */

    /** Z1: the lobby card opens the table in the compact layout (a phone's window): waiting message, socket joined. */
    @Test
    public void zeroJoinCompact() throws Exception {
        GameZeroToNineActivity zero = openZero();
        // Without qualifiers, the test window is under 480dp high.
        assertWheel(zero, R.layout.activity_game_zero_compact, R.layout.activity_game_zero);
        assertEquals("Waiting for next round", text(zero, R.id.topMessage));
        assertEquals("₹100000", text(zero, R.id.userAllCoins));
        assertEquals("ZERO_9", presence().path("gameType").asText());
    }

    /** Z1: a window 480dp high or more gets the normal layout. */
    @Test
    @Config(qualifiers = "w900dp-h500dp-land")
    public void zeroJoinNormal() throws Exception {
        GameZeroToNineActivity zero = openZero();
        assertWheel(zero, R.layout.activity_game_zero, R.layout.activity_game_zero_compact);
        assertEquals("Waiting for next round", text(zero, R.id.topMessage));
    }

    /** Z2: an event of an unknown kind passes; STARTING shows the new-round message; COUNTING hides it and runs the countdown to "Stop chal". */
    @Test
    public void zeroRoundAndCountdown() throws Exception {
        GameZeroToNineActivity zero = openZero();
        StandIn.unknownEvent("ZERO_9");
        zeroCounting(zero);
        // The message is INVISIBLE here, not GONE as on 7 up down.
        assertEquals(View.INVISIBLE, zero.findViewById(R.id.topMessage).getVisibility());
        advance(1000);
        assertEquals("8", text(zero, R.id.countTimer));
        advance(9000);
        assertEquals("0", text(zero, R.id.countTimer));
        assertEquals("Stop chal", text(zero, R.id.topMessage));
    }

    /** Z3: a chip is selected by a tap, moved by a tap on another, dropped by a second tap. */
    @Test
    public void zeroPickChip() throws Exception {
        GameZeroToNineActivity zero = openZero();
        pickChips(zero);
    }

    /** Z4: bets on a number, EVEN/ODD and RED/BLACK: cell totals, the stand-in's bets, balance, each bet's sound released once played; over the balance refused. */
    @Test
    public void zeroBet() throws Exception {
        // Captured before the screen opens, so its media players are recorded.
        List<ShadowMediaPlayer> sounds = StandIn.sounds();
        GameZeroToNineActivity zero = openZero();
        zeroCounting(zero);
        zero.findViewById(R.id.addChip2View).performClick(); // 5000
        int balance = 100000;
        for (int cell : new int[]{R.id.boardChal7, R.id.boardChalEVEN, R.id.boardChalODD, R.id.boardChalRED,
                R.id.boardChalBLACK, R.id.boardChal7}) {
            // 5000 per tap: from 95000 down to 70000.
            tap(zero, cell, R.id.userAllCoins, "₹" + (balance -= 5000));
        }
        // Lets each bet's sound play out before releases are counted.
        advance(1100);
        assertEquals("6 of 6", StandIn.released(sounds, R.raw.so_chal));
        // 7 was tapped twice: 2 × 5000.
        assertEquals("₹10000", text(zero, R.id.chalLevel7));
        assertEquals("₹5000", text(zero, R.id.chalLevelEVEN));
        assertEquals("₹5000", text(zero, R.id.chalLevelBLACK));
        assertEquals("[7, 7, BLACK, EVEN, ODD, RED]", sorted(bets("zero9")));
        assertEquals(70000, me().path("balance").asInt());

        zero.findViewById(R.id.addChip5View).performClick(); // 100000
        zero.findViewById(R.id.boardChal3).performClick();
        assertEquals("Insufficient balance", lastToast());
        assertEquals(6, bets("zero9").size());
    }

    /** Z5: WIN turns the wheel to the drawn number, lights its cells and pays: balance from the stand-in. */
    @Test
    public void zeroResult() throws Exception {
        GameZeroToNineActivity zero = openZero();
        JsonNode round = zeroWonRound(zero);
        int number = round.path("number").asInt();
        // Rounded and taken mod 360, since the wheel may turn several full turns before it stops
        // on angel.
        assertEquals(round.path("angel").asInt(), Math.round(zero.findViewById(R.id.zeroTo9View).getRotation()) % 360);
        for (JsonNode code : round.path("wins")) {
            assertEquals(View.VISIBLE, winAnim(zero, code.asText()).getVisibility());
        }
        int gain = (int) (1000 * zeroMultiply(number));
        assertEquals(100000 - 2000 + gain, me().path("balance").asInt());
        assertEquals("₹" + (100000 - 2000 + gain), text(zero, R.id.userAllCoins));
        // The bet totals are cleared after the payout, both on the drawn number and on the other
        // cell.
        assertEquals("", text(zero, id("chalLevel" + number)));
        assertEquals("", text(zero, id("chalLevel" + (number + 5) % 10)));
    }

    /** Z5 with 0 drawn: only the 0 cell wins (EVEN stays dark, as the payout treats it as lost). */
    @Test
    public void zeroResultZero() throws Exception {
        GameZeroToNineActivity zero = openZero();
        while (true) {
            step("zero9");
            // The step brings STARTING, whose round already holds the drawn number.
            if (zeroRound().path("number").asInt() == 0) break;
            // Any other number is thrown away and a new round is drawn.
            StandIn.control("reset/zero9", "{}");
        }
        zeroBetAndWin(zero, zeroRound(), "EVEN");
        assertEquals(View.VISIBLE, winAnim(zero, "0").getVisibility());
        assertEquals(View.INVISIBLE, winAnim(zero, "EVEN").getVisibility());
        // Only the 0 bet pays: 100000 − 2000 + 9500 = 107500; the EVEN bet is lost.
        assertEquals(100000 - 2000 + 9500, me().path("balance").asInt());
    }

    /** Z6: the info button shows the rules; their close button hides them. */
    @Test
    public void zeroRules() throws Exception {
        GameZeroToNineActivity zero = openZero();
        View rules = zero.findViewById(R.id.includeGameRules);
        zero.findViewById(R.id.infoButton).performClick();
        assertEquals(View.VISIBLE, rules.getVisibility());
        rules.findViewById(R.id.ruleCancelButton).performClick();
        assertEquals(View.INVISIBLE, rules.getVisibility());
    }

    /** Z7: own profile (boards won, boards seen, winnings) and a seated player's profile. */
    @Test
    public void zeroProfiles() throws Exception {
        // The other player joins before the table opens, so the loaded state seats them in the
        // first seat.
        try (OtherPlayer rita = OtherPlayer.join("Rita", "ZERO_9")) {
            GameZeroToNineActivity zero = openZero();
            View seat = zero.findViewById(R.id.tablePlayerView1);
            assertEquals(View.VISIBLE, seat.getVisibility());
            assertEquals("Rita", text(zero, R.id.playInPlayerName1));
            seat.performClick();
            View popup = zero.findViewById(R.id.popupPlayerProfile);
            assertEquals("Rita", text(popup, R.id.idProfileName));
            assertEquals("Won 0 of 0 boards\nWin amount ₹0", text(popup, R.id.profileLabel));

            JsonNode round = zeroWonRound(zero);
            // A 3 drawn gives 7500 − 2000 = 5500.
            int net = (int) (1000 * zeroMultiply(round.path("number").asInt())) - 2000;
            zero.findViewById(R.id.myUserIconView).performClick();
            assertEquals(me().path("name").asText(), text(popup, R.id.idProfileName));
            assertEquals("Won 1 of 1 boards\nWin amount ₹" + net, text(popup, R.id.profileLabel));
        }
    }

    /** Z8: back shows the exit menu; its lobby entry opens the lobby and leaves the table. */
    @Test
    public void zeroLeave() throws Exception {
        GameZeroToNineActivity zero = openZero();
        leave(zero, "ZERO_9");
    }

    /** Reconnect notice (0 to 9): a lost connection shows it; the reconnect hides it. */
    @Test
    public void zeroReconnect() throws Exception {
        GameZeroToNineActivity zero = openZero();
        reconnect(zero);
    }

    /** USER events on the 0 to 9 table: level up, friend request, invitation (accept opens its table), go to lobby. */
    @Test
    public void zeroUserEvents() throws Exception {
        GameZeroToNineActivity zero = openZero();
        levelUpAndFriendRequest(zero);
        invitation(zero);
        userEvent("GO_LOBBY", null);
        started(zero, HomeActivity.class);
    }

    /* ----- shared checks ----- */

    private static void pickChips(Activity game) {
        View chip1 = game.findViewById(R.id.addChip1View), chip2 = game.findViewById(R.id.addChip2View);
        chip1.performClick();
        assertTrue(chip1.getBackground() != null);
        chip2.performClick();
        assertEquals(null, chip1.getBackground());
        assertTrue(chip2.getBackground() != null);
        chip2.performClick();
        assertEquals(null, chip2.getBackground());
    }

    private static void leave(Activity game, String channel) throws Exception {
        View menu = game.findViewById(R.id.includeBackLobbyView);
        game.findViewById(R.id.goToLobbyButton).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.findViewById(R.id.exitToLobbyButton).performClick();
        started(game, HomeActivity.class);
        assertTrue(game.isFinishing());
        // A channel count back at 0 means the socket left the table.
        until(() -> state().path("channels").path(channel).asInt() == 0);
    }

    private static void reconnect(Activity game) throws Exception {
        StandIn.control("drop", "{\"userId\":" + me().path("id").asInt() + "}");
        until(() -> "Reconnecting! You missing some event".equals(text(game, R.id.topMessage)));
        assertEquals(View.VISIBLE, game.findViewById(R.id.topMessage).getVisibility());
        until(() -> game.findViewById(R.id.topMessage).getVisibility() == View.INVISIBLE);
    }

    private static void levelUpAndFriendRequest(Activity game) throws Exception {
        // This payload is a JSON string that itself holds JSON, hence the double escaping.
        userEvent("LEVEL_UP_INFO", "\"{\\\"win\\\":3,\\\"label\\\":5,\\\"amount\\\":25000}\"");
        until(() -> game.findViewById(R.id.popupLevelUp) != null);
        assertEquals("Level 5", text(game.findViewById(R.id.popupLevelUp), R.id.idLevel));
        // The event also sets the lobby's static next level.
        assertEquals(5, HomeActivity.NEXT_LEVEL.getLabel());
        assertEquals(25000, HomeActivity.NEXT_LEVEL.getAmount().intValue());

        userEvent("FRIEND_REQUEST", "{\"id\":42,\"name\":\"Nila\",\"level\":7}");
        until(() -> game.findViewById(R.id.userRequestView) != null);
        assertEquals("Nila", text(game.findViewById(R.id.userRequestView), R.id.userName));
    }

    private static void invitation(Activity game) throws Exception {
        userEvent("INVITATION", "{\"roomId\":\"ABR3\",\"message\":\"Join me for 1K\",\"gameType\":\"ANDER_BAHAR_REGULAR\","
                + "\"userInfo\":{\"id\":43,\"name\":\"Omar\"}}");
        until(() -> game.findViewById(R.id.inviteToPlayGame) != null);
        View popup = game.findViewById(R.id.inviteToPlayGame);
        assertEquals("Omar", text(popup, R.id.userName));
        assertEquals("Join me for 1K", text(popup, R.id.inviteUserBalance));
        popup.findViewById(R.id.buttonYes).performClick();
        started(game, GameAbrActivity.class);
        // Accepting the invitation to room ABR3 sets the static table id to 3.
        assertEquals(3L, (long) com.calviria.abchamp.app.presenter.GameAbrActivityPresenter.TABLE_ID);
        assertTrue(game.isFinishing());
    }

    /** The wheel board has the size of the expected layout, which differs from the other layout's. */
    private static void assertWheel(Activity zero, int layout, int other) {
        int expected = wheelWidth(zero, layout);
        // The two layouts must differ in width, or this check could not tell them apart.
        assertNotEquals(wheelWidth(zero, other), expected);
        assertEquals(expected, zero.findViewById(R.id.zeroTo9ViewBoard).getLayoutParams().width);
    }

    private static int wheelWidth(Activity zero, int layout) {
        // Inflated without a parent, only to read the width the layout declares.
        return LayoutInflater.from(zero).inflate(layout, null).findViewById(R.id.zeroTo9ViewBoard).getLayoutParams().width;
    }
}
