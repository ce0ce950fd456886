/*
 * Robolectric tests drive the app's friend panel, friend search and requests, invitations, joining
 * a friend, pushes and socket USER events, and check each outcome on screen and in StandIn's
 * state. Each test signs in with StandIn.login, makes extra players with their own tokens and
 * sockets through player(), and opens screens with open(), recording every controller in games.
 * Teardown destroys each controller still listed and takes every player offline, so a test that
 * closes a screen early calls end() to drop it from the list. Results that depend on the server
 * are polled with StandIn.waitFor or await instead of being checked once.
 */
package com.calviria.abchamp.app;

import static com.calviria.abchamp.app.FriendsSteps.answer;
import static com.calviria.abchamp.app.FriendsSteps.befriend;
import static com.calviria.abchamp.app.FriendsSteps.count;
import static com.calviria.abchamp.app.FriendsSteps.friendLists;
import static com.calviria.abchamp.app.FriendsSteps.open;
import static com.calviria.abchamp.app.FriendsSteps.openPanel;
import static com.calviria.abchamp.app.FriendsSteps.presence;
import static com.calviria.abchamp.app.FriendsSteps.row;
import static com.calviria.abchamp.app.StandIn.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calviria.abchamp.app.action.service.PushNotificationService;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.view.GameAbmActivity;
import com.calviria.abchamp.app.view.GameAbpActivity;
import com.calviria.abchamp.app.view.GameAbrActivity;
import com.calviria.abchamp.app.view.GameCricketActivity;
import com.calviria.abchamp.app.view.GameDragonTigerActivity;
import com.calviria.abchamp.app.view.GameLuckyActivity;
import com.calviria.abchamp.app.view.GamePlayNowActivity;
import com.calviria.abchamp.app.view.GamePokerActivity;
import com.calviria.abchamp.app.view.GameSbActivity;
import com.calviria.abchamp.app.view.GameSevenUpDownActivity;
import com.calviria.abchamp.app.view.GameZeroToNineActivity;
import com.calviria.abchamp.app.view.HomeActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Issue 8: the friends panel, invitations and pushes (jobs F1-F8). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Every player made by player(), kept so close() can disconnect each socket even when a test
     * fails partway.
     */
    private final List<FriendsSteps.Player> players = new ArrayList<>();
    /**
     * Controllers of screens still open; whoever tears one down before teardown must also remove
     * it here.
     */
    private final List<ActivityController<?>> games = new ArrayList<>();

    @Before
    public void standIn() throws Exception {
        StandIn.start();
        // The table ids are static: start each test as a fresh app process would.
        GameAbrActivityPresenter.TABLE_ID = 0L;
        GamePokerActivity.POKER_TABLE_ID = null;
        GamePlayNowActivity.PN_TABLE_ID = null;
    }

    @After
    public void close() {
        // Only controllers not already removed by end() or joinAndCheck remain, so no screen is
        // paused, stopped and destroyed twice.
        games.forEach(game -> game.pause().stop().destroy());
        players.forEach(FriendsSteps.Player::offline);
    }

    /**
     * The new player has its own id, reference and token but no socket; it is offline until
     * online() is called.
     */
    private FriendsSteps.Player player(String name) throws Exception {
        FriendsSteps.Player player = new FriendsSteps.Player(name);
        players.add(player);
        return player;
    }

    private static String text(View root, int id) {
        // Throws rather than returning null when the id is absent or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that come due, so work a
        // screen posts with a delay happens before the test polls the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** F1: the panel loads friends, requests and friends in game; the tabs switch; empty lists say so. */
    @Test
    public void friendPanelLists() throws Exception {
        HomeActivity home = StandIn.login();
        View panel = home.findViewById(R.id.includeFriendView);
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // With no friends yet, the panel opens on the online tab, both empty markers show and the
        // request list has no rows.
        openPanel(home, R.id.lobbyFiend);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.friendNavBarBodyFriendOnline).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.listViewAllMyFriendOnlineEmpty).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.listViewAllMyFriendEmpty).getVisibility());
        assertEquals(0, count(home, R.id.listViewAllFriendRequest));

        // Each tab button shows its own body and hides the other two.
        home.findViewById(R.id.navButtonEdit).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.friendNavBarBodyEditFriend).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.friendNavBarBodyFriendOnline).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.friendNavBarBodyRequest).getVisibility());
        home.findViewById(R.id.navButtonRequest).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.friendNavBarBodyRequest).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.friendNavBarBodyEditFriend).getVisibility());
        home.findViewById(R.id.navButtonFriendOnline).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.friendNavBarBodyFriendOnline).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.friendNavBarBodyRequest).getVisibility());
        // Closing only hides the panel; the second openPanel below waits for a new adapter, so the
        // lists are reloaded.
        panel.findViewById(R.id.closeButton).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // Asha plays Sic Bo, Bilal is a friend who is not online, Chen asks to be a friend.
        FriendsSteps.Player asha = player("Asha"), bilal = player("Bilal"), chen = player("Chen");
        // befriend has the player ask and the signed-in user agree, so two players become friends
        // while the third stays a request; only the first goes online and joins a game.
        befriend(asha);
        befriend(bilal);
        chen.api("POST", "/api/friend-list/request/" + CookiesUtil.USER_ID, "{}");
        asha.online();
        asha.join("SIC_BO", "SIC_BO");

        openPanel(home, R.id.lobbyFiend);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.listViewAllMyFriendOnlineEmpty).getVisibility());
        // Only the friend whose socket joined a game reaches the online list, with the game's
        // gameType shown as its label.
        assertEquals(1, count(home, R.id.listViewAllMyFriendOnline));
        View playing = row(home, R.id.listViewAllMyFriendOnline, 0);
        assertEquals("Asha", text(playing, R.id.userName));
        assertEquals("Sic Bo", text(playing, R.id.userCurrentLobbyStatus));
        assertEquals(View.VISIBLE, playing.findViewById(R.id.joinFriendButton).getVisibility());
        // The lobby has no table to invite to.
        assertEquals(View.INVISIBLE, playing.findViewById(R.id.inviteFriendButton).getVisibility());

        assertEquals(View.INVISIBLE, home.findViewById(R.id.listViewAllMyFriendEmpty).getVisibility());
        // The all-friends list holds both friends, offline ones included: 2 rows, with the offline
        // friend at index 1.
        assertEquals(2, count(home, R.id.listViewAllMyFriend));
        assertEquals("Bilal", text(row(home, R.id.listViewAllMyFriend, 1), R.id.userName));
        // The account code is the player's reference after the prefix "ID: ".
        assertEquals("ID: " + bilal.reference, text(row(home, R.id.listViewAllMyFriend, 1), R.id.userAccountCode));
        assertEquals(1, count(home, R.id.listViewAllFriendRequest));
        assertEquals("Chen", text(row(home, R.id.listViewAllFriendRequest, 0), R.id.userName));
    }

    /** F2: removing a friend, accepting and denying a request ask first, drop the row and change the stand-in's lists. */
    @Test
    public void removeAcceptDeny() throws Exception {
        HomeActivity home = StandIn.login();
        FriendsSteps.Player asha = player("Asha"), bilal = player("Bilal"), chen = player("Chen");
        // One friend and two incoming requests, so the edit tab starts with 1 row and the request
        // tab with 2.
        befriend(asha);
        bilal.api("POST", "/api/friend-list/request/" + CookiesUtil.USER_ID, "{}");
        chen.api("POST", "/api/friend-list/request/" + CookiesUtil.USER_ID, "{}");
        openPanel(home, R.id.lobbyFiend);

        home.findViewById(R.id.navButtonEdit).performClick();
        // Row 0 is the only friend; No keeps the count at 1, and Yes drops it to 0 at once,
        // without waiting for the server.
        row(home, R.id.listViewAllMyFriend, 0).findViewById(R.id.deleteFriendButton).performClick();
        answer(home, "Do you want to remove this player", false);
        assertEquals(1, count(home, R.id.listViewAllMyFriend));
        row(home, R.id.listViewAllMyFriend, 0).findViewById(R.id.deleteFriendButton).performClick();
        answer(home, "Do you want to remove this player", true);
        assertEquals(0, count(home, R.id.listViewAllMyFriend));
        assertEquals(View.VISIBLE, home.findViewById(R.id.listViewAllMyFriendEmpty).getVisibility());

        home.findViewById(R.id.navButtonRequest).performClick();
        assertEquals(2, count(home, R.id.listViewAllFriendRequest));
        // Accepting row 0 (the first requester) leaves the second at row 0, and denying that one
        // empties the list.
        row(home, R.id.listViewAllFriendRequest, 0).findViewById(R.id.acceptFriendButton).performClick();
        answer(home, "Do you want to add this player", true);
        assertEquals(1, count(home, R.id.listViewAllFriendRequest));
        assertEquals("Chen", text(row(home, R.id.listViewAllFriendRequest, 0), R.id.userName));
        row(home, R.id.listViewAllFriendRequest, 0).findViewById(R.id.denyFriendButton).performClick();
        answer(home, "Do you want to deny this player", true);
        assertEquals(0, count(home, R.id.listViewAllFriendRequest));

        // The requests go without an answer the screen waits for: the stand-in takes them in turn.
        StandIn.waitFor(() -> {
            try {
                JsonNode lists = friendLists();
                // Expected end state: the friend removed, one request accepted and one denied, so
                // no requests and exactly one friend.
                return lists.get("request").size() == 0 && lists.get("friends").size() == 1;
            } catch (Exception e) {
                // Rethrows so a failing request fails the test instead of reading as false.
                throw new IllegalStateException(e);
            }
        });
        // The one friend left is the player whose request was accepted.
        assertEquals("Bilal", friendLists().get("friends").get(0).get("name").asText());
    }

    /** F3: searching a player by code (too short, own or unknown code) and sending a friend request. */
    @Test
    public void searchAndRequest() throws Exception {
        HomeActivity home = StandIn.login();
        FriendsSteps.Player asha = player("Asha");
        openPanel(home, R.id.lobbyFiend);
        home.findViewById(R.id.navButtonRequest).performClick();
        TextView code = home.findViewById(R.id.friendSearchTextView);
        View search = home.findViewById(R.id.searchFriendButton);
        View preview = home.findViewById(R.id.findUserPreview);

        // A three-character code is rejected in the app with no request sent, so the toast is
        // checked at once, without waiting.
        code.setText("AB1");
        search.performClick();
        assertEquals("Invalid user code", ShadowToast.getTextOfLatestToast());
        // The user's own code and an unknown code both go to the server and get the same answer;
        // the reset makes waitFor wait for this search's toast, not an earlier one.
        for (String unknown : new String[]{CookiesUtil.USER_CODE, "NOBODY"}) {
            ShadowToast.reset();
            code.setText(unknown);
            search.performClick();
            StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("User not found", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, preview.getVisibility());
        }

        code.setText(asha.reference);
        search.performClick();
        // A found player shows the preview and hides the request list until the preview is
        // cancelled.
        StandIn.waitFor(() -> preview.getVisibility() == View.VISIBLE);
        assertEquals("Asha", text(preview, R.id.searchPlayerId));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.listViewAllFriendRequest).getVisibility());
        ShadowToast.reset();
        preview.findViewById(R.id.confirmFindUserToFriend).performClick();
        answer(home, "Do you want to send request", true);
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Friend request send successfully", ShadowToast.getTextOfLatestToast());
        // The server records exactly one request, from the signed-in user to the searched player.
        JsonNode requests = state().get("games").get("core").get("requests");
        assertEquals(1, requests.size());
        assertEquals(CookiesUtil.USER_ID.longValue(), requests.get(0).get("from").asLong());
        assertEquals(asha.id, requests.get(0).get("to").asLong());

        // A second request to the same player is refused by the stand-in.
        ShadowToast.reset();
        // The same preview sends the same request again; the server refuses the duplicate.
        preview.findViewById(R.id.confirmFindUserToFriend).performClick();
        answer(home, "Do you want to send request", true);
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to send request", ShadowToast.getTextOfLatestToast());

        // Cancel reverses the search: the preview is GONE and the request list is visible again.
        preview.findViewById(R.id.cancelFindUserToFriend).performClick();
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.listViewAllFriendRequest).getVisibility());
    }

    /** F4: from an Andar Bahar Regular table, a friend is invited; the invitation reaches them on the USER channel. */
    @Test
    public void inviteFromTable() throws Exception {
        HomeActivity home = StandIn.login();
        FriendsSteps.Player asha = player("Asha");
        befriend(asha);
        // The friend is online in the lobby only; the invitation reaches that socket.
        asha.online();

        home.findViewById(R.id.playGameAbr).performClick();
        ActivityController<GameAbrActivity> controller = open(home, GameAbrActivity.class);
        games.add(controller);
        GameAbrActivity abr = controller.get();
        // The friend button gets its listener only once the screen is set up, so the test waits
        // for it before openPanel clicks it.
        idleFor(1000);
        View friendButton = abr.findViewById(R.id.friendButton);
        StandIn.waitFor(friendButton::hasOnClickListeners);
        // The test takes the first room of this game as the table the user sits at.
        JsonNode room = state().get("games").get("ander-bahar-regular").get("rooms").get(0);

        openPanel(abr, R.id.friendButton);
        assertEquals(View.VISIBLE, abr.findViewById(R.id.includeFriendView).getVisibility());
        View friend = row(abr, R.id.listViewAllMyFriendOnline, 0);
        assertEquals("Asha", text(friend, R.id.userName));
        // Unlike the lobby, a table screen shows the invite button on the friend's row.
        assertEquals(View.VISIBLE, friend.findViewById(R.id.inviteFriendButton).getVisibility());
        friend.findViewById(R.id.inviteFriendButton).performClick();
        // The toast is read right after the click, with no wait.
        assertEquals("Invitation send successfully", ShadowToast.getTextOfLatestToast());

        // poll returns null after 20 seconds without an event, which assertNotNull turns into a
        // failure.
        JsonNode event = asha.userEvents.poll(20, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals("INVITATION", event.get("type").asText());
        // roomId is "ABR" followed by the room id, and message carries the room's minBet as text.
        assertEquals("ABR" + room.get("id").asLong(), event.get("payload").get("roomId").asText());
        assertEquals(room.get("entryAmount").get("minBet").asText(), event.get("payload").get("message").asText());
        assertEquals(CookiesUtil.USER_ID.longValue(), event.get("payload").get("userInfo").get("id").asLong());
    }

    /** F5: joining a friend at a table opens that game's screen at the friend's table. */
    @Test
    public void joinFriendAtTable() throws Exception {
        HomeActivity home = StandIn.login();
        FriendsSteps.Player asha = player("Asha");
        befriend(asha);
        asha.online();

        // The friend seats itself by its own REST calls; each channel name is built from the room
        // or table id returned, e.g. "POKER/" plus the found tableId.
        long abrRoom = asha.api("GET", "/server/ander-bahar-regular/connect/0", null).get("roomId").asLong();
        // connectDelay is how long the looper runs after the screen opens: 1000 ms here, 0 for
        // poker, 1500 for Teen Patti.
        joinAndCheck(home, asha, "ANDER_BAHAR_REGULAR" + abrRoom, "ANDER_BAHAR_REGULAR", GameAbrActivity.class, 1000);

        long pokerTable = asha.api("GET", "/server/app/poker/find-room?joinAmount=1000", null).get("tableId").asLong();
        joinAndCheck(home, asha, "POKER/" + pokerTable, "POKER", GamePokerActivity.class, 0);

        long pnTable = asha.api("GET", "/server/three-card/find-room", null).get("tableId").asLong();
        joinAndCheck(home, asha, "TEEN_PATTI/" + pnTable, "TEEN_PATTI", GamePlayNowActivity.class, 1500);
    }

    /** The friend joins the channel; the user joins from the panel and is seen by the stand-in at the same place. */
    private void joinAndCheck(HomeActivity home, FriendsSteps.Player friend, String channel, String gameType,
                              Class<? extends Activity> screen, long connectDelay) throws Exception {
        // join returns only once the friend's presence shows gameType, so where holds the friend's
        // gameId.
        friend.join(channel, gameType);
        JsonNode where = presence(friend.id);
        // Reopening each time makes row 0 reflect the friend's current place, not the previous
        // one.
        openPanel(home, R.id.lobbyFiend);
        View row = row(home, R.id.listViewAllMyFriendOnline, 0);
        row.findViewById(R.id.joinFriendButton).performClick();
        ActivityController<? extends Activity> controller = open(home, screen);
        games.add(controller);
        idleFor(connectDelay);
        // Passes when the user's presence has the same gameType and an equal gameId node as the
        // friend's, i.e. the same table.
        StandIn.waitFor(() -> {
            try {
                JsonNode mine = presence(CookiesUtil.USER_ID);
                return mine.path("gameType").asText().equals(gameType) && mine.path("gameId").equals(where.get("gameId"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Closed here so the next call starts again from the lobby with no other game screen open.
        controller.pause().stop().destroy();
        games.remove(controller);
    }

    /** F5: a friend in a game without tables opens that game's own screen. */
    @Test
    public void joinFriendInHall() throws Exception {
        HomeActivity home = StandIn.login();
        FriendsSteps.Player asha = player("Asha");
        befriend(asha);
        asha.online();
        // LinkedHashMap fixes the order; each key is both the channel joined and the gameType join
        // waits for.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("SIC_BO", GameSbActivity.class);
        screens.put("LUCKY_7", GameLuckyActivity.class);
        screens.put("ANDER_BAHAR_MAX", GameAbmActivity.class);
        screens.put("ZERO_9", GameZeroToNineActivity.class);
        screens.put("SEVEN_UP_DOWN", GameSevenUpDownActivity.class);
        screens.put("DRAGON_AND_TIGER", GameDragonTigerActivity.class);
        screens.put("CRICKET_WAR", GameCricketActivity.class);
        screens.put("ANDER_BAHAR", GameAbpActivity.class);
        for (Map.Entry<String, Class<?>> game : screens.entrySet()) {
            // The friend moves hall to hall on one socket; each join waits until presence shows
            // the new gameType.
            asha.join(game.getKey(), game.getKey());
            openPanel(home, R.id.lobbyFiend);
            row(home, R.id.listViewAllMyFriendOnline, 0).findViewById(R.id.joinFriendButton).performClick();
            // Only the started intent's class is checked; the screen is never created, so nothing
            // needs teardown.
            assertEquals(game.getValue().getName(), StandIn.waitForStart(home, game.getValue()).getComponent().getClassName());
        }
    }

    /** F6: a push shows a system notification and, in the lobby, the fund, invitation or plain message popup. */
    @Test
    public void pushes() throws Exception {
        HomeActivity home = StandIn.login();
        // push calls onMessageReceived on this service directly, without going through a messaging
        // server.
        PushNotificationService service = Robolectric.setupService(PushNotificationService.class);
        FriendsSteps.Player asha = player("Asha");

        // A NEWS push shows the plain message popup with the push's message text.
        push(service, "News", "Double chips tonight", "NEWS");
        View message = home.findViewById(R.id.commonMessageView);
        StandIn.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Double chips tonight", text(message, R.id.commonMessageTextView));

        // Asha sends chips; the push names her and the lobby fetches the new balance.
        JsonNode sent = asha.api("GET", "/api/fund-transfer/send/" + CookiesUtil.USER_CODE + "?amount=1000", null);
        // The asserted text "You received 900" fixes recipientAmount at 900, so the gold label
        // must read ₹100900.
        long balance = sent.get("recipientAmount").asLong() + 100000;
        // The extra pairs fill the fund popup's sender name and code.
        push(service, "Chips received", "You received " + sent.get("recipientAmount").asLong(), "FUND_TRANSFER",
                "name", asha.name, "reference", asha.reference, "profilePicture", "http://avatars.example:8000/asha.png");
        View fund = home.findViewById(R.id.homeFindReceive);
        StandIn.waitFor(() -> fund.getVisibility() == View.VISIBLE);
        assertEquals("Asha", text(fund, R.id.senderName));
        assertEquals("ID: " + asha.reference, text(fund, R.id.senderCode));
        assertEquals("You received 900", text(fund, R.id.transferAmount));
        TextView gold = home.findViewById(R.id.userGoldAmount);
        // Polled because the lobby fetches the balance after the push.
        StandIn.waitFor(() -> gold.getText().toString().equals("\u20B9" + balance));

        // Asha sits at a poker table and invites; accepting opens poker at her table.
        long table = asha.api("GET", "/server/app/poker/find-room?joinAmount=1000", null).get("tableId").asLong();
        // The invitation JSON is passed whole as the data value "request": roomId "PKR" plus the
        // table id, message "1000" and the sender's userInfo.
        String invite = "{\"roomId\":\"PKR" + table + "\",\"message\":\"1000\",\"userInfo\":{\"id\":" + asha.id
                + ",\"name\":\"Asha\"}}";
        push(service, "Invitation", "Asha invites you", "INVITATION", "request", invite);
        // The popup may not be in the view tree before the push, hence the null check before the
        // visibility check.
        StandIn.waitFor(() -> home.findViewById(R.id.inviteToPlayGame) != null
                && home.findViewById(R.id.inviteToPlayGame).getVisibility() == View.VISIBLE);
        View popup = home.findViewById(R.id.inviteToPlayGame);
        assertEquals("Asha", text(popup, R.id.userName));
        assertEquals("1000", text(popup, R.id.inviteUserBalance));
        // Yes starts poker with the static table id set to the invited table, and the lobby
        // finishes.
        popup.findViewById(R.id.buttonYes).performClick();
        StandIn.waitForStart(home, GamePokerActivity.class);
        assertEquals(table, GamePokerActivity.POKER_TABLE_ID.longValue());
        assertTrue(home.isFinishing());
    }

    /** Sends a data push through the service and checks the system notification it shows. */
    private static void push(PushNotificationService service, String title, String message, String type, String... more) {
        // Builds a data message with title, message and type, then the extra pairs.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app@fcm.example")
                .setMessageId("m-" + title)
                .addData("title", title).addData("message", message).addData("type", type);
        // more is read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < more.length; i += 2) builder.addData(more[i], more[i + 1]);
        service.onMessageReceived(builder.build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean shown = false;
        // Scans every notification shown so far, not only the latest, and passes if any has both
        // this title and this text; String.valueOf turns a missing extra into "null" instead of
        // throwing.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            shown |= title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && message.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue("notification " + title, shown);
    }

    /**
     * F7: socket USER events on game screens. At an Andar Bahar Regular table: level up, Asha's friend request
     * (accepted), her invitation to her poker table (accepted: poker opens at that table); there GO_LOBBY returns to
     * a lobby that shows the new next level; GO_LOBBY again from Andar Bahar Max; LOGOUT at Andar Bahar goes back to
     * the login screen, session dropped. (Other screens' USER events: BoardGamesTest, SevenUpZeroTest, PlayNowTest.)
     */
    @Test
    public void userEventsOnGameScreens() throws Exception {
        HomeActivity home = StandIn.login();
        FriendsSteps.Player asha = player("Asha");
        // The player is online and seated at a poker table but not yet a friend.
        asha.online();
        long table = asha.api("GET", "/server/app/poker/find-room?joinAmount=1000", null).get("tableId").asLong();
        asha.join("POKER/" + table, "POKER");

        home.findViewById(R.id.playGameAbr).performClick();
        ActivityController<GameAbrActivity> abrGame = open(home, GameAbrActivity.class);
        games.add(abrGame);
        GameAbrActivity abr = abrGame.get();
        idleFor(1000);
        // Events are published only after the server sees the user at this table.
        await(() -> "ANDER_BAHAR_REGULAR".equals(presence(CookiesUtil.USER_ID).path("gameType").asText()));

        // The payload is a JSON string holding the object {"win":2,"label":4,"amount":40000},
        // escaped for Java and again for JSON; the popup shows "Level " plus label.
        userEvent("LEVEL_UP_INFO", "\"{\\\"win\\\":2,\\\"label\\\":4,\\\"amount\\\":40000}\"");
        assertEquals("Level 4", text(shown(abr, R.id.popupLevelUp), R.id.idLevel));

        // A request made over REST reaches this table screen as a popup, and accepting it empties
        // the server's request list.
        asha.api("POST", "/api/friend-list/request/" + CookiesUtil.USER_ID, "{}");
        View request = shown(abr, R.id.userRequestView);
        assertEquals("Asha", text(request, R.id.userName));
        request.findViewById(R.id.requestAccept).performClick();
        await(() -> friendLists().get("friends").size() == 1 && friendLists().get("request").size() == 0);

        // The invite payload has roomId "PKR" plus the table id and message "1000", which the
        // popup shows as the balance.
        asha.api("POST", "/server/common/invite/" + CookiesUtil.USER_ID, "{\"roomId\":\"PKR" + table + "\",\"message\":\"1000\"}");
        View invite = shown(abr, R.id.inviteToPlayGame);
        assertEquals("Asha", text(invite, R.id.userName));
        assertEquals("1000", text(invite, R.id.inviteUserBalance));
        invite.findViewById(R.id.buttonYes).performClick();
        // Yes starts poker from this screen and finishes it; end() then drops it, and presence
        // must move to POKER at that table.
        ActivityController<GamePokerActivity> pokerGame = open(abr, GamePokerActivity.class);
        games.add(pokerGame);
        assertTrue(abr.isFinishing());
        end(abrGame);
        await(() -> presence(CookiesUtil.USER_ID).path("gameType").asText().equals("POKER")
                && presence(CookiesUtil.USER_ID).path("gameId").asLong() == table);

        // GO_LOBBY carries no payload; poker starts the lobby and finishes.
        userEvent("GO_LOBBY", "null");
        ActivityController<HomeActivity> lobbyScreen = open(pokerGame.get(), HomeActivity.class);
        games.add(lobbyScreen);
        assertTrue(pokerGame.get().isFinishing());
        end(pokerGame);
        HomeActivity lobby = lobbyScreen.get();
        // The new lobby shows the level-up's amount 40000 as "40K" with label 4, and a full
        // progress bar.
        assertEquals("Get 40K to Level 4", ((TextView) lobby.findViewById(R.id.nextLevelMessage)).getText().toString());
        assertEquals(100, ((ProgressBar) lobby.findViewById(R.id.levelProgressBar)).getProgress());

        lobby.findViewById(R.id.playGameAbn).performClick();
        ActivityController<GameAbmActivity> abmGame = open(lobby, GameAbmActivity.class);
        games.add(abmGame);
        await(() -> "ANDER_BAHAR_MAX".equals(presence(CookiesUtil.USER_ID).path("gameType").asText()));
        userEvent("GO_LOBBY", "null");
        lobbyScreen = open(abmGame.get(), HomeActivity.class);
        games.add(lobbyScreen);
        assertTrue(abmGame.get().isFinishing());
        end(abmGame);
        lobby = lobbyScreen.get();

        lobby.findViewById(R.id.playGameAb).performClick();
        ActivityController<GameAbpActivity> abGame = open(lobby, GameAbpActivity.class);
        games.add(abGame);
        GameAbpActivity ab = abGame.get();
        await(() -> "ANDER_BAHAR".equals(presence(CookiesUtil.USER_ID).path("gameType").asText()));
        // A cookie is set first so the logout can be checked to clear it.
        CookiesUtil.set("facebook_token", "fb-session", ab);
        // LOGOUT starts SplashActivity with both NEW_TASK and CLEAR_TASK set (other flags are
        // masked off), finishes the screen and clears the cookie and the access token.
        userEvent("LOGOUT", "null");
        Intent login = StandIn.waitForStart(ab, SplashActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(ab.isFinishing());
        assertNull(CookiesUtil.get("facebook_token", ab));
        assertNull(CookiesUtil.ACCESS_TOKEN);
    }

    /**
     * F8: the panel's Yes/No questions are answered on the table screens (the lobby's: F2): No keeps the friend,
     * Yes removes them at the stand-in. Play Now's own friend panel asks nothing: its invite goes out at once.
     */
    @Test
    public void panelConfirmationsOnTables() throws Exception {
        HomeActivity home = StandIn.login();
        FriendsSteps.Player asha = player("Asha"), bilal = player("Bilal"), chen = player("Chen");
        // Three friends, listed in the order they were befriended; only the first is online.
        befriend(asha);
        befriend(bilal);
        befriend(chen);
        asha.online();

        home.findViewById(R.id.playGameAbr).performClick();
        ActivityController<GameAbrActivity> abrGame = open(home, GameAbrActivity.class);
        games.add(abrGame);
        idleFor(1000);
        // On this table row 1 is the second friend; after removal the list is first, third, so on
        // poker row 1 is the third friend.
        removeSecondFriend(abrGame.get(), "Bilal");
        end(abrGame);

        home.findViewById(R.id.playGamePoker).performClick();
        ActivityController<GamePokerActivity> pokerGame = open(home, GamePokerActivity.class);
        games.add(pokerGame);
        removeSecondFriend(pokerGame.get(), "Chen");
        end(pokerGame);

        home.findViewById(R.id.playGamePlayNow).performClick();
        ActivityController<GamePlayNowActivity> pnGame = open(home, GamePlayNowActivity.class);
        games.add(pnGame);
        GamePlayNowActivity pn = pnGame.get();
        idleFor(1500);
        // A positive gameId means Play Now has seated the user; the invite's roomId uses that id.
        await(() -> presence(CookiesUtil.USER_ID).path("gameId").asLong() > 0);
        pn.findViewById(R.id.friendButton).performClick();
        // Play Now has its own friend list view, so the test waits for its adapter instead of
        // using openPanel.
        ListView friends = pn.findViewById(R.id.friendListItem);
        StandIn.waitFor(() -> friends.getAdapter() != null);
        View row = friends.getAdapter().getView(0, null, friends);
        assertEquals("Asha", text(row, R.id.userName));
        row.findViewById(R.id.inviteFriendButton).performClick();
        // Play Now's screen has no yes/no popup, so the invite goes out on the click.
        assertNull(pn.findViewById(R.id.popUpYesNo));
        JsonNode event = asha.userEvents.poll(20, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals("INVITATION", event.get("type").asText());
        // roomId is "PNI" followed by the user's current gameId.
        assertEquals("PNI" + presence(CookiesUtil.USER_ID).path("gameId").asLong(), event.get("payload").get("roomId").asText());
    }

    /** Opens the table's friend panel and removes its second friend: No keeps them, Yes removes them at the stand-in. */
    private static void removeSecondFriend(Activity table, String name) throws Exception {
        View friendButton = table.findViewById(R.id.friendButton);
        // The button gets its listener only after setup, so openPanel would otherwise click a
        // button that does nothing.
        StandIn.waitFor(friendButton::hasOnClickListeners);
        openPanel(table, R.id.friendButton);
        table.findViewById(R.id.navButtonEdit).performClick();
        assertEquals(name, text(row(table, R.id.listViewAllMyFriend, 1), R.id.userName));
        row(table, R.id.listViewAllMyFriend, 1).findViewById(R.id.deleteFriendButton).performClick();
        answer(table, "Do you want to remove this player", false);
        // After No the same friend is still at row 1.
        assertEquals(name, text(row(table, R.id.listViewAllMyFriend, 1), R.id.userName));
        row(table, R.id.listViewAllMyFriend, 1).findViewById(R.id.deleteFriendButton).performClick();
        answer(table, "Do you want to remove this player", true);
        // The count after Yes is what the server's friend list must reach; then no remaining
        // friend may carry the removed name.
        int left = count(table, R.id.listViewAllMyFriend);
        await(() -> friendLists().get("friends").size() == left);
        for (JsonNode friend : friendLists().get("friends")) assertTrue(!name.equals(friend.get("name").asText()));
    }

    /** Publishes a USER event to the signed-in user's sockets (payload: JSON text). */
    private static void userEvent(String type, String payload) throws Exception {
        // payload is inserted raw, so it must be JSON text: "null" or a quoted string as in the
        // level-up event.
        StandIn.control("publish", "{\"userId\":" + CookiesUtil.USER_ID + ",\"type\":\"" + type + "\",\"payload\":" + payload + "}");
    }

    /** Waits until the screen shows the popup with that id. */
    private static View shown(Activity activity, int id) throws InterruptedException {
        // The null check covers a popup not yet in the view tree.
        StandIn.waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).getVisibility() == View.VISIBLE);
        return activity.findViewById(id);
    }

    private void end(ActivityController<?> game) {
        game.pause().stop().destroy();
        games.remove(game);
    }

    private static void await(Callable<Boolean> condition) throws InterruptedException {
        // Adapts a condition that may throw checked exceptions; any exception is rethrown as
        // IllegalStateException and fails the test.
        StandIn.waitFor(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
