/*
 * Drives the three Andar Bahar screens under Robolectric against game rounds run by StandIn. Each
 * test logs in through StandIn, clicks a lobby card, follows the started activity, then moves the
 * game one phase at a time with step and checks views against what state() reports for the round,
 * the history and the user balance. Rounds never advance on their own: autoRun is off from setup,
 * and the paused choreographer means time moves only through idle and await. Opened screens and
 * extra players' sockets are collected in two lists and closed after every test.
 */
package com.calviria.abchamp.app;

import static com.calviria.abchamp.app.StandIn.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.view.GameAbmActivity;
import com.calviria.abchamp.app.view.GameAbpActivity;
import com.calviria.abchamp.app.view.GameAbrActivity;
import com.calviria.abchamp.app.view.HomeActivity;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrPlayer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.nkzawa.socketio.client.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/** Andar Bahar: the AB, ABM and ABR screens from their lobby cards, against rounds the stand-in deals. */
@RunWith(RobolectricTestRunner.class)
public class AndarBaharTest {

    /**
     * Shared mapper, used to build empty and missing nodes and to parse the answers of requests
     * sent for other players.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Indexed by a round's rang value, so rang n picks RANGES[n] at once; index 0 only fills the
     * slot, so rang 3 gives rang11T15ViewText.
     */
    private static final int[] RANGES = {0, R.id.rang1T5ViewText, R.id.rang6T10ViewText, R.id.rang11T15ViewText,
            R.id.rang16T25ViewText, R.id.rang26T30ViewText, R.id.rang31T35ViewText, R.id.rang36T40ViewText,
            R.id.rang41TUpViewText};

    /**
     * Each controller built by follow, so close can run it through pause, stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Sockets opened by otherPlayer, disconnected after each test.
     */
    private final List<Socket> others = new ArrayList<>();

    @Before
    public void standIn() throws Exception {
        // StandIn is started before autoRun is turned off, so every round in a test moves only
        // when step is called and each assertion meets a known phase.
        StandIn.start();
        StandIn.control("config", "{\"autoRun\":false}");
    }

    @After
    public void close() {
        // Extra players leave first, then each screen goes through the lifecycle in Android's own
        // order.
        others.forEach(Socket::disconnect);
        screens.forEach(c -> c.pause().stop().destroy());
    }

    // ---------------------------------------------------------------- AB

    /** AB1 + AB2: join with another player seated, then follow a whole round the stand-in deals (after an event of an unknown kind). */
    @Test
    public void abJoinAndFollowRound() throws Exception {
        // The other player is connected before the screen opens, so the screen finds them seated
        // on joining.
        JsonNode other = otherPlayer("ANDER_BAHAR");
        GameAbpActivity ab = open(R.id.playGameAb, GameAbpActivity.class);
        // Before the first step no round is running, so the screen only waits.
        assertEquals("Please wait for new board", text(ab, R.id.allMessage));
        await(() -> other.path("name").asText().equals(text(ab, R.id.playInPlayerName1)));
        assertEquals(View.VISIBLE, ab.findViewById(R.id.tablePlayerView1).getVisibility());
        // Waiting for the join makes sure the unknown event reaches the screen, which must then
        // still follow every later event.
        joined("ANDER_BAHAR");
        StandIn.unknownEvent("ANDER_BAHAR");

        // The five steps walk one round: start, joker, betting, dealing, result.
        step("ander-bahar");
        await(() -> "Game starting".equals(text(ab, R.id.allMessage)));
        step("ander-bahar");
        // The round is read after the second step, once its joker and deal are set.
        JsonNode round = game("ander-bahar").path("round");
        await(() -> shows(ab.findViewById(R.id.showJoker), VarUtil.GET_CARD(round.path("joker").asText())));
        step("ander-bahar");
        await(() -> "Place your chal in 9 sec".equals(text(ab, R.id.allMessage)));
        step("ander-bahar");
        await(() -> "Dealing cards".equals(text(ab, R.id.allMessage)));
        step("ander-bahar");
        // The ander flag picks both the message text and the win image to check.
        boolean ander = round.path("ander").asBoolean();
        await(() -> (ander ? "Ander wins" : "Bahar wins").equals(text(ab, R.id.allMessage)));
        assertDealt(ab, round.path("deal"));
        assertEquals(View.VISIBLE, ab.findViewById(ander ? R.id.anderWinImage : R.id.baharWinImage).getVisibility());
        // The round's rang picks the animation view by name, so rang 4 checks lottieViewRang4.
        assertEquals(View.VISIBLE, ab.findViewById(id("lottieViewRang" + round.path("rang").asInt())).getVisibility());
    }

