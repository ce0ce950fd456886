/*
 * Runs the screen for a zero-to-nine betting game. It binds the views, builds a
 * GameZeroActivityPresenter and asks it to connect to the table, then reacts to round events
 * delivered through Zero9CallBack. zeroStarting resets the round, the first zeroCounting opens
 * betting and starts a local countdown, and either the countdown's finish or zeroWin closes
 * betting before the wheel spins. A bet needs a chip picked with coinSelect and then a tap on a
 * board button while isChalTime is true. userSocketMessage handles account-wide events such as
 * level-ups, invitations, lobby returns and logout.
 */
package com.calviria.abchamp.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.game.Zero9CallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.enums.WindowSizeClass;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.presenter.GameZeroActivityPresenter;
import com.calviria.abchamp.app.view.partial.PartialGameZeroToNineActivity;
import com.calviria.abchamp.model.enums.UserAllEvent;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.ConfigLabelUpImpl;
import com.calviria.abchamp.model.response.GameInvite;
import com.calviria.abchamp.model.response.zero9.Zero9ChalResponse;
import com.calviria.abchamp.model.response.zero9.Zero9Connect;
import com.calviria.abchamp.model.response.zero9.Zero9Counting;
import com.calviria.abchamp.model.response.zero9.Zero9StartResponse;
import com.calviria.abchamp.model.response.zero9.Zero9WinResponse;

import java.math.BigInteger;
import java.util.Objects;

public class GameZeroToNineActivity extends PartialGameZeroToNineActivity implements Zero9CallBack {

    /**
     * The chip layout currently picked for betting, or null when none is picked. Board taps are
     * ignored while it is null.
     */
    private View chipSelect = null;
    /**
     * Three-state round flag. Null means betting has not opened this round. True is set on the
     * first counting event, so later counting events in the same round do not start a second
     * countdown. zeroStarting puts it back to null.
     */
    private Boolean IS_COINING;
    // The betting countdown, cancelled when the screen is destroyed.
    private CountDownTimer countDownTimer;

    @Override
    public void callbackYesOrNo(String message, AnyCallback<Boolean> yesOrNo) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The compact window class gets its own layout. Both layouts must define every ID looked
        // up below, or findViewById returns null and the later calls fail.
        WindowSizeClass windowSizeClass = ViewHelper.computeWindowSizeClasses(this);
        if (windowSizeClass.equals(WindowSizeClass.COMPACT)) {
            setContentView(R.layout.activity_game_zero_compact);
        } else {
            setContentView(R.layout.activity_game_zero);
        }

