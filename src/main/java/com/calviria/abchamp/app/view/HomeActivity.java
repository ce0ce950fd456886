/*
 * Drives the lobby screen. onCreate wires every popup (home image, daily bonus, money transfer,
 * profile picture, password lock, notices, friend list) and every game card. It then defers some
 * work through delayed posts: the bonus prompt, the win/loss summary after a game, and an
 * animation-settings check. Game cards go through gameIconClick, which gets the target activity
 * from goGameTable and checks the game code's status in GlobalConfig.ALL_GAME; the play-now card
 * instead asks the presenter to find a table and waits for callbackFindTableTeenPatti or
 * callbackOpenGameplayNow. Public static fields carry state between this screen and the game
 * screens, alongside the shared CookiesUtil.USER_INFO record. While resumed, a handler pings lobby
 * presence every 12 seconds, and a receiver registered in onCreate and unregistered in onDestroy
 * turns notification payloads into popups.
 */
package com.calviria.abchamp.app.view;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.AnyCallbackMessage;
import com.calviria.abchamp.app.action.interfaces.LobbyCallback;
import com.calviria.abchamp.app.action.libs.DelayClickListener2s;
import com.calviria.abchamp.app.action.libs.OnSingleClickListener;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.dto.response.AllPictures;
import com.calviria.abchamp.app.model.dto.response.FundReceiveNotificationModel;
import com.calviria.abchamp.app.model.dto.response.NextLevel;
import com.calviria.abchamp.app.model.dto.response.NotificationDto;
import com.calviria.abchamp.app.model.dto.response.TransHistory;
import com.calviria.abchamp.app.model.enums.GenderType;
import com.calviria.abchamp.app.model.enums.NotificationType;
import com.calviria.abchamp.app.presenter.ActivityPresenter;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.presenter.HomeActivityPresenter;
import com.calviria.abchamp.app.view.partial.FriendListActivity;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.GameInvite;
import com.calviria.abchamp.model.response.playnow.PlayNowRoomInfo;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Inherits onLoadFriendList from FriendListActivity for the friend panel, and implements
 * LobbyCallback so the presenter can report errors, yes/no prompts and play-now table results back
 * to this screen.
 */
public class HomeActivity extends FriendListActivity implements LobbyCallback {