    /** AB2, joined while the cards are dealt: the cards dealt before the join are laid out in their own slots. */
    @Test
    public void abJoinMidDealShowsEarlierCards() throws Exception {
        // Logged in only; the screen is opened later, while cards are being dealt.
        HomeActivity home = StandIn.login();
        // One step starts a round; each batch of five then reaches the same phase of the next
        // round, until a round's deal holds at least three cards.
        step("ander-bahar");
        while (game("ander-bahar").path("round").path("deal").size() < 3) {
            for (int i = 0; i < 5; i++) step("ander-bahar");
        }
        // Joker, then betting, which leaves the round one step before dealing.
        step("ander-bahar");
        step("ander-bahar");
        // The deal goes on a card at a time: the first card is out before the screen joins.
        StandIn.control("config", "{\"autoRun\":true,\"timeScale\":100}");
        step("ander-bahar");
        StandIn.control("config", "{\"autoRun\":false}");
        // The same logged-in home is used, so no second login happens mid-round.
        GameAbpActivity ab = open(home, R.id.playGameAb, GameAbpActivity.class);
        joined("ANDER_BAHAR");
        // This step ends the round with its result.
        step("ander-bahar");
        JsonNode round = game("ander-bahar").path("round");
        await(() -> (round.path("ander").asBoolean() ? "Ander wins" : "Bahar wins").equals(text(ab, R.id.allMessage)));
        // Every card of the deal is checked, including those dealt before the screen joined.
        assertDealt(ab, round.path("deal"));
    }

    /**
     * AB3: pick a chip; a bet on the losing side is lost and counts no win; next round bet on the winning side and
     * on the winning range: stakes leave the balance, the win over the balance left pays and shows. Each sound's
     * player is released when it ends.
     */
    @Test
    public void abBetOnSideAndRange() throws Exception {
        // Taken before the screen opens so that every media player made by the screen is in the
        // list.
        List<ShadowMediaPlayer> sounds = StandIn.sounds();
        GameAbpActivity ab = open(R.id.playGameAb, GameAbpActivity.class);
        joined("ANDER_BAHAR");
        idle(1000);
        // Start, joker and betting: the round is now open for bets.
        for (int i = 0; i < 3; i++) step("ander-bahar");
        // The side that does not win this round, so the first bet is certain to be lost.
        boolean lost = !game("ander-bahar").path("round").path("ander").asBoolean();
        await(() -> text(ab, R.id.allMessage).startsWith("Place your chal"));
        ab.findViewById(R.id.addChip1View).performClick();
        ab.findViewById(lost ? R.id.anderSection : R.id.baharSection).performClick();
        // The balance starts at 100000 and the first chip takes 10, which leaves 99990.
        await(() -> "99990".equals(text(ab, R.id.userAllCoins)));
        // Dealing, then the result.
        step("ander-bahar");
        step("ander-bahar");
        idle(2500);
        // The lost bet counts one board played and none won.
        await(() -> "Won 0 of 1 boards\nWin amount \u20B90".equals(profile(ab)));

        // Next round's start, joker and betting; the chip picked before is still selected.
        step("ander-bahar");
        step("ander-bahar");
        step("ander-bahar");
        JsonNode round = game("ander-bahar").path("round");
        await(() -> text(ab, R.id.allMessage).startsWith("Place your chal"));

        // A bet on the winning side, 10 more: 99980.
        ab.findViewById(round.path("ander").asBoolean() ? R.id.anderSection : R.id.baharSection).performClick();
        await(() -> "99980".equals(text(ab, R.id.userAllCoins)));
        // A bet on the winning range, 10 more: 99970, which must match StandIn's own balance.
        ab.findViewById(RANGES[round.path("rang").asInt()]).performClick();
        await(() -> "99970".equals(text(ab, R.id.userAllCoins)));
        assertEquals(99970, balance());

        step("ander-bahar");
        step("ander-bahar");
        await(() -> text(ab, R.id.allMessage).endsWith("wins"));
        // StandIn's balance after the result; over 99990 means the payout beats the 20 staked in
        // this round.
        long paid = balance();
        assertTrue(paid > 99990);
        idle(2500);
        await(() -> String.valueOf(paid).equals(text(ab, R.id.userAllCoins)));
        assertEquals(View.VISIBLE, ab.findViewById(R.id.winAmountView).getVisibility());
        // The shown win is the balance over what the first round left, so a balance of 100010
        // shows 20.
        assertEquals((paid - 99990) + "\u20B9", text(ab, R.id.winAmountViewValue));
        assertReleased(sounds);
    }