        ViewHelper.fullScreenCall(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.movingChip0 = findViewById(R.id.movingChip0);
        this.zeroTo9View = findViewById(R.id.zeroTo9View);
        this.countTimer = findViewById(R.id.countTimer);
        this.topMessage = findViewById(R.id.topMessage);
        this.userAllCoins = findViewById(R.id.userAllCoins);
        this.chalContent = findViewById(R.id.chalContent);
        this.presenter = new GameZeroActivityPresenter(this);

        // The ten history slots start hidden and are shown only through setHistory when the table
        // sends its history.
        findViewById(R.id.historyItem0).setVisibility(View.INVISIBLE);
        findViewById(R.id.historyItem1).setVisibility(View.INVISIBLE);
        findViewById(R.id.historyItem2).setVisibility(View.INVISIBLE);
        findViewById(R.id.historyItem3).setVisibility(View.INVISIBLE);
        findViewById(R.id.historyItem4).setVisibility(View.INVISIBLE);
        findViewById(R.id.historyItem5).setVisibility(View.INVISIBLE);
        findViewById(R.id.historyItem6).setVisibility(View.INVISIBLE);
        findViewById(R.id.historyItem7).setVisibility(View.INVISIBLE);
        findViewById(R.id.historyItem8).setVisibility(View.INVISIBLE);
        findViewById(R.id.historyItem9).setVisibility(View.INVISIBLE);

        //MENU
        this.exitingMenuView = findViewById(R.id.includeBackLobbyView);
        findViewById(R.id.goToLobbyButton).setOnClickListener(onClicked -> onBackPressed());
        ViewHelper.menuView((v) -> leaving(), null, this, this.exitingMenuView);

        // Resets the board before the connection is requested, so events from the presenter land
        // on an empty table.
        this.clean();
        presenter.connectToTable();

        for (int i = 0; i < CHAL_BUTTONS.length; i++) {

            View boardButton = ViewHelper.getView(this, "boardChal", CHAL_BUTTONS[i]);
            String tag = CHAL_BUTTONS[i];

            // A bet goes through only when betting is open, a chip is picked and the balance
            // covers the amount. Otherwise the tap does nothing, or shows a toast when the balance
            // is too low.
            boardButton.setOnClickListener(onClickDown -> {
                if (!this.isChalTime) {
                    return;
                }

                if (this.chipSelect == null) {
                    return;
                }
                // A chip layout is expected to be a RelativeLayout with the chip image as child 0
                // and a TextView as child 1. The TextView's tag holds the amount as an integer
                // string.
                ImageView imageCircle = (ImageView) ((RelativeLayout) this.chipSelect).getChildAt(0);

                TextView priceView = (TextView) ((RelativeLayout) this.chipSelect).getChildAt(1);
                String amount = priceView.getTag().toString();

                // A balance exactly equal to the amount passes, because only a compareTo result
                // below zero is rejected.
                if (CookiesUtil.USER_INFO.getBalance().compareTo(new BigInteger(amount)) < 0) {
                    Toast.makeText(this, "Insufficient balance", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Targets the button's centre. For example, x=100 and width=80 give 100 + 40 =
                // 140.
                float buttonX = boardButton.getX() + (boardButton.getWidth() / 2f);
                float buttonY = boardButton.getY() + (boardButton.getHeight() / 2f);
                this.moveChip(findViewById(R.id.userChipView), imageCircle.getDrawable(), new float[]{buttonX, buttonY}, Long.valueOf(amount), tag);
                presenter.chal(amount, tag);
                playSoundChal(this, R.raw.so_chal);
                // Lowers the running win total by the stake. The profile view shows this total, so
                // a bet of 500 moves it from 0 to -500 until winnings are added back.
                this.winingAmountCount = this.winingAmountCount.subtract(new BigInteger(amount));
            });
        }

        //get chip
        for (int i = 1; i <= 10; i++) {
            // Chip views are looked up by the generated names addChip1View through addChip10View,
            // so exactly ten chip layouts are expected.
            View chipLayout = ViewHelper.getView(this, "addChip", i, "View");
            chipLayout.setOnClickListener(this::coinSelect);
        }

        //Setup player icon
        ImageView userImageView = findViewById(R.id.userAvatar);
        ViewHelper.loadUserImage(userImageView);
        this.userAllCoins.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));
        ViewHelper.setChalAmountByUserAmount(findViewById(R.id.bottomLayout), CookiesUtil.USER_INFO.getBalance());

        //Game rules
        findViewById(R.id.infoButton).setOnClickListener(v -> findViewById(R.id.includeGameRules).setVisibility(View.VISIBLE));
        //Profile view
        findViewById(R.id.myUserIconView).setOnClickListener(onClicked -> playerProfileView(CookiesUtil.USER_INFO, this.countWinning, this.countTotalTable, this.winingAmountCount));

        topMessage.setText("Waiting for next round");
        topMessage.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackPressed() {
        exitingMenuView.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the selection. Tapping the picked chip again clears it. Tapping another chip moves
     * the highlight to that chip. Views are compared by ID, not by reference.
     */
    protected void coinSelect(View view) {
        if (this.chipSelect != null) {
            this.chipSelect.setBackground(null);

            if (this.chipSelect.getId() == view.getId()) {
                this.chipSelect.setBackground(null);
                this.chipSelect = null;
                return;
            }
        }
        this.chipSelect = view;
        // The highlight drawable is borrowed from a bundled login library's resources.
        this.chipSelect.setBackgroundResource(com.facebook.login.R.drawable.com_facebook_button_background);
    }

    @Override
    public void userSocketMessage(SocketResponse response) {
        // Dispatches on the type string matching an event enum name. Types that match none of the
        // branches are ignored.
        if (UserAllEvent.LEVEL_UP_INFO.name().equals(response.getType())) {
            ConfigLabelUpImpl obj = ObjectHelper.toObject(response.getPayload().toString(), ConfigLabelUpImpl.class);
            if (obj == null) {
                return;
            }

            // Writes into the static NEXT_LEVEL that HomeActivity holds, so the new level is
            // already set when the user goes back there.
            HomeActivity.NEXT_LEVEL.setRemain(100);
            HomeActivity.NEXT_LEVEL.setLabel(obj.getLabel());
            HomeActivity.NEXT_LEVEL.setAmount(BigInteger.valueOf(obj.getAmount()));
            ViewHelper.showLevelUp(this, obj.getLabel());
        } else if (UserAllEvent.FRIEND_REQUEST.name().equals(response.getType())) {
            if (response.getPayload() != null) {
                // requireNonNull throws if the payload cannot be converted into the expected type.
                AppUserInfo appUserInfo = Objects.requireNonNull(ObjectHelper.convertValue(response.getPayload(), AppUserInfo.class));
                ViewHelper.friendRequestView(this, appUserInfo);
            }
        } else if (UserAllEvent.INVITATION.name().equals(response.getType())) {
            if (response.getPayload() != null) {
                GameInvite gameInvite = Objects.requireNonNull(ObjectHelper.convertValue(response.getPayload(), GameInvite.class));
                ViewHelper.inviteToPlayGame(this, gameInvite, (click) -> {
                    // The room ID carries a game prefix followed by the table number. For example,
                    // "ABR12" leads to GameAbrActivity with table 12. The prefixes are checked in
                    // the order ABR, PKR, PNI. Long.valueOf throws if the remainder is not
                    // numeric. A room with none of these prefixes leaves the invite doing nothing.
                    if (gameInvite.getRoomId().contains("ABR")) {
                        GameAbrActivityPresenter.TABLE_ID = Long.valueOf(gameInvite.getRoomId().replace("ABR", ""));
                        startActivity(new Intent(getApplicationContext(), GameAbrActivity.class));
                        finish();
                    } else if (gameInvite.getRoomId().contains("PKR")) {
                        GamePokerActivity.POKER_TABLE_ID = Long.valueOf(gameInvite.getRoomId().replace("PKR", ""));
                        startActivity(new Intent(getApplicationContext(), GamePokerActivity.class));
                        finish();
                    } else if (gameInvite.getRoomId().contains("PNI")) {
                        GamePlayNowActivity.PN_TABLE_ID = Long.valueOf(gameInvite.getRoomId().replace("PNI", ""));
                        startActivity(new Intent(getApplicationContext(), GamePlayNowActivity.class));
                        finish();
                    }

                });
            }
        } else if (UserAllEvent.GO_LOBBY.name().equals(response.getType())) {
            leaving();
        } else if (UserAllEvent.LOGOUT.name().equals(response.getType())) {
            ViewHelper.logOut(this);
        }
    }


    @Override
    public void zeroMessage(String msg) {
        Toast.makeText(this, ObjectHelper.notNullObject(msg, "Something went wrong"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void zeroConnect(Zero9Connect connect) {
        this.setHistory(connect.getHistory());
        playerSetToTable(connect.getUsers());

        topMessage.setText("Waiting for next round");
        topMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void zeroStarting(Zero9StartResponse startResponse) {
        // Counts the round toward countTotalTable, which the profile view shows. Betting then
        // stays closed until a counting event arrives.
        this.clean();
        this.countTotalTable++;

        this.IS_COINING = null;
        this.isChalTime = false;

        this.topMessageShow("New game string");

        this.setHistory(startResponse.getHistory());
        this.playerSetToTable(startResponse.getUsers());
    }

    @Override
    public void zeroCounting(Zero9Counting counting) {
        // Every counting event hides the top message, even repeats that return early below.
        this.topMessage.setVisibility(View.INVISIBLE);

        if (this.IS_COINING != null) {
            return;
        }

        this.IS_COINING = true;
        this.isChalTime = true;
        countTimer.setVisibility(View.VISIBLE);
        countTimer.setText(String.valueOf(counting.getChalTimeRemains()));
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        countTimer.startAnimation(animation);

        // The countdown length comes from the server's remaining seconds. For example, 15 gives
        // 15000 ms with one tick per second.
        countDownTimer = new CountDownTimer(counting.getChalTimeRemains() * 1000L, 1000L) {
            // The on-screen number is tracked separately and goes down by one on each tick, not
            // worked out from millisUntilFinished.
            private int count = counting.getChalTimeRemains();

            /**
             * Callback fired on regular interval.
             * @param millisUntilFinished The amount of time until finished.
             */
            @Override
            public void onTick(long millisUntilFinished) {
                count--;
                countTimer.setText(String.valueOf(count));
                playSoundClock(getApplicationContext(), R.raw.so_zero_timer);
                // Simulates bets from the other seats. Indexes 0 and 1 map to slot 1, 2 and 3 to
                // slot 2, and 4 and 5 to slot 3. Each filled slot therefore throws two chips per
                // tick at randomly chosen board buttons. Empty slots are skipped by the null
                // check.
                for (int i = 0; i < 6; i++) {
                    int finalSlot = i == 0 || i == 1 ? 1 : (i == 2 || i == 3 ? 2 : 3);
                    presenter.ui(() -> {
                        View playerView = ViewHelper.getView(getRoot(), "tablePlayerView", finalSlot);
                        if (playerView != null) {
                            final View boardButton = ViewHelper.getView(GameZeroToNineActivity.this, "boardChal", CHAL_BUTTONS[random.nextInt(CHAL_BUTTONS.length)]);
                            float buttonX = boardButton.getX() + (boardButton.getWidth() / 2f);
                            float buttonY = boardButton.getY() + (boardButton.getHeight() / 2f);
                            GameZeroToNineActivity.this.moveChip(playerView, R.drawable.ic_ch_mati, new float[]{buttonX, buttonY}, null, null);
                        }
                    });

                }
            }

            /**
             * Callback fired when the time is up.
             */
            @Override
            public void onFinish() {
                // Closes betting locally when time runs out, even if the win event has not arrived
                // yet.
                isChalTime = false;
                countTimer.setText("0");
                topMessageShow("Stop chal");
            }
        }.start();

    }

    @Override
    public void zeroWin(Zero9WinResponse winResponse) {
        //Stop chal
        this.isChalTime = false;
        this.topMessage.setVisibility(View.INVISIBLE);
        //zero spin
        playSoundCorky(this, R.raw.so_zero_spin);
        // The wheel is driven entirely by the angle and position sent by the server. No result is
        // computed on the device.
        actionRoulette(zeroTo9View, winResponse.getAngel(), winResponse.getRandPosition());
    }

    @Override
    public void zeroChal(Zero9ChalResponse zeroChalResponse) {
        // Only the displayed balance is refreshed here, from the balance reported after the bet.
        this.userAllCoins.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(zeroChalResponse.getUserBalance()));
    }


    @Override
    public void isSocketConnection(boolean isConnected) {
        // Runs through presenter.ui, the same way the simulated chip moves do, before it touches
        // the top message.
        presenter.ui(() -> {
            if (isConnected) {
                GameZeroToNineActivity.this.topMessage.setVisibility(View.INVISIBLE);
            } else {
                GameZeroToNineActivity.this.topMessage.setText("Reconnecting! You missing some event");
                GameZeroToNineActivity.this.topMessage.setVisibility(View.VISIBLE);
            }
        });
    }


    private void leaving() {
        // The disconnect is posted to the Handler rather than called directly. It therefore runs
        // after this method has already started HomeActivity and finished this screen.
        final Handler handler = new Handler();
        handler.post(() -> presenter.disconnect());
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isActiveWindow is false between onPause and onResume and again after onDestroy.
        isActiveWindow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActiveWindow = true;
    }

    @Override
    protected void onDestroy() {
        isActiveWindow = false;
        // Stops further ticks from updating views and playing sounds after the screen is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }
}
