package com.calviria.abchamp.app;

import static com.calviria.abchamp.app.StandIn.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.view.GameAbrActivity;
import com.calviria.abchamp.app.view.GameDragonTigerActivity;
import com.calviria.abchamp.app.view.GameLuckyActivity;
import com.calviria.abchamp.app.view.GameSbActivity;
import com.calviria.abchamp.app.view.HomeActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.nkzawa.socketio.client.Socket;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Dragon Tiger, Lucky 7 and Sic Bo from their lobby cards, against rounds that the stand-in steps. */
@RunWith(RobolectricTestRunner.class)
public class BoardGamesTest {

    /**
     * Matched verbatim against the screen's top message.
     */
    private static final String RECONNECTING = "Reconnecting! You missing some event";
    private static final String[] LUCKY_AREAS = {"SPADES", "A", "3", "5", "DIAMOND", "2", "4", "6", "RED", "LOW", "7",
            "BLACK", "HIGH", "HEART", "8", "10", "Q", "CLUB", "9", "J", "K"};
    private static final int[] SB_CELLS = {R.id.boardValueLow, R.id.boardValueCenter, R.id.boardValueHigh,
            R.id.boardValueRatio1, R.id.boardValueRatio2, R.id.boardValueRatio3, R.id.boardValueRatio4,
            R.id.boardValueRatio5, R.id.boardValueRatio6, R.id.boardValue4, R.id.boardValue5, R.id.boardValue6,
            R.id.boardValue7, R.id.boardValue8, R.id.boardValue9, R.id.boardValue10, R.id.boardValue11,
            R.id.boardValue12, R.id.boardValue13, R.id.boardValue14, R.id.boardValue15, R.id.boardValue16,
            R.id.boardValue17, R.id.diceNumber1, R.id.diceNumber2, R.id.diceNumber3, R.id.diceNumber4,
            R.id.diceNumber5, R.id.diceNumber6};
    /** The table screen that open() started last. */
    private static ActivityController<? extends Activity> opened;

    @Before
    public void standIn() throws Exception {
        StandIn.start();
        // Rounds advance only when a test calls step(), never by themselves.
        StandIn.control("config", "{\"autoRun\":false}");
        // The login and lobby run with frames unpaused; open() pauses them once the table screen
        // is up.
        ShadowChoreographer.setPaused(false);
        // The screens' nineoldandroids animations keep their running list per thread; one left over from an
        // earlier test (whose frame message the looper reset dropped) would keep new ones from ever running.
        ValueAnimator.clearAllAnimations();
    }

    /* ---------- Dragon Tiger ---------- */

    /** D1: the card opens the table; the socket's CONNECTED joins it (/dnt/connect) and the own seat shows. */
    @Test
    public void dragonTigerJoin() throws Exception {
        GameDragonTigerActivity dt = dragonTiger();
        assertEquals(CookiesUtil.USER_INFO.getName(), text(dt, R.id.userMeInfoName));
        assertEquals("100000", text(dt, R.id.userMeInfoBalance));
        assertEquals("DRAGON_AND_TIGER", presence().path("gameType").asText());
    }

