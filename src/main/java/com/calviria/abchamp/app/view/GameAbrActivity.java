/*
 * Drives the client screen for one Andar Bahar table and reacts to the game events it receives
 * through the AbrCallBack methods. onCreate binds the views and the betting controls, then after
 * one second asks GameAbrActivityPresenter to join a table and connect to its room. From then on
 * the presenter calls back in round order: starting, joker, one or more chal times with chal
 * events from other players, card distribution (single or bulk), and win. Several fields carry
 * state from one callback to the next within a round: the per-side bet caps, the lists of
 * selectable amounts, the bet flag, the balance snapshot and the bulk-deal guard. Seat 3 is always
 * the local user, and seats 1, 2, 4 and 5 hold the other players.
 */
package com.calviria.abchamp.app.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.AnyCallbackMessage;
import com.calviria.abchamp.app.action.interfaces.game.AbrCallBack;
import com.calviria.abchamp.app.action.libs.OnSingleClickListener;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.view.partial.PartialGameAbrActivity;
import com.calviria.abchamp.model.enums.UserAllEvent;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.ConfigLabelUpImpl;
import com.calviria.abchamp.model.response.GameInvite;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrConnect;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrDistribute;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrDistributeBulk;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrHistory;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrPlayer;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrStarting;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Seat views hold their player object in the view tag, so a null tag marks an empty seat. Several
 * lookups below depend on this rule.
 */
public class GameAbrActivity extends PartialGameAbrActivity implements AbrCallBack {

    /**
     * Selectable Andar bet amounts for the current chal time, in the order that the min and max
     * buttons step through. The list is rebuilt on every chal time, and an empty list disables the
     * Andar button.
     */
    private List<Long> ANDAR_RISE_AMOUNT;
    private List<Long> BAHAR_RISE_AMOUNT;
    /**
     * Set once the local user places a bet on either side in the current round. anderBaharWin
     * reads it to decide whether to fetch the new balance.
     */
    private boolean isChal;
    /**
     * Joins minus leaves seen by this activity. anderBaharJoin ignores a join once this passes 5.
     */
    private int countPlayer = 0;

    /**
     * Identity of the bulk deal already being played. It is cleared on each round start, so only
     * the first bulk event of a round is animated.
     */
    private UUID bulkIdentity = null;
    /**
     * Index of the next card to deal from the active bulk list, advanced on each timer tick.
     */
    private int bulkIdentityCount = 0;

    /**
     * Balance snapshot taken at activity start and at each round start. The win handler subtracts
     * it from the fetched balance to get the round result.
     */
    private BigInteger CURRENT_BALANCE;

