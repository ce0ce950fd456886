/*
 * Drives the Dragon Tiger table screen. It binds the layout views, then reacts to callbacks from
 * GameDntActivityPresenter as the server pushes connect, start, counting, win, bet and balance
 * events. A round runs through dntStarting (reset through clean, seat the players, paint the
 * history), dntCounting (open the betting window and run the countdown) and dntWin (reveal the
 * cards, animate the winning side). The IS_CHAL_TIME flag, shared with the partial base class,
 * gates the betting window. CURRENT_PLAYER_ID holds the ids from the latest start event, so the
 * countdown can animate chips from seated players. isSocketConnection asks the presenter to join
 * the table only on the first successful connection.
 */
package com.calviria.abchamp.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.game.DntCallBack;
import com.calviria.abchamp.app.action.libs.FlipAnimation;
import com.calviria.abchamp.app.action.libs.ImFadeOutIn;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.presenter.GameDntActivityPresenter;
import com.calviria.abchamp.app.view.partial.PartialGameDragonTigerActivity;
import com.calviria.abchamp.model.enums.DntType;
import com.calviria.abchamp.model.enums.UserAllEvent;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.BoardPlayerBet;
import com.calviria.abchamp.model.response.ConfigLabelUpImpl;
import com.calviria.abchamp.model.response.GameInvite;
import com.calviria.abchamp.model.response.dnt.AppDntChal;
import com.calviria.abchamp.model.response.dnt.AppDntConnect;
import com.calviria.abchamp.model.response.dnt.AppDntCounting;
import com.calviria.abchamp.model.response.dnt.AppDntStaring;
import com.calviria.abchamp.model.response.dnt.AppDntWin;
import com.calviria.abchamp.model.response.dnt.DntHistory;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class GameDragonTigerActivity extends PartialGameDragonTigerActivity implements DntCallBack {
    /**
     * Set to false after the first connected callback, so later reconnects only hide the message
     * instead of joining the table again.
     */
    private boolean IS_FIRST_CALL = true;
    /**
     * Balance when the screen opens. The profile popup subtracts it from the current balance to
     * show this session's gain or loss.
     */
    private BigInteger STARTING_BALANCE = BigInteger.ZERO;
    /**
     * Ids of every user in the latest start event, including the local user. dntStarting rebuilds
     * it and the countdown shuffles it in place.
     */
    private List<Long> CURRENT_PLAYER_ID = new ArrayList<>();
    // The betting countdown, cancelled when the screen is destroyed.
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_dragon_tiger);
        ViewHelper.fullScreenCall(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        STARTING_BALANCE = CookiesUtil.USER_INFO.getBalance();

        tigerCard = findViewById(R.id.tigerCard);
        dragonCard = findViewById(R.id.dragonCard);
        topMessage = findViewById(R.id.topMessage);
        countTimer = findViewById(R.id.countTimer);
        dealerCoinView = findViewById(R.id.dealerCoinView);
        tieChalCoin = findViewById(R.id.tieChalCoin);
        tigerChalCoin = findViewById(R.id.tigerChalCoin);
        dragonChalCoin = findViewById(R.id.dragonChalCoin);
        exitingMenuView = findViewById(R.id.includeBackLobbyView);
        userMeInfoBalance = findViewById(R.id.userMeInfoBalance);
        userMeMainBalanceIcon = findViewById(R.id.userMeMainBalanceIcon);
        presenter = new GameDntActivityPresenter(this);

        findViewById(R.id.goToLobbyButton).setOnClickListener(v -> onBackPressed());
        // The exit menu's confirm action runs leaving, which is the only path here that
        // disconnects and returns to the lobby.
        ViewHelper.menuView((param) -> leaving(), null, this, exitingMenuView);

        ViewHelper.loadUserImage(findViewById(R.id.userAvatar));
        TextView userMeInfoName = findViewById(R.id.userMeInfoName);
        userMeInfoName.setText(CookiesUtil.USER_INFO.getName());
        userMeInfoBalance.setText(ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));


        // Chip buttons are found by the name pattern addChip1 to addChip10, and every tap goes to
        // coinSelect.
        for (int i = 1; i <= 10; i++) {//10 hardcoded
            ViewHelper.getView(this, "addChip", i, "View").setOnClickListener(this::coinSelect);
        }

        ViewHelper.setChalAmountByUserAmount(findViewById(R.id.bottomLayout), CookiesUtil.USER_INFO.getBalance());

        //user me info
        findViewById(R.id.userMeInfo).setOnClickListener(v ->
                ViewHelper.playerIconChange(this, findViewById(R.id.popupPlayerProfile),
                        CookiesUtil.USER_INFO, win, total, CookiesUtil.USER_INFO.getBalance().subtract(STARTING_BALANCE)));

        // Taps on all three betting areas go to the inherited myChal, which receives the tapped
        // view.
        findViewById(R.id.tieContent).setOnClickListener(this::myChal);
        findViewById(R.id.tigerContent).setOnClickListener(this::myChal);
        findViewById(R.id.dragonContent).setOnClickListener(this::myChal);

        // Resets the table through the inherited clean before any server event arrives.
        clean();
    }

    @Override
    public void onBackPressed() {
        exitingMenuView.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the highlighted chip. Tapping the selected chip again clears the highlight and sets
     * chipSelect to null. Tapping a different chip moves the highlight to it, so at most one chip
     * is marked.
     */
    protected void coinSelect(View view) {
        if (this.chipSelect != null) {
            this.chipSelect.setBackground(null);
            if (this.chipSelect.getId() == view.getId()) {
                this.chipSelect.setBackground(null);
                chipSelect = null;
                return;
            }
        }
        this.chipSelect = view;
        this.chipSelect.setBackgroundResource(com.facebook.login.R.drawable.com_facebook_button_background);
    }

    private void leaving() {
        // The disconnect is posted to run after the current message, while the lobby is started
        // and this activity finishes at once.
        new Handler().post(() -> presenter.disconnect());
        findViewById(R.id.goBackEvent).setVisibility(View.VISIBLE);
        startActivity(new Intent(GameDragonTigerActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void userSocketMessage(SocketResponse socketResponse) {
        if (UserAllEvent.LEVEL_UP_INFO.name().equals(socketResponse.getType())) {
            ConfigLabelUpImpl configLabelUp = ObjectHelper.toObject(socketResponse.getPayload().toString(), ConfigLabelUpImpl.class);
            if (configLabelUp == null) return;
            // On level up, HomeActivity's shared NEXT_LEVEL gets remain 100 and the new label and
            // amount, then the level-up view is shown.
            HomeActivity.NEXT_LEVEL.setRemain(100);
            HomeActivity.NEXT_LEVEL.setLabel(configLabelUp.getLabel());
            HomeActivity.NEXT_LEVEL.setAmount(BigInteger.valueOf(configLabelUp.getAmount()));
            HomeActivity.NEXT_LEVEL.setAmount(BigInteger.valueOf(configLabelUp.getAmount()));
            ViewHelper.showLevelUp(this, configLabelUp.getLabel());
        } else if (UserAllEvent.FRIEND_REQUEST.name().equals(socketResponse.getType())) {
            if (socketResponse.getPayload() == null) return;
            // requireNonNull throws if the payload cannot be converted to a user.
            AppUserInfo appUserInfo = Objects.requireNonNull(ObjectHelper.convertValue(socketResponse.getPayload(), AppUserInfo.class));
            ViewHelper.friendRequestView(this, appUserInfo);
        } else if (UserAllEvent.INVITATION.name().equals(socketResponse.getType())) {
            if (socketResponse.getPayload() == null) return;
            GameInvite gameInvite = Objects.requireNonNull(ObjectHelper.convertValue(socketResponse.getPayload(), GameInvite.class));
            ViewHelper.inviteToPlayGame(this, gameInvite, param -> {
                // The marker in the room id picks the game, and the rest of the id becomes that
                // game's table id, e.g. "ABR12" gives 12. Long.valueOf throws if the remainder is
                // not a number. An id containing none of the three markers does nothing.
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
        } else if (UserAllEvent.GO_LOBBY.name().equals(socketResponse.getType())) {
            leaving();
        } else if (UserAllEvent.LOGOUT.name().equals(socketResponse.getType())) {
            ViewHelper.logOut(this);
        }
    }

    @Override
    public void dntConnect(AppDntConnect response) {
        // Reuses dntStarting to seat players and paint the history. The waiting text is set
        // afterwards, so it replaces the start message that dntStarting shows.
        dntStarting(new AppDntStaring().setHistory(response.getHistory())
                .setOnlinePlayer(response.getOnlinePlayer())
                .setUsers(response.getUsers()));
        this.topMessage.setText("Waiting for next board");
        this.topMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void dntMessage(String message) {
        if (message == null) return;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dntStarting(AppDntStaring response) {
        clean();
        // total counts the rounds seen here and is passed with win to the profile popup.
        total += 1;
        topMessageShow("New bet staring");
        tigerCard.setImageResource(R.drawable.bg_card_place_holder_abr);
        dragonCard.setImageResource(R.drawable.bg_card_place_holder_abr);
        CURRENT_PLAYER_ID = new ArrayList<>();
        // Seat numbers count only other users. The local user is skipped but still added to
        // CURRENT_PLAYER_ID. For users [A, me, B], A takes seat 1 and B seat 2. The loop stops at
        // the first seat number that has no tablePlayerView.
        int seat = 0;
        for (AppUserInfo user : response.getUsers()) {
            CURRENT_PLAYER_ID.add(user.getId());
            if (user.getId().equals(CookiesUtil.USER_ID)) continue;
            seat += 1;
            View root = getRoot();
            View tablePlayerView = ViewHelper.getView(root, "tablePlayerView" + seat);
            if (tablePlayerView == null) break;
            tablePlayerView.setVisibility(View.VISIBLE);
            ImageView playInPlayer = ViewHelper.getView(root, "playInPlayer" + seat);
            if (playInPlayer != null) {
                ViewHelper.loadUserImage(playInPlayer, user.getProfilePicture());
                // dntPlayerBet reads this avatar tag to match incoming bet user ids to seats.
                playInPlayer.setTag(user);
                tablePlayerView.setTag(true);
            }
            TextView playInPlayerName = ViewHelper.getView(root, "playInPlayerName" + seat);
            if (playInPlayerName != null) {
                playInPlayerName.setText(user.getName());
            }
        }
        // The seventh and eighth users (indices 6 and 7 of the full list, local user included)
        // also fill the two extra avatar slots.
        if (response.getUsers().size() >= 7)
            ViewHelper.loadUserImage(findViewById(R.id.exPlayerView1), response.getUsers().get(6).getProfilePicture());
        if (response.getUsers().size() >= 8)
            ViewHelper.loadUserImage(findViewById(R.id.exPlayerView2), response.getUsers().get(7).getProfilePicture());

        TextView totalOnlinePlayer = findViewById(R.id.totalOnlinePlayer);
        // When the server reports 1 or fewer online players, a random value from 1 to 10 is shown.
        totalOnlinePlayer.setText((response.getOnlinePlayer() > 1 ? response.getOnlinePlayer() : RANDOM.nextInt(10) + 1) + "");

        // Fills up to 20 slots named history1 to history20. Entry i goes to slot i+1, and slots
        // past the history length are hidden. Any winner other than DRAGON or TIGER shows the tie
        // icon.
        for (int i = 0; i < 20; i++) {
            ImageView history = ViewHelper.getView(this, "history", i + 1);
            if (response.getHistory().size() >= (i + 1)) {
                DntHistory dntHistory = response.getHistory().get(i);
                history.setVisibility(View.VISIBLE);
                int drawable = R.drawable.ic_dnt_d;
                if (dntHistory.getWinType().equals(DntType.DRAGON)) {
                    drawable = R.drawable.ic_dnt_d;
                } else if (dntHistory.getWinType().equals(DntType.TIGER)) {
                    drawable = R.drawable.ic_dnt_t;
                } else {
                    drawable = R.drawable.ic_dnt_tie;
                }
                history.setImageResource(drawable);
            } else history.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void dntCounting(AppDntCounting response) {
        // Counting events that arrive while the betting window is open are dropped, so only the
        // first one starts a timer.
        if (IS_CHAL_TIME) return;
        topMessageShow("Bet start");
        IS_CHAL_TIME = true;
        countTimer.setVisibility(View.VISIBLE);
        countTimer.setText(String.valueOf(response.getSecond()));
        countTimer.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.bounce));
        // Runs for the given seconds times 1000 ms and ticks every second. Each tick lowers the
        // shown number by one from the starting seconds.
        countDownTimer = new CountDownTimer(response.getSecond() * 1000L, 1000L) {
            private int count = response.getSecond();

            public void onTick(long millisUntilFinished) {
                playSoundClock(getApplicationContext(), R.raw.so_zero_timer);
                countTimer.setText(String.valueOf(--count));
                // On each tick a coin flip decides the animation: either bets of 10,000 from up to
                // two seated players, or five chips from the extra-player view onto random areas.
                if (new Random().nextBoolean()) {
                    if (CURRENT_PLAYER_ID.size() > 0) {
                        // Shuffling in place makes the first two ids a random pick of distinct
                        // users. An id without a tagged seat, such as the local user's, produces
                        // no animation in dntPlayerBet.
                        Collections.shuffle(CURRENT_PLAYER_ID);
                        BoardPlayerBet playerBet = new BoardPlayerBet(CURRENT_PLAYER_ID.get(0), BigInteger.valueOf(10_000));
                        dntPlayerBet(playerBet);
                        if (CURRENT_PLAYER_ID.size() > 1) {
                            dntPlayerBet(new BoardPlayerBet(CURRENT_PLAYER_ID.get(1), BigInteger.valueOf(10_000)));
                        }
                    }
                } else {
                    List<View> viewList = new ArrayList<>();
                    List<DntType> dntTypes = new ArrayList<>();
                    for (int i = 0; i < 5; i++) {
                        View view = findViewById(CHAL_BUTTON_IDS[RANDOM.nextInt(CHAL_BUTTON_IDS.length)]);
                        viewList.add(view);
                        // The area comes from the picked view's id: tigerChalCoin maps to TIGER,
                        // dragonChalCoin to DRAGON, and anything else to TIE.
                        dntTypes.add(R.id.tigerChalCoin == view.getId() ? DntType.TIGER :
                                (R.id.dragonChalCoin == view.getId() ? DntType.DRAGON : DntType.TIE));
                    }
                    moveChip(findViewById(R.id.exPlayerView), viewList, 0L, dntTypes);
                }
            }

            public void onFinish() {
                // Clearing the flag lets the next counting event start a new timer.
                IS_CHAL_TIME = false;
                countTimer.setText("0");
                topMessageShow("Bet close");
            }
        }.start();
    }

    @Override
    public void dntWin(AppDntWin response) {
        // Closes the betting window as soon as the result arrives.
        IS_CHAL_TIME = false;
        tigerCard.setImageResource(VarUtil.GET_CARD(response.getTigerCard()));
        dragonCard.setImageResource(VarUtil.GET_CARD(response.getDragonCard()));

        // Both cards are revealed with a reverse flip toward their flip views.
        tigerCard.startAnimation(new FlipAnimation(tigerCard, findViewById(R.id.tigerCardViewFlip)).reverse());
        dragonCard.startAnimation(new FlipAnimation(dragonCard, findViewById(R.id.dragonCardViewFlip)).reverse());

        View dragonAndTigerView = findViewById(R.id.dragonAndTigerView);
        dragonAndTigerView.setVisibility(View.VISIBLE);
        // Timing: the result banner stays for 4 s, the player's winnings move 1 s after it hides
        // (5 s in total), and the winning area's highlight starts at 5.5 s.
        dragonAndTigerView.postDelayed(() -> {
            dragonAndTigerView.setVisibility(View.GONE);
            new Handler().postDelayed(() -> moveMyWiningAmount(response.getWinType()), 1000L);
        }, 4000L);

        dragonAndTigerView.postDelayed(() -> {
            // Maps the winner to its area animation, with any type other than TIGER or DRAGON
            // going to the tie area.
            int id = response.getWinType().equals(DntType.TIGER) ? R.id.tigerContentAnim :
                    response.getWinType().equals(DntType.DRAGON) ? R.id.dragonContentAnim : R.id.tieContentAnim;
            ImFadeOutIn imageView = findViewById(id);
            imageView.setVisibility(View.VISIBLE);
            imageView.playAnim();
        }, 5500L);
    }

    @Override
    public void dntPlayerBet(List<BoardPlayerBet> boardPlayerBet) {
        // For each bet, scans the six seat layouts for an avatar whose tag user id matches. On a
        // match it queues a chip move from that seat to a random area, passing the seat number 1
        // to 6, then stops scanning for that bet. Bets from users with no seat animate nothing.
        if (boardPlayerBet == null || boardPlayerBet.size() == 0) return;
        //table player layouts
        List<RelativeLayout> playerLayoutList = new ArrayList<>();
        playerLayoutList.add(findViewById(R.id.tablePlayerView1));
        playerLayoutList.add(findViewById(R.id.tablePlayerView2));
        playerLayoutList.add(findViewById(R.id.tablePlayerView3));
        playerLayoutList.add(findViewById(R.id.tablePlayerView4));
        playerLayoutList.add(findViewById(R.id.tablePlayerView5));
        playerLayoutList.add(findViewById(R.id.tablePlayerView6));
        for (BoardPlayerBet bet : boardPlayerBet) {
            for (int i = 0; i < playerLayoutList.size(); i++) {
                long finalI = i + 1;
                final RelativeLayout playerView = playerLayoutList.get(i);
                // The avatar must be the first child of each seat layout, and dntStarting tags it
                // with the user.
                final ImageView avatarView = (ImageView) playerView.getChildAt(0);
                if (avatarView.getTag() instanceof AppUserInfo) {
                    AppUserInfo userInfo = (AppUserInfo) avatarView.getTag();
                    if (bet.getUserId().equals(userInfo.getId())) {
                        presenter.ui(() -> {
                            View view = findViewById(CHAL_BUTTON_IDS[RANDOM.nextInt(CHAL_BUTTON_IDS.length)]);
                            DntType type = R.id.tigerChalCoin == view.getId() ? DntType.TIGER :
                                    (R.id.dragonChalCoin == view.getId() ? DntType.DRAGON : DntType.TIE);
                            playerView.clearAnimation();
                            ViewHelper.shake(playerView);
                            this.moveChip(playerView, view, R.drawable.ic_coin_2, null, finalI, type);
                        });
                        break;
                    }
                }

            }

        }
    }

    @Override
    public void isSocketConnection(boolean isSocketConnection) {
        presenter.ui(() -> {
            // The first connect joins the table. Later reconnects only hide the reconnect notice,
            // and a lost connection shows it.
            if (isSocketConnection) {
                if (IS_FIRST_CALL) {
                    IS_FIRST_CALL = false;
                    presenter.connectToTable();
                } else {
                    topMessage.setVisibility(View.INVISIBLE);
                }
            } else {
                topMessage.setText("Reconnecting! You missing some event");
                topMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void dntChal(AppDntChal response) {
        // Shows the balance the server reports after this user's bet.
        userMeInfoBalance.setText(ObjectHelper.toHumanCR(response.getUserAmount()));
    }

    @Override
    public void callbackYesOrNo(String message, AnyCallback<Boolean> anyCallback) {

    }

    /**
     * Wraps one bet in a list. The same bet is added three times, so a matched seat sends three
     * chip animations.
     */
    public void dntPlayerBet(BoardPlayerBet playerBet) {
        if (playerBet != null) {
            List<BoardPlayerBet> boardPlayerBet = new ArrayList<>();
            boardPlayerBet.add(playerBet);
            boardPlayerBet.add(playerBet);
            boardPlayerBet.add(playerBet);
            dntPlayerBet(boardPlayerBet);
        }
    }
}
