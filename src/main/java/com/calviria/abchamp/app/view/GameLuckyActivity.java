/*
 * Runs the screen of a timed betting round. It wires up chip and board taps, receives round events
 * from a presenter through the LuckyCallBack methods, and animates chips, the drawn card and
 * payouts. onCreate creates the presenter and connects it to the table; the presenter then calls
 * luckyConnect, luckyStarting, luckyCounting, luckyWin and luckyChal as the round moves on. Board
 * positions, the net winnings total and the round counters are inherited fields shared by these
 * callbacks. userSocketMessage separately handles account-wide events such as level-ups,
 * invitations, return to lobby and logout.
 */
package com.calviria.abchamp.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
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
import com.calviria.abchamp.app.action.interfaces.game.LuckyCallBack;
import com.calviria.abchamp.app.action.libs.FlipAnimation;
import com.calviria.abchamp.app.action.libs.ImFadeOutIn;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.view.ContentXY;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.presenter.GameLuckyActivityPresenter;
import com.calviria.abchamp.app.view.partial.PartialGameLuckyActivity;
import com.calviria.abchamp.model.enums.UserAllEvent;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.ConfigLabelUpImpl;
import com.calviria.abchamp.model.response.GameInvite;
import com.calviria.abchamp.model.response.lucky.LuckyChalResponse;
import com.calviria.abchamp.model.response.lucky.LuckyConnect;
import com.calviria.abchamp.model.response.lucky.LuckyCounting;
import com.calviria.abchamp.model.response.lucky.LuckyStartResponse;
import com.calviria.abchamp.model.response.lucky.LuckyWinResponse;

