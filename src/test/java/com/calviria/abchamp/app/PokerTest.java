package com.calviria.abchamp.app;

import static com.calviria.abchamp.app.PokerSteps.later;
import static com.calviria.abchamp.app.PokerSteps.step;
import static com.calviria.abchamp.app.PokerSteps.table;
import static com.calviria.abchamp.app.PokerSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calviria.abchamp.app.action.libs.BoxedVertical;
import com.calviria.abchamp.app.action.libs.PokerPlayerView;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.view.GamePokerActivity;
import com.calviria.abchamp.app.view.HomeActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Poker jobs P1-P10 (issue 9) from the lobby's Poker card, against hands the stand-in deals. */
@RunWith(RobolectricTestRunner.class)
public class PokerTest {

    /** Own cards, the bot's, flop, turn, river: neither holds a pair, the bot (high card) never bets. */
    private static final String NO_PAIRS = "{\"pokerDeck\":[\"S2\",\"H7\",\"C9\",\"D4\",\"SK\",\"HQ\",\"D8\",\"C3\",\"S5\"]}";

    @Before
    public void standIn() throws Exception {
        StandIn.start();
        StandIn.control("config", "{\"autoRun\":false}");
    }

    /** P1: a table where another player and a bot sit: seats, stacks, then the blinds of the hand it watches. */
    @Test
    public void spectateTable() throws Exception {
        JsonNode asha = PokerSteps.user("Asha");
        // Asha takes a 2000 buy-in, sits at table 1, then asks for a bot there.
        PokerSteps.as(asha, "GET", "/app/poker/find-room?joinAmount=2000", null);
        PokerSteps.as(asha, "POST", "/app/poker/join/1", "");
        PokerSteps.as(asha, "GET", "/app/poker/bot/1", null);

        GamePokerActivity poker = PokerSteps.open();
        assertEquals("Tap to sit", text(poker, R.id.waitingTitleBar));
        assertEquals("Asha", text(poker, R.id.playerInfoName3));            // seat 1 of the table
        assertEquals("₹2K", text(poker, R.id.showPlayerEntryAmount3));
        assertEquals("Poker Bot 1", text(poker, R.id.playerInfoName1));     // seat 2
        assertEquals("₹5K", text(poker, R.id.showPlayerEntryAmount1));
        assertTrue(poker.findViewById(R.id.playerInfoCard31).isShown());
        assertFalse(poker.findViewById(R.id.dealerCollectCoin).isShown());  // no pot yet

        PokerSteps.dealToFirstTurn(poker);
        // The blind labels appear a moment after the turn ring, so the clock runs on first.
        later(1000);
        assertEquals("Small Blind", text(poker, R.id.playerActivitySort3));
        assertEquals("Big Blind", text(poker, R.id.playerActivitySort1));
        // 150 = small blind 50 + big blind 100, the 50/100 blinds tableInfo checks.
        assertEquals("₹150", text(poker, R.id.dealerCollectCoin));
        assertEquals("Game Start", text(poker, R.id.globalChalMessage));
        assertTrue(ringOn(poker, R.id.playerInfoImage3));
        assertFalse(poker.findViewById(R.id.buttonCall).isShown());
        assertEquals(150, table().at("/hand/pot").asInt());
        // Heads-up, the small blind (Asha) is first to act before the flop.
        assertEquals(asha.at("/user/id").asLong(), table().at("/hand/current").asLong());
    }

