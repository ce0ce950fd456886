/*
 * Runs a dice betting table screen. The presenter delivers socket callbacks (sudConnect,
 * sudStarting, sudCounting, sudPlayerBet, sudWin, sudChal), and these update the seats, the
 * history strip, the countdown, the chip animations and the result dice. userSocketMessage handles
 * account-wide events such as level-ups, friend requests, invites and logout. onCreate binds the
 * views and wires the listeners, but the table is only joined after isSocketConnection first
 * reports a live socket. A round flows from starting to counting to bets to win, and onDestroy
 * cancels the timer and pending win steps before disconnecting.
 */
package com.calviria.abchamp.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.game.SudCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.model.enums.ColorType;
import com.calviria.abchamp.app.model.view.SubChildSeq;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.presenter.GameSudActivityPresenter;
import com.calviria.abchamp.app.view.partial.PartialGameSevenUpDownActivity;
import com.calviria.abchamp.model.enums.SudValueType;
import com.calviria.abchamp.model.enums.UserAllEvent;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.BoardPlayerBet;
import com.calviria.abchamp.model.response.ConfigLabelUpImpl;
import com.calviria.abchamp.model.response.GameInvite;
import com.calviria.abchamp.model.response.sub.AppSudChal;
import com.calviria.abchamp.model.response.sub.AppSudConnect;
import com.calviria.abchamp.model.response.sub.AppSudCounting;
import com.calviria.abchamp.model.response.sub.AppSudStarting;
import com.calviria.abchamp.model.response.sub.AppSudWin;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class GameSevenUpDownActivity extends PartialGameSevenUpDownActivity implements SudCallBack {
    /**
     * Cleared on the first connected callback, so connectToTable is sent once per activity and not
     * again on each reconnect.
     */
    private boolean IS_FIRST_CALL = true;

    /**
     * Balance when the screen opened. The profile popup shows the current balance minus this as
     * the session result, e.g. opened at 5000 and now 7500 gives 2500.
     */
    private BigInteger STARTING_BALANCE = BigInteger.ZERO;

    /**
     * Ids of the players in the current round, the local user included. Each sudStarting replaces
     * this list, and the simulated bets on each tick shuffle it in place.
     */
    private List<Long> CURRENT_PLAYER_ID = new ArrayList<>();
    // The betting countdown, cancelled when the screen is destroyed.
    private CountDownTimer countDownTimer;
    // Runs the result's delayed steps; cleared when the screen is destroyed.
    private final Handler winHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_seven_up_down);
        ViewHelper.fullScreenCall(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Captured before any round runs, so later balance changes show up as the session
        // difference.
        STARTING_BALANCE = CookiesUtil.USER_INFO.getBalance();

        topMessage = findViewById(R.id.topMessage);
        countTimer = findViewById(R.id.countTimer);
        dealerCoinView = findViewById(R.id.dealerCoinView);
        animEndPossView = findViewById(R.id.animEndPossView);
        animStartPossView = findViewById(R.id.animStartPossView);
        winAnimationView = findViewById(R.id.winAnimationView);
        userMeInfoBalance = findViewById(R.id.userMeInfoBalance);
        exitingMenuView = findViewById(R.id.includeBackLobbyView);
        userMeMainBalanceIcon = findViewById(R.id.userMeMainBalanceIcon);
        // The lobby button only opens the exit menu through onBackPressed; it does not leave
        // directly.
        findViewById(R.id.goToLobbyButton).setOnClickListener(s -> onBackPressed());

        presenter = new GameSudActivityPresenter(this);

        // Confirming in the exit menu calls leaving(). The rule button is hidden because this
        // screen offers no rules.
        ViewHelper.menuView(s -> leaving(), null, this, exitingMenuView);
        exitingMenuView.findViewById(R.id.ruleMenuButton).setVisibility(View.GONE);

        // The view tag is the toggle state. A null tag means the history is showing, so the first
        // tap hides it and stores true, and the next tap clears the tag and shows it again.
        findViewById(R.id.infoButton).setOnClickListener(s -> {
            if (s.getTag() == null) {
                s.setTag(true);
                findViewById(R.id.boardHistoryView).setVisibility(View.INVISIBLE);
            } else {
                s.setTag(null);
                findViewById(R.id.boardHistoryView).setVisibility(View.VISIBLE);
            }
        });

        // Every bet area listed in CHAL_BUTTON_IDS routes its taps to chalItemClick.
        for (int VIEW_ID : CHAL_BUTTON_IDS) {
            findViewById(VIEW_ID).setOnClickListener(this::chalItemClick);
        }

        //init user info view
        ViewHelper.loadUserImage(findViewById(R.id.userAvatar));
        ((TextView) findViewById(R.id.userMeInfoName)).setText(CookiesUtil.USER_INFO.getName());
        userMeInfoBalance.setText(ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));

        //chal amount
        for (int i = 1; i <= 10; i++) {
            // The ten chip buttons, indexed 1 to 10, are found by name through ViewHelper, and
            // each one toggles the selection through coinSelect.
            ViewHelper.getView(this, "addChip", i, "View").setOnClickListener(this::coinSelect);
        }

        //user chal amount limiter
        ViewHelper.setChalAmountByUserAmount(findViewById(R.id.bottomLayout), CookiesUtil.USER_INFO.getBalance());

        //init animation
        new Handler().postDelayed(this::winAnimationViewEnd, 500);

        //move back to start position after each animation
        winAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After each result playback, the dice view moves back to the start anchor, so the
                // next sudWin begins from the same place.
                winAnimationViewEnd();
            }
        });

        //me info
        findViewById(R.id.userMeInfo).setOnClickListener(v ->
                ViewHelper.playerIconChange(this, findViewById(R.id.popupPlayerProfile), CookiesUtil.USER_INFO, win, total, CookiesUtil.USER_INFO.getBalance().subtract(STARTING_BALANCE))
        );

        //make clean
        clean();
    }

    @Override
    public void onBackPressed() {
        // Back only shows the exit menu and never finishes the activity by itself; leaving happens
        // through leaving().
        exitingMenuView.setVisibility(View.VISIBLE);
    }

    /**
     * Tapping the selected chip again clears the selection and leaves chipSelect null. Tapping a
     * different chip moves the highlight to it, so at most one chip is highlighted.
     */
    protected void coinSelect(View view) {
        if (chipSelect != null) {
            chipSelect.setBackground(null);
            if (chipSelect.getId() == view.getId()) {
                chipSelect.setBackground(null);
                chipSelect = null;
                return;
            }
        }
        chipSelect = view;
        chipSelect.setBackgroundResource(com.facebook.login.R.drawable.com_facebook_button_background);
    }

    @Override
    public void userSocketMessage(SocketResponse response) {
        // The payload is parsed from its string form, and a payload that cannot be parsed is
        // ignored without touching NEXT_LEVEL.
        if (UserAllEvent.LEVEL_UP_INFO.name().equals(response.getType())) {
            ConfigLabelUpImpl levelUpInfo = ObjectHelper.toObject(response.getPayload().toString(), ConfigLabelUpImpl.class);
            if (levelUpInfo == null) {
                return;
            }

            // The shared NEXT_LEVEL on HomeActivity is overwritten with the new label and amount,
            // and its remaining value is reset to 100.
            HomeActivity.NEXT_LEVEL.setRemain(100);
            HomeActivity.NEXT_LEVEL.setLabel(levelUpInfo.getLabel());
            HomeActivity.NEXT_LEVEL.setAmount(BigInteger.valueOf(levelUpInfo.getAmount()));
            ViewHelper.showLevelUp(this, levelUpInfo.getLabel());
        } else if (UserAllEvent.FRIEND_REQUEST.name().equals(response.getType())) {
            if (response.getPayload() != null) {
                AppUserInfo user = ObjectHelper.convertValue(response.getPayload(), AppUserInfo.class);
                // Throws a NullPointerException if the payload cannot be converted, instead of
                // opening the request view with no user.
                Objects.requireNonNull(user);

                ViewHelper.friendRequestView(this, user);
            }
        } else if (UserAllEvent.INVITATION.name().equals(response.getType())) {
            if (response.getPayload() != null) {
                GameInvite invite = ObjectHelper.convertValue(response.getPayload(), GameInvite.class);
                Objects.requireNonNull(invite);

                ViewHelper.inviteToPlayGame(this, invite, s -> {
                    // The room id prefix picks the target game. The prefix is stripped and the
                    // rest parsed as a Long into that screen's static table id before it starts,
                    // e.g. "ABR12" sets table 12. An id with none of the three prefixes does
                    // nothing, and a non-numeric remainder makes Long.valueOf throw.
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
    public void sudMessage(String message) {
        // Null messages are dropped, so only real server text is toasted.
        if (message == null) return;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sudConnect(AppSudConnect sudConnect) {
        // Connecting reuses sudStarting to draw the seats, history and online count, which also
        // increments total and runs clean(). The waiting text set afterwards replaces the "New bet
        // staring" message.
        sudStarting(new AppSudStarting()
                .setHistory(sudConnect.getHistory())
                .setOnlinePlayer(sudConnect.getOnlinePlayer())
                .setUsers(sudConnect.getUsers())
        );
        topMessage.setText("Waiting for next board");
        topMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void sudStarting(AppSudStarting sudStarting) {
        // Counts the rounds seen on this screen; the profile popup shows it next to win.
        total++;

        //make clean
        clean();

        //top view
        topMessageShow("New bet staring");

        //played user
        CURRENT_PLAYER_ID = new ArrayList<>();
        // idx counts only other players, so seats fill from 1 upward and skip the local user;
        // users [A, me, B] put A in seat 1 and B in seat 2. The loop stops at the first seat that
        // cannot be found by name, so ids of users after that point are not added to
        // CURRENT_PLAYER_ID.
        int idx = 0;
        for (AppUserInfo appUserInfo : sudStarting.getUsers()) {
            CURRENT_PLAYER_ID.add(appUserInfo.getId());//add player id
            if (appUserInfo.getId().equals(CookiesUtil.USER_ID)) continue;

            idx++;

            View tableView = ViewHelper.getView(getRoot(), "tablePlayerView" + idx);
            if (tableView == null) break;

            tableView.setVisibility(View.VISIBLE);

            ImageView profile = ViewHelper.getView(getRoot(), "playInPlayer" + idx);
            if (profile != null) {
                ViewHelper.loadUserImage(profile, appUserInfo.getProfilePicture());
                profile.setTag(appUserInfo);
                // The avatar's tag holds the seated AppUserInfo, which sudPlayerBet matches
                // against bet user ids. The seat's own tag marks it as occupied.
                tableView.setTag(true);
            }

            TextView name = ViewHelper.getView(getRoot(), "playInPlayerName" + idx);
            if (name != null) {
                name.setText(appUserInfo.getName());
            }
        }

        //Ex player
        if (sudStarting.getUsers().size() >= 7)
            ViewHelper.loadUserImage(findViewById(R.id.exPlayerView1), sudStarting.getUsers().get(6).getProfilePicture());
        // The seventh and eighth users in the list, counted with the local user included, get the
        // two extra avatar images.
        if (sudStarting.getUsers().size() >= 8)
            ViewHelper.loadUserImage(findViewById(R.id.exPlayerView2), sudStarting.getUsers().get(7).getProfilePicture());


        //board
        ((TextView) findViewById(R.id.totalOnlinePlayer)).setText((sudStarting.getOnlinePlayer() > 1 ? sudStarting.getOnlinePlayer() : RANDOM.nextInt(10) + 1) + "");
        // There are thirteen history slots. Slot i+1 shows history entry i as two dice images
        // chosen by colour and number, and slots past the history size are hidden.
        // ColorType.valueOf throws if a colour name has no matching constant.
        for (int i = 0; i < 13; i++) {
            View view = ViewHelper.getView(this, "history", (i + 1));
            if (sudStarting.getHistory().size() >= (i + 1)) {
                view.setVisibility(View.VISIBLE);
                ImageView dice1 = view.findViewById(R.id.hisDice1);
                ImageView dice2 = view.findViewById(R.id.hisDice2);

                dice1.setImageResource(VarUtil.GET_SUD_DICE(ColorType.valueOf(sudStarting.getHistory().get(i).getColor1()), sudStarting.getHistory().get(i).getNumber1()));
                dice2.setImageResource(VarUtil.GET_SUD_DICE(ColorType.valueOf(sudStarting.getHistory().get(i).getColor2()), sudStarting.getHistory().get(i).getNumber2()));
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void sudCounting(AppSudCounting sudCounting) {
        // Ignores further counting messages while a countdown is already running, so only one
        // timer drives the display.
        if (IS_CHAL_TIME) return;
        IS_CHAL_TIME = true;
        countTimer.setVisibility(View.VISIBLE);
        countTimer.setText(String.valueOf(sudCounting.getSecond()));
        countTimer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce));
        // Runs for getSecond seconds with one-second ticks. count starts at getSecond and drops by
        // one on each tick, and onFinish sets the display to 0 however many ticks arrived.
        countDownTimer = new CountDownTimer(sudCounting.getSecond() * 1000L, 1000) {
            private int count = sudCounting.getSecond();

            @Override
            public void onTick(long l) {
                count--;
                GameSevenUpDownActivity.this.countTimer.setText(String.valueOf(count));
                playSoundClock(getApplicationContext(), R.raw.so_zero_timer);

                //simulated bets
                if (new Random().nextBoolean()) {
                    if (CURRENT_PLAYER_ID.size() > 0) {
                        Collections.shuffle(CURRENT_PLAYER_ID);
                        sudPlayerBet(new BoardPlayerBet(CURRENT_PLAYER_ID.get(0), BigInteger.valueOf(10000)));
                        if (CURRENT_PLAYER_ID.size() > 1) {
                            sudPlayerBet(new BoardPlayerBet(CURRENT_PLAYER_ID.get(1), BigInteger.valueOf(10000)));
                        }
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        presenter.ui(() -> {
                            View view = findViewById(CHAL_BUTTON_IDS[RANDOM.nextInt(CHAL_BUTTON_IDS.length)]);
                            // The bet area's content description holds JSON written with single
                            // quotes. They are swapped for double quotes before parsing into
                            // SubChildSeq, whose rank goes to moveChip.
                            SubChildSeq seq = ObjectHelper.toObject(view.getContentDescription().toString().replace("'", "\""), SubChildSeq.class);

                            float[] chalPoint = getChalPoint(view, null);
                            // getChalPoint gives the area's corner and half the size is added to
                            // reach its centre, e.g. a corner at (100, 200) on an 80 by 40 area
                            // gives (140, 220).
                            float[] toPoint = {chalPoint[0] + ((float) view.getWidth() / 2f),
                                    chalPoint[1] + ((float) view.getHeight() / 2f)};
                            moveChip(findViewById(R.id.exPlayerView), R.drawable.ic_coin_1, toPoint, null, 0, seq.getRank());
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
                // Reopens the gate in sudCounting so the next round's countdown can start.
                IS_CHAL_TIME = false;
                GameSevenUpDownActivity.this.countTimer.setText("0");
                topMessageShow("Bet close");
            }
        }.start();
    }

    /**
     * Convenience overload: wraps a single bet in a list and ignores null.
     */
    public void sudPlayerBet(BoardPlayerBet playerBet) {
        if (playerBet != null) {
            List<BoardPlayerBet> playerBets = new ArrayList<>();
            playerBets.add(playerBet);
            sudPlayerBet(playerBets);
        }
    }

    @Override
    public void sudPlayerBet(List<BoardPlayerBet> playerBets) {
        // The six seat containers are listed in seat order; child 0 of each is the avatar image
        // whose tag sudStarting set.
        if (playerBets == null || playerBets.size() == 0) return;
        List<RelativeLayout> animationView = new ArrayList<>();
        animationView.add(findViewById(R.id.tablePlayerView1));
        animationView.add(findViewById(R.id.tablePlayerView2));
        animationView.add(findViewById(R.id.tablePlayerView3));
        animationView.add(findViewById(R.id.tablePlayerView4));
        animationView.add(findViewById(R.id.tablePlayerView5));
        animationView.add(findViewById(R.id.tablePlayerView6));

        for (BoardPlayerBet bet : playerBets) {
            // For each bet, the seats are searched for the one whose avatar user id equals the
            // bet's user id. idx is that 1-based seat number and is passed to moveChip. Bets from
            // users with no seat, such as the local user, animate nothing, and the chip lands on a
            // random bet area rather than one taken from the bet.
            for (int i = 0; i < animationView.size(); i++) {
                long idx = i + 1;
                RelativeLayout mainView = animationView.get(i);
                ImageView v = ((ImageView) mainView.getChildAt(0));
                if (!(v.getTag() instanceof AppUserInfo)) continue;
                AppUserInfo user = (AppUserInfo) v.getTag();
                if (bet.getUserId().equals(user.getId())) {
                    presenter.ui(() -> {
                        View view = findViewById(CHAL_BUTTON_IDS[RANDOM.nextInt(CHAL_BUTTON_IDS.length)]);
                        SubChildSeq seq = ObjectHelper.toObject(view.getContentDescription().toString().replace("'", "\""), SubChildSeq.class);

                        //update view
                        float[] chalPoint = getChalPoint(view, null);
                        float[] toPoint = {chalPoint[0] + ((float) view.getWidth() / 2f),
                                chalPoint[1] + ((float) view.getHeight() / 2f)};
                        moveChip(mainView, R.drawable.ic_coin_1, toPoint, null, idx, seq.getRank());

                        //shake view
                        mainView.clearAnimation();
                        ViewHelper.shake(mainView);
                    });
                    // Each bet animates from one seat only.
                    break;
                }
            }
        }
    }

    @Override
    public void sudWin(AppSudWin sudWin) {
        // Closes betting as soon as the result arrives and blanks the countdown text.
        IS_CHAL_TIME = false;
        countTimer.setText("");

        // va resizes the dice view from its current height to the end anchor's height. Its update
        // listener applies the value to both width and height, so the view stays square while x
        // and y move over the same 400 ms.
        ValueAnimator va = ValueAnimator.ofInt(winAnimationView.getHeight(), animEndPossView.getHeight()).setDuration(400);

        ObjectAnimator animationX = ObjectAnimator.ofFloat(winAnimationView, "x", animEndPossView.getX()).setDuration(400);
        ObjectAnimator animationY = ObjectAnimator.ofFloat(winAnimationView, "y", animEndPossView.getY()).setDuration(400);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animationX, animationY, va);

        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Half a second after the move ends, the Lottie animation for this dice pair loads
                // and plays. When it ends, the listener set in onCreate sends the view back to the
                // start anchor.
                winHandler.postDelayed(() -> {
                    winAnimationView.setAnimation(VarUtil.GET_SUD_WIN_DICE(sudWin.getDices().getNumber1(), sudWin.getDices().getNumber2()));
                    winAnimationView.playAnimation();
                }, 500);
            }
        });

        va.addUpdateListener(animation -> {
            ViewGroup.LayoutParams lay = winAnimationView.getLayoutParams();
            lay.height = (int) animation.getAnimatedValue();
            lay.width = (int) animation.getAnimatedValue();
            winAnimationView.setLayoutParams(lay);
        });

        // Six seconds after the result, each winning value's glow plays three repeats and then
        // moveMyWiningAmount runs. Because it is posted through winHandler, onDestroy removes it
        // if the screen closes first.
        winHandler.postDelayed(() -> {
            for (SudValueType valueType : (sudWin.getDiceType())) {
                LottieAnimationView v = ViewHelper.getView(this, getGlowId(valueType));
                v.setVisibility(View.VISIBLE);
                v.setRepeatCount(3);
                v.playAnimation();
            }
            moveMyWiningAmount(sudWin.getDiceType());
        }, 6000);
    }


    /**
     * Stops any playback, then moves and resizes the dice view back to the start anchor over 400
     * ms. It also runs once, 500 ms after onCreate, to place the view.
     */
    private void winAnimationViewEnd() {
        winAnimationView.cancelAnimation();

        ObjectAnimator animationX = ObjectAnimator.ofFloat(winAnimationView, "x", animStartPossView.getX()).setDuration(400);
        ObjectAnimator animationY = ObjectAnimator.ofFloat(winAnimationView, "y", animStartPossView.getY()).setDuration(400);
        ValueAnimator va = ValueAnimator.ofInt(winAnimationView.getHeight(), animStartPossView.getHeight()).setDuration(400);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animationX, animationY, va);

        animatorSet.start();

        va.addUpdateListener(animation -> {
            ViewGroup.LayoutParams lay = winAnimationView.getLayoutParams();
            lay.height = (int) animation.getAnimatedValue();
            lay.width = (int) animation.getAnimatedValue();
            winAnimationView.setLayoutParams(lay);
        });

    }

    @Override
    public void sudChal(AppSudChal sudChal) {
        // Shows the balance amount sent in the bet reply.
        userMeInfoBalance.setText(ObjectHelper.toHumanCR(sudChal.getUserAmount()));
    }

    @Override
    public void isSocketConnection(boolean isSocketConnection) {
        // The update runs through presenter.ui. A lost connection shows the warning, and a
        // restored one hides it; only the first connected report joins the table.
        presenter.ui(() -> {
            if (isSocketConnection) {
                topMessage.setVisibility(View.INVISIBLE);
                if (IS_FIRST_CALL) {
                    IS_FIRST_CALL = false;
                    presenter.connectToTable();
                }
            } else {
                topMessage.setText("Reconnecting! You missing some event");
                topMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void callbackYesOrNo(String message, AnyCallback<Boolean> callback) {
    }

    private void leaving() {
        // The disconnect is posted to a Handler, so the start and finish calls below return before
        // it runs.
        new Handler().post(() -> presenter.disconnect());
        startActivity(new Intent(GameSevenUpDownActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared while paused and set again on resume, so the flag is true only while this screen
        // is in the foreground.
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
        // Cancelling the countdown stops onTick from updating views after destroy, and clearing
        // winHandler drops the delayed result steps still pending.
        if (countDownTimer != null) countDownTimer.cancel();
        winHandler.removeCallbacksAndMessages(null);
        presenter.disconnect();
        super.onDestroy();
    }
}