    /** AB3, refused by the server: the server's message is shown and the balance stays. */
    @Test
    public void abBetRefusedShowsServerMessage() throws Exception {
        GameAbpActivity ab = open(R.id.playGameAb, GameAbpActivity.class);
        joined("ANDER_BAHAR");
        idle(1000);
        for (int i = 0; i < 3; i++) step("ander-bahar");
        await(() -> text(ab, R.id.allMessage).startsWith("Place your chal"));
        // StandIn's balance drops to 5 while the screen still shows 100000, so only the server's
        // answer can refuse the bet.
        StandIn.control("user", "{\"id\":" + CookiesUtil.USER_ID + ",\"balance\":5}");

        ab.findViewById(R.id.addChip1View).performClick();
        ab.findViewById(R.id.anderSection).performClick();
        await(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the shown balance and StandIn's balance as they were.
        assertEquals("100000", text(ab, R.id.userAllCoins));
        assertEquals(5, balance());
    }

    /** AB4: the history shows the last three rounds, newest first, with joker, winner and the cards of each side. */
    @Test
    public void abHistory() throws Exception {
        GameAbpActivity ab = open(R.id.playGameAb, GameAbpActivity.class);
        // Four whole rounds of five steps each.
        for (int i = 0; i < 4 * 5; i++) step("ander-bahar");
        // The first history entry is the newest round.
        JsonNode last = game("ander-bahar").path("history").path(0);

        ab.findViewById(R.id.gameResultHistory).performClick();
        assertEquals(View.VISIBLE, ab.findViewById(R.id.gameHistoryView).getVisibility());
        ListView list = ab.findViewById(R.id.gameHistoryListView);
        await(() -> list.getAdapter() != null);
        // Four rounds were played but only three rows are listed.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(last.path("winner").asBoolean() ? "Ander win" : "Bahar win",
                ((TextView) row.findViewById(R.id.historyViewTitle)).getText().toString());
        assertTrue(shows(row.findViewById(R.id.jokerCard), VarUtil.GET_CARD(last.path("joker").asText())));
        View anderCards = row.findViewById(R.id.anderCardHistory);
        JsonNode ander = last.path("ander");
        for (int i = 0; i < ander.size(); i++) {
            assertTrue(shows(anderCards.findViewById(id("andarCardFlip" + (i + 1))), VarUtil.GET_CARD(ander.path(i).asText())));
        }
        // The slot after the last ander card stays hidden: two ander cards leave andarCardFlip3
        // invisible.
        assertEquals(View.INVISIBLE, anderCards.findViewById(id("andarCardFlip" + (ander.size() + 1))).getVisibility());

        ab.findViewById(R.id.gameHistoryViewClose1).performClick();
        assertEquals(View.GONE, ab.findViewById(R.id.gameHistoryView).getVisibility());
        // Closing the history also removes its adapter.
        assertNull(list.getAdapter());
    }

    /** AB5: own and other profiles, the rules, the notice when the connection drops, and leaving to the lobby. */
    @Test
    public void abProfilesRulesReconnectNoticeAndLeave() throws Exception {
        JsonNode other = otherPlayer("ANDER_BAHAR");
        GameAbpActivity ab = open(R.id.playGameAb, GameAbpActivity.class);
        // Wait until the other player sits in the first seat.
        await(() -> ab.findViewById(R.id.tablePlayerView1).getVisibility() == View.VISIBLE);

        ab.findViewById(R.id.myUserIcon).performClick();
        assertEquals(View.VISIBLE, ab.findViewById(R.id.popupPlayerProfile).getVisibility());
        assertEquals(CookiesUtil.USER_INFO.getName(), text(ab, R.id.idProfileName));
        // Clicking a seat switches the same popup to that player's name.
        ab.findViewById(R.id.tablePlayerView1).performClick();
        assertEquals(other.path("name").asText(), text(ab, R.id.idProfileName));

        ab.findViewById(R.id.infoButton).performClick();
        assertEquals(View.VISIBLE, ab.findViewById(R.id.includeGameRules).getVisibility());
        ab.findViewById(R.id.ruleCancelButton).performClick();
        assertEquals(View.INVISIBLE, ab.findViewById(R.id.includeGameRules).getVisibility());

        joined("ANDER_BAHAR");
        // A reset at StandIn drops the game connection, which brings up the reconnect notice.
        StandIn.control("reset", "{}");
        await(() -> "Reconnecting! You missing some event".equals(text(ab, R.id.topMessage))
                && ab.findViewById(R.id.topMessage).getVisibility() == View.VISIBLE);

        ab.findViewById(R.id.goToLobbyButton).performClick();
        assertEquals(View.VISIBLE, ab.findViewById(R.id.includeBackLobbyView).getVisibility());
        ab.findViewById(R.id.exitToLobbyButton).performClick();
        // The home screen is started and the game screen is finishing.
        StandIn.waitForStart(ab, HomeActivity.class);
        assertTrue(ab.isFinishing());
    }

    // ---------------------------------------------------------------- ABM

