package com.calviria.abchamp.app;

import static com.calviria.abchamp.app.StandIn.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.view.GamePlayNowActivity;
import com.calviria.abchamp.app.view.HomeActivity;
import com.calviria.abchamp.model.response.AppTeenPattiPlayer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayNowTest {

    /**
     * One mapper is enough; it only builds the empty node that table() returns for a table that is
     * not found.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final List<ActivityController<GamePlayNowActivity>> OPENED = new ArrayList<>();

    @Before
    public void standIn() throws Exception {
        StandIn.start();
        // With autoRun off, the bot makes no move until botMoves steps it, so each test decides
        // when the bot's turn ends.
        StandIn.control("config", "{\"autoRun\":false}");
        // The turn timers' animators (nineoldandroids) are kept per thread; those of earlier tests would
        // keep their handler from scheduling frames once Robolectric emptied the looper.
        ValueAnimator.clearAllAnimations();
    }

    /** The tables opened are closed as Android would (onDestroy disconnects the socket, clears PN_TABLE_ID). */
    @After
    public void close() {
        // This also destroys tables left by switching or following an invitation, not only the
        // first one opened.
        for (ActivityController<GamePlayNowActivity> c : OPENED) c.pause().stop().destroy();
        OPENED.clear();
    }

    /** T1: the lobby's Play Now card opens the table the stand-in found, room info in the extra. */
    @Test
    public void openFromLobby() throws Exception {
        GamePlayNowActivity pn = open();
        assertEquals(View.VISIBLE, pn.findViewById(R.id.includeGameTableInfo).getVisibility());
        assertEquals(1, presence().path("gameId").asInt());
        assertEquals("₹1L", text(pn, R.id.userPayingCoin));
    }

    /**
     * T1: an invitation "PNI<id>" received at a table opens that table (no room extra); the seat is taken there.
     * The table's room comes with its channel (REFRESH): its summary, and a round played there (x2, chal, pack).
     */
    @Test
    public void openFromInvitation() throws Exception {
        GamePlayNowActivity pn = open();
        JsonNode asha = newUser("Asha");
        as(asha, "GET", "/server/three-card/find-room?isForce=true", null);
        as(asha, "GET", "/server/app/three-card/leave", null);
        // After leaving, switchTable places Asha at a second table, id 2. The invitation below
        // points there.
        assertEquals(2, as(asha, "GET", "/server/app/three-card/room/0?switchTable=true", null).path("tableId").asInt());
        as(asha, "GET", "/server/three-card/find-room?isForce=true&tableId=2", null);
        as(asha, "POST", "/server/common/invite/" + CookiesUtil.USER_ID, "{\"roomId\":\"PNI2\",\"message\":\"10K\"}");
        StandIn.waitFor(() -> pn.findViewById(R.id.inviteToPlayGame) != null);
        View invite = pn.findViewById(R.id.inviteToPlayGame);
        assertEquals("Asha", ((TextView) invite.findViewById(R.id.userName)).getText().toString());
        invite.findViewById(R.id.buttonYes).performClick();
        GamePlayNowActivity pn2 = follow(pn);
        assertEquals(View.INVISIBLE, pn2.findViewById(R.id.includeGameTableInfo).getVisibility());
        // The same 1.5 s that open() lets pass before the socket join is checked.
        advance(1500);
        StandIn.waitFor(() -> presence().path("gameId").asInt() == 2);
        pn2.findViewById(R.id.play5View).performClick();
        StandIn.waitFor(() -> pn2.findViewById(R.id.imageViewForPlayer5).getTag() instanceof AppTeenPattiPlayer);
        assertEquals(2, table(2).path("seats").size());
        pn2.findViewById(R.id.infoButton).performClick();
        assertEquals("100", text(pn2, R.id.pnInfoBootAmount));
        // 12.8K is 12,800, that is 128 times the boot of 100. chalAndStakes runs into this same
        // cap.
        assertEquals("12.8K", text(pn2, R.id.pnChaalLimit));
        assertEquals("1.02L", text(pn2, R.id.pnPotLimit));
        pn2.findViewById(R.id.pnRoomSummer2).performClick();
        deal(pn2, 2);
        StandIn.waitFor(() -> pn2.findViewById(R.id.buttonAction).getVisibility() == View.VISIBLE);
        pn2.findViewById(R.id.buttonAmountPlus).performClick();
        assertEquals("Blind\n ₹200", text(pn2, R.id.buttonAction));
        pn2.findViewById(R.id.buttonAction).performClick();
        // 400 is the two boots of 100 plus the player's blind of 200.
        StandIn.waitFor(() -> table(2).path("round").path("pot").asInt() == 400);
        as(asha, "POST", "/server/app/three-card/chal/2", "{\"chalType\":\"CHAL\",\"amount\":200}");
        // 600 is the 400 above plus Asha's chal of 200.
        StandIn.waitFor(() -> "₹600".equals(text(pn2, R.id.dealerCollectCoin)) && pn2.findViewById(R.id.buttonAction).isShown());
        pn2.findViewById(R.id.buttonPack).performClick();
        StandIn.waitFor(() -> "Asha win".equals(text(pn2, R.id.topMessage)));
        // The player paid the boot of 100 and the blind of 200, then packed. Asha paid 300 and
        // took the pot of 600, a net gain of 300.
        assertEquals(100000 - 300, user(CookiesUtil.USER_ID).path("balance").asInt());
        assertEquals(100000 + 300, user(asha.path("user").path("id").asLong()).path("balance").asInt());
    }

    /** T2: the room summary shows boot, chaal and pot limits; the second close button does not seat. */
    @Test
    public void roomSummary() throws Exception {
        GamePlayNowActivity pn = open();
        assertEquals("100", text(pn, R.id.pnInfoBootAmount));
        assertEquals("12.8K", text(pn, R.id.pnChaalLimit));
        assertEquals("1.02L", text(pn, R.id.pnPotLimit));
        pn.findViewById(R.id.pnRoomSummer2).performClick();
        assertEquals(View.INVISIBLE, pn.findViewById(R.id.includeGameTableInfo).getVisibility());
        pn.findViewById(R.id.infoButton).performClick();
        assertEquals(View.VISIBLE, pn.findViewById(R.id.includeGameTableInfo).getVisibility());
        // The summary was already closed once, so closing it again, by either button, does not
        // seat the player.
        pn.findViewById(R.id.pnRoomSummer1).performClick();
        advance(2000);
        assertEquals(View.INVISIBLE, pn.findViewById(R.id.includeGameTableInfo).getVisibility());
        assertNull(pn.findViewById(R.id.play5View).getTag());
        assertEquals(0, table(1).path("seats").size());
    }

    /** T3: closing the summary seats the player, a bot is asked for, the round starts with boot and deal. */
    @Test
    public void seatAndDeal() throws Exception {
        GamePlayNowActivity pn = open();
        seat(pn);
        assertEquals("Waiting for other players", text(pn, R.id.waitingTitleBar));
        deal(pn);
        JsonNode t = table(1);
        assertEquals("playing", t.path("state").asText());
        // 200 is the boots of the player and the bot, 100 each. The player's balance drops by the
        // boot only.
        assertEquals(200, t.path("round").path("pot").asInt());
        assertEquals(100000 - 100, user(CookiesUtil.USER_ID).path("balance").asInt());
        assertEquals("₹200", text(pn, R.id.dealerCollectCoin));
        assertEquals(View.VISIBLE, pn.findViewById(R.id.cardViewFor51).getVisibility());
        assertEquals(View.VISIBLE, pn.findViewById(R.id.seeCard).getVisibility());
        assertEquals("Patti Bot 1", text(pn, R.id.playViewName3));
    }

    /** T3 from the fourth seat: the next seat (5) at place 3, the one before (3) at place 4, as from any other seat. */
    @Test
    public void fourthSeat() throws Exception {
        // These three sit down first, so the player gets seat 4. Dina joins afterwards and gets
        // seat 5.
        for (String name : new String[]{"Asha", "Bela", "Cara"}) as(newUser(name), "GET", "/server/three-card/find-room?isForce=true", null);
        GamePlayNowActivity pn = open();
        seat(pn);
        as(newUser("Dina"), "GET", "/server/three-card/find-room?isForce=true&tableId=1", null);
        deal(pn);
        assertEquals(4, mySeat(1).path("seq").asInt());
        assertEquals("Dina", text(pn, R.id.playViewName3));
        assertEquals("Cara", text(pn, R.id.playViewName4));
        // Seats 1 and 2 keep places 1 and 2, because the view turns the table only around the
        // player's place 5.
        assertEquals("Asha", text(pn, R.id.playViewName1));
        assertEquals("Bela", text(pn, R.id.playViewName2));
    }

    /** T3/T4: an event of an unknown kind, a deal without players and a chal result without its table from the server: the round goes on. */
    @Test
    public void dealAndResultWithoutContent() throws Exception {
        GamePlayNowActivity pn = open();
        seat(pn);
        // Sent before the deal: the client has to ignore an unknown event type and still play the
        // round.
        StandIn.unknownEvent("TEEN_PATTI/1");
        deal(pn);
        // A START with an empty player list resets the shown pot to ₹0 and does not stop the
        // round.
        tableEvent("START", "[]");
        StandIn.waitFor(() -> "₹0".equals(text(pn, R.id.dealerCollectCoin)));
        advance(3000);
        JsonNode bot = botSeat(1);
        // Only currentPlayer is given. The bot's seat number and user id come from the server's
        // state, so the client can find its place 3.
        tableEvent("PLAY", "{\"table\":null,\"previousPlayer\":null,\"currentPlayer\":{\"sequence\":" + bot.path("seq").asInt()
                + ",\"chal\":\"PLAY\",\"userInfo\":{\"id\":" + bot.path("userId").asLong() + ",\"name\":\"Patti Bot 1\"}}}");
        StandIn.waitFor(() -> pn.findViewById(R.id.playerProgress3).getVisibility() == View.VISIBLE);
        botMoves(pn);
        assertEquals("₹400", text(pn, R.id.dealerCollectCoin));
        assertEquals("Blind\n ₹100", text(pn, R.id.buttonAction));
    }

    /**
     * T4: own turn: the blind stake, x2 and back; seen, every chal x2 (the opponent's chal is labelled on its
     * seat) until x2 stops at the chaal limit, which the stand-in takes.
     */
    @Test
    public void chalAndStakes() throws Exception {
        JsonNode asha = newUser("Asha");
        StandIn.control("user", "{\"id\":" + asha.path("user").path("id").asLong() + ",\"email\":null}");  // an account without email
        as(asha, "GET", "/server/three-card/find-room?isForce=true", null);
        GamePlayNowActivity pn = open();
        seat(pn);
        deal(pn);
        StandIn.waitFor(() -> pn.findViewById(R.id.buttonAction).getVisibility() == View.VISIBLE);
        assertEquals("Blind\n ₹100", text(pn, R.id.buttonAction));
        pn.findViewById(R.id.buttonAmountPlus).performClick();
        assertEquals("Blind\n ₹200", text(pn, R.id.buttonAction));
        pn.findViewById(R.id.buttonAmountSub).performClick();
        assertEquals("Blind\n ₹100", text(pn, R.id.buttonAction));
        pn.findViewById(R.id.seeCard).performClick();
        StandIn.waitFor(() -> "Chal\n ₹200".equals(text(pn, R.id.buttonAction)));
        // before is the chal offered when the player's turn comes; after is the chal after one x2.
        // In the last turn both are ₹12.8K, because x2 stops at the chaal limit.
        String[] before = {"₹200", "₹800", "₹3.2K", "₹12.8K"}, after = {"₹400", "₹1.6K", "₹6.4K", "₹12.8K"};
        // Each pot is the previous pot plus Asha's chal plus the player's doubled chal, for
        // example 600 + 400 + 1600 = 2600.
        int[] pot = {200 + 400, 600 + 400 + 1600, 2600 + 1600 + 6400, 10600 + 6400 + 12800};
        for (int turn = 0; turn < 4; turn++) {
            int i = turn;
            StandIn.waitFor(() -> pn.findViewById(R.id.buttonAction).getVisibility() == View.VISIBLE
                    && text(pn, R.id.buttonAction).equals("Chal\n " + before[i]));
            pn.findViewById(R.id.buttonAmountPlus).performClick();
            assertEquals("Chal\n " + after[i], text(pn, R.id.buttonAction));
            pn.findViewById(R.id.buttonAction).performClick();
            // The button hides at the click, before any answer from the server.
            assertEquals(View.INVISIBLE, pn.findViewById(R.id.buttonAction).getVisibility());
            StandIn.waitFor(() -> table(1).path("round").path("pot").asInt() == pot[i]);
            // No answer from Asha after the last chal: the pot check above is the end of the test.
            if (turn == 3) break;
            int stake = table(1).path("round").path("stake").asInt();
            // Asha always bets twice the round's stake, as read from the server state just above.
            as(asha, "POST", "/server/app/three-card/chal/1", "{\"chalType\":\"CHAL\",\"amount\":" + 2 * stake + "}");
            StandIn.waitFor(() -> "Chal".equals(text(pn, R.id.imageViewForPlayerLabel4)));
        }
        // The boot plus the four doubled chals from after[], the last of them capped at 12,800.
        assertEquals(100000 - 100 - 400 - 1600 - 6400 - 12800, user(CookiesUtil.USER_ID).path("balance").asInt());
    }

    /** T4: seeing the cards shows the stand-in's hand, its stars and a seen stake; pack gives the pot away. */
    @Test
    public void seeCardsAndPack() throws Exception {
        GamePlayNowActivity pn = open();
        seat(pn);
        deal(pn);
        botMoves(pn);
        pn.findViewById(R.id.seeCard).performClick();
        StandIn.waitFor(() -> "Chal\n ₹200".equals(text(pn, R.id.buttonAction)));
        JsonNode me = mySeat(1);
        assertTrue(me.path("seen").asBoolean());
        assertCards(pn, 5, me.path("cards"));
        advance(1300);
        int priority = ((AppTeenPattiPlayer) pn.findViewById(R.id.imageViewForPlayer5).getTag()).getPriority();
        // Stars 1 to priority are shown and the rest hidden. A priority of 0 hides all six stars.
        for (int i = 1; i <= 6; i++) {
            int star = pn.findViewById(ViewHelper.getResId("yourCardRating" + i, R.id.class)).getVisibility();
            assertEquals(i <= priority ? View.VISIBLE : View.INVISIBLE, star);
        }
        pn.findViewById(R.id.buttonPack).performClick();
        assertEquals(View.VISIBLE, pn.findViewById(R.id.packView5).getVisibility());
        StandIn.waitFor(() -> "Patti Bot 1 win".equals(text(pn, R.id.topMessage)));
        assertTrue(mySeat(1).path("packed").asBoolean());
        // Packing after the bot's move costs only the boot; the pot goes to the bot.
        assertEquals(100000 - 100, user(CookiesUtil.USER_ID).path("balance").asInt());
    }

    /** T4: another seat's turn timer running out leaves the player seated; the own one packs and stands up. */
    @Test
    public void turnTimer() throws Exception {
        GamePlayNowActivity pn = open();
        seat(pn);
        deal(pn);
        StandIn.waitFor(() -> pn.findViewById(R.id.playerProgress3).getVisibility() == View.VISIBLE);
        // 20.5 s of clock runs out the bot's turn timer. The player stays seated and both seats
        // remain.
        advance(20500);
        assertTrue(pn.findViewById(R.id.imageViewForPlayer5).getTag() instanceof AppTeenPattiPlayer);
        assertEquals(2, table(1).path("seats").size());
        botMoves(pn);
        advance(20500);
        // When the player's own timer runs out, the player packs and stands, and the server's
        // table ends up with no seats.
        StandIn.waitFor(() -> table(1).path("seats").size() == 0);
        assertNull(pn.findViewById(R.id.imageViewForPlayer5).getTag());
        assertEquals(100000 - 100, user(CookiesUtil.USER_ID).path("balance").asInt());
    }

    /**
     * T5: with three at the table, the player asks the previous one for a side show (denied), then is asked
     * by the next one: the dialog counts down, accept; the stand-in packs the weaker hand, both hands are shown.
     */
    @Test
    public void sideShow() throws Exception {
        JsonNode asha = newUser("Asha"), bela = newUser("Bela");
        as(asha, "GET", "/server/three-card/find-room?isForce=true", null);
        as(bela, "GET", "/server/three-card/find-room?isForce=true&tableId=1", null);
        GamePlayNowActivity pn = open();
        seat(pn);
        deal(pn);
        pn.findViewById(R.id.seeCard).performClick();
        StandIn.waitFor(() -> mySeat(1).path("seen").asBoolean());
        as(bela, "GET", "/server/three-card/see-card/1", null);
        as(bela, "POST", "/server/app/three-card/chal/1", "{\"chalType\":\"CHAL\",\"amount\":200}");
        StandIn.waitFor(() -> pn.findViewById(R.id.buttonAction).getVisibility() == View.VISIBLE);
        assertEquals("Side Show", text(pn, R.id.buttonSideShow));
        pn.findViewById(R.id.buttonSideShow).performClick();
        // side-show marks: ids "4561852" + screen slot (Bela's seat 2 is slot 4 for the player's seat 3)
        StandIn.waitFor(() -> pn.findViewById(45618524) != null && pn.findViewById(45618525) != null);
        as(bela, "POST", "/server/app/three-card/side-show-response/1", "{\"accept\":false}");
        StandIn.waitFor(() -> pn.findViewById(45618525) == null);
        for (JsonNode p : table(1).path("seats")) assertFalse(p.path("packed").asBoolean());

        as(asha, "GET", "/server/three-card/see-card/1", null);
        as(asha, "POST", "/server/app/three-card/side-show/1", null);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Asha", ((TextView) dialog.findViewById(R.id.textView2)).getText().toString());
        // The side-show dialog counts down once per second of clock: 9s, then 8s after one second.
        assertEquals("9s", ((TextView) dialog.findViewById(R.id.textView4)).getText().toString());
        advance(1000);
        assertEquals("8s", ((TextView) dialog.findViewById(R.id.textView4)).getText().toString());
        dialog.findViewById(R.id.acceptButton).performClick();
        assertFalse(dialog.isShowing());
        // 45618522 is Asha's mark, at slot 2. It is gone once the side show ends.
        StandIn.waitFor(() -> !table(1).path("round").path("sideShow").asBoolean() && pn.findViewById(45618522) == null);
        JsonNode ashaSeat = table(1).path("seats").get(0);
        assertCards(pn, 2, ashaSeat.path("cards"));
        assertCards(pn, 5, mySeat(1).path("cards"));
        boolean iLost = mySeat(1).path("packed").asBoolean();
        // The side show packs exactly one of the two hands.
        assertTrue(iLost != ashaSeat.path("packed").asBoolean());
        advance(2000);
        assertEquals(View.VISIBLE, pn.findViewById(iLost ? R.id.packView5 : R.id.packView2).getVisibility());
    }

    /** T6: a show with two left: the stand-in compares the hands, both are revealed, the pot goes to the winner. */
    @Test
    public void showAndWin() throws Exception {
        List<ShadowMediaPlayer> sounds = StandIn.sounds();
        GamePlayNowActivity pn = open();
        seat(pn);
        deal(pn);
        botMoves(pn);
        assertEquals("Show", text(pn, R.id.buttonSideShow));
        pn.findViewById(R.id.buttonSideShow).performClick();
        StandIn.waitFor(() -> text(pn, R.id.topMessage).endsWith(" win"));
        int mine = user(CookiesUtil.USER_ID).path("balance").asInt();
        // The player paid 200 in all. A win adds the pot of 500 on top of that; a loss leaves the
        // balance 200 lower.
        boolean won = mine == 100000 - 200 + 500;
        assertTrue(won || mine == 100000 - 200);
        assertEquals(won ? user(CookiesUtil.USER_ID).path("name").asText() + " win" : "Patti Bot 1 win", text(pn, R.id.topMessage));
        assertEquals("₹500", text(pn, R.id.dealerCollectCoin));
        assertCards(pn, 5, mySeat(1).path("cards"));
        assertCards(pn, 3, botSeat(1).path("cards"));
        // The coin label shows the new balance in toHumanCLK form once the win has been counted.
        StandIn.waitFor(() -> ("₹" + ObjectHelper.toHumanCLK(mine)).equals(text(pn, R.id.userPayingCoin)));
        // Removed from the list so that @After does not destroy this table a second time.
        OPENED.remove(0).pause().stop().destroy();                  // the table closed: the win's sound released
        assertFalse(sounds.isEmpty());
        // Every media player the test created must be released, which means in state END.
        for (ShadowMediaPlayer sound : sounds) assertEquals(ShadowMediaPlayer.State.END, sound.getState());
    }

    /**
     * T7: the exit menu: stand up frees the seat and stays watching; switch table opens another table the
     * stand-in finds; back to lobby opens the lobby.
     */
    @Test
    public void standUpSwitchAndLobby() throws Exception {
        GamePlayNowActivity pn = open();
        seat(pn);
        View menu = pn.findViewById(R.id.includeBackLobbyView);
        pn.findViewById(R.id.goToLobbyButton).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.findViewById(R.id.standUpTableButton).performClick();
        assertNull(pn.findViewById(R.id.imageViewForPlayer5).getTag());
        StandIn.waitFor(() -> table(1).path("seats").size() == 0);
        // Standing up keeps the player's presence at game 1, still watching the table.
        assertEquals(1, presence().path("gameId").asInt());

        pn.findViewById(R.id.goToLobbyButton).performClick();
        menu.findViewById(R.id.switchTableButton).performClick();
        assertEquals("Switching", text(pn, R.id.topMessage));
        advance(2000);
        GamePlayNowActivity pn2 = follow(pn);
        // Switching finishes the old table as the new one opens.
        assertTrue(pn.isFinishing());
        advance(1500);
        StandIn.waitFor(() -> presence().path("gameId").asInt() == 2);

        pn2.findViewById(R.id.goToLobbyButton).performClick();
        pn2.findViewById(R.id.includeBackLobbyView).findViewById(R.id.exitToLobbyButton).performClick();
        StandIn.waitForStart(pn2, HomeActivity.class);
        assertTrue(pn2.isFinishing());
    }

    /** T8: tapping a seated player's avatar opens the profile with the stand-in's name, level, balance and boards. */
    @Test
    public void profiles() throws Exception {
        GamePlayNowActivity pn = open();
        seat(pn);
        deal(pn);
        View profile = pn.findViewById(R.id.popupPlayerProfile);
        pn.findViewById(R.id.imageViewForPlayer3).performClick();
        assertEquals(View.VISIBLE, profile.getVisibility());
        JsonNode bot = user(botSeat(1).path("userId").asLong());
        assertEquals("Patti Bot 1", text(profile, R.id.idProfileName));
        assertEquals("Level " + bot.path("level").asInt(), text(profile, R.id.idLevel));
        // The bot has played one board, the current one, and won none.
        assertEquals("Won 0 of 1 boards\nWin amount ₹0", text(profile, R.id.profileLabel));
        profile.findViewById(R.id.profileCloseButton).performClick();
        assertEquals(View.INVISIBLE, profile.getVisibility());
        pn.findViewById(R.id.imageViewForPlayer5).performClick();
        assertEquals(user(CookiesUtil.USER_ID).path("name").asText(), text(profile, R.id.idProfileName));
        // The balance after the boot of 100, formatted with toHumanCR.
        assertEquals("₹" + ObjectHelper.toHumanCR(100000 - 100), text(profile, R.id.profileCoins));
    }

    // T9 (invite friends from the table, friendButton -> friend panel, invitation roomId PNI<tableId>) is
    // FriendsTest#panelConfirmationsOnTables.

    /** T10: a lost connection shows the reconnect notice and locks the chal buttons; reconnected, both undone. */
    @Test
    public void reconnectNotice() throws Exception {
        GamePlayNowActivity pn = open();
        seat(pn);
        deal(pn);
        botMoves(pn);
        View chal = pn.findViewById(R.id.buttonAction), top = pn.findViewById(R.id.topMessage);
        StandIn.control("drop", "{\"userId\":" + CookiesUtil.USER_ID + "}");
        StandIn.waitFor(() -> top.getVisibility() == View.VISIBLE && "Reconnecting! You missing some event".equals(text(pn, R.id.topMessage)));
        assertFalse(chal.isClickable());
        assertTrue(pn.findViewById(R.id.imageViewForPlayer5).getTag() instanceof AppTeenPattiPlayer);
        // the socket reconnects by itself (reconnectionDelay 5 s) and the stand-in says CONNECTED again
        StandIn.waitFor(() -> top.getVisibility() == View.INVISIBLE);
        assertTrue(chal.isClickable());
        assertEquals(1, presence().path("gameId").asInt());
        // After reconnecting, the player keeps the seat next to the bot.
        assertEquals(2, table(1).path("seats").size());
    }

    /* ----- steps ----- */

    /** Login, the lobby's Play Now card, the table; its socket joined. */
    private static GamePlayNowActivity open() throws Exception {
        HomeActivity home = StandIn.login();
        home.findViewById(R.id.playGamePlayNow).performClick();
        GamePlayNowActivity pn = follow(home);
        advance(1500);
        // A gameId above 0 shows that the socket has joined a table.
        StandIn.waitFor(() -> presence().path("gameId").asInt() > 0);
        return pn;
    }

    /** StandIn.follow, keeping the controller to close the table after the test. */
    private static GamePlayNowActivity follow(Activity from) throws Exception {
        ActivityController<GamePlayNowActivity> c = Robolectric.buildActivity(GamePlayNowActivity.class,
                StandIn.waitForStart(from, GamePlayNowActivity.class)).setup();
        // Recorded here so that @After closes every table the test opened.
        OPENED.add(c);
        return c.get();
    }

    /** Closes the room summary the first time: the seat is taken 1.5 s later. */
    private static void seat(GamePlayNowActivity pn) throws Exception {
        pn.findViewById(R.id.pnRoomSummer1).performClick();
        advance(1500);
        StandIn.waitFor(() -> pn.findViewById(R.id.imageViewForPlayer5).getTag() instanceof AppTeenPattiPlayer);
    }

    /**
     * From a seat, the client's own timers: start (WAITING: a bot is asked for; its JOIN: PREPARING), start with
     * the PREPARING identity (the deal, START), then first-play 3 s later.
     */
    private static void deal(GamePlayNowActivity pn) throws Exception {
        deal(pn, 1);
    }

    private static void deal(GamePlayNowActivity pn, int tableId) throws Exception {
        // until() moves the clock forward, because reaching "playing" depends on the client's own
        // start timers.
        until(() -> "playing".equals(table(tableId).path("state").asText()));
        StandIn.waitFor(() -> pn.findViewById(R.id.seeCard).getVisibility() == View.VISIBLE);
        // The first-play timer: 3 s after the deal.
        advance(3000);
        StandIn.waitFor(() -> table(tableId).path("round").path("started").asBoolean());
    }

    /** Runs the bot's pending move (autoRun is off); then it is the player's turn. */
    private static void botMoves(GamePlayNowActivity pn) throws Exception {
        // The step is sent only once the bot's move is pending on the server; otherwise it could
        // come too early.
        StandIn.waitFor(() -> "bot".equals(table(1).path("pending").asText()));
        StandIn.control("step/playnow", "{}");
        StandIn.waitFor(() -> pn.findViewById(R.id.buttonAction).getVisibility() == View.VISIBLE);
    }

    /** The three cards of a screen slot show the stand-in's cards. */
    private static void assertCards(GamePlayNowActivity pn, int slot, JsonNode cards) {
        for (int k = 1; k <= 3; k++) {
            ImageView card = pn.findViewById(ViewHelper.getResId("cardViewFor" + slot + k, R.id.class));
            assertEquals(View.VISIBLE, card.getVisibility());
            // The card image must be built from the drawable that VarUtil.GET_CARD maps the
            // server's card text to.
            assertEquals(VarUtil.GET_CARD(cards.get(k - 1).asText()), shadowOf(card.getDrawable()).getCreatedFromResId());
        }
    }

    /* ----- helpers ----- */

    /** Lets the clock run (0.25 s steps) until the condition holds, for answers that start timers. */
    private static void until(BooleanSupplier condition) throws Exception {
        // At most 120 steps, which is 30 s of clock and about 3.6 s of real time. The short sleeps
        // give the server's threads real time to answer.
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            advance(250);
            Thread.sleep(30);
        }
        // Checked once more, so a condition that never holds fails as an assertion.
        assertTrue(condition.getAsBoolean());
    }

    private static void advance(long ms) {
        // Moves the main looper's clock forward and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static JsonNode presence() {
        return state().path("presence").path(String.valueOf(CookiesUtil.USER_ID));
    }

    private static JsonNode user(Long id) {
        // The id is boxed, so a null id throws while unboxing for the comparison.
        for (JsonNode u : state().path("users")) if (u.path("id").asLong() == id) return u;
        throw new AssertionError("no user " + id);
    }

    private static JsonNode table(int id) {
        for (JsonNode t : state().path("games").path("playnow").path("tables")) if (t.path("id").asInt() == id) return t;
        // An unknown table gives an empty node, so waits on its fields read 0, false or "" instead
        // of throwing.
        return JSON.createObjectNode();
    }

    private static JsonNode mySeat(int tableId) {
        for (JsonNode p : table(tableId).path("seats")) if (p.path("userId").asLong() == CookiesUtil.USER_ID) return p;
        throw new AssertionError("not seated");
    }

    private static JsonNode botSeat(int tableId) {
        for (JsonNode p : table(tableId).path("seats")) if (p.path("bot").asBoolean()) return p;
        throw new AssertionError("no bot");
    }

    /** An event of the table's channel as the stand-in sends it (payload: JSON text). */
    private static void tableEvent(String type, String payload) {
        // The payload goes into the JSON as it is, so it must be valid JSON text, such as "[]".
        StandIn.control("publish", "{\"channel\":\"TEEN_PATTI/1\",\"type\":\"" + type + "\",\"payload\":" + payload + "}");
    }

    /** A user made on the stand-in ({user, token}). */
    private static JsonNode newUser(String name) throws Exception {
        // The name goes into the JSON unescaped, so it must not contain a quote or a backslash.
        return StandIn.control("user", "{\"name\":\"" + name + "\"}");
    }

    /** REST as that user. */
    private static JsonNode as(JsonNode user, String method, String path, String body) {
        // The token comes from the user's {user, token} node. The body is null for GET requests.
        return StandIn.http(method, path, user.path("token").asText(), body);
    }
}