import java.math.BigInteger;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameLuckyActivity extends PartialGameLuckyActivity implements LuckyCallBack {

    /**
     * Chip layout currently picked by the player; while null, taps on the betting areas do
     * nothing.
     */
    private View chipSelect = null;
    /**
     * Null until the first luckyCounting of a round, which sets it to true and starts the
     * countdown; later counting events in that round only hide the top message. luckyStarting sets
     * it back to null.
     */
    private Boolean IS_COINING;
    // The betting countdown, cancelled when the screen is destroyed.
    private CountDownTimer countDownTimer;
    /**
     * Limits the "Insufficient balance" toast to one per run of refused taps; it is cleared again
     * by the next affordable bet.
     */
    private boolean isInsufficientBalance = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.computeWindowSizeClasses(this);
        setContentView(R.layout.activity_game_lucky);
        ViewHelper.fullScreenCall(this);
        // Keeps the display awake for the whole round, since the player may only watch without
        // touching the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        movingChip0 = findViewById(R.id.movingChip0);
        topMessage = findViewById(R.id.topMessage);
        userAllCoins = findViewById(R.id.userAllCoins);
        countTimer = findViewById(R.id.countTimer);
        jokerCardView = findViewById(R.id.jokerCardView);
        jokerCardViewFlip = findViewById(R.id.jokerCardViewFlip);
        chalButtonParentView = findViewById(R.id.chalButtonParentView);
        exitingMenuView = findViewById(R.id.includeBackLobbyView);
        findViewById(R.id.goToLobbyButton).setOnClickListener(view -> onBackPressed());
        ViewHelper.menuView(view -> leaving(), null, this, exitingMenuView);
        presenter = new GameLuckyActivityPresenter(this);

        // The board is cleared before connectToTable, so stale chips are gone before any table
        // event is handled.
        clean();
        presenter.connectToTable();
        for (String chal : CHAL_BUTTONS) {
            View parentView = findViewById(ViewHelper.getResId("chalContentView" + chal, R.id.class));
            parentView.setOnClickListener(parent -> {
                // A tap counts only during the betting window and only with a chip selected;
                // otherwise it is ignored silently.
                if (isChalTime && chipSelect != null) {
                    ImageView chipView = (ImageView) ((RelativeLayout) chipSelect).getChildAt(0);
                    // The chip value comes from the tag of the layout's second child, a TextView;
                    // the first child is the chip image that gets animated.
                    String chipValue = ((TextView) ((RelativeLayout) chipSelect).getChildAt(1)).getTag().toString();
                    // Checked against the cached user balance: a balance of 500 with a 1000 chip
                    // gives -500, so the bet is refused and nothing is sent.
                    long balanceAfterChal = CookiesUtil.USER_INFO.getBalance().longValue() - new BigInteger(chipValue).longValue();
                    if (balanceAfterChal < 0) {
                        if (!isInsufficientBalance) {
                            isInsufficientBalance = true;
                            Toast.makeText(GameLuckyActivity.this, "Insufficient balance", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    isInsufficientBalance = false;
                    ContentXY cxy = getParentContent(parent);
                    // The chip flies to the centre of the tapped area, e.g. an area at x 200 and
                    // 120 wide gives a target x of 260.
                    float x = cxy.getX() + (parentView.getWidth() / 2f);
                    float y = cxy.getY() + (parentView.getHeight() / 2f);
                    moveChip(findViewById(R.id.userChipView), chipView.getDrawable(), new float[]{x, y}, Long.valueOf(chipValue), chal);
                    presenter.chal(chipValue, getLuckyChalType(chal));
                    playSoundChal(GameLuckyActivity.this, R.raw.so_chal);
                    // Each stake is subtracted here and payouts are added in luckyWin, so this
                    // total holds the net result shown in the player's profile.
                    winingAmountCount = winingAmountCount.subtract(new BigInteger(chipValue));
                }
            });
        }

        // Ten chip buttons, addChip1 to addChip10, all share coinSelect for selection.
        for (int i = 1; i <= 10; i++) {
            View chipLayout = ViewHelper.getView(this, "addChip", i, "View");
            chipLayout.setOnClickListener(this::coinSelect);
        }

        ImageView userImageView = findViewById(R.id.userAvatar);
        ViewHelper.loadUserImage(userImageView);
        userAllCoins.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));
        View bottomLayout = findViewById(R.id.bottomLayout);
        ViewHelper.setChalAmountByUserAmount(bottomLayout, CookiesUtil.USER_INFO.getBalance());
        findViewById(R.id.infoButton).setOnClickListener(view -> findViewById(R.id.includeGameRules).setVisibility(View.VISIBLE));
        findViewById(R.id.myUserIconView).setOnClickListener(view -> {
            playerProfileView(CookiesUtil.USER_INFO, countWinning, countTotalTable, winingAmountCount);
        });

        topMessage.setText("Waiting for next round");
        topMessage.setVisibility(View.VISIBLE);
        // Both the history button and the history panel toggle the same history view.
        findViewById(R.id.gameResultHistory).setOnClickListener(this::showHideHistory);
        findViewById(R.id.gameHistoryView10).setOnClickListener(this::showHideHistory);
    }

    @Override
    public void onBackPressed() {
        // Back only opens the exit menu; the actual exit happens through leaving(), wired to that
        // menu in onCreate.
        exitingMenuView.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the chip selection. Tapping the chip already selected clears the selection, and
     * tapping another chip moves the highlight to it.
     */
    protected void coinSelect(View view) {
        if (chipSelect != null) {
            // The old highlight is removed in both cases, before the ids are compared.
            chipSelect.setBackground(null);
            if (chipSelect.getId() == view.getId()) {
                chipSelect.setBackground(null);
                chipSelect = null;
                return;
            }
        }
        chipSelect = view;
        view.setBackgroundResource(com.facebook.login.R.drawable.com_facebook_button_background);
    }

    @Override
    public void userSocketMessage(SocketResponse response) {
        // The event type string is matched against enum names; a type that matches none of the
        // branches is ignored.
        if (UserAllEvent.LEVEL_UP_INFO.name().equals(response.getType())) {
            ConfigLabelUpImpl config = ObjectHelper.toObject(response.getPayload().toString(), ConfigLabelUpImpl.class);
            if (config == null) {
                return;
            }
            // Updates the next-level record held statically by HomeActivity with the label and
            // amount from the payload, then shows the level-up view.
            HomeActivity.NEXT_LEVEL.setRemain(100);
            HomeActivity.NEXT_LEVEL.setLabel(config.getLabel());
            HomeActivity.NEXT_LEVEL.setAmount(BigInteger.valueOf(config.getAmount()));
            ViewHelper.showLevelUp(this, config.getLabel());
        } else if (UserAllEvent.FRIEND_REQUEST.name().equals(response.getType())) {
            if (response.getPayload() != null) {
                // requireNonNull throws if the payload cannot be converted into an AppUserInfo.
                AppUserInfo userInfo = Objects.requireNonNull(ObjectHelper.convertValue(response.getPayload(), AppUserInfo.class));
                ViewHelper.friendRequestView(this, userInfo);
            }
        } else if (UserAllEvent.INVITATION.name().equals(response.getType())) {
            if (response.getPayload() != null) {
                GameInvite invite = Objects.requireNonNull(ObjectHelper.convertValue(response.getPayload(), GameInvite.class));
                ViewHelper.inviteToPlayGame(this, invite, inviteCallback -> {
                    // The room id decides which game screen opens, and the number left after
                    // removing the code is the table id: "ABR12" sets table 12 for GameAbrActivity
                    // before it starts. An id containing none of the three codes does nothing.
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
            }
        } else if (UserAllEvent.GO_LOBBY.name().equals(response.getType())) {
            leaving();
        } else if (UserAllEvent.LOGOUT.name().equals(response.getType())) {
            ViewHelper.logOut(this);
        }
    }

    @Override
    public void luckyConnect(LuckyConnect luckyConnect) {
        // On joining, this fills the result history and seats the players already at the table.
        showHistory(luckyConnect.getHistory());
        playerSetToTable(luckyConnect.getUsers());
    }

    @Override
    public void luckyMessage(String message) {
        if (message == null) return;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void luckyStarting(LuckyStartResponse response) {
        // Each new round clears the board and counts one more round played for the profile view.
        // Betting stays closed until the next counting event.
        clean();
        countTotalTable += 1;
        IS_COINING = null;
        isChalTime = false;
        topMessageShow("New game string");
        showHistory(response.getHistory());
        playerSetToTable(response.getUsers());
        jokerCardView.setVisibility(View.VISIBLE);
        jokerCardViewFlip.setVisibility(View.VISIBLE);
        jokerCardView.setImageResource(R.drawable.ic_playing_card);
    }

    @Override
    public void luckyCounting(LuckyCounting luckyCounting) {
        // Area centres are cached once counting begins, when the layout has real sizes. The loop
        // stops at the first area whose centre is at 0, and filling is retried on a later counting
        // event only while the map is still empty.
        if (BOARD_POSS.size() == 0) {
            for (String chal : CHAL_BUTTONS) {
                View parentView = findViewById(ViewHelper.getResId("chalContentView" + chal, R.id.class));
                ContentXY cxy = getParentContent(parentView);
                float x = cxy.getX() + (parentView.getWidth() / 2f);
                float y = cxy.getY() + (parentView.getHeight() / 2f);
                if (x == 0 || y == 0) {
                    break;
                }
                BOARD_POSS.put(chal, new float[]{x, y});
            }
        }
        topMessage.setVisibility(View.INVISIBLE);
        // Counting events repeat during a round; only the first one starts the countdown.
        if (IS_COINING != null) {
            return;
        }
        IS_COINING = true;
        isChalTime = true;
        countTimer.setVisibility(View.VISIBLE);
        countTimer.setText(String.valueOf(luckyCounting.getChalTimeRemains()));
        Animation bounceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        countTimer.startAnimation(bounceAnim);
        // Runs for the remaining seconds with a one-second tick, e.g. 15 seconds remaining gives a
        // 15000 ms timer.
        countDownTimer = new CountDownTimer((luckyCounting.getChalTimeRemains() * 1000L), 1000) {
            // The displayed number is kept in its own counter rather than derived from the tick's
            // milliseconds.
            private int count = luckyCounting.getChalTimeRemains();

            @Override
            public void onTick(long mili) {
                // The first tick comes at once, so it still shows the full count.
                countTimer.setText(String.valueOf(count));
                count -= 1;
                playSoundClock(getApplicationContext(), R.raw.so_zero_timer);
                // Each tick sends six decorative chips from the table player slots: i 0 and 1 use
                // slot 1, i 2 and 3 use slot 2, and i 4 and 5 use slot 3. Each chip flies to a
                // randomly chosen area.
                for (int i = 0; i < 6; i++) {
                    int slot = 3;
                    if (i == 0 || i == 1) {
                        slot = 1;
                    } else if (i == 2 || i == 3) {
                        slot = 2;
                    }
                    int finalSlot = slot;
                    // The moves are queued through presenter.ui, and a slot with no player view is
                    // skipped.
                    presenter.ui(() -> {
                        View movingView = ViewHelper.getView(getRoot(), "tablePlayerView", finalSlot);
                        if (movingView != null) {
                            String ch = CHAL_BUTTONS[random.nextInt(CHAL_BUTTONS.length)];
                            moveChip(movingView, R.drawable.ic_ch_mati, BOARD_POSS.get(ch), null, null);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                // Closing the window here makes the board's tap handler ignore further bets.
                isChalTime = false;
                countTimer.setText("0");
                topMessageShow("Stop chal");
            }
        }.start();
    }

    @Override
    public void luckyWin(LuckyWinResponse response) {
        try {
            // The revealed face is set and then flipped into view. A failure in the card lookup or
            // the animation is only logged, so the payout phases still run.
            int card = VarUtil.GET_CARD(response.getCard());
            jokerCardView.setImageResource(card);
            FlipAnimation flipAnimation = new FlipAnimation(jokerCardView, jokerCardViewFlip);
            flipAnimation.reverse();
            jokerCardView.startAnimation(flipAnimation);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage());
        }
        // Lets several winning areas animate while the balance refresh and countWinning increment
        // happen at most once per win.
        AtomicBoolean moveDone = new AtomicBoolean(false);
        View allMessageView = findViewById(R.id.allMessage);
        // The dealer spot, which is the point payouts come from and losing stakes go to: 50 px
        // left of the allMessage view's centre and, when used, 100 px above its top.
        float startX = allMessageView.getX() + (allMessageView.getWidth() / 2f) - 50f;
        float startY = allMessageView.getY();
        //PHASE-1
        new Handler().postDelayed(() -> {
            List<String> chals = getWinChalList(response.getCard());
            for (String chal : chals) {
                ImFadeOutIn view = ViewHelper.getView(this, "winAnim" + chal);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    view.playAnim();
                }
            }
            playSoundWin(this, R.raw.so_win);

            //PHASE-2
            for (String chal : chals) {
                TextView chalLevelView = ViewHelper.getView(this, "chalLevel", chal);
                View chalContentView = ViewHelper.getView(this, "chalContentView", chal);
                TextView boardChalMoveView = ViewHelper.getView(this, "boardChalMove", chal);
                // Only winning areas that hold the player's stake, shown as non-empty text, pay
                // out; the stake amount itself is kept in the tag as a long.
                if (!chalLevelView.getText().toString().equals("")) {
                    long amount = (long) chalLevelView.getTag();
                    // The payout is the stake times the area's multiplier. With a stake of 100 and
                    // a multiplier of 2, the label first flies from the dealer spot showing the
                    // profit of 100. It then shows 200 at the area before flying to the player's
                    // chip.
                    double multiplyAmount = amount * getMultiply(getLuckyChalType(chal));
                    // Clearing the text and tag keeps phase three from collecting this area as a
                    // losing stake.
                    chalLevelView.setText("");
                    chalLevelView.setTag(0L);
                    // The full payout, stake included, is added back, offsetting the subtraction
                    // made when the bet was placed.
                    winingAmountCount = winingAmountCount.add(BigInteger.valueOf((long) (multiplyAmount)));
                    boardChalMoveView.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR((long) (multiplyAmount - amount)));
                    boardChalMoveView.setX(startX);
                    boardChalMoveView.setY(startY - 100f);
                    boardChalMoveView.setVisibility(View.VISIBLE);
                    ContentXY cxy = getParentContent(chalContentView);
                    boardChalMoveView.animate().x(cxy.getX()).y(cxy.getY() + 30f).setDuration(1000).withEndAction(() -> {
                        boardChalMoveView.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR((long) multiplyAmount));
                        boardChalMoveView.animate().x(findViewById(R.id.userChipView).getX()).y(findViewById(R.id.userChipView).getY() + 30f).setDuration(1000).withEndAction(() -> {
                            boardChalMoveView.setVisibility(View.INVISIBLE);
                            if (!moveDone.get()) {
                                countWinning += 1;
                                moveDone.set(true);
                                // The shown balance comes from the user info returned by
                                // presenter.me rather than being computed locally.
                                presenter.me(userInfo -> userAllCoins.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(userInfo.getBalance())));
                            }
                            moveDone.set(true);
                        });
                    });
                }
            }
        }, 1000);

        //PHASE-3
        new Handler().postDelayed(() -> {
            for (String chal : CHAL_BUTTONS) {
                TextView chalLevelView = ViewHelper.getView(this, "chalLevel", chal);
                View chalContentView = ViewHelper.getView(this, "chalContentView", chal);
                TextView boardChalMoveView = ViewHelper.getView(this, "boardChalMove", chal);
                if (!chalLevelView.getText().toString().equals("")) {
                    boardChalMoveView.setText(chalLevelView.getText());
                    chalLevelView.setText("");
                    chalLevelView.setTag(0L);
                    ContentXY cxy = getParentContent(chalContentView);
                    boardChalMoveView.setX(cxy.getX());
                    boardChalMoveView.setY(cxy.getY());
                    boardChalMoveView.setVisibility(View.VISIBLE);
                    boardChalMoveView.animate().x(startX).y(startY - 100f).setDuration(1000).withEndAction(() -> {
                        boardChalMoveView.setVisibility(View.INVISIBLE);
                    });
                }
            }
        }, 2500);
    }

    @Override
    public void luckyChal(LuckyChalResponse response) {
        // After a bet, the balance shown is the one in the response, replacing the player's own
        // arithmetic.
        userAllCoins.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(response.getUserBalance()));
    }

    @Override
    public void callbackYesOrNo(String message, AnyCallback<Boolean> callback) {
    }

    @Override
    public void isSocketConnection(boolean isConnected) {
        // While the socket is disconnected the top message warns that events may be missed;
        // reconnecting hides it.
        presenter.ui(() -> {
            if (isConnected) {
                topMessage.setVisibility(View.INVISIBLE);
            } else {
                topMessage.setText("Reconnecting! You missing some event");
                topMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    private void leaving() {
        // Disconnects before returning home, and shows the goBackEvent overlay while HomeActivity
        // starts.
        presenter.disconnect();
        findViewById(R.id.goBackEvent).setVisibility(View.VISIBLE);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The inherited isActiveWindow flag is false whenever the screen is paused and true again
        // on resume.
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
        // Cancelling the countdown stops ticks from driving views of a destroyed screen; the table
        // connection is closed as well.
        if (countDownTimer != null) countDownTimer.cancel();
        presenter.disconnect();
        super.onDestroy();
    }
}