    /** ABM1 + ABM2: join with another player seated, then follow a round (after an event of an unknown kind): rank strips, seven cards a side, result. */
    @Test
    public void abmJoinAndFollowRound() throws Exception {
        // The max game's channel, joined with another player in it.
        JsonNode other = otherPlayer("ANDER_BAHAR_MAX");
        GameAbmActivity abm = open(R.id.playGameAbn, GameAbmActivity.class);
        await(() -> other.path("name").asText().equals(text(abm, R.id.playInPlayerName1)));
        joined("ANDER_BAHAR_MAX");
        StandIn.unknownEvent("ANDER_BAHAR_MAX");

        step("ander-bahar-max");
        await(() -> "Game starting".equals(text(abm, R.id.allMessage)));
        View anderStrip = abm.findViewById(R.id.includeAnderCard);
        // The ander strip shows every rank; its K slot holds the K image.
        assertTrue(shows(anderStrip.findViewById(R.id.card_k), VarUtil.GET_CARD_ABM("K")));
        step("ander-bahar-max");
        // The countdown phase, in which bets are taken.
        await(() -> "Game starting in 10".equals(text(abm, R.id.allMessage)));
        step("ander-bahar-max");
        await(() -> "Dealing cards".equals(text(abm, R.id.allMessage)));
        // One second lets the dealt cards show.
        idle(1000);
        JsonNode deal = game("ander-bahar-max").path("round").path("deal");
        // Cards alternate sides from ander, each side filling slots from 1: index 3 is bahar's
        // second card, baharShowCard_2.
        for (int i = 0; i < deal.size(); i++) {
            ImageView card = abm.findViewById(id((i % 2 == 0 ? "anderShowCard_" : "baharShowCard_") + (i / 2 + 1)));
            assertEquals(View.VISIBLE, card.getVisibility());
            assertTrue(shows(card, VarUtil.GET_CARD_ABM(deal.path(i).asText())));
        }
        // The step after dealing starts the next game.
        step("ander-bahar-max");
        await(() -> "Creating new game".equals(text(abm, R.id.allMessage)));
    }

    /**
     * ABM3: pick a side and a rank, then a chip: a rank the side does not get is lost and counts no win; next round a
     * rank dealt there: the stake leaves the balance, the win over the balance left pays. Sounds' players are released.
     */
    @Test
    public void abmBetOnRank() throws Exception {
        List<ShadowMediaPlayer> sounds = StandIn.sounds();
        GameAbmActivity abm = open(R.id.playGameAbn, GameAbmActivity.class);
        joined("ANDER_BAHAR_MAX");
        // Right after the start the deal of the round is already set in StandIn.
        step("ander-bahar-max");
        JsonNode deal = game("ander-bahar-max").path("round").path("deal");
        List<String> bahar = new ArrayList<>();
        // Odd indices are the bahar cards.
        for (int i = 1; i < deal.size(); i += 2) bahar.add(deal.path(i).asText());
        // The first rank bahar does not get; get would throw only if bahar held every rank.
        String lost = Stream.of("A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K")
                .filter(r -> !bahar.contains(r)).findFirst().get();
        step("ander-bahar-max");
        await(() -> "Game starting in 10".equals(text(abm, R.id.allMessage)));
        // A side's rank is picked first, then the chip places 10 on it: 99990.
        abm.findViewById(R.id.includeBaharCard).findViewById(id("card_" + lost.toLowerCase())).performClick();
        abm.findViewById(R.id.addChip1View).performClick();
        await(() -> "99990".equals(text(abm, R.id.userAllCoins)));
        // Dealing, then a new game.
        step("ander-bahar-max");
        step("ander-bahar-max");
        await(() -> "Won 0 of 1 boards\nWin amount \u20B90".equals(profile(abm)));

        // The next round's start, where its deal can be read.
        step("ander-bahar-max");
        // The first card dealt goes to ander, so its rank is certain to be an ander rank.
        String rank = game("ander-bahar-max").path("round").path("deal").path(0).asText();
        // Countdown, when bets are open.
        step("ander-bahar-max");
        await(() -> "Game starting in 10".equals(text(abm, R.id.allMessage)));

        View anderStrip = abm.findViewById(R.id.includeAnderCard);
        anderStrip.findViewById(id("card_" + rank.toLowerCase())).performClick();
        // Picking a rank opens the chip list.
        assertEquals(View.VISIBLE, abm.findViewById(R.id.allCoinList).getVisibility());
        abm.findViewById(R.id.addChip1View).performClick();
        await(() -> "99980".equals(text(abm, R.id.userAllCoins)));
        assertEquals(99980, balance());

        // Dealing and a new game settle the bet.
        step("ander-bahar-max");
        step("ander-bahar-max");
        long paid = balance();
        assertTrue(paid > 99990);
        await(() -> String.valueOf(paid).equals(text(abm, R.id.userAllCoins)));
        // As in AB, the shown win is the balance over 99990.
        assertEquals((paid - 99990) + "\u20B9", text(abm, R.id.winAmountViewValue));
        // Lets the last sounds end so their players can be released.
        idle(1000);
        assertReleased(sounds);
    }