    /** D2: a round (after an event of an unknown kind): card backs, countdown, both cards and the result, my chip on the winner paid back to me. */
    @Test
    public void dragonTigerRound() throws Exception {
        GameDragonTigerActivity dt = dragonTiger();
        // An event of an unknown kind first, so the round has to go on past it.
        StandIn.unknownEvent("DRAGON_AND_TIGER");
        step("dnt");
        until(() -> "New bet staring".equals(text(dt, R.id.topMessage)));
        assertEquals(R.drawable.bg_card_place_holder_abr, image(dt, R.id.dragonCard));
        // The round's outcome is already set after the first step, so the test knows the winner
        // before it bets.
        JsonNode round = game("dnt").path("round");
        String win = round.path("winType").asText();
        // A win pays the chip back times pays, stake included: 2000 for a 1000 chip on Dragon or
        // Tiger, 12000 on Tie.
        long pays = "TIE".equals(win) ? 12 : 2;

        step("dnt");
        until(() -> !text(dt, R.id.countTimer).isEmpty());
        // One second of clock must take the countdown down by exactly one.
        int second = Integer.parseInt(text(dt, R.id.countTimer));
        later(1000);
        assertEquals(String.valueOf(second - 1), text(dt, R.id.countTimer));
        dt.findViewById(R.id.addChip1View).performClick();
        dt.findViewById(dntArea(win)).performClick();
        until(() -> "99000".equals(text(dt, R.id.userMeInfoBalance)));
        later(700);
        View mine = myChip(dt, win);

        step("dnt");
        until(() -> dt.findViewById(R.id.dragonAndTigerView).isShown());
        assertEquals(VarUtil.GET_CARD(round.path("dragonCard").asText()), image(dt, R.id.dragonCard));
        assertEquals(VarUtil.GET_CARD(round.path("tigerCard").asText()), image(dt, R.id.tigerCard));
        later(4000);
        assertEquals(View.GONE, dt.findViewById(R.id.dragonAndTigerView).getVisibility());
        later(1000 + 3 * 700);
        // E.g. a Dragon win gives 100000 - 1000 + 2000 = 101000; a Tie gives 100000 - 1000 + 12000
        // = 111000.
        long balance = 100000 - 1000 + 1000 * pays;
        assertEquals(balance, me().path("balance").asLong());
        until(() -> String.valueOf(balance).equals(text(dt, R.id.userMeInfoBalance)));
        assertEquals(String.valueOf(1000 * pays), text(dt, R.id.tablePlayerViewCrMe));
        assertEquals(View.GONE, mine.getVisibility());
        later(500);
        int glow = "TIGER".equals(win) ? R.id.tigerContentAnim : "DRAGON".equals(win) ? R.id.dragonContentAnim : R.id.tieContentAnim;
        assertEquals(View.VISIBLE, dt.findViewById(glow).getVisibility());
    }

    /** D3: a chip is picked (tapped again it is dropped); bets on all three sides, each bet's sound released once played; a late bet is refused. */
    @Test
    public void dragonTigerBet() throws Exception {
        List<ShadowMediaPlayer> sounds = StandIn.sounds();
        GameDragonTigerActivity dt = dragonTiger();
        View chip = dt.findViewById(R.id.addChip2View);
        chip.performClick();
        assertNotNull(chip.getBackground());
        chip.performClick();
        assertNull(chip.getBackground());
        step("dnt");
        step("dnt");
        until(() -> !text(dt, R.id.countTimer).isEmpty());
        // No chip is picked at this point, so this tap places nothing; the loop's first balance,
        // 95000, counts only the bet below.
        dt.findViewById(R.id.dragonContent).performClick();
        chip.performClick();
        int[] sides = {R.id.dragonContent, R.id.tigerContent, R.id.tieContent};
        for (int i = 0; i < sides.length; i++) {
            dt.findViewById(sides[i]).performClick();
            // Each 5000 bet lowers the balance: 95000, 90000, then 85000.
            String balance = String.valueOf(100000 - 5000 * (i + 1));
            until(() -> balance.equals(text(dt, R.id.userMeInfoBalance)));
        }
        later(400);
        // All three bet sounds must be released after playing.
        assertEquals("3 of 3", StandIn.released(sounds, R.raw.so_chal));
        Set<String> bets = new HashSet<>();
        game("dnt").path("round").path("bets").forEach(b -> bets.add(b.path("type").asText() + " " + b.path("amount").asLong()));
        assertEquals(new HashSet<>(Arrays.asList("DRAGON 5000", "TIGER 5000", "TIE 5000")), bets);

        // This step closes betting, so the next tap is refused and the bets stay at three.
        step("dnt");
        dt.findViewById(R.id.tigerContent).performClick();
        until(() -> "Bet close".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, game("dnt").path("round").path("bets").size());
    }

    /** D4: own stats after a lost round: the chip goes to the dealer, no win, the session's loss. */
    @Test
    public void dragonTigerOwnStats() throws Exception {
        GameDragonTigerActivity dt = dragonTiger();
        step("dnt");
        // Any winner other than DRAGON (TIGER or TIE) puts the chip on DRAGON, otherwise on TIGER,
        // so the chip always loses.
        String lose = "DRAGON".equals(game("dnt").path("round").path("winType").asText()) ? "TIGER" : "DRAGON";
        step("dnt");
        until(() -> !text(dt, R.id.countTimer).isEmpty());
        dt.findViewById(R.id.addChip1View).performClick();
        dt.findViewById(dntArea(lose)).performClick();
        later(700);
        View mine = myChip(dt, lose);
        step("dnt");
        until(() -> dt.findViewById(R.id.dragonAndTigerView).isShown());
        later(5000 + 2 * 700);
        until(() -> text(dt, R.id.tablePlayerViewCrAll).endsWith("Cr"));
        later(700);
        assertEquals(View.GONE, mine.getVisibility());
        assertEquals("99000", text(dt, R.id.userMeInfoBalance));

        dt.findViewById(R.id.userMeInfo).performClick();
        View profile = dt.findViewById(R.id.popupPlayerProfile);
        assertTrue(profile.isShown());
        assertEquals(CookiesUtil.USER_INFO.getName(), text(profile, R.id.idProfileName));
        assertTrue(text(profile, R.id.profileLabel).startsWith("Won 0 of "));
        // The session lost one 1000 chip and won nothing.
        assertTrue(text(profile, R.id.profileLabel).endsWith("Win amount " + GlobalConfig.AMOUNT_SIMPLE + "-1000"));
    }

