/*
 * Robolectric tests that drive the cricket betting screen the way a player would: log in, tap the
 * lobby's Cricket card, then act on leagues, matches, the stake slider, the popups and the bet
 * history. Each test first calls StandIn.start and sets a start balance, then steers match state
 * with StandIn.control posts under "step/cricket" (closing a match, naming a winner). Results are
 * checked both on views and in the JSON from state(): matches, bets and the user's balance. The
 * helpers share the field cricket, which only open sets, so every view helper needs open to have
 * run first.
 */
package com.calviria.abchamp.app;

import static com.calviria.abchamp.app.StandIn.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.view.GameCricketActivity;
import com.calviria.abchamp.app.view.HomeActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.slider.Slider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CricketTest {

    /**
     * One crore, the unit the screen shows; ObjectHelper.toHumanCR turns 10 * CR (100,000,000)
     * into "10Cr", as the balance assertions expect.
     */
    private static final long CR = 10000000L;

    /**
     * Null until open runs; league, matchRow, stake, layout and the text(cricket, …) calls all
     * read through it.
     */
    private GameCricketActivity cricket;

    @Before
    public void standIn() throws Exception {
        // The config post comes right after start and before any test logs in, so the guest's
        // balance is already 100,000,000 when the screen first loads.
        StandIn.start();
        // the guest starts with 10 Cr, so the stake slider runs 1..10
        StandIn.control("config", "{\"startBalance\":" + 10 * CR + "}");
    }

    /** C1: leagues listed, the first expanded with its first match chosen; balance and slider range shown. */
    @Test
    public void openListsLeaguesAndChoosesFirstMatch() throws Exception {
        // The default condition waits until the left team name and the balance are filled, and the
        // layout pass makes the RecyclerView children exist; without it getChildAt would find no
        // rows.
        open();
        RecyclerView leagues = cricket.findViewById(R.id.showAllTournament);
        assertEquals(2, leagues.getAdapter().getItemCount());
        assertEquals("Coastal T20 League", text(league(0), R.id.leagueName));
        assertEquals("ODI", text(league(1), R.id.leagueType));
        RecyclerView firstMatches = league(0).findViewById(R.id.showAllTitleGame);
        assertEquals(View.VISIBLE, firstMatches.getVisibility());
        assertEquals(View.GONE, league(1).findViewById(R.id.showAllTitleGame).getVisibility());
        assertEquals("Harbour Lions vs Cliff Eagles", text(firstMatches.getChildAt(0), R.id.gameTitle));
        assertEquals(View.INVISIBLE, cricket.findViewById(R.id.noMatchMessage).getVisibility());
        assertEquals("Harbour Lions", text(cricket, R.id.teamNameViewLeft));
        assertEquals("Harbour Lions", text(cricket, R.id.selectedTeamName));
        assertEquals("10Cr", text(cricket, R.id.userCurrentBalance));
        assertEquals("10Cr", text(cricket, R.id.rangEndValue));
        assertEquals(View.VISIBLE, cricket.findViewById(R.id.contentSliderPreview).getVisibility());
    }

    /** C1 with nothing to bet on: every match settled, the screen says so. */
    @Test
    public void openWithoutMatchesSaysSo() throws Exception {
        // Six empty cricket steps are expected to leave nothing open, so this test waits on the
        // no-match message; the default condition waits for a left team name instead.
        for (int i = 0; i < 6; i++) StandIn.control("step/cricket", "{}");
        open(() -> cricket.findViewById(R.id.noMatchMessage).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, cricket.findViewById(R.id.leftAndRightTeamView).getVisibility());
    }

    /** C2: the league header opens and closes its match list. */
    @Test
    public void leagueHeaderExpandsAndCollapses() throws Exception {
        open();
        View second = league(1);
        // The second league starts collapsed; the arrow turns to 180 degrees when open and back to
        // 0 when closed.
        second.findViewById(R.id.showAllTitleGameExtendRoot).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.showAllTitleGame).getVisibility());
        assertEquals(180f, second.findViewById(R.id.showAllTitleGameExtend).getRotation(), 0f);
        second.findViewById(R.id.showAllTitleGameExtendRoot).performClick();
        assertEquals(View.GONE, second.findViewById(R.id.showAllTitleGame).getVisibility());
        assertEquals(0f, second.findViewById(R.id.showAllTitleGameExtend).getRotation(), 0f);
    }

    /** C3: a match row fills the team panel (names, odds) with the left side chosen. */
    @Test
    public void chooseMatchShowsTeamsAndOdds() throws Exception {
        open();
        // match(2) reads the match with id 2 from state, which is the second row of the first
        // league (position 1).
        JsonNode m = match(2);
        matchRow(0, 1).performClick();
        // A layout pass after the click lets the team panel and badge take the new match.
        layout();
        assertEquals("Bay Sharks", text(cricket, R.id.teamNameViewLeft));
        assertEquals("Dune Riders", text(cricket, R.id.teamNameViewRight));
        // The label is "Odds " plus the JSON text itself, so the screen must print the odds
        // exactly as the JSON writes them.
        assertEquals("Odds " + m.path("leftMultiply").asText(), text(cricket, R.id.oddsViewLeft));
        assertEquals("Odds " + m.path("rightMultiply").asText(), text(cricket, R.id.oddsViewRight));
        assertEquals("Bay Sharks", text(cricket, R.id.selectedTeamName));
        // No bet exists on this match yet, so its left bet-count badge stays hidden.
        assertEquals(View.INVISIBLE, cricket.findViewById(R.id.showChalCountLeft).getVisibility());
    }

    /** C4 and C5: the side and the stake (plus, minus, their limits, a drag) give reward = odds × stake. */
    @Test
    public void sideAndStakeGiveReward() throws Exception {
        open();
        double right = match(1).path("rightMultiply").asDouble();
        cricket.findViewById(R.id.rightTeamView).performClick();
        assertEquals("Cliff Eagles", text(cricket, R.id.selectedTeamName));
        // The stake starts at 1 Cr, so the reward is odds × CR, truncated by the long cast; for
        // example, odds of 1.85 give 18,500,000.
        assertEquals(cr((long) (right * CR)), text(cricket, R.id.rewardAmountView));

        Slider slider = cricket.findViewById(R.id.continuousSlider);
        // Minus at the lower bound leaves the value at 1; twelve plus clicks would pass 10, but
        // the value stops at 10, the range set by the 10 Cr balance.
        cricket.findViewById(R.id.sliderMinus).performClick();
        assertEquals(1f, slider.getValue(), 0f);
        for (int i = 0; i < 12; i++) cricket.findViewById(R.id.sliderPlus).performClick();
        assertEquals(10f, slider.getValue(), 0f);
        cricket.findViewById(R.id.sliderMinus).performClick();
        assertEquals("9Cr", text(cricket, R.id.betAmountView));
        assertEquals(cr((long) (9 * CR * right)), text(cricket, R.id.rewardAmountView));
        // setValue calls the change listener directly, as a drag would, so the stake and reward
        // labels follow without any button.
        slider.setValue(4f);
        assertEquals("4Cr", text(cricket, R.id.betAmountView));
        assertEquals(cr((long) (4 * CR * right)), text(cricket, R.id.rewardAmountView));
    }

    /**
     * C6: yes/no, "Betting....", balance lowered, success popup and badge; the slider keeps a value within the
     * smaller range (bet 6 of 10: the next draw used to throw); C3 badges come back with the match.
     */
    @Test
    public void confirmBetLowersBalance() throws Exception {
        open();
        // From the starting value of 1, stake(6) clicks plus five times.
        stake(6);
        cricket.findViewById(R.id.confirmBet).performClick();
        assertEquals(View.VISIBLE, cricket.findViewById(R.id.popUpYesNo).getVisibility());
        assertEquals("Are you want to bet 6Cr?", text(cricket, R.id.commonMessageTextView));
        cricket.findViewById(R.id.buttonYes).performClick();
        // The progress dialog is read at once after "yes", before the answer comes back and
        // dismisses it.
        assertEquals("Betting....", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        StandIn.waitFor(() -> cricket.findViewById(R.id.popUpSuccess).getVisibility() == View.VISIBLE);
        layout();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 10 Cr minus the 6 Cr stake leaves 40,000,000 in state and "4Cr" on screen.
        assertEquals(4 * CR, balance());
        assertEquals("4Cr", text(cricket, R.id.userCurrentBalance));
        // The first stored bet is LEFT because the left team is chosen by default.
        JsonNode bet = state().path("games").path("cricket").path("bets").get(0);
        assertEquals("LEFT", bet.path("choice").asText());
        assertEquals(6 * CR, bet.path("amount").asLong());
        Slider slider = cricket.findViewById(R.id.continuousSlider);
        // After the bet, the slider's upper bound follows the new balance of 4 Cr, and the value
        // must stay within it.
        assertEquals(4f, slider.getValueTo(), 0f);
        assertTrue(slider.getValue() <= 4f);
        assertEquals("1", text(cricket, R.id.showChalCountLeft));

        // Choosing another match hides the badge; choosing the first match again brings back its
        // count of 1.
        matchRow(0, 1).performClick();
        assertEquals(View.INVISIBLE, cricket.findViewById(R.id.showChalCountLeft).getVisibility());
        matchRow(0, 0).performClick();
        assertEquals(View.VISIBLE, cricket.findViewById(R.id.showChalCountLeft).getVisibility());
        assertEquals("1", text(cricket, R.id.showChalCountLeft));
    }

    /** C6 on a closed match: "Bet close" at once when the list says so, the server's refusal when it closed since. */
    @Test
    public void closedMatchTakesNoBet() throws Exception {
        // Match 1 is closed before the screen loads, so the list already marks it closed: the
        // toast shows at once and the yes/no popup is never shown, so it stays GONE rather than
        // INVISIBLE.
        StandIn.control("step/cricket", "{\"matchId\":1,\"close\":true}");
        open();
        cricket.findViewById(R.id.confirmBet).performClick();
        assertEquals("Bet close", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cricket.findViewById(R.id.popUpYesNo).getVisibility());

        matchRow(0, 1).performClick();
        // Match 2 is open when chosen and closes only afterwards, so only the server's answer can
        // refuse it. advance lets the next confirm click through the click guard, since confirmBet
        // was clicked less than a second earlier.
        StandIn.control("step/cricket", "{\"matchId\":2,\"close\":true}");
        advance();
        cricket.findViewById(R.id.confirmBet).performClick();
        cricket.findViewById(R.id.buttonYes).performClick();
        StandIn.waitFor(() -> cricket.findViewById(R.id.popUpFailed).getVisibility() == View.VISIBLE);
        assertEquals("Bet close", text(cricket, R.id.errorMessageShow));
        // The refused bet leaves the balance at the full 100,000,000.
        assertEquals(10 * CR, balance());
        cricket.findViewById(R.id.popUpFailed).findViewById(R.id.popUpCancel1).performClick();
        assertEquals(View.INVISIBLE, cricket.findViewById(R.id.popUpFailed).getVisibility());
    }

    /** C7 (from the success popup) and C8: the bet listed as running, then won and collected once. */
    @Test
    public void myBetsAndCollectWin() throws Exception {
        open();
        stake(2);
        bet();
        cricket.findViewById(R.id.showMyBetButton).performClick();
        assertEquals(View.VISIBLE, cricket.findViewById(R.id.showAllMyCurrentChal).getVisibility());
        ListView bets = myBets();
        // getView builds a fresh group row from the adapter; its sub-list stays GONE until the
        // title is clicked, and the bet's own row is at position 1.
        View group = bets.getAdapter().getView(0, null, bets);
        assertEquals("Harbour Lions vs Cliff Eagles", text(group, R.id.chalTitle));
        ListView items = group.findViewById(R.id.cricketBetSubItem);
        assertEquals(View.GONE, items.getVisibility());
        group.findViewById(R.id.chalTitle).performClick();
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(2, items.getAdapter().getCount());
        View item = items.getAdapter().getView(1, null, items);
        assertEquals("Harbour Lions", text(item, R.id.teamName));
        assertEquals("Running", text(item, R.id.gameStatus));
        assertEquals("2Cr", text(item, R.id.chalAmount));

        // Match 1 is settled with LEFT winning while the history is still shown; closing it and
        // tapping the history button makes the screen fetch the list again.
        StandIn.control("step/cricket", "{\"matchId\":1,\"winner\":\"LEFT\"}");
        cricket.findViewById(R.id.cancelPopUpButton1).performClick();
        assertEquals(View.GONE, cricket.findViewById(R.id.showAllMyCurrentChal).getVisibility());
        ListAdapter running = bets.getAdapter();
        cricket.findViewById(R.id.gameResultHistory).performClick();
        // The refresh installs a new adapter, so the wait compares identity with the running one.
        StandIn.waitFor(() -> bets.getAdapter() != running);
        ListAdapter settled = bets.getAdapter();
        items = settled.getView(0, null, bets).findViewById(R.id.cricketBetSubItem);
        // A settled bet adds a third row, at position 2, that carries the collect button.
        assertEquals(3, items.getAdapter().getCount());
        assertEquals("Win", text(items.getAdapter().getView(1, null, items), R.id.gameStatus));
        View collect = items.getAdapter().getView(2, null, items);
        // the stand-in's payout: stake × odds, plus 3% of that
        long win = 2 * CR * Math.round(match(1).path("leftMultiply").asDouble() * 100) / 100;
        // For example, odds of 1.85 give round(185.0) = 185, so 2 × CR × 185 / 100 = 37,000,000 in
        // long arithmetic, plus floor(1,110,000.0) for a payout of 38,110,000.
        long payout = win + (long) Math.floor(win * 0.03);
        assertEquals("Collect " + cr(payout), text(collect, R.id.collectButtonAmount));
        collect.findViewById(R.id.collectButton).performClick();
        // The wait needs the popup and the refreshed balance, which is 10 Cr minus the 2 Cr stake
        // plus the payout.
        StandIn.waitFor(() -> cricket.findViewById(R.id.popUpCollect).getVisibility() == View.VISIBLE
                && text(cricket, R.id.userCurrentBalance).equals(cr(8 * CR + payout)));
        // The collect row built earlier is the same view that gets hidden after the collect.
        assertEquals(View.GONE, collect.getVisibility());
        assertEquals(8 * CR + payout, balance());
    }

    /** C8 refused: a second collect of the same match says why and leaves the balance. */
    @Test
    public void collectTwiceIsRefused() throws Exception {
        open();
        bet();
        // The default 1 Cr bet on the left team loses to RIGHT.
        StandIn.control("step/cricket", "{\"matchId\":1,\"winner\":\"RIGHT\"}");
        cricket.findViewById(R.id.gameResultHistory).performClick();
        ListView bets = myBets();
        ListView items = bets.getAdapter().getView(0, null, bets).findViewById(R.id.cricketBetSubItem);
        assertEquals("Loss", text(items.getAdapter().getView(1, null, items), R.id.gameStatus));
        View collect = items.getAdapter().getView(2, null, items);
        collect.findViewById(R.id.collectButton).performClick();
        StandIn.waitFor(() -> cricket.findViewById(R.id.popUpCollect).getVisibility() == View.VISIBLE);
        long after = balance();
        // Even the lost bet returns 3% of its stake: 90,000,000 + 300,000 = 90,300,000.
        assertEquals(9 * CR + (long) Math.floor(CR * 0.03), after);
        // Without this pause, the click guard would drop the second collect click and no refusal
        // would come.
        advance();
        collect.findViewById(R.id.collectButton).performClick();
        StandIn.waitFor(() -> "Already collected".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(after, balance());
    }

    /** C9: the rules open and close by either close button. */
    @Test
    public void rulesOpenAndClose() throws Exception {
        open();
        // Both close buttons hide the rules as INVISIBLE, and the info button opens them again.
        View rules = cricket.findViewById(R.id.includeGameRules);
        cricket.findViewById(R.id.infoButton).performClick();
        assertEquals(View.VISIBLE, rules.getVisibility());
        rules.findViewById(R.id.closeButton1).performClick();
        assertEquals(View.INVISIBLE, rules.getVisibility());
        cricket.findViewById(R.id.infoButton).performClick();
        rules.findViewById(R.id.closeButton2).performClick();
        assertEquals(View.INVISIBLE, rules.getVisibility());
    }

    /** C10: back asks first; "no" stays, "yes" goes to the lobby. */
    @Test
    public void leaveAsksThenGoesToLobby() throws Exception {
        open();
        // The lobby button and the back key both open the same yes/no popup; "no" hides it and the
        // activity keeps running.
        cricket.findViewById(R.id.goToLobbyButton).performClick();
        assertEquals("Are you want go to lobby", text(cricket, R.id.commonMessageTextView));
        cricket.findViewById(R.id.buttonNo).performClick();
        assertEquals(View.INVISIBLE, cricket.findViewById(R.id.popUpYesNo).getVisibility());
        assertFalse(cricket.isFinishing());
        cricket.onBackPressed();
        cricket.findViewById(R.id.buttonYes).performClick();
        // "Yes" must start HomeActivity and finish this screen.
        assertNotNull(StandIn.waitForStart(cricket, HomeActivity.class));
        assertTrue(cricket.isFinishing());
    }

    /* ----- steps ----- */

    /** Confirms the shown stake and waits for the success popup. */
    private void bet() throws Exception {
        // Needs open to have run and a match that is still open; whatever stake the slider shows
        // is the stake that gets bet.
        cricket.findViewById(R.id.confirmBet).performClick();
        cricket.findViewById(R.id.buttonYes).performClick();
        StandIn.waitFor(() -> cricket.findViewById(R.id.popUpSuccess).getVisibility() == View.VISIBLE);
    }

    /** The "my bets" list once the stand-in's answer is in. */
    private ListView myBets() throws Exception {
        ListView list = cricket.findViewById(R.id.myAllBetList);
        // Returns the ListView, not its adapter, because a later history fetch replaces the
        // adapter on the same list.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Past the click guard of OnSingleClickListener. */
    private static void advance() {
        // Runs one second of the main looper's virtual time; the tests rely on this being longer
        // than the click guard's window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void open() throws Exception {
        // Both labels fill only after the screen's data has loaded, which marks it ready for most
        // tests.
        open(() -> !text(cricket, R.id.teamNameViewLeft).isEmpty() && !text(cricket, R.id.userCurrentBalance).isEmpty());
    }

    /** Login, the lobby's Cricket card, then the screen once the stand-in's answers are in. */
    private void open(BooleanSupplier loaded) throws Exception {
        HomeActivity home = StandIn.login();
        home.findViewById(R.id.playGameCWar).performClick();
        // StandIn.follow gives back the activity that the lobby card started.
        cricket = StandIn.follow(home, GameCricketActivity.class);
        StandIn.waitFor(loaded);
        layout();
    }

    /** Measures, lays out and draws the screen, as the next frame would. */
    private void layout() {
        // Runs the main looper's pending tasks before measuring, so posted adapter updates land in
        // this frame.
        shadowOf(Looper.getMainLooper()).idle();
        View root = cricket.getWindow().getDecorView();
        // An exact 1280×720 landscape frame; drawing onto a bitmap also runs any code that only
        // happens during draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        root.draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)));
    }

    private View league(int i) {
        // getChildAt counts only laid-out children, so it returns null until a layout pass has
        // placed the rows.
        return ((RecyclerView) cricket.findViewById(R.id.showAllTournament)).getChildAt(i);
    }

    private View matchRow(int league, int i) {
        return ((RecyclerView) league(league).findViewById(R.id.showAllTitleGame)).getChildAt(i);
    }

    /**
     * Clicks plus until the value reaches steps; steps must not exceed the slider's upper bound,
     * or the loop never ends.
     */
    private void stake(int steps) {
        Slider slider = cricket.findViewById(R.id.continuousSlider);
        while (slider.getValue() < steps) cricket.findViewById(R.id.sliderPlus).performClick();
    }

    private static String cr(long amount) {
        // Uses the app's own formatter, so the expected text matches the screen's rounding and its
        // "Cr" suffix.
        return ObjectHelper.toHumanCR(amount);
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static JsonNode match(int id) throws Exception {
        // path returns a missing node for absent keys, so an empty or absent list ends in the
        // AssertionError rather than a null pointer.
        for (JsonNode m : state().path("games").path("cricket").path("matches")) {
            if (m.path("id").asInt() == id) return m;
        }
        throw new AssertionError("no match " + id);
    }

    private static long balance() throws Exception {
        for (JsonNode u : state().path("users")) {
            // Matches the user by CookiesUtil.USER_ID, the user the login leaves signed in.
            if (u.path("id").asLong() == CookiesUtil.USER_ID) return u.path("balance").asLong();
        }
        throw new AssertionError("no user");
    }
}