    /**
     * Remaining Andar cap for this round. The joker event sets it to the table's max bet, and each
     * Andar bet lowers it. For example, a max bet of 1000 followed by a 300 bet leaves 700 for the
     * next chal time.
     */
    private BigInteger ANDAR_MAX = BigInteger.ZERO;
    private BigInteger BAHAR_MAX = BigInteger.ZERO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_abr);
        // Full screen and keep-screen-on stop the table from dimming or sleeping during timed
        // betting rounds.
        ViewHelper.fullScreenCall(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        skipButton = findViewById(R.id.skipChal);
        allMessage = findViewById(R.id.allMessage);
        topMessage = findViewById(R.id.topMessage);
        dealCardView = findViewById(R.id.dealCardView);
        jokerCardView = findViewById(R.id.jokerCardView);
        andarCardView = findViewById(R.id.andarCardView);
        andarCardView = findViewById(R.id.andarCardView);
        baharCardView = findViewById(R.id.baharCardView);
        andarChalButton = findViewById(R.id.buttonActionAndar);
        baharChalButton = findViewById(R.id.buttonActionBahar);
        userMeAmount = findViewById(R.id.userMeAmount);
        jokerPoss = findViewById(R.id.jokerPoss);
        playerViewWin3 = findViewById(R.id.playerViewWin3);
        includeGameTableInfo = findViewById(R.id.includeGameTableInfo);
        andarCardGlowView = findViewById(R.id.andarCardGlowView);
        baharCardGlowView = findViewById(R.id.baharCardGlowView);
        jokerCarGlowView = findViewById(R.id.jokerCarGlowView);
        exitingMenuView = findViewById(R.id.includeBackLobbyView);

        findViewById(R.id.goToLobbyButton)
                .setOnClickListener(view -> onBackPressed());

        findViewById(R.id.playerView1).setOnClickListener(this::playerViewClick);
        findViewById(R.id.playerView2).setOnClickListener(this::playerViewClick);
        findViewById(R.id.playerView3).setOnClickListener(this::playerViewClick);
        findViewById(R.id.playerView4).setOnClickListener(this::playerViewClick);
        findViewById(R.id.playerView5).setOnClickListener(this::playerViewClick);

        // The first action leaves for the home screen. The second disconnects from the table and
        // starts a fresh instance of this activity, which then joins a table again.
        ViewHelper.menuView(v -> leaving(), v -> {
            topMessage.setText("Switching");
            presenter.disconnectTable();
            startActivity(new Intent(this, GameAbrActivity.class));
            finish();
        }, this, exitingMenuView);

        // Resets the table visuals before the presenter exists, then puts the local user into the
        // own seat.
        cleanAll(true);
        this.presenter = new GameAbrActivityPresenter(this);
        addPlayer(CookiesUtil.USER_INFO);

        userMeAmount.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));

        // Connection is delayed by one second. The callback gets null or a message on failure, and
        // the failure path clears GameAbrActivityPresenter.TABLE_ID and shows a toast.
        new Handler().postDelayed(() -> presenter.connectToTable(new AnyCallbackMessage<AppAbrConnect>() {
            @Override
            public void get(AppAbrConnect appAbrConnect) {
                if (appAbrConnect == null) {
                    return;
                }
                // Seats and history are drawn before ENTRY_AMOUNT is assigned from the same
                // response. The room id is then used to open the event connection.
                anderBaharConnect(appAbrConnect);
                ENTRY_AMOUNT = appAbrConnect.getEntryAmount();
                presenter.connect(appAbrConnect.getRoomId());
                // Clicking info now opens the table-limits panel, because ENTRY_AMOUNT has just
                // become non-null.
                findViewById(R.id.infoButton).performClick();
                findViewById(R.id.includeFriendView).setVisibility(View.INVISIBLE);
                findViewById(R.id.includeFriendView).findViewById(R.id.closeButton)
                        .setOnClickListener(view -> findViewById(R.id.includeFriendView)
                                .setVisibility(View.INVISIBLE));

                // The room code passed here is "ABR" plus the entry id. userSocketMessage parses
                // the same prefix when an invitation arrives.
                findViewById(R.id.friendButton).setOnClickListener(view -> {
                    onLoadFriendList(presenter, GameAbrActivity.this, ObjectHelper.toHumanCR(ENTRY_AMOUNT.getMinBet()),
                            "ABR" + ENTRY_AMOUNT.getId());
                    findViewById(R.id.includeFriendView).setVisibility(View.VISIBLE);
                });

                // Sends a plain-text share through the messaging app's package. If that app is not
                // installed, an ActivityNotFoundException is raised and the app's store page opens
                // instead.
                findViewById(R.id.whatsAppInvite).setOnClickListener(view -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_TEXT, "TPC - Poker http://invite.example/shr?" +
                                CookiesUtil.USER_INFO.getReference());
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
                    }
                });
            }

            @Override
            public void message(String msg) {
                GameAbrActivityPresenter.TABLE_ID = 0L;
                Toast.makeText(GameAbrActivity.this, "Failed to connect board",
                        Toast.LENGTH_SHORT).show();
            }
        }), 1000);

        ImageView andarMinButton = findViewById(R.id.buttonAndarMin);
        ImageView andarMaxButton = findViewById(R.id.buttonAndarMax);
        // The Andar button's tag holds the chosen amount as a Long. The Andar min button's tag
        // holds that amount's index in ANDAR_RISE_AMOUNT as an Integer. The max button reads and
        // writes that same index tag.
        andarChalButton.setTag(0L);
        andarMinButton.setTag(0);
        andarChalButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The content description is a "true"/"false" flag, set by the joker and chal-time
                // handlers. "false" means no amount is allowed on this side.
                if (view.getContentDescription().toString().equals("false")) {
                    return;
                }
                isChal = true;
                // countRoundClick lets anderBaharChalTime decide whether to show the betting
                // controls again on the next chal time.
                countRoundClick = countRoundClick + 1;
                long bidAmount = ((long) andarChalButton.getTag());
                hideOrShowChaView(false);

                // Moves the chip from the own seat (3) to the Andar side, then lowers the
                // remaining Andar cap by the bet so the next chal time offers smaller amounts.
                moveChal(true, 3, bidAmount);
                ANDAR_MAX = ANDAR_MAX.subtract(BigInteger.valueOf(bidAmount));
                playSound(getApplicationContext(), R.raw.so_chal);
            }
        });
        // Steps one index down in the amount list. It returns without change at index 0. An index
        // past the end is clamped to the last entry. The new amount is applied only if it is at
        // least the table minimum. Example: with [100, 200, 500] and tag 2, it picks index 1 and
        // shows 200.
        andarMinButton.setOnClickListener(view -> {
            if (ANDAR_RISE_AMOUNT.size() == 0) {
                return;
            }
            int ranger = ((int) andarMinButton.getTag()) - 1;
            if (ranger < 0) {
                return;
            }
            if (ranger >= ANDAR_RISE_AMOUNT.size()) {
                ranger = ANDAR_RISE_AMOUNT.size() - 1;
            }
            long raiseAmount = ANDAR_RISE_AMOUNT.get(ranger);
            if (raiseAmount >= ENTRY_AMOUNT.getMinBet().longValue()) {
                andarChalButton.setText("Andar\n" + GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(raiseAmount));
                andarChalButton.setTag(raiseAmount);
                andarMinButton.setTag(ranger);
            }
        });
        // Steps one index up, clamped to the list's range. The new amount is applied only if it is
        // within both the table max bet and the user's balance. Example: with [100, 200, 500], tag
        // 2 stays at index 2 and shows 500.
        andarMaxButton.setOnClickListener(view -> {
            if (ANDAR_RISE_AMOUNT.size() == 0) {
                return;
            }
            int ranger = ((int) andarMinButton.getTag()) + 1;
            if (ranger >= ANDAR_RISE_AMOUNT.size()) {
                ranger = ANDAR_RISE_AMOUNT.size() - 1;
            }
            if (ranger < 0) {
                ranger = 0;
            }
            long raiseAmount = ANDAR_RISE_AMOUNT.get(ranger);
            if (raiseAmount <= ENTRY_AMOUNT.getMaxBet().longValue() &&
                    raiseAmount <= CookiesUtil.USER_INFO.getBalance().longValue()) {
                andarChalButton.setText("Andar\n" + GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(raiseAmount));
                andarChalButton.setTag(raiseAmount);
                andarMinButton.setTag(ranger);
            }
        });

        ImageView baharMinButton = findViewById(R.id.buttonBaharMin);
        ImageView baharMaxButton = findViewById(R.id.buttonBaharMax);
        baharChalButton.setTag(0L);
        baharMinButton.setTag(0);
        // Mirrors the Andar handler for the Bahar side. It reads the amount from the clicked
        // view's own tag and adds a short fade animation.
        baharChalButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (view.getContentDescription().toString().equals("false")) {
                    return;
                }
                Animation animation = new AlphaAnimation(1f, 0.7f);
                view.startAnimation(animation);

                isChal = true;
                countRoundClick = countRoundClick + 1;
                long bidAmount = ((long) view.getTag());
                hideOrShowChaView(false);

                moveChal(false, 3, bidAmount);
                BAHAR_MAX = BAHAR_MAX.subtract(BigInteger.valueOf(bidAmount));
                playSound(getApplicationContext(), R.raw.so_chal);
            }
        });
        // Bahar counterpart of the Andar min stepper. It uses BAHAR_RISE_AMOUNT and the Bahar min
        // button's tag as the index.
        baharMinButton.setOnClickListener(view -> {
            if (BAHAR_RISE_AMOUNT.size() == 0) {
                return;
            }
            int ranger = ((int) baharMinButton.getTag()) - 1;
            if (ranger < 0) {
                return;
            }
            if (ranger >= BAHAR_RISE_AMOUNT.size()) {
                ranger = BAHAR_RISE_AMOUNT.size() - 1;
            }
            long raiseAmount = BAHAR_RISE_AMOUNT.get(ranger);
            if (raiseAmount >= ENTRY_AMOUNT.getMinBet().longValue()) {
                baharMinButton.setTag(ranger);
                baharChalButton.setTag(raiseAmount);
                baharChalButton.setText("Bahar\n" + GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(raiseAmount));
            }
        });
        // Bahar counterpart of the Andar max stepper, with the same clamping and the same max-bet
        // and balance checks.
        baharMaxButton.setOnClickListener(view -> {
            if (BAHAR_RISE_AMOUNT.size() == 0) {
                return;
            }
            int ranger = ((int) baharMinButton.getTag()) + 1;
            if (ranger >= BAHAR_RISE_AMOUNT.size()) {
                ranger = BAHAR_RISE_AMOUNT.size() - 1;
            }
            if (ranger < 0) {
                ranger = 0;
            }
            long raiseAmount = BAHAR_RISE_AMOUNT.get(ranger);
            if (raiseAmount <= ENTRY_AMOUNT.getMaxBet().longValue() &&
                    raiseAmount <= CookiesUtil.USER_INFO.getBalance().longValue()) {
                baharMinButton.setTag(ranger);
                baharChalButton.setTag(raiseAmount);
                baharChalButton.setText("Bahar\n" + GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(raiseAmount));
            }
        });


        ViewHelper.buttonEffect(skipButton);
        ViewHelper.buttonEffect(andarChalButton);
        ViewHelper.buttonEffect(baharChalButton);

        // Skipping hides the betting controls and stops the own seat's progress indicator without
        // sending a bet.
        skipButton.setOnClickListener(view -> {
            hideOrShowChaView(false);
            showProgress(3, false);
            skipButton.setVisibility(View.INVISIBLE);
        });

        findViewById(R.id.abrRoomSummer1).setOnClickListener(view -> {
            includeGameTableInfo.setVisibility(View.GONE);
        });
        findViewById(R.id.abrRoomSummer2).setOnClickListener(view -> {
            includeGameTableInfo.setVisibility(View.GONE);
        });

        // Shows min bet, max bet and a max payout of twice the max bet; for example, a max bet of
        // 500 shows 1000. It does nothing until ENTRY_AMOUNT is known.
        findViewById(R.id.infoButton).setOnClickListener(view -> {
            if (ENTRY_AMOUNT != null) {
                includeGameTableInfo.setVisibility(View.VISIBLE);
                ((TextView) includeGameTableInfo
                        .findViewById(R.id.abrMinBet))
                        .setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(ENTRY_AMOUNT.getMinBet()));
                ((TextView) includeGameTableInfo
                        .findViewById(R.id.abrMaxBet))
                        .setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(ENTRY_AMOUNT.getMaxBet()));
                ((TextView) includeGameTableInfo
                        .findViewById(R.id.abrMaxPayout))
                        .setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(ENTRY_AMOUNT.getMaxBet().multiply(BigInteger.valueOf(2))));
            }
        });

        CURRENT_BALANCE = CookiesUtil.USER_INFO.getBalance();

        // The tag works as a toggle. A null tag hides both history lists and sets the tag to true,
        // and the next click shows them and clears the tag.
        findViewById(R.id.gameResultHistory).setOnClickListener(view -> {
            if (view.getTag() == null) {
                view.setTag(true);
                findViewById(R.id.gameHistoryView).setVisibility(View.GONE);
                findViewById(R.id.gameHistoryView10).setVisibility(View.GONE);
            } else {
                view.setTag(null);
                findViewById(R.id.gameHistoryView).setVisibility(View.VISIBLE);
                findViewById(R.id.gameHistoryView10).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.ignoreItemMid).setVisibility(View.INVISIBLE);
    }

    /**
     * Clicking an empty seat acts like the friend button, which opens the invite list once the
     * connection has set that listener. For the local user, it shows the activity's own win and
     * board counters. For anyone else, it builds a profile from the seat's player data with a
     * fixed level of 1.
     */
    private void playerViewClick(View view) {
        if (view.getTag() == null) {
            findViewById(R.id.friendButton).performClick();
            return;
        }
        AppAbrPlayer viewUser = (AppAbrPlayer) view.getTag();

        View appView = findViewById(R.id.popupPlayerProfile);
        if (viewUser.getUserId().equals(CookiesUtil.USER_ID)) {
            ViewHelper.playerIconChange(this, appView, CookiesUtil.USER_INFO,
                    winCount, boardCount, winAmount);
            return;
        }
        ViewHelper.playerIconChange(this, appView, new AppUserInfo().setId(viewUser.getUserId())
                .setName(viewUser.getName())
                .setBalance(viewUser.getTotalAmount())
                .setProfilePicture(viewUser.getImage())
                .setLevel(1), viewUser.getWinBoard(),
                viewUser.getTotalBoard(), viewUser.getWinAmount());

    }

    /**
     * Null history leaves the current list in place. Each row inflates the Andar or Bahar row
     * layout according to which side won, and shows that entry's card image.
     */
    private void showHistory(List<AppAbrHistory> abrHistories) {
        if (abrHistories == null) {
            return;
        }
        ListView gameHistoryView = findViewById(R.id.gameHistoryView);
        gameHistoryView.setAdapter(new ArrayAdapter<AppAbrHistory>(getApplicationContext(),
                android.R.layout.simple_list_item_1, abrHistories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AppAbrHistory listItem = abrHistories.get(position);

                LayoutInflater li = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = li.inflate(
                        listItem.isAnder() ? R.layout.listview_abr_h_a_item : R.layout.listview_abr_h_b_item,
                        parent, false);

                ImageView historyItemCard = view.findViewById(R.id.historyItemCard);
                historyItemCard.setImageResource(VarUtil.GET_CARD(listItem.getCard()));
                return view;
            }
        });
    }

    /**
     * Back does not leave the table. It only shows the exit menu, whose actions decide between
     * leaving and switching.
     */
    @Override
    public void onBackPressed() {
        exitingMenuView.setVisibility(View.VISIBLE);
    }

    @Override
    public void anderBaharConnect(AppAbrConnect connect) {
        showHistory(connect.getHistory());
        if (connect.getJoker() != null) {
            anderBaharJoker(connect.getJoker());
        }
        List<Integer> slots = new ArrayList<>();
        if (connect.getUsers().size() == 1) {
            slots.add(random.nextBoolean() ? 2 : 4);
        } else if (connect.getUsers().size() == 2) {
            slots.add(random.nextBoolean() ? 2 : 1);
            slots.add(random.nextBoolean() ? 5 : 4);
        } else if (connect.getUsers().size() == 3) {
            slots.add(1);
            slots.add(2);
            slots.add(random.nextBoolean() ? 5 : 4);
        } else if (connect.getUsers().size() >= 2) {
            slots.add(1);
            slots.add(2);
            slots.add(5);
            slots.add(4);
        }

        for (int i = 0; i < slots.size(); i++) {
            addPlayer(slots.get(i), connect.getUsers().get(i));
        }
    }

    @Override
    public void anderBaharStaring(AppAbrStarting starting) {
        bulkIdentity = null;
        findViewById(R.id.ignoreItemMid).setVisibility(View.VISIBLE);
        findViewById(R.id.bottomMessage).setVisibility(View.INVISIBLE);
        countRound = 0;
        countRoundClick = 0;
        cleanAll(false);

        isChal = false;

        chalTime = starting.getChalTime();

        CURRENT_BALANCE = CookiesUtil.USER_INFO.getBalance();

        // Shows a four-second countdown. The extra 1000 ms makes the display round up; for
        // example, 2999 ms left shows 3, and 999 ms shows 1.
        new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {
                topMessage.setVisibility(View.VISIBLE);
                topMessage.setText("Game starting in " + ((l + 1000) / 1000) + " sec");
            }

            @Override
            public void onFinish() {
                topMessage.setText("Game starting in soon");
                topMessage.setVisibility(View.INVISIBLE);
            }
        }.start();

        showHistory(starting.getHistory());
    }

    @Override
    public void anderBaharJoker(String joker) {
        playSound(this, R.raw.so_joker_item);
        findViewById(R.id.playerViewAAmount3).setVisibility(View.VISIBLE);
        findViewById(R.id.playerViewBAmount3).setVisibility(View.VISIBLE);
        topMessage.setVisibility(View.INVISIBLE);

        jokerCardView.setX(dealCardView.getX());
        jokerCardView.setY(dealCardView.getY());
        jokerCardView.setVisibility(View.VISIBLE);
        jokerCardView.setImageResource(VarUtil.GET_CARD(joker));

        if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
            //NINE OLD
            final com.nineoldandroids.animation.ObjectAnimator x = com.nineoldandroids.animation.
                    ObjectAnimator.ofFloat(jokerCardView, "x", jokerPoss.getX()).setDuration(400);
            final com.nineoldandroids.animation.ObjectAnimator y = com.nineoldandroids.animation.
                    ObjectAnimator.ofFloat(jokerCardView, "y", jokerPoss.getY()).setDuration(400);
            final com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
            set.playTogether(x, y);
            set.start();
        } else {
            final android.animation.ObjectAnimator x = android.animation.ObjectAnimator.ofFloat(jokerCardView, "x",
                    jokerPoss.getX()).setDuration(400);
            final android.animation.ObjectAnimator y = android.animation.ObjectAnimator.ofFloat(jokerCardView, "y", jokerPoss.getY()).setDuration(400);
            final android.animation.AnimatorSet set = new android.animation.AnimatorSet();
            set.playTogether(x, y);
            set.start();
        }

        // Opening a round resets both amount indexes and restores both side caps to the table's
        // max bet. It re-enables both bet buttons, which a previous chal time may have disabled.
        findViewById(R.id.buttonAndarMin).setTag(0);
        findViewById(R.id.buttonBaharMin).setTag(0);

        if (ENTRY_AMOUNT != null) {
            ANDAR_MAX = ENTRY_AMOUNT.getMaxBet();
            BAHAR_MAX = ENTRY_AMOUNT.getMaxBet();
        }


        andarChalButton.setContentDescription("true");
        baharChalButton.setContentDescription("true");
        andarChalButton.setBackgroundResource(R.drawable.bg_andar_chal_button);
        baharChalButton.setBackgroundResource(R.drawable.bg_bahar_chal_button);
    }

    @Override
    public void anderBaharChalTime() {
        findViewById(R.id.buttonAndarMin).setTag(0);
        findViewById(R.id.buttonAndarMax).setTag(0);
        findViewById(R.id.buttonBaharMin).setTag(0);
        findViewById(R.id.buttonBaharMax).setTag(0);
        countRound = countRound + 1;

        ANDAR_RISE_AMOUNT = ObjectHelper.andarBaharChalRang(ENTRY_AMOUNT.getMinBet().longValue(), ANDAR_MAX.longValue(), CookiesUtil.USER_INFO.getBalance().longValue());
        BAHAR_RISE_AMOUNT = ObjectHelper.andarBaharChalRang(ENTRY_AMOUNT.getMinBet().longValue(), BAHAR_MAX.longValue(), CookiesUtil.USER_INFO.getBalance().longValue());

        if (ANDAR_RISE_AMOUNT.size() == 0) {
            andarChalButton.setText("Andar");
            andarChalButton.setContentDescription("false");
            andarChalButton.setBackgroundResource(R.drawable.bg_skip_button_disable);
        }
        if (BAHAR_RISE_AMOUNT.size() == 0) {
            baharChalButton.setText("Bahar");
            baharChalButton.setContentDescription("false");
            baharChalButton.setBackgroundResource(R.drawable.bg_skip_button_disable);
        }

        // The own controls reappear on the first window of a round, or when exactly one bet has
        // been placed so far. They stay hidden while the bottom message is visible.
        if (countRound == 1 || countRoundClick == 1) {
            if (findViewById(R.id.bottomMessage).getVisibility() != View.VISIBLE) {
                hideOrShowChaView(true);
                showProgressOtherUser(new int[]{3}, true);
            }
        }
        showProgressOtherUser(new int[]{1, 2, 4, 5}, true);

        // When neither side allows any amount, the controls and the own progress indicator are
        // switched off again, even if they were just shown.
        if (ANDAR_RISE_AMOUNT.size() == 0 && BAHAR_RISE_AMOUNT.size() == 0) {
            hideOrShowChaView(false);
            showProgressOtherUser(new int[]{3}, false);
        }
    }

    @Override
    public void anderBaharChal(AppAbrPlayer chal) {
        if (chal.getUserId().equals(CookiesUtil.USER_ID)) {
            return;
        }
        int[] otherSeats = new int[]{1, 2, 4, 5};
        for (int seat : otherSeats) {
            ImageView playerView = ViewHelper.getView(this, "playerView", seat);
            if (playerView.getTag() == null) {
                continue;
            }
            AppAbrPlayer playerViewDto = (AppAbrPlayer) playerView.getTag();
            if (playerViewDto.getUserId().equals(chal.getUserId())) {
                showProgress(seat, false);
                playerView.setTag(chal);
                moveChal(chal.getChal().equals("ANDER"), seat, chal.getChalAmount().longValue(), false);
                break;
            }
        }
    }

    @Override
    public void anderBaharDistribute(AppAbrDistribute distribute) {
        playSound(this, R.raw.so_joker_item);
        hideOrShowChaView(false);

        jokerCardView.setX(jokerPoss.getX());
        jokerCardView.setY(jokerPoss.getY());
        jokerCardView.setVisibility(View.VISIBLE);
        jokerCardView.setImageResource(VarUtil.GET_CARD(distribute.getJoker()));

        if (distribute.isAnder()) {
            andarCardView.setVisibility(View.VISIBLE);
            andarCardView.setX(dealCardView.getX());
            andarCardView.setY(dealCardView.getY());
            andarCardView.setImageResource(R.drawable.ic_playing_card);

            cardDealingAnim(andarCardView, findViewById(R.id.andarCardPoss), VarUtil.GET_CARD(distribute.getCard()));
        } else {

            baharCardView.setVisibility(View.VISIBLE);
            baharCardView.setX(dealCardView.getX());
            baharCardView.setY(dealCardView.getY());
            baharCardView.setImageResource(R.drawable.ic_playing_card);

            cardDealingAnim(baharCardView, findViewById(R.id.baharCardPoss), VarUtil.GET_CARD(distribute.getCard()));
        }
    }


    @Override
    public void anderBaharDistributeBulk(AppAbrDistributeBulk distribute) {
        if (bulkIdentity != null) {
            return;
        }
        bulkIdentityCount = 0;
        this.bulkIdentity = distribute.getIdentity();
        new CountDownTimer(((long) distribute.getList().size() * distribute.getTimer()), distribute.getTimer()) {
            @Override
            public void onTick(long l) {
                try {
                    AppAbrDistribute app = distribute.getList().get(bulkIdentityCount);
                    bulkIdentityCount++;
                    anderBaharDistribute(app);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    public void anderBaharWin(AppAbrDistribute distribute) {
        boardCount++;
        playSound(this, R.raw.so_win);
        viewToastMessage(distribute.isAnder() ? "Andar Win" : "Bahar Win", 2);

        jokerCarGlowView.playAnim();
        jokerCarGlowView.setVisibility(View.VISIBLE);
        if (distribute.isAnder()) {
            andarCardGlowView.playAnim();
            andarCardGlowView.setVisibility(View.VISIBLE);
            baharCardView.setImageBitmap(ViewHelper.changeBitmapBrightness(ViewHelper.drawableToBitmap(baharCardView.getDrawable()), null, null));
        } else {
            baharCardGlowView.playAnim();
            baharCardGlowView.setVisibility(View.VISIBLE);
            andarCardView.setImageBitmap(ViewHelper.changeBitmapBrightness(ViewHelper.drawableToBitmap(andarCardView.getDrawable()), null, null));
        }

        winMove(distribute.isAnder(), 1);
        winMove(distribute.isAnder(), 2);
        winMove(distribute.isAnder(), 3);
        winMove(distribute.isAnder(), 4);
        winMove(distribute.isAnder(), 5);

        // After four seconds, the losing chips are moved. If the local user bet this round, the
        // new balance minus the round-start snapshot is added to winAmount; for example, 5000
        // before and 5600 after adds 600, while 4700 after adds -300.
        new Handler().postDelayed(() -> {
            loseMove(distribute.isAnder());
            if (isChal) {
                this.presenter.me(appUserInfo -> {
                    if (appUserInfo == null) {
                        return;
                    }
                    winAmount = winAmount.add(appUserInfo.getBalance().subtract(CURRENT_BALANCE));
                    userMeAmount.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));
                });
            }
        }, 4000);

    }

    @Override
    public void anderBaharJoin(AppAbrPlayer join) {
        countPlayer++;
        if (countPlayer > 5) {
            return;
        }
        int[] otherSeats = new int[]{1, 2, 4, 5};
        for (int seat : otherSeats) {
            ImageView playerView = ViewHelper.getView(this, "playerView", seat);
            if (playerView.getTag() == null) {
                addPlayer(seat, join);
                break;
            }
        }
    }

    @Override
    public void anderBaharLeave(AppAbrPlayer leave) {
        int[] otherSeats = new int[]{1, 2, 4, 5};
        for (int seat : otherSeats) {
            ImageView playerView = ViewHelper.getView(this, "playerView", seat);
            if (playerView.getTag() == null) {
                continue;
            }
            AppAbrPlayer playerViewDto = (AppAbrPlayer) playerView.getTag();
            if (playerViewDto.getUserId().equals(leave.getUserId())) {
                countPlayer--;
                removePlayer(seat);
            }
        }
    }

    @Override
    public void isSocketConnection(boolean isSocketConnection) {
        // Runs through presenter.ui so the view changes happen on the UI thread.
        presenter.ui(() -> {
            if (isSocketConnection) {
                topMessage.setVisibility(View.INVISIBLE);
                return;
            }
            topMessage.setText("Reconnecting! You missing some event");
            topMessage.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void userSocketMessage(SocketResponse message) {
        if (UserAllEvent.LEVEL_UP_INFO.name().equals(message.getType())) {
            ConfigLabelUpImpl levelUp = ObjectHelper.toObject(message.getPayload().toString(), ConfigLabelUpImpl.class);
            if (levelUp == null) {
                return;
            }
            HomeActivity.NEXT_LEVEL.setRemain(100);
            HomeActivity.NEXT_LEVEL.setLabel(levelUp.getLabel());
            HomeActivity.NEXT_LEVEL.setAmount(BigInteger.valueOf(levelUp.getAmount()));
            ViewHelper.showLevelUp(this, levelUp.getLabel());
        } else if (UserAllEvent.FRIEND_REQUEST.name().equals(message.getType())) {
            if (message.getPayload() != null) {
                AppUserInfo userInfo = ObjectHelper.convertValue(message.getPayload(), AppUserInfo.class);
                Objects.requireNonNull(userInfo);
                ViewHelper.friendRequestView(this, userInfo);
            }
        } else if (UserAllEvent.INVITATION.name().equals(message.getType())) {
            if (message.getPayload() != null) {
                GameInvite invite = ObjectHelper.convertValue(message.getPayload(), GameInvite.class);
                Objects.requireNonNull(invite);
                ViewHelper.inviteToPlayGame(this, invite, b -> {
                    // The room code prefix picks the game screen and the rest becomes its numeric
                    // table id. For example, "ABR12" sets TABLE_ID to 12. Prefixes are checked in
                    // the order ABR, PKR, PNI.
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
        } else if (UserAllEvent.GO_LOBBY.name().equals(message.getType())) {
            leaving();
        } else if (UserAllEvent.LOGOUT.name().equals(message.getType())) {
            ViewHelper.logOut(this);
        }
    }

    @Override
    public void callbackYesOrNo(String message, AnyCallback<Boolean> callback) {
        View view = findViewById(R.id.popUpYesNo);
        view.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.commonMessageTextView)).setText(message);
        view.findViewById(R.id.buttonNo).setOnClickListener(view1 -> {
            view.setVisibility(View.INVISIBLE);
        });
        view.findViewById(R.id.buttonYes).setOnClickListener(view1 -> {
            view.setVisibility(View.INVISIBLE);
            callback.get(true);
        });
    }

    private void leaving() {
        // The disconnect is posted to run after this method returns, while the home screen is
        // started and this activity is finished right away.
        new Handler().post(() -> presenter.disconnect());
        startActivity(new Intent(GameAbrActivity.this, HomeActivity.class));
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        this.isActiveWindow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isActiveWindow = true;
    }

    @Override
    protected void onDestroy() {
        this.isActiveWindow = false;
        presenter.disconnect();
        super.onDestroy();
    }
}