    /** ABM4: the history lists the last three rounds with the ranks each side got. */
    @Test
    public void abmHistory() throws Exception {
        GameAbmActivity abm = open(R.id.playGameAbn, GameAbmActivity.class);
        // Four whole rounds of four steps each.
        for (int i = 0; i < 4 * 4; i++) step("ander-bahar-max");
        JsonNode last = game("ander-bahar-max").path("history").path(0);

        abm.findViewById(R.id.gameResultHistory).performClick();
        ListView list = abm.findViewById(R.id.gameHistoryListView);
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Each rank bahar got shows in the row's bahar strip.
        for (JsonNode rank : last.path("bahar")) {
            assertTrue(shows(row.findViewById(R.id.includeBaharCard).findViewById(id("card_" + rank.asText().toLowerCase())),
                    VarUtil.GET_CARD_ABM(rank.asText())));
        }
        // This screen closes its history with its own close button.
        abm.findViewById(R.id.gameHistoryViewClose2).performClick();
        assertEquals(View.GONE, abm.findViewById(R.id.gameHistoryView).getVisibility());
    }

    /** ABM5: own profile, the rules, leaving to the lobby. */
    @Test
    public void abmProfileRulesAndLeave() throws Exception {
        GameAbmActivity abm = open(R.id.playGameAbn, GameAbmActivity.class);
        abm.findViewById(R.id.myUserIcon).performClick();
        assertEquals(CookiesUtil.USER_INFO.getName(), text(abm, R.id.idProfileName));
        abm.findViewById(R.id.infoButton).performClick();
        assertEquals(View.VISIBLE, abm.findViewById(R.id.includeGameRules).getVisibility());

        abm.findViewById(R.id.goToLobbyButton).performClick();
        abm.findViewById(R.id.exitToLobbyButton).performClick();
        StandIn.waitForStart(abm, HomeActivity.class);
        assertTrue(abm.isFinishing());
    }

    // ---------------------------------------------------------------- ABR

    /** ABR1 + ABR6: join a table with another player: the seats, the limits in the table info, then the history. */
    @Test
    public void abrJoinTableInfoAndHistory() throws Exception {
        // The other player is seated before this user, who then has to land at that same table.
        JsonNode other = newUser("Meera");
        // Table 0 leaves the pick to StandIn; the answer tells which room the player got.
        long room = abrConnect(other, 0).path("roomId").asLong();
        GameAbrActivity abr = openAbr();
        assertEquals(room, abrRoom().path("id").asLong());
        await(() -> seatOf(abr, other) > 0);
        assertEquals(View.VISIBLE, abr.findViewById(R.id.includeGameTableInfo).getVisibility());
        // The table info shows the limits of this table.
        assertEquals("\u20B91000", text(abr, R.id.abrMinBet));
        assertEquals("\u20B910000", text(abr, R.id.abrMaxBet));
        assertEquals("\u20B920000", text(abr, R.id.abrMaxPayout));
        abr.findViewById(R.id.abrRoomSummer1).performClick();
        assertEquals(View.GONE, abr.findViewById(R.id.includeGameTableInfo).getVisibility());

        // Seven steps play one whole game, which then gives one history entry.
        for (int i = 0; i < 7; i++) step("ander-bahar-regular");
        JsonNode last = abrRoom().path("history").path(0);
        ListView history = abr.findViewById(R.id.gameHistoryView);
        await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        // The history row shows the card of the latest entry.
        assertTrue(shows(history.getAdapter().getView(0, null, history).findViewById(R.id.historyItemCard),
                VarUtil.GET_CARD(last.path("card").asText())));
        // Each click on the history button toggles the list.
        abr.findViewById(R.id.gameResultHistory).performClick();
        assertEquals(View.GONE, history.getVisibility());
        abr.findViewById(R.id.gameResultHistory).performClick();
        assertEquals(View.VISIBLE, history.getVisibility());
    }