    /**
     * P1 at a full table: five players, four places besides the own one; the player without a place is to act and
     * folds, the screen follows the hand.
     */
    @Test
    public void spectateFullTable() throws Exception {
        JsonNode[] players = new JsonNode[5];
        // Four players take places before the own user opens the table, so the fifth one, arriving
        // after, is left without a place.
        for (int i = 0; i < 4; i++) {
            players[i] = PokerSteps.user("Player " + (i + 1));
            PokerSteps.as(players[i], "GET", "/app/poker/find-room?joinAmount=2000", null);
        }
        GamePokerActivity poker = PokerSteps.open();
        // Cancelling the buy-in leaves the own user watching, not seated.
        poker.findViewById(R.id.rangCancelButton).performClick();
        players[4] = PokerSteps.user("Player 5");
        PokerSteps.as(players[4], "GET", "/app/poker/find-room?joinAmount=2000", null);
        // One join starts the hand for all of them.
        PokerSteps.as(players[0], "POST", "/app/poker/join/1", "");
        StandIn.waitFor(() -> "preparing".equals(table().path("state").asText()));
        later(4000);
        step();                                             // the deal
        StandIn.waitFor(() -> "Poker card dealing".equals(text(poker, R.id.globalChalMessage)));
        // Here the blinds are a step of their own, unlike with the bot in dealToFirstTurn.
        step();                                             // the blinds: seat 4 is to act
        StandIn.waitFor(() -> "betting".equals(table().path("state").asText()));
        later(500);
        assertEquals("Game Start", text(poker, R.id.globalChalMessage));
        assertEquals(players[3].at("/user/id").asLong(), table().at("/hand/current").asLong());
        PokerSteps.as(players[3], "POST", "/app/poker/chal/1", "{\"chalType\":\"FOLD\"}");
        StandIn.waitFor(() -> "Player 4 has Fold".equals(text(poker, R.id.globalChalMessage)));
        assertEquals(players[4].at("/user/id").asLong(), table().at("/hand/current").asLong());
    }

    /** P2: the buy-in popup: cancel leaves "tap to sit", the slider steps through what the balance covers, OK sits. */
    @Test
    public void buyInAndSit() throws Exception {
        HomeActivity home = StandIn.login();
        // The balance is set after login but before the table opens, so the popup reads 5000.
        StandIn.control("user", "{\"id\":" + CookiesUtil.USER_ID + ",\"balance\":5000}");
        GamePokerActivity poker = PokerSteps.openFrom(home);
        assertEquals("₹1K", text(poker, R.id.setTableMinAmount));
        assertEquals("₹10K", text(poker, R.id.setTableMaxAmount));
        assertEquals("₹1K", text(poker, R.id.selectCoin));
        assertEquals("Your remaining chips ₹5K", text(poker, R.id.setTableRemainingAmount));

        poker.findViewById(R.id.rangCancelButton).performClick();
        assertFalse(poker.findViewById(R.id.popup_poker_rang).isShown());
        assertTrue(poker.findViewById(R.id.emptyTable).isShown());
        poker.findViewById(R.id.emptyTable).performClick();
        assertTrue(poker.findViewById(R.id.popup_poker_rang).isShown());

        View slider = poker.findViewById(R.id.continuousSlider);
        // The right end gives what the balance covers, min(5000, max 10000) = 5000, leaving 0.
        touch(slider, slider.getWidth());                   // the right end: all the balance covers
        assertEquals("₹5K", text(poker, R.id.selectCoin));
        assertEquals("Your remaining chips ₹0", text(poker, R.id.setTableRemainingAmount));
        // 1000 + (5000 - 1000) / 2 = 3000; remaining 5000 - 3000 = 2000.
        touch(slider, slider.getWidth() / 2f);              // the middle of 1000..5000 in steps of 100
        assertEquals("₹3K", text(poker, R.id.selectCoin));
        assertEquals("Your remaining chips ₹2K", text(poker, R.id.setTableRemainingAmount));

        poker.findViewById(R.id.okayButton).performClick();
        // Both the server stack and the own seat's view must be updated before the popup and
        // wallet are checked.
        StandIn.waitFor(() -> table().at("/seats/0/stack").asInt() == 3000 && poker.findViewById(R.id.playerInfoName5).isShown());
        assertFalse(poker.findViewById(R.id.popup_poker_rang).isShown());
        assertEquals(CookiesUtil.USER_INFO.getName(), text(poker, R.id.playerInfoName5));
        assertEquals("₹3K", text(poker, R.id.userPayingCoin));
        // 5000 - 3000 buy-in = 2000 left in the wallet.
        assertEquals(2000, PokerSteps.balance());
    }