    /** D5: the lobby button opens the exit menu; leaving opens the lobby and closes the table's socket. */
    @Test
    public void dragonTigerLeave() throws Exception {
        leave(dragonTiger(), "DRAGON_AND_TIGER");
    }

    /** The reconnect notice when the connection drops, gone again once the socket is back. */
    @Test
    public void dragonTigerReconnect() throws Exception {
        reconnect(dragonTiger());
    }

    /** The socket USER events (friends issue) on this screen. */
    @Test
    public void dragonTigerUserEvents() throws Exception {
        userEvents(dragonTiger());
    }

    /* ---------- Lucky 7 ---------- */

    /** LU1: the card opens the table (/lucky/connect): balance, the seated players; the waiting notice goes on connect. */
    @Test
    public void luckyJoin() throws Exception {
        Socket rival = rival("LUCKY_7");
        GameLuckyActivity lucky = lucky();
        until(() -> lucky.findViewById(R.id.tablePlayerView1).isShown());
        assertEquals("Rival", text(lucky, R.id.playInPlayerName1));
        assertEquals(GlobalConfig.AMOUNT_SIMPLE + "100000", text(lucky, R.id.userAllCoins));
        assertEquals("LUCKY_7", presence().path("gameType").asText());
        rival.close();
    }

    /** LU2: a round (after an event of an unknown kind): card back, countdown, my chip on the card's suit, the card, the lit areas, the payout. */
    @Test
    public void luckyRound() throws Exception {
        GameLuckyActivity lucky = lucky();
        StandIn.unknownEvent("LUCKY_7");
        step("lucky");
        until(() -> "New game string".equals(text(lucky, R.id.topMessage)));
        assertEquals(R.drawable.ic_playing_card, image(lucky, R.id.jokerCardView));
        JsonNode round = game("lucky").path("round");
        String suit = round.path("wins").path(0).asText();

        step("lucky");
        until(() -> !text(lucky, R.id.countTimer).isEmpty());
        lucky.findViewById(R.id.addChip1View).performClick();
        luckyArea(lucky, suit).performClick();
        until(() -> (GlobalConfig.AMOUNT_SIMPLE + "99000").equals(text(lucky, R.id.userAllCoins)));
        later(1100);
        assertEquals(GlobalConfig.AMOUNT_SIMPLE + "1000", text(lucky, id("chalLevel" + suit)));

        step("lucky");
        until(() -> image(lucky, R.id.jokerCardView) == VarUtil.GET_CARD(round.path("card").asText()));
        later(1000);
        for (JsonNode area : round.path("wins")) {
            // Rank wins come as CARD_A and the like, while the win views are named winAnimA.
            String name = area.asText().replace("CARD_", "");
            assertEquals(name, View.VISIBLE, lucky.findViewById(id("winAnim" + name)).getVisibility());
        }
        later(2000);
        // The suit bet pays four times the chip: 100000 - 1000 + 4000 = 103000.
        assertEquals(100000 - 1000 + 4000, me().path("balance").asLong());
        until(() -> (GlobalConfig.AMOUNT_SIMPLE + "103000").equals(text(lucky, R.id.userAllCoins)));
    }