    /** ABR2 + ABR3: follow a game (after an event of an unknown kind); raise the stake with Max, lower it with Min, bet Andar; paid by the result. */
    @Test
    public void abrFollowGameAndBet() throws Exception {
        List<ShadowMediaPlayer> sounds = StandIn.sounds();
        GameAbrActivity abr = openAbr();
        // The ABR channel is named after the room, so room 3 gives ANDER_BAHAR_REGULAR3.
        StandIn.unknownEvent("ANDER_BAHAR_REGULAR" + abrRoom().path("id").asLong());
        step("ander-bahar-regular");
        await(() -> text(abr, R.id.topMessage).startsWith("Game starting in"));
        step("ander-bahar-regular");
        // Read after the joker step, when the game's joker and deal are set.
        JsonNode game = abrRoom().path("game");
        await(() -> abr.findViewById(R.id.jokerCardView).getVisibility() == View.VISIBLE);
        assertTrue(shows(abr.findViewById(R.id.jokerCardView), VarUtil.GET_CARD(game.path("joker").asText())));
        step("ander-bahar-regular");
        await(() -> abr.findViewById(R.id.ignoreItem1).getVisibility() == View.VISIBLE);
        // The stake starts at the table's minimum of 1000.
        assertEquals("Andar\n\u20B91000", text(abr, R.id.buttonActionAndar));

        // Each Max click adds 1000: 1000, 2000, 3000; Min then takes one 1000 back to 2000.
        abr.findViewById(R.id.buttonAndarMax).performClick();
        abr.findViewById(R.id.buttonAndarMax).performClick();
        assertEquals("Andar\n\u20B93000", text(abr, R.id.buttonActionAndar));
        abr.findViewById(R.id.buttonAndarMin).performClick();
        assertEquals("Andar\n\u20B92000", text(abr, R.id.buttonActionAndar));
        abr.findViewById(R.id.buttonActionAndar).performClick();
        // 100000 less the 2000 stake leaves 98000, on the screen and in StandIn.
        await(() -> "\u20B998000".equals(text(abr, R.id.userMeAmount)));
        assertEquals(98000, balance());
        idle(500);
        // Seat 3 is the user's own, so its Andar amount shows the stake.
        assertEquals("\u20B92000", text(abr, R.id.playerViewAAmount3));

        JsonNode deal = game.path("deal");
        step("ander-bahar-regular");
        // The first card of the deal always goes to andar.
        await(() -> shows(abr.findViewById(R.id.andarCardPoss), VarUtil.GET_CARD(deal.path(0).asText())));
        // Any further cards come with the next step, about half a second apart.
        if (deal.size() > 1) {
            step("ander-bahar-regular");
            await(() -> abr.findViewById(R.id.baharCardView).getVisibility() == View.VISIBLE);
            idle(500L * deal.size());
            // Cards alternate from andar, so an odd count ends on andar: three cards put the last
            // one on andar.
            int lastSide = deal.size() % 2 == 1 ? R.id.andarCardPoss : R.id.baharCardPoss;
            await(() -> shows(abr.findViewById(lastSide), VarUtil.GET_CARD(deal.path(deal.size() - 1).asText())));
        } else {
            step("ander-bahar-regular");
        }

        step("ander-bahar-regular");
        boolean ander = game.path("ander").asBoolean();
        await(() -> (ander ? "Andar Win" : "Bahar Win").equals(text(abr, R.id.topMessage)));
        assertEquals(ander ? View.VISIBLE : View.INVISIBLE, abr.findViewById(R.id.playerViewWin3).getVisibility());
        // A win pays twice the stake, 98000 + 4000 = 102000; a loss leaves 98000.
        assertEquals(ander ? 102000 : 98000, balance());
        idle(4000);
        // Four seconds after the result the seat's stake text is cleared.
        assertEquals("", text(abr, R.id.playerViewAAmount3));
        await(() -> ("\u20B9" + (ander ? 102000 : 98000)).equals(text(abr, R.id.userMeAmount)));
        assertReleased(sounds);
    }

    /** ABR4: skipping a betting round hides the bet controls and the own timer. */
    @Test
    public void abrSkipRound() throws Exception {
        GameAbrActivity abr = openAbr();
        // Start, joker and betting: the skip button and the own timer appear.
        for (int i = 0; i < 3; i++) step("ander-bahar-regular");
        await(() -> abr.findViewById(R.id.skipChal).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, abr.findViewById(R.id.playerProgress3).getVisibility());
        abr.findViewById(R.id.skipChal).performClick();
        assertEquals(View.INVISIBLE, abr.findViewById(R.id.skipChal).getVisibility());
        assertEquals(View.INVISIBLE, abr.findViewById(R.id.ignoreItem1).getVisibility());
        assertEquals(View.INVISIBLE, abr.findViewById(R.id.playerProgress3).getVisibility());
    }

    /** ABR5: other players join, bet and leave; a seat freed by a leave takes the next player, again and again. */
    @Test
    public void abrOtherPlayersJoinBetAndLeave() throws Exception {
        GameAbrActivity abr = openAbr();
        long room = abrRoom().path("id").asLong();
        JsonNode other = newUser("Kabir");
        // The other player is sent to this user's room by its id.
        abrConnect(other, room);
        await(() -> seatOf(abr, other) > 0);

        for (int i = 0; i < 3; i++) step("ander-bahar-regular");
        // A bet sent for the other player with their own token.
        request("POST", "/server/ander-bahar-regular/chal", other,
                "{\"tableId\":" + room + ",\"chalType\":\"BAHAR\",\"amount\":1000}");
        int seat = seatOf(abr, other);
        idle(500);
        // Shown under the seat StandIn gave them, in the Bahar amount.
        await(() -> "\u20B91000".equals(text(abr, id("playerViewBAmount" + seat))));

        // Five times the other player moves to another table and back, and each time a seat at
        // this table takes them again.
        for (int i = 0; i < 5; i++) {
            abrConnect(other, 0);
            await(() -> seatOf(abr, other) == 0);
            abrConnect(other, room);
            await(() -> seatOf(abr, other) > 0);
        }
    }