    /** P2 with a wallet below the least buy-in: "Insufficient balance", no popup. */
    @Test
    public void buyInNeedsTheLeastAmount() throws Exception {
        HomeActivity home = StandIn.login();
        // 500 is below the least buy-in of 1000.
        StandIn.control("user", "{\"id\":" + CookiesUtil.USER_ID + ",\"balance\":500}");
        home.findViewById(R.id.playGamePoker).performClick();
        GamePokerActivity poker = StandIn.follow(home, GamePokerActivity.class);
        StandIn.waitFor(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(poker.findViewById(R.id.popup_poker_rang).isShown());
        assertEquals("Tap to sit", text(poker, R.id.waitingTitleBar));
    }

    /** P3: the bot joins, the hand is dealt with the own cards face up (after an event of an unknown kind), the turn ring runs, the flop comes. */
    @Test
    public void followHand() throws Exception {
        StandIn.control("config", NO_PAIRS);
        GamePokerActivity poker = PokerSteps.seatedWithBot();
        // The unknown kind is sent before dealing; the countdown must still show afterwards, so
        // such an event may not disturb the screen.
        StandIn.unknownEvent("POKER/" + table().path("id").asLong());
        assertTrue(text(poker, R.id.topMessage).startsWith("Game starting in"));

        PokerSteps.dealToFirstTurn(poker);
        assertEquals(R.drawable.ic_card_s2, card(poker, R.id.playerInfoCard51));
        assertEquals(R.drawable.ic_card_h7, card(poker, R.id.playerInfoCard52));
        assertTrue(poker.findViewById(R.id.playerInfoCard31).isShown());    // the bot's, face down
        assertEquals(R.drawable.ic_playing_card, card(poker, R.id.playerInfoCard31));
        ProgressBar ring = poker.findViewById(R.id.playerProgressBar);
        assertEquals(20000, ring.getMax());
        assertTrue(ringOn(poker, R.id.playerInfoImage5));
        later(1000);
        // The own seat posts the small blind and acts first; the bot's seat carries the big blind.
        assertEquals("Big Blind", text(poker, R.id.playerActivitySort3));

        poker.findViewById(R.id.buttonCall).performClick();
        StandIn.waitFor(() -> text(poker, R.id.globalChalMessage).endsWith("call ₹50"));
        assertTrue(ringOn(poker, R.id.playerInfoImage3));
        step();                                             // the bot checks: the betting round is over
        StandIn.waitFor(() -> "Poker Bot 1 has check".equals(text(poker, R.id.globalChalMessage)));
        later(600);
        StandIn.waitFor(() -> "Dealing the FLOP".equals(text(poker, R.id.globalChalMessage)));
        assertEquals("sk", poker.findViewById(R.id.communityCard1).getTag());
        assertEquals("hq", poker.findViewById(R.id.communityCard2).getTag());
        assertEquals("d8", poker.findViewById(R.id.communityCard3).getTag());
        assertEquals(R.drawable.ic_card_d8, card(poker, R.id.communityCard3));
        later(1100);                                        // the next round: the bot is first to act
        StandIn.waitFor(() -> table().at("/hand/street").asInt() == 1 && ring.isShown());
        assertTrue(ringOn(poker, R.id.playerInfoImage3));
    }

    /** P4: own turns: call the blind, check on the flop, fold on the turn; the bot takes the pot. Leaving ends the win's sound. */
    @Test
    public void ownTurnCallCheckFold() throws Exception {
        List<ShadowMediaPlayer> sounds = StandIn.sounds();
        StandIn.control("config", NO_PAIRS);
        GamePokerActivity poker = PokerSteps.seatedWithBot();
        PokerSteps.dealToFirstTurn(poker);
        assertTrue(poker.findViewById(R.id.buttonCall).isShown());
        assertFalse(poker.findViewById(R.id.buttonCheck).isShown());
        // 50 = big blind 100 - own small blind 50.
        assertEquals("Call \n₹50", text(poker, R.id.buttonCall));

        poker.findViewById(R.id.buttonCall).performClick();
        // The stack drops on the click, before the server answers: 1000 - 50 - 50 = 900.
        assertEquals("₹900", text(poker, R.id.userPayingCoin));
        // The turn buttons hide at once, so no second move can be sent.
        assertFalse(poker.findViewById(R.id.buttonFold).isShown());
        StandIn.waitFor(() -> text(poker, R.id.globalChalMessage).endsWith("call ₹50"));
        assertEquals(900, table().at("/seats/0/stack").asInt());
        step();                                             // the bot checks: the betting round is over
        StandIn.waitFor(() -> "Poker Bot 1 has check".equals(text(poker, R.id.globalChalMessage)));
        nextStreet(poker, "Dealing the FLOP");
        assertTrue(poker.findViewById(R.id.buttonCheck).isShown());
        assertFalse(poker.findViewById(R.id.buttonCall).isShown());

        poker.findViewById(R.id.buttonCheck).performClick();
        StandIn.waitFor(() -> text(poker, R.id.globalChalMessage).equals(CookiesUtil.USER_INFO.getName() + " has check"));
        nextStreet(poker, "Dealing the TURN");
        // Flop three + turn one = 4 board cards.
        assertEquals(4, table().at("/hand/board").size());

        poker.findViewById(R.id.buttonFold).performClick();
        StandIn.waitFor(() -> "Win Poker Bot 1".equals(text(poker, R.id.globalChalMessage)));
        assertEquals("finished", table().path("state").asText());
        assertEquals(900, table().at("/seats/0/stack").asInt());
        // The bot's 5000 buy-in - 100 big blind + the 200 pot = 5100.
        assertEquals(5100, table().at("/seats/1/stack").asInt());
        // Back opens the table menu, whose exit button is used next.
        poker.onBackPressed();
        poker.findViewById(R.id.exitToLobbyButton).performClick();  // leaving stops the win's sound: released
        // The list was taken before the screen opened, so it holds every player made since; each
        // must have been released.
        assertFalse(sounds.isEmpty());
        for (ShadowMediaPlayer sound : sounds) assertEquals(ShadowMediaPlayer.State.END, sound.getState());
    }

    /** P5: the raise panel: plus, minus, all-in, back to the least raise, one step up, confirmed; the bot calls. */
    @Test
    public void raise() throws Exception {
        StandIn.control("config", NO_PAIRS);
        GamePokerActivity poker = PokerSteps.seatedWithBot();
        PokerSteps.dealToFirstTurn(poker);
        poker.findViewById(R.id.buttonRise).performClick();
        assertTrue(poker.findViewById(R.id.riseLayout).isShown());
        assertEquals("150", text(poker, R.id.riseCoinAmount));   // call 50 + the big blind

        poker.findViewById(R.id.buttonAmountPlus).performClick();
        // Plus raises by one big blind, 150 → 250.
        assertEquals("250", text(poker, R.id.riseCoinAmount));
        poker.findViewById(R.id.buttonAmountSub).performClick();
        assertEquals("150", text(poker, R.id.riseCoinAmount));
        // At the least raise the minus button is dimmed to half alpha.
        assertEquals(0.5f, poker.findViewById(R.id.buttonAmountSub).getAlpha(), 0f);
        poker.findViewById(R.id.riseCoinLabelAllIn).performClick();
        assertEquals("950", text(poker, R.id.riseCoinAmount));   // the whole stack
        // Tapping the amount goes back to the least raise of 150.
        poker.findViewById(R.id.riseCoinAmount).performClick();
        poker.findViewById(R.id.buttonAmountPlus).performClick();
        assertEquals("250", text(poker, R.id.riseCoinAction));

        poker.findViewById(R.id.riseCoinAction).performClick();
        assertFalse(poker.findViewById(R.id.riseLayout).isShown());
        // 250 sent = call 50 + raise 200; stack 950 - 250 = 700.
        StandIn.waitFor(() -> text(poker, R.id.globalChalMessage).endsWith(" rise 200"));
        assertEquals(700, table().at("/seats/0/stack").asInt());
        step();                                             // the bot calls the raise
        StandIn.waitFor(() -> "Poker Bot 1 call ₹200".equals(text(poker, R.id.globalChalMessage)));
        // Each side has 300 in after the bot's 200 call: 300 + 300 = 600.
        assertEquals(600, table().at("/hand/pot").asInt());
    }

    /** P5 with a single step: after a big raise the least raise is the whole stack, the only amount offered and sent. */
    @Test
    public void raiseWithSingleStep() throws Exception {
        JsonNode asha = PokerSteps.user("Asha");
        PokerSteps.as(asha, "GET", "/app/poker/find-room?joinAmount=2000", null);
        PokerSteps.as(asha, "POST", "/app/poker/join/1", "");
        GamePokerActivity poker = PokerSteps.open();
        poker.findViewById(R.id.okayButton).performClick();
        StandIn.waitFor(() -> "preparing".equals(table().path("state").asText()));
        PokerSteps.dealToFirstTurn(poker);                  // Asha has the small blind and acts first
        // With her 50 blind Asha has 900 in; the own call is 900 - 100 = 800.
        PokerSteps.as(asha, "POST", "/app/poker/chal/1", "{\"chalType\":\"BET\",\"chalAmount\":850}");
        StandIn.waitFor(() -> poker.findViewById(R.id.buttonFold).isShown());
        assertEquals("Call \n₹800", text(poker, R.id.buttonCall));

        poker.findViewById(R.id.buttonRise).performClick();
        BoxedVertical steps = poker.findViewById(R.id.boxedVertical);
        // The own stack is 1000 - 100 = 900, below call 800 plus a raise step, so the slider has
        // no range and the whole stack is the only amount.
        assertFalse(steps.isEnabled());
        assertEquals(0, steps.getMax());
        assertEquals("900", text(poker, R.id.riseCoinAmount));
        poker.findViewById(R.id.buttonAmountPlus).performClick();
        assertEquals(0, steps.getValue());
        poker.findViewById(R.id.riseCoinAction).performClick();
        // Asha sat first, so the own seat is index 1 here.
        StandIn.waitFor(() -> table().at("/seats/1/stack").asInt() == 0);
        // Asha's 900 + the own 1000 = 1900.
        assertEquals(1900, table().at("/hand/pot").asInt());
        // The all-in raised 100 over Asha's 900, so she is to act again.
        assertEquals(asha.at("/user/id").asLong(), table().at("/hand/current").asLong());
    }

    /** P6: all in against the bot's pair: showdown with amounts and hand names; the empty stack stands up. */
    @Test
    public void showdownAndStandUp() throws Exception {
        // Own cards SA HK, the bot's C9 D9: the bot holds a pair.
        StandIn.control("config", "{\"pokerDeck\":[\"SA\",\"HK\",\"C9\",\"D9\",\"S2\",\"H5\",\"DJ\",\"C3\",\"S7\"]}");
        GamePokerActivity poker = PokerSteps.seatedWithBot();
        PokerSteps.dealToFirstTurn(poker);
        poker.findViewById(R.id.buttonRise).performClick();
        poker.findViewById(R.id.riseCoinLabelAllIn).performClick();
        poker.findViewById(R.id.riseCoinAction).performClick();
        // All-in is the remaining 950 after the 50 small blind.
        StandIn.waitFor(() -> table().at("/seats/0/stack").asInt() == 0);
        step();                                             // the bot calls with its pair
        // The bot's 100 big blind + 900 matches the own 1000.
        StandIn.waitFor(() -> "Poker Bot 1 call ₹900".equals(text(poker, R.id.globalChalMessage)));
        // With both all in, the rest of the board is dealt at once.
        later(600);                                         // all five cards at once
        StandIn.waitFor(() -> "Dealing the FLOP TURN RIVER".equals(text(poker, R.id.globalChalMessage)));
        later(1100);
        StandIn.waitFor(() -> "Win Poker Bot 1".equals(text(poker, R.id.globalChalMessage)));
        // The pot 1000 + 1000 = 2000, shown as +₹2K.
        assertEquals("+₹2K", text(poker, R.id.playerInfoMessageText3));
        assertEquals("ONE PAIR", text(poker, R.id.playerRankView3));
        assertEquals("HIGH CARD", text(poker, R.id.playerRankView5));
        // The bot's 5000 - 1000 + 2000 = 6000.
        assertEquals("₹6K", text(poker, R.id.showPlayerEntryAmount3));
        assertEquals(R.drawable.ic_card_d9, card(poker, R.id.playerInfoCard32));

        // The seat with an empty stack stands up only after the winners' display ends.
        later(6500);                                        // after the winners' display
        StandIn.waitFor(() -> poker.findViewById(R.id.popup_poker_rang).isShown());
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast());
        assertEquals("Tap to sit", text(poker, R.id.waitingTitleBar));
        assertNull(((PokerPlayerView) poker.findViewById(R.id.playerInfoImage5)).getPlayer());
        // The wallet paid the 1000 buy-in, which was lost: 100000 - 1000.
        assertEquals(99000, PokerSteps.balance());
    }