    /** LU3: a chip on each of the 21 areas reaches the stand-in as its own bet, each bet's sound released once played; a chip above the balance is refused. */
    @Test
    public void luckyBetAllAreas() throws Exception {
        List<ShadowMediaPlayer> sounds = StandIn.sounds();
        GameLuckyActivity lucky = lucky();
        step("lucky");
        step("lucky");
        until(() -> !text(lucky, R.id.countTimer).isEmpty());
        lucky.findViewById(R.id.addChip1View).performClick();
        for (int i = 0; i < LUCKY_AREAS.length; i++) {
            luckyArea(lucky, LUCKY_AREAS[i]).performClick();
            // 1000 per area, so after all 21 the balance is 79000.
            String balance = GlobalConfig.AMOUNT_SIMPLE + (100000 - 1000 * (i + 1));
            until(() -> balance.equals(text(lucky, R.id.userAllCoins)));
        }
        later(400);
        assertEquals("21 of 21", StandIn.released(sounds, R.raw.so_chal));
        Set<String> types = new HashSet<>();
        game("lucky").path("round").path("bets").forEach(b -> types.add(b.path("type").asText()));
        // Areas named by rank become CARD_ bet types; suits, colours, LOW and HIGH keep their
        // names.
        assertEquals(new HashSet<>(Arrays.asList("SPADES", "HEART", "DIAMOND", "CLUB", "RED", "BLACK", "LOW", "HIGH",
                "CARD_A", "CARD_2", "CARD_3", "CARD_4", "CARD_5", "CARD_6", "CARD_7", "CARD_8", "CARD_9", "CARD_10",
                "CARD_J", "CARD_Q", "CARD_K")), types);

        // The refusal comes straight from the screen, so the toast is there at once, with no wait.
        lucky.findViewById(R.id.addChip5View).performClick();
        luckyArea(lucky, "RED").performClick();
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(21, game("lucky").path("round").path("bets").size());
    }

    /** LU4: the rules open from the info button and close again. */
    @Test
    public void luckyRules() throws Exception {
        rules(lucky());
    }

