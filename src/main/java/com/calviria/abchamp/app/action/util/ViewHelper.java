package com.calviria.abchamp.app.action.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.SplashActivity;
import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.enums.WindowSizeClass;
import com.calviria.abchamp.app.model.view.ViewVisibility;
import com.calviria.abchamp.app.presenter.ActivityPresenter;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.GameInvite;

import java.math.BigInteger;

/**
 * Static view helpers shared by every screen: full screen, views looked up by id name, avatars,
 * and the popups that any screen can show (exit menu, settings, level up, friend request,
 * invitation, player profile).
 */
public class ViewHelper {

    /**
     * Hides the status and navigation bars; sticky immersive shows them only for a moment after a
     * swipe. The layout flags keep the content from resizing when the bars show.
     */
    private static final int FULL_SCREEN = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void fullScreenCall(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN);
    }

    // Called after show(), when the dialog has its window.
    public static void fullScreenCallProgressDialog(ProgressDialog dialog) {
        // A dialog has its own window, so the activity's flags do not reach it.
        dialog.getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN);
    }

    public static boolean isSystemAnimationsEnabled(Context context) {
        // Either scale at 0 counts as animations off; a scale that was never set counts as 1.
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0
                && Settings.Global.getFloat(context.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1f) != 0;
    }

    public static void vibrator(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from API 26; older devices take the plain duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    // Devices with at least four cores count as fast enough for frame animations.
    public static boolean perfectDevice() {
        return Runtime.getRuntime().availableProcessors() >= 4;
    }

    /**
     * The id name is the parts joined, e.g. ("addChip", 3, "View") finds addChip3View. A name that
     * is no id of the app gives null, so callers can loop over numbered views until one is missing.
     */
    public static <T extends View> T getView(Activity activity, Object... names) {
        int id = getId(activity, names);
        // getIdentifier returns 0 for a name that is no id.
        return id == 0 ? null : activity.findViewById(id);
    }

    public static <T extends View> T getView(View root, Object... names) {
        int id = getId(root.getContext(), names);
        return id == 0 ? null : root.findViewById(id);
    }

    private static int getId(Context context, Object... names) {
        StringBuilder name = new StringBuilder();
        // Each part is added as its text, so the int 3 adds "3".
        for (Object part : names) name.append(part);
        return context.getResources().getIdentifier(name.toString(), "id", context.getPackageName());
    }

    // The value of the named field of an R class, e.g. getResId("chalContentView7", R.id.class);
    // -1 when there is no such field.
    public static int getResId(String name, Class<?> rClass) {
        try {
            // A static field, so no instance is passed.
            return rClass.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    public static void setVisibility(ViewVisibility... items) {
        for (ViewVisibility item : items) item.getView().setVisibility(item.getVisibility());
    }

    public static int dp2px(int dp) {
        // Uses the system's display density, not a context's, and cuts off the fraction: 10dp at
        // density 2.75 -> 27px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Size class of the window height (the tables are played in landscape): below 480dp COMPACT,
     * below 900dp MEDIUM, otherwise EXPANDED.
     */
    public static WindowSizeClass computeWindowSizeClasses(Activity activity) {
        // screenHeightDp is the height the app has in the current orientation, in dp.
        int heightDp = activity.getResources().getConfiguration().screenHeightDp;
        if (heightDp < 480) return WindowSizeClass.COMPACT;
        if (heightDp < 900) return WindowSizeClass.MEDIUM;
        return WindowSizeClass.EXPANDED;
    }

    // The signed-in user's picture.
    public static void loadUserImage(ImageView imageView) {
        // Before login USER_INFO is null and the avatar drawable is shown.
        loadUserImage(imageView, CookiesUtil.USER_INFO != null ? CookiesUtil.USER_INFO.getProfilePicture() : null);
    }

    public static void loadUserImage(ImageView imageView, String url) {
        Glide.with(imageView).load(url)
                .placeholder(CookiesUtil.AVATAR_IMAGE)
                .error(CookiesUtil.AVATAR_IMAGE)
                .circleCrop().into(imageView);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colour and shape drawables can report -1 as their size, so at least 1x1 pixel is used.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A new bitmap with the contrast (1 keeps it) and brightness (-255..255, 0 keeps it) applied.
     * A null value takes the default that greys out a folded or losing card: contrast 1,
     * brightness -100.
     */
    public static Bitmap changeBitmapBrightness(Bitmap bitmap, Float contrast, Float brightness) {
        float c = contrast != null ? contrast : 1f;
        float b = brightness != null ? brightness : -100f;
        // Each colour channel becomes c·x + b and alpha stays as it is. With the defaults a
        // channel of 200 becomes 100, and 80 becomes 0 (clamped).
        ColorMatrix matrix = new ColorMatrix(new float[]{
                c, 0, 0, 0, b,
                0, c, 0, 0, b,
                0, 0, c, 0, b,
                0, 0, 0, 1, 0});
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    public static void shake(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.sicbo_shake));
    }

    // Dims the button while it is held down.
    public static void buttonEffect(View button) {
        button.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.6f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            // Returning false lets the click listener still get the touch.
            return false;
        });
    }

    public static void paddingAnimation(View view, int from, int to, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            int padding = (int) animation.getAnimatedValue();
            // The same padding on all four sides on every frame.
            view.setPadding(padding, padding, padding, padding);
        });
        animator.start();
    }

    /**
     * User chal amount limiter: each chip addChip1View..addChip10View keeps its amount in the tag of
     * its text child (addChipNViewText); a chip worth more than the balance is dimmed and disabled.
     */
    public static void setChalAmountByUserAmount(View chipLayout, BigInteger balance) {
        for (int i = 1; i <= 10; i++) {
            // All ten numbered chips and their texts must be in the layout.
            View chip = getView(chipLayout, "addChip", i, "View");
            TextView amount = getView(chipLayout, "addChip", i, "ViewText");
            // The tag holds the chip's amount as whole-number text; a chip worth exactly the
            // balance stays enabled.
            boolean allowed = new BigInteger(amount.getTag().toString()).compareTo(balance) <= 0;
            chip.setEnabled(allowed);
            chip.setAlpha(allowed ? 1f : 0.4f);
        }
    }

    /**
     * A popup is the include with this id in the screen's layout. A screen without it gets the
     * layout added on top of its content under that id, so the next call finds it there.
     */
    private static View popupView(Activity activity, int id, int layout) {
        View popup = activity.findViewById(id);
        if (popup == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Inflated with the content as parent to get its layout params, but attached by
            // addView.
            popup = activity.getLayoutInflater().inflate(layout, content, false);
            // The new view takes the id, so the next call finds it instead of inflating again.
            popup.setId(id);
            // Added last, so it draws above the screen's content.
            content.addView(popup);
        }
        popup.setVisibility(View.VISIBLE);
        return popup;
    }

    /**
     * Wires the exit menu (include_back): lobby, switch table and stand up run their callback after
     * the menu closes; an entry without a callback is hidden. Rules opens what the screen's info
     * button opens, settings opens the settings popup.
     */
    public static void menuView(AnyCallback<View> exitLobby, AnyCallback<View> switchTable, Activity activity, View menuView) {
        menuView(exitLobby, switchTable, null, activity, menuView);
    }

    public static void menuView(AnyCallback<View> exitLobby, AnyCallback<View> switchTable, AnyCallback<View> standUp,
                                Activity activity, View menuView) {
        // The menu stays hidden until the screen shows it.
        menuView.setVisibility(View.INVISIBLE);
        menuButton(menuView, R.id.exitToLobbyButton, exitLobby);
        menuButton(menuView, R.id.switchTableButton, switchTable);
        menuButton(menuView, R.id.standUpTableButton, standUp);
        View infoButton = activity.findViewById(R.id.infoButton);
        // Hidden when the screen has no info button.
        menuButton(menuView, R.id.ruleMenuButton, infoButton == null ? null : v -> infoButton.performClick());
        menuView.findViewById(R.id.settingMenuButton).setOnClickListener(v -> lobbySettingIcon(v, activity, menuView));
        menuView.findViewById(R.id.menuCancelButton).setOnClickListener(v -> menuView.setVisibility(View.INVISIBLE));
        menuView.findViewById(R.id.closeMenuButton).setOnClickListener(v -> menuView.setVisibility(View.INVISIBLE));
        // The game rules (include_info_*) close with their cancel button.
        View rules = activity.findViewById(R.id.includeGameRules);
        if (rules != null) {
            rules.findViewById(R.id.ruleCancelButton).setOnClickListener(v -> rules.setVisibility(View.INVISIBLE));
        }
    }

    private static void menuButton(View menuView, int id, AnyCallback<View> callback) {
        View button = menuView.findViewById(id);
        // GONE, so the remaining entries close up.
        button.setVisibility(callback == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            menuView.setVisibility(View.INVISIBLE);
            callback.get(v);
        });
    }

    /**
     * Settings popup (popup_setting). The sound switch is the setting that CookiesUtil.isSound
     * reads. menuView is the menu the settings were opened from, hidden meanwhile; null from the
     * lobby.
     */
    public static void lobbySettingIcon(View itemView, Activity activity, View menuView) {
        if (menuView != null) menuView.setVisibility(View.INVISIBLE);
        View popup = popupView(activity, R.id.popupSetting, R.layout.popup_setting);
        CompoundButton sound = popup.findViewById(R.id.toggleSound);
        // Shows the stored setting; sound is on while nothing is stored.
        sound.setChecked(CookiesUtil.isSound(activity));
        // Stored as the text "true" or "false", which isSound reads.
        sound.setOnCheckedChangeListener((button, isChecked) -> CookiesUtil.set("SOUND", isChecked, activity));
        popup.findViewById(R.id.settingCancelButton).setOnClickListener(v -> popup.setVisibility(View.INVISIBLE));
    }

    public static void showLevelUp(Activity activity, int label) {
        View popup = popupView(activity, R.id.popupLevelUp, R.layout.popup_level_up);
        ((TextView) popup.findViewById(R.id.idLevel)).setText("Level " + label);
        popup.findViewById(R.id.closeButton).setOnClickListener(v -> popup.setVisibility(View.INVISIBLE));
    }

    /**
     * Friend request popup (include_friend_request). Accept and deny answer on the same addresses as
     * the request list of the friend panel.
     */
    public static void friendRequestView(Activity activity, AppUserInfo user) {
        View popup = popupView(activity, R.id.userRequestView, R.layout.include_friend_request);
        ((TextView) popup.findViewById(R.id.userName)).setText(user.getName());
        ((TextView) popup.findViewById(R.id.friendRequestLevel)).setText("Level " + user.getLevel());
        loadUserImage(popup.findViewById(R.id.userImage), user.getProfilePicture());
        popup.findViewById(R.id.requestAccept).setOnClickListener(v -> {
            popup.setVisibility(View.INVISIBLE);
            // No callback is passed, so nothing here reacts to the answer. Deny is the same
            // address as accept, with type=deny added.
            ApiService.get(null, "https://gameserver.example".concat("/api/friend-list/save").concat("/" + user.getId()));
        });
        popup.findViewById(R.id.requestDeny).setOnClickListener(v -> {
            popup.setVisibility(View.INVISIBLE);
            ApiService.get(null, "https://gameserver.example".concat("/api/friend-list/save").concat("/" + user.getId()).concat("?type=deny"));
        });
    }

    /**
     * Invitation popup (popup_friend_invite): who invites and the message sent with it (the
     * table's amount). The callback runs only when the invitation is accepted.
     */
    public static void inviteToPlayGame(Activity activity, GameInvite invite, AnyCallback<Boolean> callback) {
        View popup = popupView(activity, R.id.inviteToPlayGame, R.layout.popup_friend_invite);
        ((TextView) popup.findViewById(R.id.userName)).setText(invite.getUserInfo().getName());
        ((TextView) popup.findViewById(R.id.inviteUserBalance)).setText(invite.getMessage());
        loadUserImage(popup.findViewById(R.id.userImage), invite.getUserInfo().getProfilePicture());
        popup.findViewById(R.id.buttonNo).setOnClickListener(v -> popup.setVisibility(View.INVISIBLE));
        popup.findViewById(R.id.buttonYes).setOnClickListener(v -> {
            popup.setVisibility(View.INVISIBLE);
            callback.get(true);
        });
    }

    /**
     * Fills and shows the profile popup (popup_player_profile) with the player and the counts the
     * screen keeps for them.
     */
    public static void playerIconChange(Activity activity, View popup, AppUserInfo user, int winCount, int boardCount, BigInteger winAmount) {
        ((TextView) popup.findViewById(R.id.idProfileName)).setText(user.getName());
        ((TextView) popup.findViewById(R.id.idLevel)).setText("Level " + user.getLevel());
        ((TextView) popup.findViewById(R.id.profileCoins)).setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(user.getBalance()));
        ((TextView) popup.findViewById(R.id.profileLabel)).setText(String.format("Won %d of %d boards\nWin amount %s",
                winCount, boardCount, GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(winAmount)));
        loadUserImage(popup.findViewById(R.id.profileUserImage), user.getProfilePicture());
        popup.findViewById(R.id.profileCloseButton).setOnClickListener(v -> popup.setVisibility(View.INVISIBLE));
        popup.setVisibility(View.VISIBLE);
    }

    /**
     * Friend panel of the play-now table: the panel friendList (the screen's own when friendView is
     * null) lists the friends, each with an invite to roomId carrying message.
     */
    public static void friendList(Activity activity, Context context, ActivityPresenter presenter, View friendView,
                                  String message, String roomId) {
        View panel = friendView != null ? friendView : activity.findViewById(R.id.friendList);
        panel.setVisibility(View.VISIBLE);
        panel.findViewById(R.id.friendListCancel).setOnClickListener(v -> panel.setVisibility(View.INVISIBLE));
        // The panel shows at once; the list fills when the presenter passes the friends.
        presenter.friendList(friends -> ((ListView) panel.findViewById(R.id.friendListItem)).setAdapter(
                new ArrayAdapter<AppUserInfo>(activity, android.R.layout.simple_list_item_1, friends) {
                    @Override
                    public View getView(int i, View convertView, ViewGroup parent) {
                        AppUserInfo friend = friends.get(i);
                        View v = activity.getLayoutInflater().inflate(R.layout.listview_friend_list, parent, false);
                        ((TextView) v.findViewById(R.id.userName)).setText(friend.getName());
                        loadUserImage(v.findViewById(R.id.userImage), friend.getProfilePicture());
                        v.findViewById(R.id.inviteFriendButton).setOnClickListener(v1 -> {
                            // The invitation carries the signed-in user as sender, with the
                            // caller's message and room.
                            ActivityPresenter.sentInvitation(friend.getId(), new GameInvite()
                                    .setMessage(message).setRoomId(roomId).setUserInfo(CookiesUtil.USER_INFO));
                            Toast.makeText(context, "Invitation send successfully", Toast.LENGTH_SHORT).show();
                        });
                        return v;
                    }
                }));
    }

    /**
     * Back to the login screen as a new task. The saved Facebook token (the stored session that
     * SplashActivity signs in with), the passed lobby lock and the access token are dropped, so the
     * login buttons show and the next user meets the lock.
     */
    public static void logOut(Activity activity) {
        CookiesUtil.remove("facebook_token", activity);
        CookiesUtil.remove("PROTECTED_CALL", activity);
        // Only the token is cleared; USER_INFO and the other session fields are left as they are.
        CookiesUtil.ACCESS_TOKEN = null;
        activity.startActivity(new Intent(activity, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }
}