    /** ABR7 + ABR8: own profile, the friend panel from an empty seat, and the WhatsApp invite. */
    @Test
    public void abrProfileFriendsAndWhatsAppInvite() throws Exception {
        GameAbrActivity abr = openAbr();
        // Seat 3 is the user's own.
        abr.findViewById(R.id.playerView3).performClick();
        assertEquals(View.VISIBLE, abr.findViewById(R.id.popupPlayerProfile).getVisibility());
        assertEquals(CookiesUtil.USER_INFO.getName(), text(abr, R.id.idProfileName));

        // Seat 1 holds no player here, so it opens the friend panel.
        abr.findViewById(R.id.playerView1).performClick();
        assertEquals(View.VISIBLE, abr.findViewById(R.id.includeFriendView).getVisibility());
        abr.findViewById(R.id.includeFriendView).findViewById(R.id.closeButton).performClick();
        assertEquals(View.INVISIBLE, abr.findViewById(R.id.includeFriendView).getVisibility());

        abr.findViewById(R.id.whatsAppInvite).performClick();
        // The invite starts a share intent, the next activity this screen started.
        Intent share = shadowOf(abr).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // The invite text ends with the user's reference code after a question mark.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?" + CookiesUtil.USER_INFO.getReference()));
    }

    /** ABR9: switch to another table, then leave to the lobby. */
    @Test
    public void abrSwitchTableAndLeave() throws Exception {
        abrConnect(newUser("Isha"), 0);
        GameAbrActivity abr = openAbr();
        long first = abrRoom().path("id").asLong();

        abr.findViewById(R.id.goToLobbyButton).performClick();
        abr.findViewById(R.id.switchTableButton).performClick();
        // The switch starts a fresh ABR screen, which is followed and registered for teardown.
        GameAbrActivity next = follow(abr, GameAbrActivity.class);
        assertTrue(abr.isFinishing());
        idle(1000);
        // The new screen's delayed connect moves the user to a different room.
        await(() -> abrRoom().path("id").asLong() != first);

        next.findViewById(R.id.goToLobbyButton).performClick();
        next.findViewById(R.id.exitToLobbyButton).performClick();
        StandIn.waitForStart(next, HomeActivity.class);
        assertTrue(next.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T open(int card, Class<T> screen) throws Exception {
        // Logs in first, then opens the screen from the new home.
        return open(StandIn.login(), card, screen);
    }

    /**
     * The screen from its lobby card. From here on frames run only when time moves on (idle, await), so an
     * animation (the betting timers among them) does not run to its end at once.
     */
    private <T extends Activity> T open(HomeActivity home, int card, Class<T> screen) throws Exception {
        ShadowChoreographer.setPaused(true);
        home.findViewById(card).performClick();
        return follow(home, screen);
    }

    private <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        // waitForStart yields the intent the screen was started with; building from it and running
        // setup takes the screen through create to resume, and the controller is kept for close.
        ActivityController<T> controller = Robolectric.buildActivity(screen, StandIn.waitForStart(from, screen)).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The ABR screen from its card, seated at its table (the connect goes out one second after the start). */
    private GameAbrActivity openAbr() throws Exception {
        // After the delayed connect has had its second, the screen waits until StandIn marks the
        // user as seen at a table.
        GameAbrActivity abr = open(R.id.playGameAbr, GameAbrActivity.class);
        idle(1000);
        await(() -> me(abrRoom()).path("seen").asBoolean());
        return abr;
    }

    /** The room the logged-in user sits at. */
    private static JsonNode abrRoom() {
        // The first room listing the user; otherwise an empty object, whose path calls give
        // missing nodes, so its id reads as 0.
        for (JsonNode room : call(() -> game("ander-bahar-regular")).path("rooms")) {
            if (!me(room).isMissingNode()) return room;
        }
        return JSON.createObjectNode();
    }

    /**
     * Missing rather than null, so callers can chain path and test isMissingNode.
     */
    private static JsonNode me(JsonNode room) {
        for (JsonNode p : room.path("players")) {
            if (p.path("userId").asLong() == CookiesUtil.USER_ID) return p;
        }
        return JSON.missingNode();
    }

    /** The seat (1..5) that shows this player, 0 if none. */
    private static int seatOf(GameAbrActivity abr, JsonNode user) {
        // Each seat's tag holds the player shown there; a null tag is an empty seat.
        for (int seat = 1; seat <= 5; seat++) {
            AppAbrPlayer player = (AppAbrPlayer) abr.findViewById(id("playerView" + seat)).getTag();
            if (player != null && player.getUserId() == user.path("id").asLong()) return seat;
        }
        return 0;
    }

    /**
     * Even indices go to the ander container, odd ones to bahar, and both name their slots
     * andarCardN: index 5 is bahar's andarCard3, reported as card 6.
     */
    private static void assertDealt(GameAbpActivity ab, JsonNode deal) {
        for (int i = 0; i < deal.size(); i++) {
            View side = ab.findViewById(i % 2 == 0 ? R.id.anderCards : R.id.baharCards);
            ImageView card = side.findViewById(id("andarCard" + (i / 2 + 1)));
            assertEquals("card " + (i + 1), View.VISIBLE, card.getVisibility());
            assertTrue("card " + (i + 1), shows(card, VarUtil.GET_CARD(deal.path(i).asText())));
        }
    }

    /**
     * Each getDrawable call returns a new object, so the images are matched by their shared
     * constant state; an empty view never matches.
     */
    private static boolean shows(ImageView view, int drawable) {
        return view.getDrawable() != null && view.getDrawable().getConstantState()
                == view.getContext().getDrawable(drawable).getConstantState();
    }

    /** The own profile's line of boards won and win amount. */
    private static String profile(Activity screen) {
        // Opening the own profile popup is needed before its label can be read.
        screen.findViewById(R.id.myUserIcon).performClick();
        return text(screen, R.id.profileLabel);
    }

    /** Sounds were played, and each player whose sound has ended is released. */
    private static void assertReleased(List<ShadowMediaPlayer> players) {
        // END means a player was released; one left in PLAYBACK_COMPLETED has finished but was not
        // released.
        assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
        assertTrue(players.stream().noneMatch(p -> p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Moves the main looper's clock on and runs every task due by then.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits (up to 10 s) for the condition while the main looper runs; time moves on by one frame a turn, so
     * views are laid out and drawn but timers and animations do not jump to their end.
     */
    private static void await(Callable<Boolean> condition) throws InterruptedException {
        // 200 turns of one frame plus a 50 ms sleep take at least ten seconds; the sleep gives
        // network threads time to deliver, and a last check decides.
        for (int i = 0; i < 200 && !call(condition); i++) {
            idle(ShadowChoreographer.getFrameDelay().toMillis());
            Thread.sleep(50);
        }
        if (!call(condition)) throw new AssertionError("timed out");
    }

    /**
     * Unchecked exceptions pass through as they are; checked ones are wrapped so lambdas and
     * streams can call this.
     */
    private static <T> T call(Callable<T> callable) {
        try {
            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks StandIn to move the named game on by one phase.
     */
    private static void step(String game) throws Exception {
        StandIn.control("step/" + game, "{}");
    }

    /** The screen has joined the channel: an event the screen ignores (JOIN) reaches a socket. */
    private static void joined(String channel) throws InterruptedException {
        // sent counts the sockets the event reached, so any value above 0 means the channel has a
        // listener.
        await(() -> StandIn.control("publish",
                "{\"channel\":\"" + channel + "\",\"type\":\"JOIN\",\"payload\":null}").path("sent").asInt() > 0);
    }

    /**
     * Reads StandIn's state afresh on every call, so the values are never stale.
     */
    private static JsonNode game(String name) throws Exception {
        return state().path("games").path(name);
    }

    /** The stand-in's balance of the logged-in user. */
    private static long balance() throws Exception {
        // Found by the logged-in user's id; a missing user fails the test.
        for (JsonNode u : state().path("users")) {
            if (u.path("id").asLong() == CookiesUtil.USER_ID) return u.path("balance").asLong();
        }
        throw new AssertionError("no user " + CookiesUtil.USER_ID);
    }

    /** Another player (a stand-in user with its token). */
    private static JsonNode newUser(String name) throws Exception {
        // The token is copied onto the user node, so one node carries both id and token for
        // sockets and requests.
        JsonNode answer = StandIn.control("user", "{\"name\":\"" + name + "\"}");
        return ((ObjectNode) answer.path("user")).put("token", answer.path("token").asText());
    }

    /** Another player whose own socket is in that game. */
    private JsonNode otherPlayer(String game) throws Exception {
        // Connected before returning, and kept in others so the socket is closed after the test.
        JsonNode user = newUser("Rohit");
        Socket socket = StandIn.socket(user.path("token").asText(), user.path("id").asLong(), game);
        others.add(socket);
        socket.connect();
        await(() -> socket.connected());
        return user;
    }

    private static JsonNode abrConnect(JsonNode user, long table) throws Exception {
        // Table 0 asks for any table; the answer carries the roomId the player got.
        return request("GET", "/server/ander-bahar-regular/connect/" + table, user, null);
    }

    /** A request of another player to the stand-in, through the same proxy the app uses. */
    private static JsonNode request(String method, String path, JsonNode user, String body) throws Exception {
        // The other player's token goes in a bearer header; a body, when given, is sent as UTF-8
        // JSON.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + user.path("token").asText());
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status of 400 or above fails the test with the path and code.
        if (c.getResponseCode() >= 400) throw new AssertionError(path + ": " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JSON.readTree(in);
        }
    }

    /** The id of a numbered view by its name. */
    private static int id(String name) {
        // Reads the R.id field of that name by reflection, so "playerView3" gives that view's id;
        // an unknown name throws through call.
        return call(() -> R.id.class.getField(name).getInt(null));
    }
}