    /**
     * Raised in onCreate and onResume and lowered in onDestroy; public and static, so it is
     * readable without a reference to this instance.
     */
    public static boolean PLAYER_IN_LOBBY;
    /**
     * Per-instance flag checked by the delayed daily-bonus task, so the prompt is not shown once
     * onDestroy has lowered it.
     */
    private boolean IS_ACTIVE_WINDOW;
    private HomeActivityPresenter presenter;
    /**
     * Balance snapshot taken in gameIconClick just before a game opens. When the lobby is created
     * again, the delayed summary subtracts it from a freshly fetched balance and then clears it.
     * For example, a snapshot of 5000 and a new balance of 5600 gives a win of 600.
     */
    public static BigInteger CURRENT_WINNING_AMOUNT_TEMP;
    /**
     * Next-level target read by balanceLabelShow for the progress bar and the "Get %s to Level %d"
     * text; it starts as an empty NextLevel and is only read here.
     */
    public static NextLevel NEXT_LEVEL = new NextLevel();
    private TextView userGoldAmount;
    private TextView nextLevelMessage;
    private ProgressBar levelProgressBar;
    /**
     * The first onCreate only flips this to true; every later onCreate also asks the server for a
     * fresh balance.
     */
    public static boolean CALL_NEW_BALANCE;
    private View dailyBonus;
    private View roomSummaryView;
    private View commonMessage;
    private View homePopUpMessage;
    private View homeFindReceive;
    private View sendBalanceView;
    private View setProtectionView;
    private LottieAnimationView globalHomePageAnimations;
    /**
     * Avatar choices for the profile popup. setChangeIcons overwrites index 0 with the user's
     * current picture, so the list must already hold at least one entry before that popup is first
     * opened; set(0) on an empty list throws IndexOutOfBoundsException.
     */
    public static List<AllPictures> ALL_PICTURES = new ArrayList<>();
    /**
     * Kept in a field so onDestroy unregisters the same receiver instance that onCreate
     * registered.
     */
    private BroadcastReceiver broadcastReceiverByNotification;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are raised before any delayed task below is posted; IS_ACTIVE_WINDOW must be
        // true when the 1000 ms bonus check runs.
        PLAYER_IN_LOBBY = true;
        IS_ACTIVE_WINDOW = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ImageView imageView = findViewById(R.id.userAvatar);
        // VIP users get their avatar inset by 10 px on each side, and the border image is swapped
        // for the VIP frame; the local variable is reused to point at the border view.
        if (CookiesUtil.USER_INFO != null && "VIP".equals(CookiesUtil.USER_INFO.getUserType())) {
            imageView.setPadding(10, 10, 10, 10);
            imageView = findViewById(R.id.userBorderView);
            imageView.setImageResource(R.drawable.ic_player_vip);
        }
        ViewHelper.fullScreenCall(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created before any listener is bound, because most handlers below call into this
        // presenter.
        presenter = new HomeActivityPresenter(this);
        dailyBonus = findViewById(R.id.dailyBonus);
        homeFindReceive = findViewById(R.id.homeFindReceive);
        userGoldAmount = findViewById(R.id.userGoldAmount);
        sendBalanceView = findViewById(R.id.sendBalanceView);
        // The transfer popup starts on its first step (input); sendMoney resets the same three
        // bodies each time it opens.
        sendBalanceView.findViewById(R.id.bodyContent1).setVisibility(View.VISIBLE);
        sendBalanceView.findViewById(R.id.bodyContent2).setVisibility(View.INVISIBLE);
        sendBalanceView.findViewById(R.id.bodyContent3).setVisibility(View.INVISIBLE);
        setProtectionView = findViewById(R.id.setProtectionView);
        // The set-password popup stays hidden until the protection button in the profile popup
        // opens it.
        setProtectionView.setVisibility(View.INVISIBLE);
        roomSummaryView = findViewById(R.id.roomSummaryView);
        nextLevelMessage = findViewById(R.id.nextLevelMessage);
        levelProgressBar = findViewById(R.id.levelProgressBar);
        commonMessage = findViewById(R.id.commonMessageView);
        homePopUpMessage = findViewById(R.id.homePopUpMessage);
        globalHomePageAnimations = findViewById(R.id.globalHomePageAnimations);


        {
            // The home popup image is one-shot: it is shown only when
            // GlobalConfig.HOME_POPUP_IMAGE is set, and it is then nulled so a later onCreate in
            // the same process does not show it again.
            homePopUpMessage.setVisibility(View.INVISIBLE);
            homePopUpMessage.findViewById(R.id.popUpImageClose).
                    setOnClickListener(v -> homePopUpMessage.setVisibility(View.INVISIBLE));
            if (GlobalConfig.HOME_POPUP_IMAGE != null) {
                Glide.with(this)
                        .load(GlobalConfig.HOME_POPUP_IMAGE)
                        .into((ImageView) homePopUpMessage.findViewById(R.id.popUpImage));
                homePopUpMessage.setVisibility(View.VISIBLE);
                GlobalConfig.HOME_POPUP_IMAGE = null;
            }

        }

        // Tapping the avatar opens the profile popup through changProfilePicture.
        findViewById(R.id.userAvatar).setOnClickListener(this::changProfilePicture);
        findViewById(R.id.lobbySettingIcon).setOnClickListener(itemView ->
                ViewHelper.lobbySettingIcon(itemView, this, null));

        {
            findViewById(R.id.lobbySettingContact).setOnClickListener(this::lobbyNoticeView);
            findViewById(R.id.popUpYesNoClose1)
                    .setOnClickListener(view -> findViewById(R.id.popUpYesNo).setVisibility(View.INVISIBLE));
            findViewById(R.id.popUpYesNoClose2)
                    .setOnClickListener(view -> findViewById(R.id.popUpYesNo).setVisibility(View.INVISIBLE));
        }

        // The coin button only refetches the user through presenter.me and redraws the balance
        // label in the callback.
        findViewById(R.id.coinAddButton).setOnClickListener(view -> presenter.me(this::balanceLabelShow));

        findViewById(R.id.moneyTransferButton).setOnClickListener(this::sendMoney);
        findViewById(R.id.logoutViewButton).setOnClickListener(view -> ViewHelper.logOut(this));

        {
            //freind view
            findViewById(R.id.includeFriendView).setVisibility(View.INVISIBLE);
            // The friend panel stays hidden until the friend button loads the list through the
            // inherited onLoadFriendList and shows the panel.
            findViewById(R.id.includeFriendView).findViewById(R.id.closeButton).setOnClickListener(view ->
                    findViewById(R.id.includeFriendView).setVisibility(View.INVISIBLE));
            findViewById(R.id.lobbyFiend).setOnClickListener(view -> {
                onLoadFriendList(presenter, this, null, null);
                findViewById(R.id.includeFriendView).setVisibility(View.VISIBLE);
            });
        }
        // Shares an invite text that ends with the user's reference, aimed at one messaging app's
        // package. If no activity can take it, ActivityNotFoundException is caught and the app's
        // store page is opened instead.
        findViewById(R.id.whatsAppInvite).setOnClickListener(view -> {
            try {
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "TPC - Poker http://invite.example/shr?" + CookiesUtil.USER_INFO.getReference());
                startActivity(whatsappIntent);
            } catch (ActivityNotFoundException ex) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp"));
                startActivity(webIntent);
            }
        });
        ViewHelper.loadUserImage(findViewById(R.id.userAvatar));


        // The cached balance is shown at once when present, before any network refresh; the
        // referral label shows USER_CODE.
        if (CookiesUtil.USER_INFO != null && CookiesUtil.USER_INFO.getBalance() != null) {
            userGoldAmount.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));
            ((TextView) findViewById(R.id.referCodeLabel)).setText(CookiesUtil.USER_CODE + "");
        }
        {
            // Every game card ends in gameIconClick, which picks the screen by view id, so a new
            // card needs both a listener here and a branch in goGameTable.
            findViewById(R.id.playGamePlayNow).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGamePoker).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGameSb).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGameAb).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGameAbn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGameRoul).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGameCWar).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGameAbr).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGameZeroToNine).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGameLucky).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGameSevenUpDown).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGameDragonTiger).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGameFiveCard).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGameSholoCard).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
            findViewById(R.id.playGameCWar).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    gameIconClick(view);
                }
            });
        }

        //over scroll view
        OverScrollDecoratorHelper.setUpOverScroll((HorizontalScrollView) findViewById(R.id.horizontalScrollView));
        // Adds overscroll bounce to the horizontal card strip and a vertical static overscroll to
        // the lobby content.
        OverScrollDecoratorHelper.setUpStaticOverScroll(findViewById(R.id.lobbyContent), OverScrollDecoratorHelper.ORIENTATION_VERTICAL);


        TextView userLevel = findViewById(R.id.userLevel);
        // The level label is only filled when cached user info exists; otherwise it keeps its
        // layout text.
        if (CookiesUtil.USER_INFO != null)
            userLevel.setText("Level " + CookiesUtil.USER_INFO.getLevel());

        //current user balance show
        balanceLabelShow(null);

        // The first creation in a process skips this fetch; later creations refresh the balance
        // through a separate ActivityPresenter and redraw it through balanceLabelShow.
        if (CALL_NEW_BALANCE) {
            new ActivityPresenter(this).me(this::balanceLabelShow);
        } else CALL_NEW_BALANCE = true;


        {
            // The date string is captured once, here. Both the delayed check and the collect
            // handler use it, so the stored "daily_bonus" value is the day this screen was
            // created. If the stored value equals today's string, the prompt stays hidden; if it
            // is missing or from another day, the prompt appears.
            String datetime = ObjectHelper.getDateAsString(new Date());
            dailyBonus.setVisibility(View.INVISIBLE);
            // Runs 1000 ms after creation, and only while IS_ACTIVE_WINDOW is still true. The
            // collect amount comes from the stored "daily_bonus_amount" and appears in two labels.
            dailyBonus.postDelayed(() -> {
                if (IS_ACTIVE_WINDOW) {
                    if (CookiesUtil.get("daily_bonus", this) == null ||
                            !CookiesUtil.get("daily_bonus", this).equals(datetime)) {
                        dailyBonus.setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.dailyCollectAmount)).
                                setText("Collect " + ObjectHelper.toHumanCR(CookiesUtil.getLong("daily_bonus_amount", this)));
                        ((TextView) findViewById(R.id.dailyCollectAmount1)).
                                setText("Daily Bonus           : " + ObjectHelper.toHumanCR(CookiesUtil.getLong("daily_bonus_amount", this)));

                        ((LottieAnimationView) dailyBonus.findViewById(R.id.coinRunning)).playAnimation();
                    }
                }
            }, 1000);

            // Collecting hides the prompt and stops the coin animation before the request is sent.
            // The date is stored only on success, so after a failed request the prompt returns on
            // the next onCreate. On success the balance label is redrawn from the cached user, and
            // the celebration animation plays for 3000 ms.
            findViewById(R.id.dailyCollectAmount).setOnClickListener(view -> {
                dailyBonus.setVisibility(View.INVISIBLE);
                ((LottieAnimationView) dailyBonus.findViewById(R.id.coinRunning)).cancelAnimation();
                presenter.dailyBonus(success -> {
                    if (success) {
                        CookiesUtil.set("daily_bonus", datetime, getApplicationContext());
                        userGoldAmount.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));
                        globalHomePageAnimations.setVisibility(View.VISIBLE);
                        globalHomePageAnimations.playAnimation();
                        globalHomePageAnimations.postDelayed(() -> {
                            globalHomePageAnimations.cancelAnimation();
                            globalHomePageAnimations.setVisibility(View.GONE);
                        }, 3000);
                    }
                });
            });
            // The close button performs a click on the collect label, so closing the prompt also
            // claims the bonus.
            findViewById(R.id.bonusBonusClose).setOnClickListener(view -> findViewById(R.id.dailyCollectAmount).performClick());
        }

        {
            // A "reopen" extra of "pn" clears the play-now card's tag and clicks it. This passes
            // the tag check in gameIconClick, so a table search starts right away.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String reOpen = bundle.getString("reopen");
                if (reOpen != null && reOpen.equals("pn")) {
                    View view = findViewById(R.id.playGamePlayNow);
                    view.setTag(null);
                    view.performClick();
                }
            }
        }

        // Runs 1200 ms after creation and handles the post-game summary and the one-time
        // animation-settings check.
        new Handler().postDelayed(() -> {
            {
                //set room game summery data
                TextView msgBody = roomSummaryView.findViewById(R.id.messageBodyText);
                // Only runs when gameIconClick took a snapshot. The difference between the new
                // balance and the snapshot picks the message: zero shows nothing, positive shows a
                // win, and negative is multiplied by -1 and shown as a loss (for example, -300 is
                // shown as 300 lost). The snapshot is cleared inside the callback in every case.
                if (CURRENT_WINNING_AMOUNT_TEMP != null) {
                    presenter.me(appUserInfo -> {
                        BigInteger win = appUserInfo.getBalance().subtract(CURRENT_WINNING_AMOUNT_TEMP);
                        if (win.doubleValue() != 0) {
                            roomSummaryView.setVisibility(View.VISIBLE);
                            if (win.doubleValue() > 0) {
                                msgBody.setText("You have win " + GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(win) + " chips");
                            } else
                                msgBody.setText("You have lost " + GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(win.multiply(BigInteger.valueOf(-1))) + " chips");
                        }
                        CURRENT_WINNING_AMOUNT_TEMP = null;
                    });
                }
                // The poker win amount is cleared on every lobby creation, whether or not a
                // summary was shown.
                GamePokerActivity.POKER_WIN_AMOUNT = null;
            }

            // A null value means the system animation setting has not been read in this process.
            // It is read once, and the warning popup appears only when it is explicitly FALSE.
            if (GlobalConfig.ANIMATION_ENABLE == null) {
                //check animation
                GlobalConfig.ANIMATION_ENABLE = ViewHelper.isSystemAnimationsEnabled(this);
                if (Boolean.FALSE.equals(GlobalConfig.ANIMATION_ENABLE)) {
                    commonMessage.setVisibility(View.VISIBLE);
                    ((TextView) commonMessage.findViewById(R.id.commonMessageTextView))
                            .setText("Your system animation is disable, Please enable for batter performance");
                }
            }
        }, 1200);


        // Both buttons of the summary popup and both buttons of the common message popup just hide
        // their popup with GONE.
        roomSummaryView.findViewById(R.id.cancelPopUpButton1)
                .setOnClickListener(view -> roomSummaryView.setVisibility(View.GONE));
        roomSummaryView.findViewById(R.id.cancelPopUpButton2)
                .setOnClickListener(view -> roomSummaryView.setVisibility(View.GONE));
        commonMessage.findViewById(R.id.sendMessageView1).setOnClickListener(view -> commonMessage.setVisibility(View.GONE));
        commonMessage.findViewById(R.id.sendMessageView2).setOnClickListener(view -> commonMessage.setVisibility(View.GONE));


        String table = NEXT_TABLE_CODE;
        // A code starting with "USER-" means rejoining a table. The text after the prefix goes to
        // findMyPlayerTable, whose answer is either a GameType name or a prefixed numeric id. The
        // replace argument is evaluated before the call, so it still reads the code that the
        // callback later clears.
        if (table != null && table.startsWith("USER-")) {
            presenter.findMyPlayerTable(tableCode -> {
                NEXT_TABLE_CODE = null;
                // A null answer opens nothing, and any answer that matches no branch also opens
                // nothing; the code is cleared first in every case.
                if (tableCode == null) return;
                else if (GameType.ANDER_BAHAR.name().equals(tableCode)) {
                    gameIconClick(findViewById(R.id.playGameAb));
                } else if (GameType.SIC_BO.name().equals(tableCode)) {
                    gameIconClick(findViewById(R.id.playGameSb));
                } else if (GameType.LUCKY_7.name().equals(tableCode)) {
                    gameIconClick(findViewById(R.id.playGameLucky));
                } else if (GameType.ANDER_BAHAR_MAX.name().equals(tableCode)) {
                    gameIconClick(findViewById(R.id.playGameAbn));
                } else if (GameType.ZERO_9.name().equals(tableCode)) {
                    gameIconClick(findViewById(R.id.playGameZeroToNine));
                } else if (tableCode.startsWith("PK")) {
                    // For "PK42", the id 42 is stored as POKER_TABLE_ID before the poker card is
                    // clicked. A remainder that is not numeric makes Long.valueOf throw
                    // NumberFormatException.
                    GamePokerActivity.POKER_TABLE_ID = Long.valueOf(tableCode.replace("PK", ""));
                    gameIconClick(findViewById(R.id.playGamePoker));
                } else if (tableCode.startsWith("PN")) {
                    // Same pattern for play-now: "PN7" stores table id 7 and then goes through the
                    // play-now card's table search.
                    GamePlayNowActivity.PN_TABLE_ID = Long.valueOf(tableCode.replace("PN", ""));
                    gameIconClick(findViewById(R.id.playGamePlayNow));
                } else if (tableCode.startsWith("ABR")) {
                    // "ABR" codes set the presenter's static TABLE_ID, which the ABR game screen
                    // reads.
                    GameAbrActivityPresenter.TABLE_ID = Long.valueOf(tableCode.replace("ABR", ""));
                    gameIconClick(findViewById(R.id.playGameAbr));
                }
            }, NEXT_TABLE_CODE.replace("USER-", ""));

        }

        // Copies USER_CODE as plain text when it is set; the "Copied" toast is shown in either
        // case.
        findViewById(R.id.referButton).setOnClickListener(view -> {
            if (CookiesUtil.USER_CODE != null) {
                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", CookiesUtil.USER_CODE);
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show();
        });


        // The token is fetched only while GlobalConfig.FIREBASE_TOKEN is null. The app also
        // subscribes to the "global" topic. On success the token is cached and sent through
        // presenter.saveFcm; on failure it is only logged, so the token stays null and the next
        // onCreate tries again.
        if (GlobalConfig.FIREBASE_TOKEN == null) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            FirebaseMessaging.getInstance().subscribeToTopic("global");
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w(HomeActivity.class.getName(), "Fetching FCM registration token failed", task.getException());
                            return;
                        } else {
                            GlobalConfig.FIREBASE_TOKEN = task.getResult();
                            presenter.saveFcm(GlobalConfig.FIREBASE_TOKEN);
                        }
                    });
        }
        {
            // Listens for the "notification_body_intent" action. RECEIVER_NOT_EXPORTED limits it
            // to broadcasts from this app.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("notification_body_intent");
            broadcastReceiverByNotification = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The "notification_body" extra is JSON parsed into a map. A missing body, a
                    // parse that yields null, or a missing "type" ends handling with no popup.
                    String str = intent.getExtras().getString("notification_body");
                    if (str == null) return;
                    Map<String, String> map = ObjectHelper.toObject(str, Map.class);
                    if (map == null || map.get("type") == null) return;
                    if (NotificationType.FUND_TRANSFER.name().equals(map.get("type"))) {
                        // The new FundReceiveNotificationModel is only used for its field values,
                        // which serve as the map keys for sender name, reference and picture.
                        FundReceiveNotificationModel data = new FundReceiveNotificationModel();

                        homeFindReceive.setVisibility(View.VISIBLE);

                        ImageView centerImage = homeFindReceive.findViewById(R.id.userImage);
                        TextView centerUserName = homeFindReceive.findViewById(R.id.senderName);
                        TextView centerUserCode = homeFindReceive.findViewById(R.id.senderCode);
                        TextView centerMessage = homeFindReceive.findViewById(R.id.transferAmount);

                        centerUserName.setText(map.get(data.name));
                        centerMessage.setText(map.get("message"));
                        String refer = map.get(data.reference);
                        centerUserCode.setText("ID: " + refer);
                        Glide.with(homeFindReceive).load(map.get(data.profilePicture)).circleCrop().into(centerImage);

                        // After the sender popup is filled, the user is refetched so the balance
                        // label shows the received funds.
                        presenter.me(userCall -> balanceLabelShow(userCall));

                    } else if (NotificationType.INVITATION.name().equals(map.get("type"))) {
                        // The "request" value is parsed into a GameInvite. After the invite
                        // dialog's callback fires, the room id is checked for "ABR", "PKR" and
                        // "PNI", in that order. The marker is stripped to get the numeric table id
                        // (for example "PKR17" gives 17), the matching static id is set, the game
                        // opens and the lobby finishes. A room id with no marker does nothing.
                        GameInvite invite = ObjectHelper.toObject(map.get("request"), GameInvite.class);
                        ViewHelper.inviteToPlayGame(HomeActivity.this, invite, isYes -> {
                            if (invite.getRoomId().contains("ABR")) {
                                GameAbrActivityPresenter.TABLE_ID = Long.valueOf(invite.getRoomId().replace("ABR", ""));
                                startActivity(new Intent(getApplicationContext(), GameAbrActivity.class));
                                finish();
                            } else if (invite.getRoomId().contains("PKR")) {
                                GamePokerActivity.POKER_TABLE_ID = Long.valueOf(invite.getRoomId().replace("PKR", ""));
                                startActivity(new Intent(getApplicationContext(), GamePokerActivity.class));
                                finish();
                            } else if (invite.getRoomId().contains("PNI")) {
                                GamePlayNowActivity.PN_TABLE_ID = Long.valueOf(invite.getRoomId().replace("PNI", ""));
                                startActivity(new Intent(getApplicationContext(), GamePlayNowActivity.class));
                                finish();
                            }
                        });
                    } else {
                        // Any other type shows its "message" value in the common message popup.
                        commonMessage.setVisibility(View.VISIBLE);
                        ((TextView) commonMessage.findViewById(R.id.commonMessageTextView)).setText("" + map.get("message"));
                    }
                }
            };
            ContextCompat.registerReceiver(this, broadcastReceiverByNotification, intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);

            // The first cancel only hides the transfer-received popup; the second also plays the
            // celebration animation for 3000 ms.
            homeFindReceive.findViewById(R.id.popUpCancel1)
                    .setOnClickListener(view -> homeFindReceive.setVisibility(View.INVISIBLE));
            homeFindReceive.findViewById(R.id.popUpCancel2).setOnClickListener(view -> {
                homeFindReceive.setVisibility(View.INVISIBLE);

                globalHomePageAnimations.setVisibility(View.VISIBLE);
                globalHomePageAnimations.playAnimation();
                globalHomePageAnimations.postDelayed(() -> {
                    globalHomePageAnimations.cancelAnimation();
                    globalHomePageAnimations.setVisibility(View.GONE);
                }, 3000);
            });
        }



        /*
         *
         *
         *
         *
         * protection
         * */
        {
            // Unlock sends the typed password to presenter.protectionCheck. On true it stores
            // PROTECTED_CALL and hides the lock view; on false it shows "Invalid password". A
            // server message arrives through message() instead.
            findViewById(R.id.protectionView).findViewById(R.id.unlockButton).setOnClickListener(view ->
                    presenter.protectionCheck(((EditText) findViewById(R.id.checkPasswordInput)).getText().toString(), new AnyCallbackMessage<Boolean>() {
                        @Override
                        public void get(Boolean success) {
                            if (success) {
                                CookiesUtil.set("PROTECTED_CALL", true, HomeActivity.this);
                                findViewById(R.id.protectionView).setVisibility(View.INVISIBLE);
                            } else {
                                Toast.makeText(HomeActivity.this, "Invalid password", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void message(String message) {
                            Toast.makeText(HomeActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        }
                    }));

            // The lock view covers the lobby whenever CookiesUtil.isProtectedCall reports false
            // for this context.
            if (!CookiesUtil.isProtectedCall(this))
                findViewById(R.id.protectionView).setVisibility(View.VISIBLE);

            // The second and third close buttons click the first, so hiding the keyboard and
            // hiding the popup are handled in one place.
            setProtectionView.findViewById(R.id.closeButton2)
                    .setOnClickListener(view -> setProtectionView.findViewById(R.id.closeButton1).performClick());
            setProtectionView.findViewById(R.id.closeButton3)
                    .setOnClickListener(view -> setProtectionView.findViewById(R.id.closeButton1).performClick());
            setProtectionView.findViewById(R.id.closeButton1).setOnClickListener(view -> {
                hideKeyboard(view);
                setProtectionView.setVisibility(View.INVISIBLE);
            });
            // A new password needs at least 4 characters and must match the confirm field: "abc"
            // is rejected for length, and "abcd" against "abce" for mismatch. Only then is the
            // save request sent.
            setProtectionView.findViewById(R.id.unlockButton).setOnClickListener(view -> {
                final String password1 = ((EditText) setProtectionView.findViewById(R.id.password1)).getText().toString();
                final String password2 = ((EditText) setProtectionView.findViewById(R.id.password2)).getText().toString();
                if (password1.length() < 4) {
                    Toast.makeText(this, "Password at least 4 char", Toast.LENGTH_SHORT).show();
                } else if (!password1.equals(password2)) {
                    Toast.makeText(this, "Confirm not match", Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog is dismissed in both callback paths. Success reveals the
                    // bodyContent1BB confirmation; failure shows a toast.
                    final ProgressDialog searchDialog = ProgressDialog.show(this, "", "Updating....", true);
                    searchDialog.show();
                    ViewHelper.fullScreenCallProgressDialog(searchDialog);
                    presenter.protectionSave(password1, new AnyCallbackMessage<Boolean>() {
                        @Override
                        public void get(Boolean success) {
                            searchDialog.dismiss();
                            if (success) {
                                setProtectionView.findViewById(R.id.bodyContent1BB).setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(HomeActivity.this, "Failed to save password", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void message(String message) {
                            searchDialog.dismiss();
                            Toast.makeText(HomeActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }


    /**
     * Hides the soft keyboard using the window token of whichever view is passed in.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs the transfer popup in three steps: body 1 takes the reference code and amount, body 2
     * previews the receiver and charges, and body 3 is the receipt. Each open resets to body 1 and
     * refreshes the sender's balance, name, code and picture. Button listeners are bound only on
     * the first open, and the transfer history is reloaded on every open.
     */
    private void sendMoney(View view) {
        View sb_body_1 = sendBalanceView.findViewById(R.id.bodyContent1);
        View sb_body_2 = sendBalanceView.findViewById(R.id.bodyContent2);
        View sb_body_3 = sendBalanceView.findViewById(R.id.bodyContent3);
        sb_body_1.setVisibility(View.VISIBLE);
        sb_body_2.setVisibility(View.INVISIBLE);
        sb_body_3.setVisibility(View.INVISIBLE);


        final EditText userView = sendBalanceView.findViewById(R.id.sendBalanceToUserInput);
        final EditText amountView = sendBalanceView.findViewById(R.id.sendBalanceAmountInput);
        {
            //make 1
            ((TextView) sb_body_1.findViewById(R.id.currentUserBalance)).setText(ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));
        }

        {
            //make 3
            ((TextView) sb_body_3.findViewById(R.id.leftUserName)).setText(CookiesUtil.USER_INFO.getName());
            ((TextView) sb_body_3.findViewById(R.id.leftUserCode)).setText("ID: " + CookiesUtil.USER_CODE);
            // The sender side of the receipt uses the cached user's picture, cropped to a circle.
            Glide.with(getApplicationContext())
                    .load(CookiesUtil.USER_INFO.getProfilePicture())
                    .circleCrop().into((ImageView) sb_body_3.findViewById(R.id.leftUserImage));
        }
        sendBalanceView.setVisibility(View.VISIBLE);


        // The tag marks that the listeners are bound. They capture views found under
        // sendBalanceView, which are the same objects on every open, so binding once is enough.
        if (sendBalanceView.getTag() == null) {
            sendBalanceView.setTag(true);

            sendBalanceView.findViewById(R.id.popUpCancel3).setOnClickListener(button -> {
                hideKeyboard(button);
                sendBalanceView.setVisibility(View.GONE);
            });
            sendBalanceView.findViewById(R.id.sendMoneyViewClose).setOnClickListener(button ->
                    sendBalanceView.findViewById(R.id.popUpCancel3).performClick());


            // Checks in order: the reference must have at least 4 characters, must not equal the
            // user's own reference once upper-cased (so "ab12" is rejected when the own reference
            // is "AB12"), and the amount must not be empty.
            sendBalanceView.findViewById(R.id.sendBalanceButton).setOnClickListener(new DelayClickListener2s() {
                @Override
                public void onSingleClick(View v) {
                    if (userView.getText().length() < 4) {
                        Toast.makeText(getApplicationContext(), "Please enter valid reference code", Toast.LENGTH_SHORT).show();
                    } else if (userView.getText().toString().toUpperCase().equals(CookiesUtil.USER_INFO.getReference())) {
                        Toast.makeText(getApplicationContext(), "Own transfer not allowed", Toast.LENGTH_SHORT).show();
                    } else if (amountView.getText().length() < 1) {
                        Toast.makeText(getApplicationContext(), "Please enter valid amount", Toast.LENGTH_SHORT).show();
                    } else {
                        hideKeyboard(sendBalanceView);
                        final ProgressDialog searchDialog = ProgressDialog.show(HomeActivity.this, "", "Searching....", true);
                        searchDialog.show();
                        ViewHelper.fullScreenCallProgressDialog(searchDialog);
                        // The receiver is looked up by the typed reference. On success the search
                        // dialog is cancelled and the same dialog is handed to sendMoneyPreview. A
                        // lookup failure dismisses it and shows the server message.
                        presenter.user(new AnyCallbackMessage<AppUserInfo>() {
                            @Override
                            public void get(AppUserInfo appUserInfo) {
                                searchDialog.cancel();
                                // The preview switches to body 2 and fills both the preview and
                                // the receiver half of the receipt, converting each amount with
                                // toBigInteger before formatting.
                                presenter.sendMoneyPreview(userView.getText().toString(), amountView.getText().toString(), preview -> {
                                    sb_body_1.setVisibility(View.INVISIBLE);
                                    sb_body_3.setVisibility(View.INVISIBLE);
                                    sb_body_2.setVisibility(View.VISIBLE);


                                    {
                                        //make 3 set data
                                        ((TextView) sb_body_2.findViewById(R.id.receiverName)).setText(preview.getReceiverName());
                                        ((TextView) sb_body_2.findViewById(R.id.receiverCode)).setText("ID: " + preview.getReceiverReference());
                                        ((TextView) sb_body_2.findViewById(R.id.textTA)).setText(ObjectHelper.toHumanCR(preview.getTransferAmount().toBigInteger()));
                                        ((TextView) sb_body_2.findViewById(R.id.textAC)).setText(ObjectHelper.toHumanCR(preview.getServiceCharge().toBigInteger()));
                                        ((TextView) sb_body_2.findViewById(R.id.textRR)).setText(ObjectHelper.toHumanCR(preview.getRecipientAmount().toBigInteger()));
                                        Glide.with(getApplicationContext())
                                                .load(preview.getReceiverImage())
                                                .circleCrop().into((ImageView) sb_body_2.findViewById(R.id.receiverUserImage));


                                        ((TextView) sb_body_3.findViewById(R.id.rightUserName)).setText(preview.getReceiverName());
                                        ((TextView) sb_body_3.findViewById(R.id.rightUserCode)).setText("ID: " + preview.getReceiverReference());
                                        ((TextView) sb_body_3.findViewById(R.id.textTAC)).setText(ObjectHelper.toHumanCR(preview.getTransferAmount().toBigInteger()));
                                        ((TextView) sb_body_3.findViewById(R.id.textACC)).setText(ObjectHelper.toHumanCR(preview.getServiceCharge().toBigInteger()));
                                        Glide.with(getApplicationContext())
                                                .load(preview.getReceiverImage())
                                                .circleCrop().into((ImageView) sb_body_3.findViewById(R.id.rightUserImage));

                                        // The charge text depends only on whether the service
                                        // charge is above zero; its wording is fixed.
                                        if (preview.getServiceCharge().longValue() <= 0)
                                            ((TextView) sb_body_2.findViewById(R.id.chargeMessageView)).setText("Service charge rate for this transfer is 0%");
                                        else
                                            ((TextView) sb_body_2.findViewById(R.id.chargeMessageView)).setText("Service charge rate for this transfer is 10%. Get a VIP Card to reduce the service charge now!");

                                    }
                                }, searchDialog);
                                // Cancel and confirm are rebound after every successful lookup,
                                // replacing the previous listeners. Cancel returns to the input
                                // step without clearing the fields.
                                sb_body_2.findViewById(R.id.cancelSending).setOnClickListener(button -> {
                                    sb_body_1.setVisibility(View.VISIBLE);
                                    sb_body_2.setVisibility(View.INVISIBLE);
                                    sb_body_3.setVisibility(View.INVISIBLE);
                                });

                                sb_body_2.findViewById(R.id.confirmSending).setOnClickListener(new DelayClickListener2s() {
                                    @Override
                                    public void onSingleClick(View v) {
                                        // The same dialog is shown again with a "Sending..."
                                        // message. On success the receipt gets the transaction id
                                        // (empty when null) and the current time as "dd MMM, hh:mm
                                        // a".
                                        searchDialog.show();
                                        searchDialog.setMessage("Sending...");
                                        ViewHelper.fullScreenCallProgressDialog(searchDialog);
                                        presenter.sendMoney(userView.getText().toString(), amountView.getText().toString(), preview -> {
                                            searchDialog.dismiss();
                                            sb_body_1.setVisibility(View.INVISIBLE);
                                            sb_body_2.setVisibility(View.INVISIBLE);
                                            sb_body_3.setVisibility(View.VISIBLE);
                                            {
                                                //make 4 set data
                                                ((TextView) sb_body_3.findViewById(R.id.textTIC)).setText(preview.getTransId() != null ? preview.getTransId().toString() : "");
                                                ((TextView) sb_body_3.findViewById(R.id.textTCC)).setText(ObjectHelper.getDateAsString(new Date(), "dd MMM, hh:mm a"));

                                                // Both inputs are cleared after a completed
                                                // transfer; the balance label is then redrawn from
                                                // the cached user record.
                                                userView.setText("");
                                                amountView.setText("");

                                                //update balance
                                                balanceLabelShow(null);
                                            }
                                        }, searchDialog);
                                    }
                                });
                            }

                            @Override
                            public void message(String message) {
                                searchDialog.dismiss();
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }, userView.getText().toString());
                    }
                }
            });
        }

        // Each history row compares the sender id with CookiesUtil.USER_ID. For sent rows it shows
        // the receiver's name, image and code with a "- " amount and one color; for received rows
        // it shows the sender's details with "+ " and another color. Tapping a row copies that
        // counterpart's code into the receiver input.
        presenter.historyOfTrans(data -> {
            //make 5 set data
            ListView transferHistoryItem = sendBalanceView.findViewById(R.id.transferHistoryItem);
            transferHistoryItem.setAdapter(new ArrayAdapter<TransHistory>(
                    getApplicationContext(), android.R.layout.simple_list_item_1, data) {
                @Override
                public View getView(final int pos, View v, ViewGroup vg) {
                    String name = data[pos].getSenderId().equals(CookiesUtil.USER_ID) ?
                            data[pos].getReceiverName() : data[pos].getSenderName();
                    String image = data[pos].getSenderId().equals(CookiesUtil.USER_ID) ?
                            data[pos].getReceiverImage() : data[pos].getSenderImage();
                    String code = data[pos].getSenderId().equals(CookiesUtil.USER_ID) ?
                            data[pos].getReceiverCode() : data[pos].getSenderCode();

                    LayoutInflater inflater = (LayoutInflater)
                            getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A fresh row is inflated for every position; the recycled view argument is
                    // not reused.
                    View itemView = inflater.inflate(R.layout.listview_transtions, vg, false);

                    ((TextView) itemView.findViewById(R.id.userName))
                            .setText(name);
                    ((TextView) itemView.findViewById(R.id.userAccountCode))
                            .setText("ID: " + code);
                    ((TextView) itemView.findViewById(R.id.sendingTime))
                            .setText(data[pos].getCreatedAt());
                    Glide.with(HomeActivity.this).load(image).circleCrop().into(((ImageView) itemView.findViewById(R.id.userImage)));

                    TextView sendAmount = itemView.findViewById(R.id.sendAmount);
                    ImageView imageSr = itemView.findViewById(R.id.srView);
                    if (data[pos].getSenderId().equals(CookiesUtil.USER_ID)) {
                        imageSr.setImageResource(R.drawable.ic_send_text);
                        sendAmount.setText("- " + ObjectHelper.toHumanCR(data[pos].getAmount()).toUpperCase());
                        sendAmount.setTextColor(Color.parseColor("#FF3D3D"));
                    } else {
                        imageSr.setImageResource(R.drawable.ic_recevied);
                        sendAmount.setText("+ " + ObjectHelper.toHumanCR(data[pos].getAmount()).toUpperCase());
                        sendAmount.setTextColor(Color.parseColor("#7BB509"));
                    }
                    itemView.setOnClickListener(view -> userView.setText(code));
                    return itemView;
                }
            });
        });
    }

    /**
     * A null result from goGameTable (game on hold, upcoming or unmapped) stops everything here.
     * Otherwise the phone vibrates for 100 ms and the balance is snapshotted for the post-game
     * summary.
     */
    public void gameIconClick(View view) {
        Class<?> nextActivity = goGameTable(view);
        if (nextActivity != null) {
            ViewHelper.vibrator(this, 100L);
            CURRENT_WINNING_AMOUNT_TEMP = CookiesUtil.USER_INFO.getBalance();

            // The play-now card starts a table search only while its tag is null; it then sets the
            // tag and shows the loader. Taps are ignored until callbackFindTableTeenPatti clears
            // the tag. Every other card opens its activity directly.
            if (R.id.playGamePlayNow == view.getId() && view.getTag() == null) {
                view.setTag(true);
                presenter.findPlayerTable();
                findViewById(R.id.playGamePlayNowLoader).setVisibility(View.VISIBLE);
            } else if (R.id.playGamePlayNow != view.getId()) startActivity(new Intent(this, nextActivity));

        }

    }

    /**
     * Each open rebinds both close buttons and reloads the notification history. An empty result
     * shows a toast but still sets an empty adapter, after the old adapter is cleared.
     */
    private void lobbyNoticeView(View view) {
        View viewAllNotification = findViewById(R.id.popupMessage);
        viewAllNotification.setVisibility(View.VISIBLE);
        viewAllNotification.findViewById(R.id.messageCancelButton).setOnClickListener(v -> viewAllNotification.setVisibility(View.INVISIBLE));
        viewAllNotification.findViewById(R.id.buttonClose).setOnClickListener(v -> viewAllNotification.setVisibility(View.INVISIBLE));

        presenter.notificationHistory(data -> {
            if (data.length == 0) {
                Toast.makeText(this, "No message available", Toast.LENGTH_SHORT).show();
            }

            ListView listView = viewAllNotification.findViewById(R.id.listView);
            listView.setAdapter(null);
            listView.setAdapter(new ArrayAdapter<NotificationDto>(getApplicationContext(), android.R.layout.simple_list_item_1, data) {
                @Override
                public View getView(int pos, View v, ViewGroup vg) {

                    LayoutInflater inflater = (LayoutInflater)
                            getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A fresh message row is inflated per position, with the title and creation
                    // time joined by two spaces.
                    View itemView = inflater.inflate(R.layout.listview_messages, vg, false);

                    ((TextView) itemView.findViewById(R.id.title))
                            .setText(data[pos].getTitle() + "  " + data[pos].getCreatedAt());

                    ((TextView) itemView.findViewById(R.id.text))
                            .setText(data[pos].getMessage());

                    return itemView;
                }
            });

        });
    }

    /**
     * Fills the avatar picker. Index 0 is replaced by the current picture, marked MALE, so it
     * always takes male slot 1.
     */
    private void setChangeIcons(View viewPopupChangePlayer) {
        ALL_PICTURES.set(0, new AllPictures().setPath(CookiesUtil.USER_INFO.getProfilePicture()).setGender(GenderType.MALE));

        // Male and female entries are counted separately. The m-th male goes to playerImageM{m},
        // and the w-th female to playerImageW{w}. For genders [M, W, M] the slots are M1, W1, M2.
        // A slot that getView returns null for is skipped, but its counter still advances.
        for (int m = 1, w = 1, i = 0; i < ALL_PICTURES.size(); i++) {
            if (ALL_PICTURES.get(i).getGender().equals(GenderType.MALE)) {
                ImageView imageView = ViewHelper.getView(viewPopupChangePlayer, "playerImageM", m);
                if (imageView != null) {
                    // Male slot 1 shows the user's current picture and starts with its check mark
                    // visible.
                    if (m==1){
                        Glide.with(this)
                                .load(CookiesUtil.USER_INFO.getProfilePicture())
                                .error(CookiesUtil.AVATAR_IMAGE)
                                .circleCrop().into(imageView);
                        findViewById(R.id.playerImageChangeM1).setVisibility(View.VISIBLE);
                    }else{
                        Glide.with(this)
                                .load(ALL_PICTURES.get(i).getPath())
                                .error(CookiesUtil.AVATAR_IMAGE)
                                .circleCrop().into(imageView);
                    }
                    // The tag holds the slot number and picture path, which the click handler
                    // reads back.
                    imageView.setTag(new Object[]{m, ALL_PICTURES.get(i).getPath()});
                    imageView.setOnClickListener(view -> {
                        viewPopupChangePlayer.findViewById(R.id.okayButton).setVisibility(View.VISIBLE);
                        Object[] tagsData = (Object[]) imageView.getTag();
                        // Every check mark from 1 to 5 for both genders is hidden before the
                        // chosen one is shown. The chosen path goes into the popup's tag, where
                        // the okay button reads it.
                        for (int t = 1; t <= 5; t++) {
                           ViewHelper.getView(viewPopupChangePlayer, "playerImageChangeM", t).setVisibility(View.INVISIBLE);
                           ViewHelper.getView(viewPopupChangePlayer, "playerImageChangeW", t).setVisibility(View.INVISIBLE);
                        }
                        ViewHelper.getView(viewPopupChangePlayer, "playerImageChangeM", tagsData[0]).setVisibility(View.VISIBLE);
                        viewPopupChangePlayer.setTag(tagsData[1]);
                    });
                }
                m++;
            } else {
                ImageView imageView = ViewHelper.getView(viewPopupChangePlayer, "playerImageW", w);
                if (imageView != null) {
                    Glide.with(this)
                            .load(ALL_PICTURES.get(i).getPath())
                            .error(CookiesUtil.AVATAR_IMAGE)
                            .circleCrop().into(imageView);
                    imageView.setTag(new Object[]{w, ALL_PICTURES.get(i).getPath()});
                    imageView.setOnClickListener(view -> {
                        viewPopupChangePlayer.findViewById(R.id.okayButton).setVisibility(View.VISIBLE);
                        Object[] tagsData = (Object[]) imageView.getTag();
                        for (int t = 1; t <= 5; t++) {
                            ViewHelper.getView(viewPopupChangePlayer, "playerImageChangeW", t).setVisibility(View.INVISIBLE);
                            ViewHelper.getView(viewPopupChangePlayer, "playerImageChangeM", t).setVisibility(View.INVISIBLE);
                        }
                        ViewHelper.getView(viewPopupChangePlayer, "playerImageChangeW", tagsData[0]).setVisibility(View.VISIBLE);
                        viewPopupChangePlayer.setTag(tagsData[1]);
                    });
                }
                w++;
            }
        }

    }

    /**
     * Resets the profile popup to its summary body and fills the VIP expiry, name, code, balance
     * and image.
     */
    private void changProfilePicture(View view) {
        findViewById(R.id.bodyContent1).setVisibility(View.VISIBLE);
        findViewById(R.id.bodyContent2).setVisibility(View.INVISIBLE);
        findViewById(R.id.editProfileViewButton).setOnClickListener(button -> {
            findViewById(R.id.bodyContent1).setVisibility(View.INVISIBLE);
            findViewById(R.id.bodyContent2).setVisibility(View.VISIBLE);
        });

        // VIP_EXPIRED is used both as the progress value and as the day count text; without it the
        // VIP block is removed from the layout.
        if (CookiesUtil.VIP_EXPIRED != null) {
            ((ProgressBar) findViewById(R.id.vipExpiredDayProgress)).setProgress(CookiesUtil.VIP_EXPIRED.intValue());
            ((TextView) findViewById(R.id.vipExpiredDayText)).setText(String.valueOf(CookiesUtil.VIP_EXPIRED).concat("\nDay"));
            findViewById(R.id.bodyContent1).findViewById(R.id.vipInfo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bodyContent1).findViewById(R.id.vipInfo).setVisibility(View.GONE);
        }


        //show current playre data
        ((TextView) findViewById(R.id.profilePageUsername)).setText(CookiesUtil.USER_INFO.getName());
        ((TextView) findViewById(R.id.profilePageCode)).setText("ID: ".concat(CookiesUtil.USER_CODE));
        ((TextView) findViewById(R.id.profilePageUserBalance)).setText(ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));
        ViewHelper.loadUserImage(findViewById(R.id.profilePageUserImage));

        View viewPopupChangePlayer = findViewById(R.id.popupChangePlayer);
        viewPopupChangePlayer.setVisibility(View.VISIBLE);
        viewPopupChangePlayer.findViewById(R.id.okayButton).setVisibility(View.INVISIBLE);

        // Okay with no pick leaves the tag null and changes nothing. With a pick it updates the
        // cached user, reloads the lobby avatar and sends the path through meProfileImage.
        viewPopupChangePlayer.findViewById(R.id.okayButton).setOnClickListener(v -> {
            viewPopupChangePlayer.setVisibility(View.INVISIBLE);
            if (viewPopupChangePlayer.getTag() != null) {
                CookiesUtil.USER_INFO.setProfilePicture((String) viewPopupChangePlayer.getTag());
                ViewHelper.loadUserImage(findViewById(R.id.userAvatar));

                presenter.meProfileImage((String) viewPopupChangePlayer.getTag());
            }
        });
        viewPopupChangePlayer.findViewById(R.id.closeButton).setOnClickListener(v -> viewPopupChangePlayer.setVisibility(View.INVISIBLE));
        viewPopupChangePlayer.findViewById(R.id.cancelButton).setOnClickListener(v -> viewPopupChangePlayer.setVisibility(View.INVISIBLE));
        // Opens the set-password popup with both fields emptied and the success message hidden.
        viewPopupChangePlayer.findViewById(R.id.protectionViewButton).setOnClickListener(v -> {
            setProtectionView.setVisibility(View.VISIBLE);
            setProtectionView.findViewById(R.id.bodyContent1BB).setVisibility(View.INVISIBLE);
            ((EditText) setProtectionView.findViewById(R.id.password1)).setText("");
            ((EditText) setProtectionView.findViewById(R.id.password2)).setText("");
        });

        // Clearing the tag on every open means a pick from an earlier open is not applied again.
        viewPopupChangePlayer.setTag(null);

        // The picker icons are built only on the first open, tracked by a tag on the clicked
        // avatar view.
        if (view.getTag() == null) {
            view.setTag(true);
            setChangeIcons(viewPopupChangePlayer);
        }
    }

    /**
     * The argument is ignored, and the label is always drawn from CookiesUtil.USER_INFO. The
     * progress bar takes NEXT_LEVEL.getRemain() directly.
     */
    private void balanceLabelShow(AppUserInfo appUserInfo) {
        if (CookiesUtil.USER_INFO != null && CookiesUtil.USER_INFO.getBalance() != null) {
            levelProgressBar.setProgress(NEXT_LEVEL.getRemain());
            userGoldAmount.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance())));
            nextLevelMessage.setText(String.format("Get %s to Level %d",
                    ObjectHelper.toHumanKM(NEXT_LEVEL.getAmount()), NEXT_LEVEL.getLabel()));
        } else {
            // With no cached user or balance, a placeholder user with a zero balance is installed
            // first, so the label shows zero right after the presenter.me callback until real data
            // replaces it.
            CookiesUtil.USER_INFO = new AppUserInfo();
            CookiesUtil.USER_INFO.setBalance(BigInteger.ZERO);
            presenter.me(userInfo -> {
                userGoldAmount.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance())));
                nextLevelMessage.setText(String.format("Get %s to Level %d",
                        ObjectHelper.toHumanKM(NEXT_LEVEL.getAmount()), NEXT_LEVEL.getLabel()));
            });
        }
    }


    @Override
    public void anyErrorMessage(String value) {
        // Presenter errors are shown as a short toast.
        Toast.makeText(this, value + "", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the play-now card's tag and hides its loader, so the card can start another search.
     */
    @Override
    public void callbackFindTableTeenPatti() {
        findViewById(R.id.playGamePlayNow).setTag(null);
        findViewById(R.id.playGamePlayNowLoader).setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the play-now card, passes the room info as JSON under its class name, opens the
     * play-now game and finishes the lobby.
     */
    @Override
    public void callbackOpenGameplayNow(PlayNowRoomInfo info) {
        callbackFindTableTeenPatti();
        startActivity(new Intent(this, GamePlayNowActivity.class)
                .putExtra(PlayNowRoomInfo.class.getName(), ObjectHelper.toJsonStr(info)));
        finish();
    }

    @Override
    public void userSocketMessage(SocketResponse value) { }

    /**
     * 12000 ms, so a lobby presence ping goes out every 12 seconds while the screen is resumed.
     */
    final int homepageDelay = 12000; // 1000 milliseconds == 1 second
    Handler homepageHandler = new Handler();
    /**
     * Assigned in onResume; onPause and onDestroy use it to cancel the pending ping.
     */
    Runnable homepageRunnable;


    /**
     * The cleanup sits in finally, so lowering the flags, unregistering the receiver and stopping
     * the swing animation run even if removing the callback throws.
     */
    @Override
    protected void onDestroy() {
        try {
            homepageHandler.removeCallbacks(homepageRunnable);
        } catch (Exception e) {
            Log.d(getClass().getName(), "" + e.getMessage());
        } finally {
            super.onDestroy();
            IS_ACTIVE_WINDOW = false;
            PLAYER_IN_LOBBY = false;
            unregisterReceiver(broadcastReceiverByNotification);
            ((LottieAnimationView) findViewById(R.id.lobbySwingPlay)).cancelAnimation();
        }
    }


    /**
     * Pausing stops the presence pings; onResume starts a new chain.
     */
    @Override
    protected void onPause() {
        try {
            homepageHandler.removeCallbacks(homepageRunnable);
        } catch (Exception e) {
            Log.d(getClass().getName(), "" + e.getMessage());
        } finally {
            super.onPause();
        }
    }

    @Override
    protected void onResume() {
        PLAYER_IN_LOBBY = true;
        // The runnable posts itself again after each ping, so the first ping comes 12 s after
        // resume and then every 12 s.
        homepageHandler.postDelayed(homepageRunnable = () -> {
            presenter.sendIsInLobby();
            homepageHandler.postDelayed(homepageRunnable, homepageDelay);
        }, homepageDelay);
        super.onResume();
    }

    /**
     * Back only asks for confirmation; super.onBackPressed runs only after Yes.
     */
    @Override
    public void onBackPressed() {
        View lobbyMassage = findViewById(R.id.popUpYesNo);
        lobbyMassage.setVisibility(View.VISIBLE);
        ((TextView) lobbyMassage.findViewById(R.id.commonMessageTextView)).setText("Are you want exit this app?");
        lobbyMassage.findViewById(R.id.buttonNo).setOnClickListener(v ->
                lobbyMassage.setVisibility(View.INVISIBLE));
        lobbyMassage.findViewById(R.id.buttonYes).setOnClickListener(v -> {
            lobbyMassage.setVisibility(View.INVISIBLE);
            super.onBackPressed();
        });
    }

    /**
     * Maps a card id to its activity and game code, then checks the code in GlobalConfig.ALL_GAME.
     * Active codes keep the class, held codes return null with a hold toast, and anything else
     * returns null with "Upcoming". Unknown cards fall through as "OTHER".
     */
    private Class<?> goGameTable(View gameCard) {
        Class<?> nextActivity = null;
        String gameCode = "OTHER";
        if (R.id.playGamePlayNow == gameCard.getId()) {
            nextActivity = GamePlayNowActivity.class;
            gameCode = "PN";
        } else if (R.id.playGameAb == gameCard.getId()) {
            nextActivity = GameAbpActivity.class;
            gameCode = "AB";
        } else if (R.id.playGameAbn == gameCard.getId()) {
            nextActivity = GameAbmActivity.class;
            gameCode = "ABM";
        } else if (R.id.playGameSb == gameCard.getId()) {
            nextActivity = GameSbActivity.class;
            gameCode = "SB";
        } else if (R.id.playGamePoker == gameCard.getId()) {
            nextActivity = GamePokerActivity.class;
            gameCode = "PK";
        } else if (R.id.playGameAbr == gameCard.getId()) {
            nextActivity = GameAbrActivity.class;
            gameCode = "ABR";
        } else if (R.id.playGameZeroToNine == gameCard.getId()) {
            nextActivity = GameZeroToNineActivity.class;
            gameCode = "Z29";
        } else if (R.id.playGameLucky == gameCard.getId()) {
            nextActivity = GameLuckyActivity.class;
            gameCode = "LU7";
        } else if (R.id.playGameSevenUpDown == gameCard.getId()) {
            nextActivity = GameSevenUpDownActivity.class;
            gameCode = "7UD";
        } else if (R.id.playGameDragonTiger == gameCard.getId()) {
            nextActivity = GameDragonTigerActivity.class;
            gameCode = "DNT";
        } else if (R.id.playGameCWar == gameCard.getId()) {
            nextActivity = GameCricketActivity.class;
            gameCode = "CK";
        } else if (R.id.playGameFiveCard == gameCard.getId()) {
            // The five-card and sixteen-card cards only set a code, so they return null even when
            // their code is active.
            nextActivity = null;
            gameCode = "B5";
        } else if (R.id.playGameSholoCard == gameCard.getId()) {
            gameCode = "16C";
        }

        if (GlobalConfig.ALL_GAME.isActive(gameCode)) {
            //go activity
        } else if (GlobalConfig.ALL_GAME.isHold(gameCode)) {
            nextActivity = null;
            Toast.makeText(this, "This table is hold for now", Toast.LENGTH_SHORT).show();
        } else {
            nextActivity = null;
            Toast.makeText(this, "Upcoming", Toast.LENGTH_SHORT).show();
        }
        return nextActivity;
    }

    /**
     * Shares the popUpYesNo view with onBackPressed. Yes hides it and passes true to the callback;
     * No only hides it, and the callback is never called.
     */
    @Override
    public void callbackYesOrNo(String message, AnyCallback<Boolean> callback) {
        View lobbyMassage = findViewById(R.id.popUpYesNo);
        lobbyMassage.setVisibility(View.VISIBLE);
        ((TextView) lobbyMassage.findViewById(R.id.commonMessageTextView)).setText(message);
        lobbyMassage.findViewById(R.id.buttonNo).setOnClickListener(v ->
                lobbyMassage.setVisibility(View.INVISIBLE));
        lobbyMassage.findViewById(R.id.buttonYes).setOnClickListener(v -> {
            lobbyMassage.setVisibility(View.INVISIBLE);
            callback.get(true);
        });
    }

    /**
     * Read once in onCreate; only a value starting with "USER-" is acted on, and it is cleared in
     * the presenter's callback.
     */
    public static String NEXT_TABLE_CODE;


}
