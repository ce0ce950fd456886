/*
 * Robolectric tests that log into HomeActivity through StandIn and HomeSteps and then drive the
 * lobby by clicking its views. They check view visibility, texts, toasts, started intents and the
 * JSON state that StandIn records for users, transfers, presence and push tokens. Login fills
 * CookiesUtil's static USER_ID, USER_CODE and ACCESS_TOKEN, and the helpers state() and presence()
 * read StandIn by those values. Results that arrive over HTTP are awaited with StandIn.waitFor.
 * Timed lobby work is released by moving the main looper's clock with idleFor, or with frames()
 * when choreographer frames are paused.
 */
package com.calviria.abchamp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.HttpTpcClient;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.view.GamePlayNowActivity;
import com.calviria.abchamp.app.view.GameSbActivity;
import com.calviria.abchamp.app.view.HomeActivity;
import com.calviria.abchamp.model.response.playnow.PlayNowRoomInfo;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** The lobby's jobs after a real login against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void standIn() throws Exception {
        // This runs before each test. The tests rely on what it provides for StandIn.login's user:
        // chipTransfer expects a balance of 100000 and dailyBonus expects 105000 after a 5000
        // bonus.
        StandIn.start();
    }

    /** Header of a VIP user: border, balance, code, level; the plus button fetches the balance again. */
    @Test
    public void header() throws Exception {
        // The JSON sets the fields of the created user. The returned node carries "user" (with id
        // and reference) and, as transferHistory uses it, a "token".
        JsonNode made = HomeSteps.newUser("{\"userType\":\"VIP\",\"level\":3,\"balance\":25000000,"
                + "\"facebookToken\":\"fb-vip\",\"vipDays\":5}");
        // HomeSteps.login picks the user by the Facebook token given to newUser. Many tests use
        // StandIn.login instead, for the default user.
        HomeActivity home = HomeSteps.login("fb-vip");
        // For a VIP user the border image must come from the ic_player_vip resource, checked
        // through the drawable's shadow.
        assertEquals(R.drawable.ic_player_vip,
                shadowOf(((ImageView) home.findViewById(R.id.userBorderView)).getDrawable()).getCreatedFromResId());
        assertNotNull(((ImageView) home.findViewById(R.id.userAvatar)).getDrawable());
        // The balance of 25000000 is shown in crore: 25000000 / 10000000 = 2.5 gives "₹2.5Cr". The
        // smaller 30000 below is shown unabbreviated.
        assertEquals("\u20B92.5Cr", HomeSteps.text(home, R.id.userGoldAmount));
        assertEquals(made.path("user").path("reference").asText(), HomeSteps.text(home, R.id.referCodeLabel));
        assertEquals("Level 3", HomeSteps.text(home, R.id.userLevel));
        assertEquals("Get 0 to Level 0", HomeSteps.text(home, R.id.nextLevelMessage));

        // The same id is passed with a new balance, and the test then expects the plus button's
        // refetch to display ₹30000. Only the id from the first call links the two.
        HomeSteps.newUser("{\"id\":" + made.path("user").path("id") + ",\"balance\":30000}");
        home.findViewById(R.id.coinAddButton).performClick();
        // The refetch answers asynchronously, so the test polls instead of asserting right after
        // the click.
        StandIn.waitFor(() -> "\u20B930000".equals(HomeSteps.text(home, R.id.userGoldAmount)));
    }

    /** Profile: name, ID, balance and VIP days; a picture chosen from the grid becomes the avatar on the stand-in. */
    @Test
    public void profile() throws Exception {
        JsonNode made = HomeSteps.newUser("{\"name\":\"Vip Player\",\"userType\":\"VIP\",\"balance\":4200,"
                + "\"facebookToken\":\"fb-vip\",\"vipDays\":5}");
        HomeActivity home = HomeSteps.login("fb-vip");
        home.findViewById(R.id.userAvatar).performClick();
        View popup = home.findViewById(R.id.popupChangePlayer);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Vip Player", HomeSteps.text(home, R.id.profilePageUsername));
        assertEquals("ID: " + made.path("user").path("reference").asText(), HomeSteps.text(home, R.id.profilePageCode));
        assertEquals("4200", HomeSteps.text(home, R.id.profilePageUserBalance));
        assertEquals(View.VISIBLE, home.findViewById(R.id.vipInfo).getVisibility());
        // The day count and the word "Day" share one TextView, split by a newline.
        assertEquals("5\nDay", HomeSteps.text(home, R.id.vipExpiredDayText));

        home.findViewById(R.id.editProfileViewButton).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bodyContent2).getVisibility());
        // The M1 tile's marker is the one shown before any choice. Tapping W3 must move the single
        // marker, so M1's turns INVISIBLE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.playerImageChangeM1).getVisibility());
        home.findViewById(R.id.playerImageW3).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.playerImageChangeW3).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.playerImageChangeM1).getVisibility());
        // The test pairs the W3 tile with index 7 of ALL_PICTURES. The path is read before okay so
        // it can be compared both locally and on StandIn.
        String chosen = HomeActivity.ALL_PICTURES.get(7).getPath();
        home.findViewById(R.id.okayButton).performClick();
        assertEquals(View.INVISIBLE, popup.getVisibility());
        // The local user info changes synchronously with the okay click. StandIn's copy is awaited
        // separately below.
        assertEquals(chosen, CookiesUtil.USER_INFO.getProfilePicture());
        long id = made.path("user").path("id").asLong();
        // state() is used inside the lambda because BooleanSupplier cannot throw checked
        // exceptions.
        StandIn.waitFor(() -> chosen.equals(state(id).path("profilePicture").asText()));
    }

    /** Setting a lobby password: local checks, then the stand-in keeps it; a user without one is not locked out. */
    @Test
    public void protectionSet() throws Exception {
        HomeActivity home = StandIn.login();
        // StandIn.login's user has no password, so the lock overlay stays INVISIBLE from the
        // start.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.protectionView).getVisibility());
        home.findViewById(R.id.userAvatar).performClick();
        home.findViewById(R.id.protectionViewButton).performClick();
        View create = home.findViewById(R.id.setProtectionView);
        assertEquals(View.VISIBLE, create.getVisibility());
        passwords(create, "abc", "abc");
        // A 3-character password is refused locally with a toast and no request. That gives a
        // minimum of 4 characters.
        assertEquals("Password at least 4 char", ShadowToast.getTextOfLatestToast());
        passwords(create, "abcd", "abce");
        // The length passes here, so only the mismatch between the two fields is reported.
        assertEquals("Confirm not match", ShadowToast.getTextOfLatestToast());
        passwords(create, "abcd", "abcd");
        View saved = create.findViewById(R.id.bodyContent1BB);
        // The confirmation panel shows only after StandIn answers. Reading the stored password
        // before that would race the request.
        StandIn.waitFor(() -> saved.getVisibility() == View.VISIBLE);
        assertEquals("abcd", state(CookiesUtil.USER_ID).path("password").asText());
        create.findViewById(R.id.closeButton3).performClick();
        assertEquals(View.INVISIBLE, create.getVisibility());
    }

    /**
     * After a guest's session on the device, a user with a lobby password meets the lock: a wrong password is
     * refused, the right one unlocks; after that session a user without a password is not locked.
     */
    @Test
    public void protectionUnlock() throws Exception {
        // The default user's session is opened and logged out first, so the locked user is the
        // second login on the same device.
        StandIn.login().findViewById(R.id.logoutViewButton).performClick();
        HomeSteps.newUser("{\"facebookToken\":\"fb-locked\",\"password\":\"9876\"}");
        HomeActivity home = HomeSteps.login("fb-locked");
        View lock = home.findViewById(R.id.protectionView);
        assertEquals(View.VISIBLE, lock.getVisibility());
        EditText input = home.findViewById(R.id.checkPasswordInput);
        input.setText("1111");
        lock.findViewById(R.id.unlockButton).performClick();
        // The wrong password is refused by StandIn, not locally, so the toast is awaited. The
        // overlay must stay VISIBLE afterwards.
        StandIn.waitFor(() -> "Invalid password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, lock.getVisibility());
        input.setText("9876");
        lock.findViewById(R.id.unlockButton).performClick();
        StandIn.waitFor(() -> lock.getVisibility() == View.INVISIBLE);
        // After a successful unlock CookiesUtil must report the call as protected.
        assertTrue(CookiesUtil.isProtectedCall(home));
        home.findViewById(R.id.logoutViewButton).performClick();
        // The lock is per user: the default user, who has no password, logs in right after and
        // sees no overlay.
        assertEquals(View.INVISIBLE, StandIn.login().findViewById(R.id.protectionView).getVisibility());
    }

    /** The settings menu's sound switch is the setting that CookiesUtil.isSound reads. */
    @Test
    public void settings() throws Exception {
        HomeActivity home = StandIn.login();
        home.findViewById(R.id.lobbySettingIcon).performClick();
        View popup = home.findViewById(R.id.popupSetting);
        assertEquals(View.VISIBLE, popup.getVisibility());
        CompoundButton sound = popup.findViewById(R.id.toggleSound);
        // Sound starts switched on for a fresh login.
        assertTrue(sound.isChecked());
        sound.performClick();
        // The preference changes on the toggle itself, before the popup is closed.
        assertFalse(CookiesUtil.isSound(home));
        popup.findViewById(R.id.settingCancelButton).performClick();
        // Cancel only hides the popup; it does not undo the toggle, as the reopened menu shows it
        // still unchecked.
        assertEquals(View.INVISIBLE, popup.getVisibility());
        home.findViewById(R.id.lobbySettingIcon).performClick();
        assertFalse(((CompoundButton) home.findViewById(R.id.toggleSound)).isChecked());
    }

    /** Messages: none gives "No message available"; the stand-in's notifications are listed. */
    @Test
    public void messages() throws Exception {
        HomeActivity home = StandIn.login();
        home.findViewById(R.id.lobbySettingContact).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.popupMessage).getVisibility());
        // With no notifications the popup still opens, and the empty result arrives asynchronously
        // as a toast.
        StandIn.waitFor(() -> "No message available".equals(ShadowToast.getTextOfLatestToast()));
        home.findViewById(R.id.buttonClose).performClick();

        // This control call adds one notification for the logged-in user. The list is reloaded on
        // the next open of the popup.
        StandIn.control("notify", "{\"userId\":" + CookiesUtil.USER_ID + ",\"title\":\"Welcome\",\"message\":\"Good luck\"}");
        home.findViewById(R.id.lobbySettingContact).performClick();
        ListView list = home.findViewById(R.id.listView);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // Only the prefix is checked, because the title row holds more text after the two spaces.
        assertTrue(((TextView) row.findViewById(R.id.title)).getText().toString().startsWith("Welcome  "));
        assertEquals("Good luck", ((TextView) row.findViewById(R.id.text)).getText().toString());
    }

    /**
     * Chip transfer: local checks and the stand-in's refusals, preview with the stand-in's charge, confirm,
     * receipt; both balances change.
     */
    @Test
    public void chipTransfer() throws Exception {
        JsonNode receiver = HomeSteps.newUser("{\"name\":\"Receiver\",\"reference\":\"RCV123\"}").path("user");
        HomeActivity home = StandIn.login();
        home.findViewById(R.id.moneyTransferButton).performClick();
        View send = home.findViewById(R.id.sendBalanceView);
        assertEquals("100000", HomeSteps.text(home, R.id.currentUserBalance));
        EditText code = send.findViewById(R.id.sendBalanceToUserInput);
        EditText amount = send.findViewById(R.id.sendBalanceAmountInput);
        // "RC1" is refused locally as not a valid reference code, so the toast is there at once
        // without waiting.
        transfer(send, "RC1", "10");
        assertEquals("Please enter valid reference code", ShadowToast.getTextOfLatestToast());
        // The own code in lower case is still refused, so the comparison ignores case. The same
        // holds for "rcv123" below, which finds the receiver.
        transfer(send, CookiesUtil.USER_CODE.toLowerCase(), "10");
        assertEquals("Own transfer not allowed", ShadowToast.getTextOfLatestToast());
        transfer(send, "RCV123", "");
        assertEquals("Please enter valid amount", ShadowToast.getTextOfLatestToast());
        transfer(send, "NOBODY", "10");
        // An unknown code passes the local checks and is refused by StandIn, hence the wait.
        StandIn.waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        transfer(send, "RCV123", "200000");
        // 200000 is more than the 100000 balance, and StandIn refuses it as insufficient.
        StandIn.waitFor(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));

        transfer(send, "rcv123", "1000");
        View preview = send.findViewById(R.id.bodyContent2);
        StandIn.waitFor(() -> preview.getVisibility() == View.VISIBLE);
        assertEquals("Receiver", ((TextView) preview.findViewById(R.id.receiverName)).getText().toString());
        assertEquals("1000", ((TextView) preview.findViewById(R.id.textTA)).getText().toString());
        // The preview shows StandIn's charge: 10% of 1000 is 100, so the receiver gets 1000 - 100
        // = 900.
        assertEquals("100", ((TextView) preview.findViewById(R.id.textAC)).getText().toString());
        assertEquals("900", ((TextView) preview.findViewById(R.id.textRR)).getText().toString());
        assertTrue(((TextView) preview.findViewById(R.id.chargeMessageView)).getText().toString().contains("10%"));

        preview.findViewById(R.id.confirmSending).performClick();
        View receipt = send.findViewById(R.id.bodyContent3);
        StandIn.waitFor(() -> receipt.getVisibility() == View.VISIBLE);
        // Only the confirmed transfer is recorded, so the first entry in StandIn's transfer list
        // is the one whose id the receipt must show.
        long transId = StandIn.state().path("games").path("core").path("transfers").get(0).path("id").asLong();
        assertEquals(String.valueOf(transId), ((TextView) receipt.findViewById(R.id.textTIC)).getText().toString());
        // After the receipt both input fields are cleared for the next transfer.
        assertEquals("", code.getText().toString());
        assertEquals("", amount.getText().toString());
        assertEquals("\u20B999000", HomeSteps.text(home, R.id.userGoldAmount));
        assertEquals(99000, state(CookiesUtil.USER_ID).path("balance").asLong());
        // The sender loses the full 1000 (100000 to 99000) and the receiver gains only the 900
        // after the charge. The figures imply the receiver also started at 100000.
        assertEquals(100900, state(receiver.path("id").asLong()).path("balance").asLong());
    }

    /** Transfer history: sent in red, received in green; tapping a row copies its code into the field. */
    @Test
    public void transferHistory() throws Exception {
        JsonNode other = HomeSteps.newUser("{\"name\":\"Friend\",\"reference\":\"FRD456\"}");
        HomeActivity home = StandIn.login();
        // Two transfers are made directly over HTTP before the screen opens. The user sends 300
        // with its own token, and Friend sends 500 back with the token from newUser.
        StandIn.http("GET", "/api/fund-transfer/send/FRD456?amount=300", CookiesUtil.ACCESS_TOKEN, null);
        StandIn.http("GET", "/api/fund-transfer/send/" + CookiesUtil.USER_CODE + "?amount=500", other.path("token").asText(), null);
        home.findViewById(R.id.moneyTransferButton).performClick();
        ListView list = home.findViewById(R.id.transferHistoryItem);
        // The history is loaded when the transfer view opens, so the test waits until both rows
        // are in the adapter.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ListAdapter rows = list.getAdapter();
        // Row 0 is the later, received transfer, so the list is expected newest first.
        View received = rows.getView(0, null, list);
        View sent = rows.getView(1, null, list);
        assertEquals("Friend", ((TextView) received.findViewById(R.id.userName)).getText().toString());
        assertEquals("ID: FRD456", ((TextView) received.findViewById(R.id.userAccountCode)).getText().toString());
        // The received amount is after the 10% charge: 500 - 50 = 450. The sent row shows the full
        // 300 that left the sender.
        assertEquals("+ 450", ((TextView) received.findViewById(R.id.sendAmount)).getText().toString());
        assertEquals(Color.parseColor("#7BB509"), ((TextView) received.findViewById(R.id.sendAmount)).getCurrentTextColor());
        assertEquals("- 300", ((TextView) sent.findViewById(R.id.sendAmount)).getText().toString());
        assertEquals(Color.parseColor("#FF3D3D"), ((TextView) sent.findViewById(R.id.sendAmount)).getCurrentTextColor());
        // Tapping the sent row copies the counterpart's code into the recipient field, not the
        // user's own code.
        sent.performClick();
        assertEquals("FRD456", HomeSteps.text(home, R.id.sendBalanceToUserInput));
    }

    /** Logout: back to the login screen as a new task, without the saved Facebook token and the access token. */
    @Test
    public void logout() throws Exception {
        HomeSteps.newUser("{\"facebookToken\":\"fb-out\"}");
        HomeActivity home = HomeSteps.login("fb-out");
        home.findViewById(R.id.logoutViewButton).performClick();
        // The intent is taken before the Splash screen is built from it below, so its flags can be
        // checked too.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        assertNull(CookiesUtil.ACCESS_TOKEN);
        // The saved Facebook token must be gone, otherwise the new Splash screen would try to log
        // in again.
        assertNull(CookiesUtil.get("facebook_token", home));
        Robolectric.buildActivity(SplashActivity.class, next).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());          // no automatic login again
    }

    /**
     * Game cards follow ALL_GAME: an active game opens, a held one and an unlisted one say so; Play Now asks
     * the stand-in for a room and opens the game with it, also when the card is tapped again meanwhile.
     */
    @Test
    public void gameCards() throws Exception {
        // PN and SB are active and PK is on hold. ABN is in neither list, which gives "Upcoming".
        StandIn.control("config", "{\"games\":{\"active\":[\"PN\",\"SB\"],\"hold\":[\"PK\"]}}");
        HomeActivity home = StandIn.login();
        home.findViewById(R.id.playGamePoker).performClick();
        assertEquals("This table is hold for now", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.playGameAbn).performClick();
        assertEquals("Upcoming", ShadowToast.getTextOfLatestToast());
        // Neither the held nor the unlisted game may start an activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.playGameSb).performClick();
        assertEquals(GameSbActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        View playNow = home.findViewById(R.id.playGamePlayNow);
        playNow.performClick();
        // The loader shows while the room lookup for Play Now is pending.
        assertEquals(View.VISIBLE, home.findViewById(R.id.playGamePlayNowLoader).getVisibility());
        // The clock moves 1 s before the second tap, so that tap lands while the first lookup has
        // not yet answered.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));                 // a second tap while the lookup is out
        playNow.performClick();
        Intent game = StandIn.waitForStart(home, GamePlayNowActivity.class);
        // The room travels as a JSON string extra keyed by the PlayNowRoomInfo class name, and
        // ObjectHelper turns it back into an object.
        PlayNowRoomInfo room = ObjectHelper.toObject(game.getStringExtra(PlayNowRoomInfo.class.getName()), PlayNowRoomInfo.class);
        assertNotNull(room);
        // The room's table must be the first Play Now table in StandIn's state.
        assertEquals(StandIn.state().path("games").path("playnow").path("tables").get(0).path("id").asLong(),
                room.getTableId().longValue());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.playGamePlayNowLoader).getVisibility());
        // Opening the game hides the loader and finishes the lobby.
        assertTrue(home.isFinishing());
    }

    /** Back from a game where a chip was lost: the new lobby shows the loss once. */
    @Test
    public void roomSummary() throws Exception {
        // With autoRun off, StandIn's Sic Bo game moves only on each "step/sicbo" control call, so
        // the test decides when each phase starts.
        StandIn.control("config", "{\"autoRun\":false}");
        HomeActivity home = StandIn.login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the lobby is shown a while
        home.findViewById(R.id.playGameSb).performClick();
        GameSbActivity sb = StandIn.follow(home, GameSbActivity.class);
        ShadowChoreographer.setPaused(true);                    // frames run only as the clock moves (frames())
        // The first step is sent only after the game screen has subscribed once to the SIC_BO
        // channel. An earlier step could go unseen.
        frames(() -> StandIn.state().path("channels").path("SIC_BO").asInt() == 1);
        StandIn.control("step/sicbo", "{}");
        frames(() -> "Place your bets".equals(HomeSteps.text(sb, R.id.topMessage)));
        StandIn.control("step/sicbo", "{}");
        // The second step opens betting, and the countdown must show 10 before a chip can be
        // placed.
        frames(() -> "10".equals(HomeSteps.text(sb, R.id.countTimer)));
        sb.findViewById(R.id.addChip1View).performClick();
        sb.findViewById(R.id.boardValueLow).performClick();
        // The chip on "low" takes 1000 from the 100000 balance, leaving 99000. This is the loss
        // the lobby reports below.
        frames(() -> "99000".equals(HomeSteps.text(sb, R.id.userAllCoins)));
        sb.findViewById(R.id.goToLobbyButton).performClick();
        // Leaving takes two clicks: the lobby button asks first, and the exit button confirms.
        sb.findViewById(R.id.exitToLobbyButton).performClick();

        HomeActivity back = StandIn.follow(sb, HomeActivity.class);
        View summary = back.findViewById(R.id.roomSummaryView);
        // The summary must not be up at once; it appears only after a delay on the new lobby.
        assertNotEquals(View.VISIBLE, summary.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        frames(() -> summary.getVisibility() == View.VISIBLE);
        assertEquals("You have lost \u20B91000 chips", ((TextView) summary.findViewById(R.id.messageBodyText)).getText().toString());
        // The pending amount is cleared once shown, so a later lobby does not show the loss again.
        assertNull(HomeActivity.CURRENT_WINNING_AMOUNT_TEMP);
        summary.findViewById(R.id.cancelPopUpButton1).performClick();
        // Closing uses GONE here, unlike the other popups, which become INVISIBLE.
        assertEquals(View.GONE, summary.getVisibility());
    }

    /** Daily bonus: offered with the login's amount; collecting it raises the balance on the stand-in. */
    @Test
    public void dailyBonus() throws Exception {
        HomeActivity home = StandIn.login();
        View bonus = home.findViewById(R.id.dailyBonus);
        assertEquals(View.INVISIBLE, bonus.getVisibility());
        // The bonus popup is posted with a delay; 1 s of clock is enough for it to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bonus.getVisibility());
        assertEquals("Collect 5000", HomeSteps.text(home, R.id.dailyCollectAmount));
        home.findViewById(R.id.dailyCollectAmount).performClick();
        // Collecting hides the popup at once, while the balance arrives later: 100000 + 5000 =
        // 105000.
        assertEquals(View.INVISIBLE, bonus.getVisibility());
        StandIn.waitFor(() -> "\u20B9105000".equals(HomeSteps.text(home, R.id.userGoldAmount)));
        assertEquals(105000, state(CookiesUtil.USER_ID).path("balance").asLong());
        // The collection day is stored under "daily_bonus" as today's date, in ObjectHelper's date
        // format.
        assertEquals(ObjectHelper.getDateAsString(new Date()), CookiesUtil.get("daily_bonus", home));
    }

    /** Back asks first: "no" stays in the lobby, "yes" leaves. */
    @Test
    public void exitConfirmation() throws Exception {
        HomeActivity home = StandIn.login();
        View ask = home.findViewById(R.id.popUpYesNo);
        // Calling onBackPressed directly shows the question instead of finishing.
        home.onBackPressed();
        assertEquals(View.VISIBLE, ask.getVisibility());
        assertEquals("Are you want exit this app?", ((TextView) ask.findViewById(R.id.commonMessageTextView)).getText().toString());
        ask.findViewById(R.id.buttonNo).performClick();
        assertEquals(View.INVISIBLE, ask.getVisibility());
        assertFalse(home.isFinishing());
        // The second round goes straight to "yes", so the activity must finish this time.
        home.onBackPressed();
        ask.findViewById(R.id.buttonYes).performClick();
        assertTrue(home.isFinishing());
    }

    /** Own code to the clipboard; the invite goes to WhatsApp, or to its store page when WhatsApp is missing. */
    @Test
    public void shareCode() throws Exception {
        HomeActivity home = StandIn.login();
        home.findViewById(R.id.referButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must hold the user's own code.
        assertEquals(CookiesUtil.USER_CODE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // With activity checking on, a started intent that no installed activity can handle fails
        // instead of being recorded. That makes the installed apps below matter.
        shadowOf(home.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // Only a browser for http views is installed at first. The invite must then fall back to
        // the store page of the missing app.
        install(new ComponentName("com.example.browser", "com.example.browser.Browser"), web);
        home.findViewById(R.id.whatsAppInvite).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.whatsapp", store.getDataString());

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        // Once the app's text/plain send activity exists, the invite goes straight to it with the
        // share text that carries the user's code.
        install(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"), send);
        home.findViewById(R.id.whatsAppInvite).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("TPC - Poker http://invite.example/shr?" + CookiesUtil.USER_CODE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Presence: every 12 s while the lobby is shown it tells the stand-in "in the lobby"; not while paused. */
    @Test
    public void lobbyPresence() throws Exception {
        ActivityController<HomeActivity> lobby = HomeSteps.lobby();
        // Before 12 s of lobby time no presence has been reported, so path() gives a missing node
        // rather than null.
        assertTrue(presence().isMissingNode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        StandIn.waitFor(() -> "LOBBY".equals(presence().path("gameType").asText()));
        // The time of the first report is kept to show that no later report arrives while paused.
        long at = presence().path("at").asLong();

        lobby.pause();
        // 24 s is two report periods while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        // Any HTTP call already in flight is allowed to finish, so a late answer cannot change
        // "at" after the comparison.
        StandIn.waitFor(() -> HttpTpcClient.init().dispatcher().runningCallsCount() == 0);
        assertEquals(at, presence().path("at").asLong());
        lobby.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // After resume one more period brings a report newer than the kept one.
        StandIn.waitFor(() -> presence().path("at").asLong() > at);
    }

    /** H15: the push token that the Firebase SDK gives is kept and sent with the device id to /api/user/fcm. */
    @Test
    public void pushToken() throws Exception {
        // The token is set before login so that login can send it.
        HomeSteps.pushToken("fcm-7");
        // ANDROID_ID is written before login, so "device-7" is the device id sent with the token.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-7");
        StandIn.login();
        // The token is filed under the user's id as a string key in StandIn's state. It is awaited
        // because it is sent asynchronously.
        StandIn.waitFor(() -> StandIn.state().path("games").path("core").path("fcm").has(String.valueOf(CookiesUtil.USER_ID)));
        JsonNode sent = StandIn.state().path("games").path("core").path("fcm").path(String.valueOf(CookiesUtil.USER_ID));
        assertEquals("fcm-7", sent.path("token").asText());
        assertEquals("device-7", sent.path("device").asText());
        assertEquals("fcm-7", GlobalConfig.FIREBASE_TOKEN);
    }

    /** Waits, letting the clock run a frame (16 ms) at a time: a screen's posted work waits behind its next frame. */
    private static void frames(BooleanSupplier condition) throws InterruptedException {
        // There are at most 200 rounds: 3.2 s of simulated clock and about 10 s of real sleep. The
        // sleep lets background HTTP threads deliver their answers.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Reads the logged-in user's presence entry from StandIn by CookiesUtil.USER_ID. While nothing
     * has been reported it is a missing node.
     */
    private static JsonNode presence() {
        return StandIn.state().path("presence").path(String.valueOf(CookiesUtil.USER_ID));
    }

    /** An app of another package with one activity that answers the filter. */
    private static void install(ComponentName activity, IntentFilter filter) throws Exception {
        // The shadow of the application's package manager registers the activity.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is registered before its filter is added, because the filter is attached to
        // a known activity.
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, filter);
    }

    /**
     * Wraps HomeSteps.user so that its checked exception becomes an AssertionError. This lets the
     * helper be used inside BooleanSupplier lambdas and still fail the test.
     */
    private static JsonNode state(long userId) {
        try {
            return HomeSteps.user(userId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fills both password fields of the create panel and presses its button. Each call overwrites
     * the previous texts.
     */
    private static void passwords(View create, String password, String confirmation) {
        ((EditText) create.findViewById(R.id.password1)).setText(password);
        ((EditText) create.findViewById(R.id.password2)).setText(confirmation);
        create.findViewById(R.id.unlockButton).performClick();
    }

    /** Fills the transfer form and sends it, after the 2 s that its button lets pass between clicks. */
    private static void transfer(View send, String code, String amount) {
        ((EditText) send.findViewById(R.id.sendBalanceToUserInput)).setText(code);
        ((EditText) send.findViewById(R.id.sendBalanceAmountInput)).setText(amount);
        // Every call moves the clock 2 s, so the successive transfers in chipTransfer add up
        // simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        send.findViewById(R.id.sendBalanceButton).performClick();
    }
}