    /** LU5: the last results (a round played before joining) in the history list, shown and hidden. */
    @Test
    public void luckyHistory() throws Exception {
        // Three steps play one full round before joining, so the history holds exactly one result.
        step("lucky");
        step("lucky");
        step("lucky");
        String card = game("lucky").path("history").path(0).asText();
        GameLuckyActivity lucky = lucky();
        ListView list = lucky.findViewById(R.id.gameHistoryView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(VarUtil.GET_CARD(card), image(row, R.id.historyItemCard));
        // The starting visibility is not fixed here; the toggle only has to flip it and the other
        // view to restore it.
        int shown = list.getVisibility();
        lucky.findViewById(R.id.gameResultHistory).performClick();
        assertTrue(list.getVisibility() != shown);
        lucky.findViewById(R.id.gameHistoryView10).performClick();
        assertEquals(shown, list.getVisibility());
    }

    /** LU6: my profile and a seated player's profile. */
    @Test
    public void luckyProfiles() throws Exception {
        Socket rival = rival("LUCKY_7");
        GameLuckyActivity lucky = lucky();
        until(() -> lucky.findViewById(R.id.tablePlayerView1).isShown());
        profiles(lucky, R.id.myUserIconView);
        rival.close();
    }

    /** LU7: leave to the lobby during the countdown; once the screen is destroyed its countdown stops. */
    @Test
    public void luckyLeave() throws Exception {
        GameLuckyActivity lucky = lucky();
        step("lucky");
        step("lucky");
        until(() -> !text(lucky, R.id.countTimer).isEmpty());
        leave(lucky, "LUCKY_7");
        // After destroy the countdown text must stay as it was for three seconds of clock.
        opened.pause().stop().destroy();
        String shown = text(lucky, R.id.countTimer);
        later(3000);
        assertEquals(shown, text(lucky, R.id.countTimer));
    }

    /** The reconnect notice when the connection drops, gone again once the socket is back. */
    @Test
    public void luckyReconnect() throws Exception {
        reconnect(lucky());
    }

    /** The socket USER events (friends issue) on this screen. */
    @Test
    public void luckyUserEvents() throws Exception {
        userEvents(lucky());
    }

    /* ---------- Sic Bo ---------- */

    /** SB1: the card opens the table (/sicbo/connect, history): name, balance, seated players, last results. */
    @Test
    public void sicBoJoin() throws Exception {
        // Three steps play one full round before joining, so the history holds exactly one result.
        step("sicbo");
        step("sicbo");
        step("sicbo");
        Socket rival = rival("SIC_BO");
        GameSbActivity sb = sicBo();
        until(() -> sb.findViewById(R.id.tablePlayerView1).isShown());
        assertEquals("Rival", text(sb, R.id.playInPlayerName1));
        assertEquals(CookiesUtil.USER_INFO.getName(), text(sb, R.id.userMeInfoName));
        assertEquals("100000", text(sb, R.id.userAllCoins));
        ListView list = sb.findViewById(R.id.gameHistoryView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The history value lists the three dice separated by commas; the third one is checked.
        String[] dice = game("sicbo").path("history").path(0).path("value").asText().split(",");
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(VarUtil.GET_SICBO_HISTORY_DICE(dice[2]), image(row, R.id.ic_sicbo_dice3));
        assertEquals("SIC_BO", presence().path("gameType").asText());
        rival.close();
    }

    /** SB2: a round (after an event of an unknown kind): countdown, my chip on the winning Low/High cell, the dice, the lit cells, the payout. */
    @Test
    public void sicBoRound() throws Exception {
        GameSbActivity sb = sicBo();
        StandIn.unknownEvent("SIC_BO");
        step("sicbo");
        until(() -> "Place your bets".equals(text(sb, R.id.topMessage)));
        JsonNode round = game("sicbo").path("round");
        // The test takes the first win to be LOW or HIGH and bets on that cell.
        int cell = "LOW".equals(round.path("wins").path(0).asText()) ? R.id.boardValueLow : R.id.boardValueHigh;

        step("sicbo");
        until(() -> "10".equals(text(sb, R.id.countTimer)));
        sb.findViewById(R.id.addChip1View).performClick();
        sb.findViewById(cell).performClick();
        until(() -> "99000".equals(text(sb, R.id.userAllCoins)));

        step("sicbo");
        until(() -> sb.findViewById(R.id.diceView).isShown());
        later(1000);
        for (int i = 0; i < 3; i++) {
            assertEquals(VarUtil.GET_SICBO_MOVING_DICE(round.path("dices").path(i).asInt()),
                    image(sb, id("sicboDice" + (i + 1))));
        }
        later(2000);
        for (JsonNode w : round.path("wins")) {
            assertEquals(w.asText(), View.VISIBLE, sb.findViewById(sbCell(w.asText())).getVisibility());
        }
        later(4000);
        // Low or High pays even money: 1000 back on top of the stake.
        assertEquals(100000 + 1000, me().path("balance").asLong());
        until(() -> "101000".equals(text(sb, R.id.userAllCoins)) && sb.findViewById(R.id.winAmountView).isShown());
        assertEquals("1000" + GlobalConfig.AMOUNT_SIMPLE, text(sb, R.id.winAmountViewValue));
    }

    /** SB3: a chip on each of the 29 cells reaches the stand-in with its cell's type, each bet's sound released once played; a refused bet shows why. */
    @Test
    public void sicBoBetAllCells() throws Exception {
        List<ShadowMediaPlayer> sounds = StandIn.sounds();
        GameSbActivity sb = sicBo();
        step("sicbo");
        step("sicbo");
        until(() -> "10".equals(text(sb, R.id.countTimer)));
        sb.findViewById(R.id.addChip1View).performClick();
        for (int i = 0; i < SB_CELLS.length; i++) {
            sb.findViewById(SB_CELLS[i]).performClick();
            // 1000 per cell, so after all 29 the balance is 71000.
            String balance = String.valueOf(100000 - 1000 * (i + 1));
            until(() -> balance.equals(text(sb, R.id.userAllCoins)));
        }
        later(400);
        assertEquals("29 of 29", StandIn.released(sounds, R.raw.so_coin_pass));
        Set<String> types = new HashSet<>();
        game("sicbo").path("round").path("bets").forEach(b -> types.add(b.path("type").asText()));
        // 3 + 6 pairs + 6 dice numbers + 14 counts (4 to 17) = 29 types, one per cell.
        Set<String> expected = new HashSet<>(Arrays.asList("LOW", "HIGH", "THREE"));
        for (int n = 1; n <= 6; n++) {
            expected.add("PAIR" + n);
            expected.add("DICE_NUMBER_" + n);
        }
        for (int n = 4; n <= 17; n++) {
            expected.add("COUNT" + n);
        }
        assertEquals(expected, types);

        StandIn.control("user", "{\"id\":" + CookiesUtil.USER_ID + ",\"balance\":500}");
        sb.findViewById(R.id.boardValueLow).performClick();
        until(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(29, game("sicbo").path("round").path("bets").size());

        // that tap's chip, the second on LOW, lands on the cell, 5 px above the first one's centre
        later(1100);
        View board = sb.findViewById(R.id.boardTable), row = sb.findViewById(R.id.ignoreRatio1), low = sb.findViewById(R.id.boardValueLow);
        // The chip sits in the screen's common frame, so the cell's centre adds the board's, the
        // row's and the cell's own offsets; the half width is integer division (a width of 101
        // gives 50), and the chip must match exactly.
        float x = board.getX() + row.getX() + low.getX() + low.getWidth() / 2;
        float y = board.getY() + row.getY() + low.getY() + low.getHeight() / 2 - 5;
        boolean landed = false;
        for (int c = 1; c <= 99; c++) {
            // Chip view ids are "3654125" followed by the slot number, e.g. slot 1 gives 36541251
            // and slot 99 gives 365412599, both within int range; slots with no view come back
            // null and are skipped.
            View chip = sb.findViewById(Integer.parseInt("3654125" + c));
            landed |= chip != null && chip.isShown() && chip.getX() == x && chip.getY() == y;
        }
        assertTrue(landed);
    }

    /** SB4: the rules open from the info button and close again. */
    @Test
    public void sicBoRules() throws Exception {
        rules(sicBo());
    }

    /** SB5: the history panels hide and show again. */
    @Test
    public void sicBoHistory() throws Exception {
        GameSbActivity sb = sicBo();
        View toggle = sb.findViewById(R.id.gameResultHistory);
        toggle.performClick();
        assertEquals(View.GONE, sb.findViewById(R.id.gameHistoryView).getVisibility());
        assertEquals(View.GONE, sb.findViewById(R.id.gameHistoryView10).getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, sb.findViewById(R.id.gameHistoryView).getVisibility());
        assertEquals(View.VISIBLE, sb.findViewById(R.id.gameHistoryView10).getVisibility());
    }

    /** SB6: my profile and a seated player's profile. */
    @Test
    public void sicBoProfiles() throws Exception {
        Socket rival = rival("SIC_BO");
        GameSbActivity sb = sicBo();
        until(() -> sb.findViewById(R.id.tablePlayerView1).isShown());
        profiles(sb, R.id.myUserIcon);
        rival.close();
    }

    /** SB7: leave to the lobby. */
    @Test
    public void sicBoLeave() throws Exception {
        leave(sicBo(), "SIC_BO");
    }

    /** The reconnect notice when the connection drops, gone again once the socket is back. */
    @Test
    public void sicBoReconnect() throws Exception {
        reconnect(sicBo());
    }

    /** The socket USER events (friends issue) on this screen. */
    @Test
    public void sicBoUserEvents() throws Exception {
        userEvents(sicBo());
    }

    /* ---------- shared jobs ---------- */

    private static void leave(Activity game, String gameType) throws Exception {
        game.findViewById(R.id.goToLobbyButton).performClick();
        View menu = game.findViewById(R.id.includeBackLobbyView);
        assertTrue(menu.isShown());
        menu.findViewById(R.id.exitToLobbyButton).performClick();
        assertTrue(game.findViewById(R.id.goBackEvent).isShown());
        started(game, HomeActivity.class);
        assertTrue(game.isFinishing());
        // Presence leaves the game once the table's socket is closed.
        until(() -> !gameType.equals(presence().path("gameType").asText()));
    }

    private static void rules(Activity game) {
        game.findViewById(R.id.infoButton).performClick();
        View rules = game.findViewById(R.id.includeGameRules);
        assertTrue(rules.isShown());
        rules.findViewById(R.id.ruleCancelButton).performClick();
        assertEquals(View.INVISIBLE, rules.getVisibility());
    }

    private static void profiles(Activity game, int myIcon) {
        View profile = game.findViewById(R.id.popupPlayerProfile);
        game.findViewById(myIcon).performClick();
        assertTrue(profile.isShown());
        assertEquals(CookiesUtil.USER_INFO.getName(), text(profile, R.id.idProfileName));
        profile.findViewById(R.id.profileCloseButton).performClick();
        assertEquals(View.INVISIBLE, profile.getVisibility());
        game.findViewById(R.id.tablePlayerView1).performClick();
        assertTrue(profile.isShown());
        assertEquals("Rival", text(profile, R.id.idProfileName));
    }

    /** The connection drops: the notice shows; the client reconnects by itself and the notice goes. */
    private static void reconnect(Activity game) throws Exception {
        until(() -> presence().path("gameType").isTextual());
        StandIn.control("drop", "{\"userId\":" + CookiesUtil.USER_ID + "}");
        until(() -> RECONNECTING.equals(text(game, R.id.topMessage)) && game.findViewById(R.id.topMessage).isShown());
        // 600 looks instead of 200: the client's own reconnect takes longer than a usual answer.
        until(600, () -> game.findViewById(R.id.topMessage).getVisibility() == View.INVISIBLE);
    }

    /** The socket USER events: level up, friend request, invitation (accepted), log out, back to the lobby. */
    private static void userEvents(Activity game) throws Exception {
        until(() -> presence().path("gameType").isTextual());
        // This payload is a JSON string that itself holds JSON, hence the doubled escaping.
        user("LEVEL_UP_INFO", "\"{\\\"win\\\":1,\\\"label\\\":5,\\\"amount\\\":25000}\"");
        until(() -> game.findViewById(R.id.popupLevelUp) != null && game.findViewById(R.id.popupLevelUp).isShown());
        assertEquals("Level 5", text(game.findViewById(R.id.popupLevelUp), R.id.idLevel));
        assertEquals(5, HomeActivity.NEXT_LEVEL.getLabel());
        assertEquals(25000, HomeActivity.NEXT_LEVEL.getAmount().longValue());

        user("FRIEND_REQUEST", "{\"id\":90,\"name\":\"Asha\",\"level\":3}");
        until(() -> game.findViewById(R.id.userRequestView) != null && game.findViewById(R.id.userRequestView).isShown());
        assertEquals("Asha", text(game.findViewById(R.id.userRequestView), R.id.userName));

        user("INVITATION", "{\"roomId\":\"ABR12\",\"message\":\"5000\",\"gameType\":\"ANDER_BAHAR_REGULAR\",\"userInfo\":{\"id\":90,\"name\":\"Asha\"}}");
        until(() -> game.findViewById(R.id.inviteToPlayGame) != null && game.findViewById(R.id.inviteToPlayGame).isShown());
        game.findViewById(R.id.inviteToPlayGame).findViewById(R.id.buttonYes).performClick();
        started(game, GameAbrActivity.class);
        // The invitation's roomId "ABR12" opens table 12.
        assertEquals(Long.valueOf(12), GameAbrActivityPresenter.TABLE_ID);

        // A null payload goes out as "payload":null.
        user("LOGOUT", null);
        started(game, SplashActivity.class);
        user("GO_LOBBY", null);
        started(game, HomeActivity.class);
    }

    /* ---------- steps ---------- */

    private static GameDragonTigerActivity dragonTiger() throws Exception {
        GameDragonTigerActivity dt = open(R.id.playGameDragonTiger, GameDragonTigerActivity.class);
        // Dragon Tiger shows the waiting notice on join; Lucky 7 below waits instead for its
        // notice to go.
        until(() -> "Waiting for next board".equals(text(dt, R.id.topMessage)) && dt.findViewById(R.id.topMessage).isShown());
        until(() -> joined("DRAGON_AND_TIGER"));
        return dt;
    }

    private static GameLuckyActivity lucky() throws Exception {
        GameLuckyActivity lucky = open(R.id.playGameLucky, GameLuckyActivity.class);
        until(() -> joined("LUCKY_7") && !lucky.findViewById(R.id.topMessage).isShown());
        return lucky;
    }

    private static GameSbActivity sicBo() throws Exception {
        GameSbActivity sb = open(R.id.playGameSb, GameSbActivity.class);
        until(() -> joined("SIC_BO"));
        return sb;
    }

    /** The screen's socket has joined the game's channel (the rival's socket only sits at the table, it joins none). */
    private static boolean joined(String channel) {
        // Exactly one joined socket: the screen's own; a rival sitting at the table does not
        // count.
        return state().path("channels").path(channel).asInt() == 1;
    }

    private static <T extends Activity> T open(int card, Class<T> screen) throws Exception {
        HomeActivity home = StandIn.login();
        home.findViewById(card).performClick();
        // The screen is built from the intent the lobby tried to start, so it gets the same
        // extras.
        ActivityController<T> controller = Robolectric.buildActivity(screen, StandIn.waitForStart(home, screen)).setup();
        opened = controller;
        T game = controller.get();
        // From here on, frames (animations, layout) run only when a test lets the clock run (later()).
        ShadowChoreographer.setPaused(true);
        return game;
    }

    /** Another player of the stand-in, whose own socket sits at that game's table. */
    private static Socket rival(String gameType) throws Exception {
        JsonNode rival = StandIn.control("user", "{\"name\":\"Rival\"}");
        Socket socket = StandIn.socket(rival.path("token").asText(), rival.path("user").path("id").asLong(), gameType).connect();
        String id = rival.path("user").path("id").asText();
        // The rival must sit at the table before the screen opens, so the screen finds it seated
        // on join.
        until(() -> gameType.equals(state().path("presence").path(id).path("gameType").asText()));
        return socket;
    }

    private static int dntArea(String side) {
        return "TIGER".equals(side) ? R.id.tigerContent : "DRAGON".equals(side) ? R.id.dragonContent : R.id.tieContent;
    }

    /** My chip on the Dragon Tiger board (the chips carry "userId,SIDE" tags). */
    private static View myChip(Activity dt, String side) {
        // Only movingChip0 to movingChip99 are looked at; a chip tagged with another user or side,
        // or hidden, is passed over.
        for (int i = 0; i < 100; i++) {
            View chip = dt.findViewById(id("movingChip" + i));
            if ((CookiesUtil.USER_ID + "," + side).equals(chip.getTag()) && chip.getVisibility() == View.VISIBLE) return chip;
        }
        throw new AssertionError("no chip of mine on " + side);
    }

    private static View luckyArea(Activity lucky, String area) {
        return lucky.findViewById(id("chalContentView" + area));
    }

    /** The Sic Bo cell of a SicboValueType name. */
    private static int sbCell(String type) {
        String name = type.equals("LOW") ? "boardValueLow" : type.equals("HIGH") ? "boardValueHigh"
                : type.equals("THREE") ? "boardValueCenter" : type.startsWith("PAIR") ? "boardValueRatio" + type.substring(4)
                : type.startsWith("COUNT") ? "boardValue" + type.substring(5) : "diceNumber" + type.substring(12);
        return id(name + "Anim");
    }

    private static void step(String game) throws Exception {
        StandIn.control("step/" + game, "{}");
    }

    private static void user(String type, String payload) throws Exception {
        StandIn.control("publish", "{\"userId\":" + CookiesUtil.USER_ID + ",\"type\":\"" + type + "\",\"payload\":" + payload + "}");
    }

    /**
     * Waits for the stand-in (its answers come on other threads): between looks the screen's clock runs one
     * frame, so posted work, layout and newly shown views go on while the game's own timers barely move.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        until(200, condition);
    }

    private static void until(int looks, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < looks && !condition.getAsBoolean(); i++) {
            later(ShadowChoreographer.getFrameDelay().toMillis());
            Thread.sleep(50);
        }
        // After at most looks tries the condition is checked once more; a miss fails the test.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the activity starts one of the given class. */
    private static void started(Activity activity, Class<?> screen) throws InterruptedException {
        // An array, so the lambda can keep the flag; once a matching start is seen it stays true
        // across looks.
        boolean[] seen = {false};
        until(() -> {
            Intent intent;
            // Every queued start is drained on each look, so earlier starts from the same screen
            // cannot hide the one wanted.
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                seen[0] |= intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName());
            }
            return seen[0];
        });
    }

    /** Lets the screen's clock run (posted actions, timers, animations) frame by frame. */
    private static void later(long ms) {
        long frame = ShadowChoreographer.getFrameDelay().toMillis();
        // The clock runs in whole frames with a shorter last step: with a 16 ms frame, 700 ms is
        // 43 frames and then 12 ms.
        for (long t = 0; t < ms; t += frame) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(frame, ms - t)));
        }
    }

    private static JsonNode game(String name) {
        return state().path("games").path(name);
    }

    private static JsonNode me() {
        for (JsonNode user : state().path("users")) {
            if (user.path("id").asLong() == CookiesUtil.USER_ID) return user;
        }
        throw new AssertionError("no user " + CookiesUtil.USER_ID);
    }

    private static JsonNode presence() {
        return state().path("presence").path(String.valueOf(CookiesUtil.USER_ID));
    }

    private static int id(String name) {
        try {
            // R.id fields are static, so the lookup needs no instance; an unknown name fails the
            // test.
            return R.id.class.getField(name).getInt(null);
        } catch (Exception e) {
            throw new AssertionError("no id " + name);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(Activity a, int id) {
        // Compares the drawable's source resource id, not the image itself.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}