    /** P8: profiles of the bot's seat and of the own seat; an empty seat opens the friends panel. */
    @Test
    public void playerProfiles() throws Exception {
        GamePokerActivity poker = PokerSteps.seatedWithBot();
        poker.findViewById(R.id.playerInfoImage3).performClick();
        assertTrue(poker.findViewById(R.id.popupPlayerProfile).isShown());
        assertEquals("Poker Bot 1", text(poker, R.id.idProfileName));
        assertEquals("₹100000", text(poker, R.id.profileCoins));       // wallet plus the chips on the table
        assertEquals("Won 0 of 0 boards\nWin amount ₹0", text(poker, R.id.profileLabel));
        poker.findViewById(R.id.profileCloseButton).performClick();
        assertFalse(poker.findViewById(R.id.popupPlayerProfile).isShown());

        poker.findViewById(R.id.playerInfoImage5).performClick();
        assertEquals(CookiesUtil.USER_INFO.getName(), text(poker, R.id.idProfileName));
        assertEquals("₹100000", text(poker, R.id.profileCoins));

        // Seat view 1 is empty when only the own user and the bot sit.
        poker.findViewById(R.id.playerInfoImage1).performClick();
        assertTrue(poker.findViewById(R.id.includeFriendView).isShown());
    }

    /** P9: the gift icon of the bot's seat, an emoji: the stand-in sends it to the table, it shows on that seat. */
    @Test
    public void emojiToPlayer() throws Exception {
        GamePokerActivity poker = PokerSteps.seatedWithBot();
        poker.findViewById(R.id.playerInfoGiftIcon3).performClick();
        assertTrue(poker.findViewById(R.id.popupEmoji).isShown());
        poker.findViewById(R.id.clickEmoji3).performClick();
        assertFalse(poker.findViewById(R.id.popupEmoji).isShown());
        StandIn.waitFor(() -> poker.findViewById(R.id.showEmojiToPlayer3).isShown());
        // The emoji hides by itself after about 4 s.
        later(4100);
        assertFalse(poker.findViewById(R.id.showEmojiToPlayer3).isShown());

        // one sent without its name shows the default picture on that seat
        long bot = 0;
        for (JsonNode seat : table().path("seats")) if (seat.path("bot").asBoolean()) bot = seat.path("userId").asLong();
        // Sent with the app's own token and no emoji name in the path.
        StandIn.http("GET", "/server/app/poker/emoji/" + table().path("id").asLong() + "/" + bot, CookiesUtil.ACCESS_TOKEN, null);
        StandIn.waitFor(() -> poker.findViewById(R.id.showEmojiToPlayer3).isShown());
    }

