/*
 * Robolectric tests for the ways into the app other than the launcher: an invite link passed
 * through OpenAppActivity, the splash login and the lobby into a poker table, a link with no
 * query, a login that leads to the tutorial, and the two fragments of TestActivity. The activities
 * hand off state through static fields, HomeActivity.NEXT_TABLE_CODE and
 * GamePokerActivity.POKER_TABLE_ID, and the tests read those fields to check each step. The tests
 * share one process, so setup clears both fields before each test. Teardown releases the poker
 * activity and the friend player when a test created them.
 */
package com.calviria.abchamp.app;

import static com.calviria.abchamp.app.FriendsSteps.presence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.view.GamePokerActivity;
import com.calviria.abchamp.app.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 6: the other ways in: the invite link (L7), the tutorial (L8) and TestActivity's fragments (L9). */
@RunWith(RobolectricTestRunner.class)
public class StartLinksTest {

    /**
     * Set only by inviteLink; in the other tests it stays null, so close skips it.
     */
    private FriendsSteps.Player friend;
    /**
     * Kept as a field so close can shut the poker activity down; it is null unless inviteLink
     * reaches the table.
     */
    private ActivityController<GamePokerActivity> poker;

    @Before
    public void standIn() throws Exception {
        StandIn.start();
        // Static state of the process: start each test as a fresh app would.
        HomeActivity.NEXT_TABLE_CODE = null;
        GamePokerActivity.POKER_TABLE_ID = null;
    }

    @After
    public void close() {
        // Takes the activity down through pause, stop and destroy before the friend goes offline.
        if (poker != null) poker.pause().stop().destroy();
        if (friend != null) friend.offline();
    }

    /** L7: an invite link opens the login; after it the lobby finds the friend's table and poker opens there. */
    @Test
    public void inviteLink() throws Exception {
        friend = new FriendsSteps.Player("Asha");
        friend.online();
        // The friend asks the server for a room with a join amount of 1000, and the returned
        // tableId is the table the app must finally open.
        long table = friend.api("GET", "/server/app/poker/find-room?joinAmount=1000", null).get("tableId").asLong();
        friend.join("POKER/" + table, "POKER");

        // The query is the friend's reference, and the assertion below expects OpenAppActivity to
        // store it as "USER-" followed by that reference.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://invite.example/shr?" + friend.reference));
        // Resolving the intent through the package manager checks that the manifest routes this
        // link to OpenAppActivity, not only that the activity works when started directly.
        assertEquals(OpenAppActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        OpenAppActivity open = Robolectric.buildActivity(OpenAppActivity.class, link).setup().get();
        assertTrue(open.isFinishing());
        assertEquals("USER-" + friend.reference, HomeActivity.NEXT_TABLE_CODE);
        SplashActivity splash = StandIn.follow(open, SplashActivity.class);
        splash.findViewById(R.id.guestLogin).performClick();
        HomeActivity home = StandIn.follow(splash, HomeActivity.class);

        poker = Robolectric.buildActivity(GamePokerActivity.class, StandIn.waitForStart(home, GamePokerActivity.class)).setup();
        // A null code here shows the lobby used up the invite when it started poker.
        assertNull(HomeActivity.NEXT_TABLE_CODE);
        assertEquals(table, GamePokerActivity.POKER_TABLE_ID.longValue());
        // Presence is polled until it shows POKER with the friend's table id. Checked exceptions
        // are wrapped in IllegalStateException so the lambda throws only unchecked ones.
        StandIn.waitFor(() -> {
            try {
                return "POKER".equals(presence(CookiesUtil.USER_ID).path("gameType").asText())
                        && presence(CookiesUtil.USER_ID).path("gameId").asLong() == table;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** L7: a link without a query sets no table code and still reaches the login screen. */
    @Test
    public void inviteLinkWithoutQuery() throws Exception {
        OpenAppActivity open = Robolectric.buildActivity(OpenAppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://invite.example/shr"))).setup().get();
        assertTrue(open.isFinishing());
        assertNull(HomeActivity.NEXT_TABLE_CODE);
        SplashActivity splash = StandIn.follow(open, SplashActivity.class);
        // The login buttons start hidden and appear after guestLoginButton is clicked, which is a
        // different id from guestLogin used in the other tests.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.loginButtonView).getVisibility());
        splash.findViewById(R.id.guestLoginButton).performClick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.loginButtonView).getVisibility());
    }

    /** L8: a login answer that sends a new user to the tutorial opens TutorialActivity instead of the lobby. */
    @Test
    public void tutorial() throws Exception {
        // With this config flag on, the guest login below is expected to go to the tutorial rather
        // than the lobby.
        StandIn.control("config", "{\"tutorialForNewUsers\":true}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.guestLogin).performClick();
        TutorialActivity tutorial = StandIn.follow(splash, TutorialActivity.class);
        assertTrue(splash.isFinishing());
        assertFullScreen(tutorial);
    }

    /** L9: TestActivity opens; its Fragment1 and Fragment2 show the dragon-tiger and seven-up-down boards. */
    @Test
    public void testActivityFragments() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertFullScreen(test);
        View dragonTiger = add(test, new TestActivity.Fragment1());
        assertNotNull(dragonTiger.findViewById(R.id.dragonContent));
        assertNotNull(dragonTiger.findViewById(R.id.tigerCard));
        View sevenUpDown = add(test, new TestActivity.Fragment2());
        assertNotNull(sevenUpDown.findViewById(R.id.chal7Up));
        assertNotNull(sevenUpDown.findViewById(R.id.chal7Down));
        // The fragment view is searched only within its own subtree, so the null shows the
        // seven-up-down board does not contain the dragon board.
        assertNull(sevenUpDown.findViewById(R.id.dragonContent));
    }

    private static View add(Activity activity, Fragment fragment) {
        // commitNow runs the transaction at once, so getView is not null when it returns; the
        // fragment goes into the activity's root content container.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static void assertFullScreen(Activity activity) {
        // Each mask keeps one flag, so other bits set on the window do not affect the comparison.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN,
                activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