    /** P10: chat: a suggestion and a typed message come back from the table as bubbles on the own seat. */
    @Test
    public void chatMessage() throws Exception {
        GamePokerActivity poker = PokerSteps.seatedWithBot();
        View chat = poker.findViewById(R.id.include_game_message);
        poker.findViewById(R.id.chatButton).performClick();
        assertTrue(chat.isShown());
        poker.findViewById(R.id.messageSuggestion3).performClick();
        assertFalse(chat.isShown());
        StandIn.waitFor(() -> poker.findViewById(R.id.playerInfoMessage5).isShown());
        assertEquals("Good luck", text(poker, R.id.playerInfoMessageText5));
        // The chat bubble hides by itself after about 2.5 s.
        later(2600);
        assertFalse(poker.findViewById(R.id.playerInfoMessage5).isShown());

        poker.findViewById(R.id.chatButton).performClick();
        ((EditText) poker.findViewById(R.id.messageTextAreaText)).setText("Nice & easy?");
        poker.findViewById(R.id.messageTextAreaSend).performClick();
        StandIn.waitFor(() -> poker.findViewById(R.id.playerInfoMessage5).isShown());
        assertEquals("Nice & easy?", text(poker, R.id.playerInfoMessageText5));
    }

    /** P7: the info button shows the table's blinds and buy-in range; the close area hides it. */
    @Test
    public void tableInfo() throws Exception {
        GamePokerActivity poker = PokerSteps.open();
        poker.findViewById(R.id.infoButton).performClick();
        assertTrue(poker.findViewById(R.id.includeGameTableInfo).isShown());
        // These blinds and limits are the ones the amounts in the other tests rest on.
        assertEquals("50/100", text(poker, R.id.pokerInfoBlind));
        assertEquals("1K/10K", text(poker, R.id.pokerInfoBuyIn));
        poker.findViewById(R.id.pokerRoomSummer1).performClick();
        assertFalse(poker.findViewById(R.id.includeGameTableInfo).isShown());
    }

    /** The next card comes; the bot, first on the new street, checks: the own turn. */
    private static void nextStreet(GamePokerActivity poker, String dealing) throws Exception {
        later(600);
        StandIn.waitFor(() -> dealing.equals(text(poker, R.id.globalChalMessage)));
        later(1100);
        // The wait needs a current player other than the own user, so the bot's move is stepped
        // only on its own turn.
        StandIn.waitFor(() -> table().at("/hand/current").asLong() != CookiesUtil.USER_ID && !table().at("/hand/current").isNull());
        step();
        // The fold button shows only on the own turn.
        StandIn.waitFor(() -> poker.findViewById(R.id.buttonFold).isShown());
    }

    /** The turn ring is shown over that seat. */
    private static boolean ringOn(GamePokerActivity poker, int seat) {
        View ring = poker.findViewById(R.id.playerProgressBar), view = poker.findViewById(seat);
        // The ring counts as on a seat only when it sits at that seat's exact x and y.
        return ring.isShown() && ring.getX() == view.getX() && ring.getY() == view.getY();
    }

    private static int card(GamePokerActivity poker, int id) {
        // The resource id the drawable was created from names the card face, or the card back.
        return shadowOf(((ImageView) poker.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up at one x and the vertical middle make a tap the slider reads as that
        // position.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    /** P11: the menu: stand up frees the seat, switch table (No, then Yes) opens another table, exit goes to the lobby. */
    @Test
    public void menuStandUpSwitchExit() throws Exception {
        GamePokerActivity poker = PokerSteps.seatedWithBot();
        View menu = poker.findViewById(R.id.includeBackLobbyView);
        poker.findViewById(R.id.goToLobbyButton).performClick();
        assertTrue(menu.isShown());
        menu.findViewById(R.id.standUpTableButton).performClick();
        assertFalse(menu.isShown());
        assertEquals("Tap to sit", text(poker, R.id.waitingTitleBar));
        assertNull(((PokerPlayerView) poker.findViewById(R.id.playerInfoImage5)).getPlayer());
        // With the last person gone the bot leaves too, leaving no seats.
        StandIn.waitFor(() -> table().path("seats").size() == 0);     // the bot goes with the last person
        // Standing up returns the 1000 buy-in.
        assertEquals(100000, PokerSteps.balance());

        // The menu closed on stand-up; back opens it again.
        poker.onBackPressed();
        menu.findViewById(R.id.switchTableButton).performClick();
        View ask = poker.findViewById(R.id.popSwitchTable);
        assertTrue(ask.isShown());
        ask.findViewById(R.id.buttonNo).performClick();
        assertFalse(ask.isShown());
        poker.onBackPressed();
        menu.findViewById(R.id.switchTableButton).performClick();
        ask.findViewById(R.id.buttonYes).performClick();
        assertEquals("Switching", text(poker, R.id.topMessage));
        // The new table screen opens only after a 1500 ms delay.
        later(1500);
        GamePokerActivity next = StandIn.follow(poker, GamePokerActivity.class);
        // Game id "2" means another table than the first.
        StandIn.waitFor(() -> next.findViewById(R.id.popup_poker_rang).isShown() && "2".equals(PokerSteps.presence().path("gameId").asText()));
        assertEquals("Tap to sit", text(next, R.id.waitingTitleBar));

        next.findViewById(R.id.okayButton).performClick();
        StandIn.waitFor(() -> next.findViewById(R.id.playerInfoName5).isShown());
        next.onBackPressed();
        next.findViewById(R.id.exitToLobbyButton).performClick();
        assertEquals("Leaving", text(next, R.id.topMessage));
        HomeActivity home = StandIn.follow(next, HomeActivity.class);
        assertTrue(home.findViewById(R.id.playGamePoker).isShown());
        // Leaving returns the second table's buy-in too.
        assertEquals(100000, PokerSteps.balance());                  // the buy-in back from the table
    }

    /** P12: the socket drops while the bot is to act; its check is missed; the reconnect answer replays the own turn. */
    @Test
    public void reconnectAfterDrop() throws Exception {
        StandIn.control("config", NO_PAIRS);
        GamePokerActivity poker = PokerSteps.seatedWithBot();
        PokerSteps.dealToFirstTurn(poker);
        poker.findViewById(R.id.buttonCall).performClick();
        StandIn.waitFor(() -> text(poker, R.id.globalChalMessage).endsWith("call ₹50"));
        step();                                             // the bot checks: the flop, the bot acts first
        StandIn.waitFor(() -> "Poker Bot 1 has check".equals(text(poker, R.id.globalChalMessage)));
        later(600);
        StandIn.waitFor(() -> "Dealing the FLOP".equals(text(poker, R.id.globalChalMessage)));
        later(1100);
        StandIn.waitFor(() -> ringOn(poker, R.id.playerInfoImage3));

        StandIn.control("drop", "{\"userId\":" + CookiesUtil.USER_ID + "}");
        StandIn.waitFor(() -> poker.findViewById(R.id.topMessage).isShown());
        assertEquals("Reconnecting! You missing some event", text(poker, R.id.topMessage));
        step();                                             // the bot checks while the screen is away
        // The server has moved the turn to the own user, but the screen missed the event, so no
        // check button yet.
        assertEquals(CookiesUtil.USER_ID.longValue(), table().at("/hand/current").asLong());
        assertFalse(poker.findViewById(R.id.buttonCheck).isShown());

        // The reconnect answer replays the bot's check and the own turn.
        StandIn.waitFor(() -> poker.findViewById(R.id.buttonCheck).isShown());
        assertFalse(poker.findViewById(R.id.topMessage).isShown());
        assertEquals("Poker Bot 1 has check", text(poker, R.id.globalChalMessage));
        assertTrue(ringOn(poker, R.id.playerInfoImage5));
        poker.findViewById(R.id.buttonCheck).performClick();
        StandIn.waitFor(() -> text(poker, R.id.globalChalMessage).equals(CookiesUtil.USER_INFO.getName() + " has check"));
        // After the reconnect the table's events come through the socket again.
        later(600);                                         // the table's events arrive again
        StandIn.waitFor(() -> "Dealing the TURN".equals(text(poker, R.id.globalChalMessage)));
    }

    /** P12 when not seated: the reconnect answer is "switch", the screen opens a table anew. */
    @Test
    public void reconnectUnseatedSwitches() throws Exception {
        GamePokerActivity poker = PokerSteps.open();
        poker.findViewById(R.id.rangCancelButton).performClick();
        StandIn.control("drop", "{\"userId\":" + CookiesUtil.USER_ID + "}");
        // Unseated, the reconnect answer switches tables rather than replaying a turn.
        StandIn.waitFor(() -> "Switching".equals(text(poker, R.id.topMessage)));
        later(1500);
        GamePokerActivity next = StandIn.follow(poker, GamePokerActivity.class);
        StandIn.waitFor(() -> next.findViewById(R.id.popup_poker_rang).isShown() && PokerSteps.presence().hasNonNull("gameId"));
    }
}
