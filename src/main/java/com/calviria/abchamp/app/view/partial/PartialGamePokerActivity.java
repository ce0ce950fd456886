/*
 * Drives the shared visual side of a five-seat poker table: resetting the board, dealing and
 * community-card animations, chip movement to the pot, the per-turn countdown, the rise (bet-size)
 * picker, seat-to-slot mapping and sound. Most methods read and write the same protected fields,
 * so their order matters. PLAYER_ME decides how sequence() rotates seats. setTimeout() arms a
 * timer whose expiry goes through timeout(), which reads ALL_PLAYERS and the presenter.
 * riseSection() rebuilds POKER_RISE_AMOUNT, and listeners it registers once read that list later.
 * onDestroyCustom() turns off sound, timers and the table connection before the screen is left.
 */
package com.calviria.abchamp.app.view.partial;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.libs.BoxedVertical;
import com.calviria.abchamp.app.action.libs.PokerPlayerView;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.presenter.GamePokerActivityPresenter;
import com.calviria.abchamp.app.view.GamePokerActivity;
import com.calviria.abchamp.app.view.HomeActivity;
import com.calviria.abchamp.model.enums.PokerChalType;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.poker.AppPokerChal;
import com.calviria.abchamp.model.response.poker.AppPokerFindRoom;
import com.calviria.abchamp.model.response.poker.AppPokerPlayer;
import com.calviria.abchamp.model.response.poker.PokerRoomInfo;
import com.calviria.abchamp.rang.RangSeekBarView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps table views and game state in protected fields so a subclass can fill them from layout and
 * server events; the methods here only react to that state and do not load it.
 */
public class PartialGamePokerActivity extends FriendListActivity {
    /**
     * Static, so the value is shared by every instance of this activity and by any code that reads
     * it through the class.
     */
    public static BigInteger POKER_WIN_AMOUNT;
    /**
     * The current user's own seat, or null when not seated; sequence() and myStandUp() depend on
     * this being null exactly when the user is a spectator.
     */
    protected AppPokerPlayer PLAYER_ME;
    protected PokerRoomInfo POKER_ROOM_INFO;
    protected View riseLayout;
    protected View bottomLayout;
    protected View distributeCard;
    protected Button buttonCall;
    protected GamePokerActivityPresenter presenter;
    protected TextView movingCoin;
    protected TextView dealerCollectCoin;
    protected TextView userPayingCoin;
    protected TextView globalChalMessage;
    protected TextView topMessage;
    protected PokerPlayerView playerInfoImage1;
    protected PokerPlayerView playerInfoImage2;
    protected PokerPlayerView playerInfoImage3;
    protected PokerPlayerView playerInfoImage4;
    protected PokerPlayerView playerInfoImage5;
    protected BoxedVertical boxedVertical;
    protected AppPokerFindRoom pokerTable;
    /**
     * Current user's table amount; cleanAll() shows it in userPayingCoin and riseSection() allows
     * a default minimum rise only if it covers twice the table entry.
     */
    protected long USER_TABLE_AMOUNT = 20;
    protected long ENTER_TABLE_AMOUNT = 20;
    /**
     * Amount the call button sends; riseSection() overwrites it from the chosen slider index just
     * before triggering the call button.
     */
    protected long currentUserChalAmount = 2;
    protected ProgressBar playerProgressBar;
    /**
     * Players at the table keyed by user id; timeout() looks up the current user here and does
     * nothing more if the user is missing.
     */
    protected Map<Long, AppPokerPlayer> ALL_PLAYERS = new HashMap<>();
    /**
     * Lower and upper bounds of the rise list; 0 for the minimum means "not yet set", which lets
     * riseSection() fill a default.
     */
    protected long tableMinAmount = 0;
    protected long tableMaxAmount = 0;
    protected View includeGameTableInfo;
    protected View emptyTable;
    protected RangSeekBarView continuousSlider;
    protected ImageView communityCard1;
    protected ImageView communityCard2;
    protected ImageView communityCard3;
    protected ImageView communityCard4;
    protected ImageView communityCard5;
    /**
     * Cached screen positions of the five community cards, filled once by
     * setCommunityCard12345Poss() and left null until then.
     */
    protected Float[] communityCard1Poss;
    protected Float[] communityCard2Poss;
    protected Float[] communityCard3Poss;
    protected Float[] communityCard4Poss;
    protected Float[] communityCard5Poss;
    protected LottieAnimationView winingView;
    protected TextView waitingTitleBar;
    protected MediaPlayer mediaPlayer;
    protected ObjectAnimator progressAnimator;
    /**
     * Acts as a running flag for the turn timer: "" means a countdown is live, null means it was
     * cancelled or already fired, so onFinish() can tell whether to act.
     */
    protected String progressAnimatorRunning;
    protected CountDownTimer progressAnimatorCounter;
    /**
     * Set false by onDestroyCustom(); playSound() checks it so no new sound starts after the table
     * is being left.
     */
    protected boolean isActiveWindow = true;
    /**
     * Rise amounts in slider order; index i of this list is the value for slider position i.
     */
    protected List<Long> POKER_ENTRY_RANG = new ArrayList<>();
    protected List<Long> POKER_RISE_AMOUNT = new ArrayList<>();
    /**
     * Guards riseSection() so its click and slider listeners are registered only on the first
     * call; later calls just refresh the list and slider range.
     */
    private boolean riseEventAlreadyCalled;
    /**
     * Turn length in seconds; setTimeout() turns it into milliseconds for both the progress bar
     * and the countdown.
     */
    protected int chalTimeoutTime = 20;

    /**
     * Returns the table to an empty-hand state: hides rank badges, the win animation and the pot,
     * hides action buttons, clears every seat's amount, and resets all five community cards to a
     * blank background at full opacity. It also clears card tags and hides the chip views so the
     * next hand starts from nothing.
     */
    protected void cleanAll() {
        {
            findViewById(R.id.playerRankView1).setVisibility(View.INVISIBLE);
            findViewById(R.id.playerRankView2).setVisibility(View.INVISIBLE);
            findViewById(R.id.playerRankView3).setVisibility(View.INVISIBLE);
            findViewById(R.id.playerRankView4).setVisibility(View.INVISIBLE);
            findViewById(R.id.playerRankView5).setVisibility(View.INVISIBLE);
            userPayingCoin.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(BigInteger.valueOf(USER_TABLE_AMOUNT))));
            winingView.cancelAnimation();
            winingView.setVisibility(View.INVISIBLE);
            dealerCollectCoin.setVisibility(View.INVISIBLE);
            showOrHidChalRelatedButton(false);
            // clean player amount
            playerInfoImage1.clean(0);
            playerInfoImage2.clean(0);
            playerInfoImage3.clean(0);
            playerInfoImage4.clean(0);
            playerInfoImage5.clean(5);

            communityCard1.setAlpha(1f);
            communityCard1.setImageDrawable(null);
            communityCard1.setBackgroundResource(R.drawable.bg_poker_community);

            communityCard2.setAlpha(1f);
            communityCard2.setImageDrawable(null);
            communityCard2.setBackgroundResource(R.drawable.bg_poker_community);

            communityCard3.setAlpha(1f);
            communityCard3.setImageDrawable(null);
            communityCard3.setBackgroundResource(R.drawable.bg_poker_community);

            communityCard4.setAlpha(1f);
            communityCard4.setImageDrawable(null);
            communityCard4.setBackgroundResource(R.drawable.bg_poker_community);

            communityCard5.setAlpha(1f);
            communityCard5.setImageDrawable(null);
            communityCard5.setBackgroundResource(R.drawable.bg_poker_community);

            // Clearing the tags is needed as well as blanking the images, because code that checks
            // a card's tag would otherwise treat it as already dealt.
            cleanCommunityCardTag();
            hideAllMoveCoinView();
        }
    }

    /**
     * Hides the four moving-coin views with GONE, so they also take no layout space until a chip
     * animation shows one again.
     */
    protected void hideAllMoveCoinView() {
        findViewById(R.id.movingCoin1).setVisibility(View.GONE);
        findViewById(R.id.movingCoin2).setVisibility(View.GONE);
        findViewById(R.id.movingCoin3).setVisibility(View.GONE);
        findViewById(R.id.movingCoin4).setVisibility(View.GONE);
    }

    /**
     * First applies the common button reset, then makes check and call mutually exclusive. When a
     * bet is open, check is hidden, unclickable and greyed, and call is active. Otherwise the
     * reverse happens, so only one of the two can ever be pressed.
     */
    protected void showOrHidChalRelatedButtonIsBet(boolean isBet) {
        showOrHidChalRelatedButton(true);
        Button buttonCheck = findViewById(R.id.buttonCheck);
        if (isBet) { // is bet then check button hide and call button show
            buttonCheck.setVisibility(View.INVISIBLE);
            buttonCheck.setClickable(false);
            buttonCheck.setTextColor(Color.parseColor("#555555"));
            buttonCheck.setBackgroundResource(R.drawable.bg_button_disable);
            buttonCall.setVisibility(View.VISIBLE);
            buttonCall.setClickable(true);
            buttonCall.setTextColor(Color.WHITE);
            buttonCall.setBackgroundResource(R.drawable.bg_button);
        } else {
            buttonCheck.setVisibility(View.VISIBLE);
            buttonCheck.setClickable(true);
            buttonCheck.setTextColor(Color.WHITE);
            buttonCheck.setBackgroundResource(R.drawable.bg_button);

            buttonCall.setVisibility(View.INVISIBLE);
            buttonCall.setClickable(false);
            buttonCall.setTextColor(Color.parseColor("#555555"));
            buttonCall.setBackgroundResource(R.drawable.bg_button_disable);
        }

    }

    /**
     * show or hide buttons in chal request
     */
    protected void showOrHidChalRelatedButton(boolean enable) {
        // Rise button
        {
            // The rise and call buttons are always restored to their enabled look and clickable
            // state, whatever the flag, so a greyed state left from an earlier turn never carries
            // over.
            Button buttonRise = findViewById(R.id.buttonRise);
            buttonRise.setClickable(true);
            buttonRise.setTextColor(Color.WHITE);
            buttonRise.setBackgroundResource(R.drawable.bg_button);
        }
        // Looks the call button up by id, separate from the buttonCall field, and applies the same
        // enabled look to it.
        Button buttonCall = findViewById(R.id.buttonCall);
        buttonCall.setClickable(true);
        buttonCall.setTextColor(Color.WHITE);
        buttonCall.setBackgroundResource(R.drawable.bg_button);

        // In both branches the bottom bar stays visible; only the amount, check and fold buttons
        // toggle, and disabling also closes the rise panel.
        if (enable) {
            bottomLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.buttonAmount).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonCheck).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonFold).setVisibility(View.VISIBLE);
        } else {
            riseLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.buttonAmount).setVisibility(View.INVISIBLE);
            findViewById(R.id.buttonCheck).setVisibility(View.INVISIBLE);
            findViewById(R.id.buttonFold).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Deals two hole cards to every seated player in the list and returns the total delay in ms
     * until the last card starts moving. The first pass remembers each card's layout position in
     * its tag, only when the tag is empty, and then stacks every card on the dealer deck. The
     * second pass schedules each real player's card at 400 ms steps. For example, 3 seated players
     * give 6 cards starting at 400, 800 … 2400 ms, and the method returns 2400.
     */
    protected long cardDistributeAnimation(List<AppPokerPlayer> players) {
        long ANIMATION_DURATION = 400;
        for (int i = 1; i <= 5; i++) {
            for (int j = 1; j <= 2; j++) {
                View card = ViewHelper.getView(this, "playerInfoCard", i, j);
                // The tag caches the card's home position from the layout on the first deal only;
                // later deals reuse it, because by then the card's own x and y may still be at the
                // deck.
                if (card.getTag() == null) {
                    float[] targetPos = new float[]{card.getX(), card.getY()};
                    card.setTag(targetPos);
                }
                card.setX(distributeCard.getX());
                card.setY(distributeCard.getY());
            }
        }
        // hide dealer card
        distributeCard.setVisibility(View.INVISIBLE);
        long times = 0;
        // Dealing goes round by round, first card to everyone and then second card to everyone. A
        // player with no matching seat view is skipped and does not advance the delay counter.
        for (int z = 1; z <= 2; z++) {
            for (AppPokerPlayer playerIt : players) {
                PokerPlayerView playerView = findPokerPlayerView(playerIt.getUserId());
                if (playerView != null && playerView.getPlayer() != null) {
                    // The seat view's content description holds its slot number, which picks the
                    // matching card view for that seat and card index.
                    View card = ViewHelper.getView(this, "playerInfoCard", playerView.getContentDescription().toString(), z);
                    final float[] targetPos = (float[]) card.getTag();
                    card.setX(distributeCard.getX());
                    card.setY(distributeCard.getY());
                    times++;
                    card.postDelayed(() -> {
                        runOnUiThread(() -> {
                            card.setVisibility(View.VISIBLE);
                            // animation
                            if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
                                ObjectAnimator.ofFloat(card, "x", targetPos[0]).setDuration(ANIMATION_DURATION).start();
                                ObjectAnimator.ofFloat(card, "y", targetPos[1]).setDuration(ANIMATION_DURATION).start();
                            } else {
                                card.animate()
                                        .x(targetPos[0])
                                        .y(targetPos[1])
                                        .setDuration(ANIMATION_DURATION)
                                        .withEndAction(() -> {
                                            card.setX(targetPos[0]);
                                            card.setY(targetPos[1]);
                                        })
                                        .start();
                            }
                            // hide dealer card
                            distributeCard.setVisibility(View.INVISIBLE);

                        });
                    }, ANIMATION_DURATION * times);
                }
            }
        }
        return (ANIMATION_DURATION * times);
    }

    /**
     * Stops the turn timer: nulling the running flag first makes a countdown that still fires do
     * nothing, then both the progress animation and the countdown are cancelled. The flag is only
     * logged.
     */
    protected void setTimeoutCancel(boolean isDestroy) {
        progressAnimatorRunning = null;
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (progressAnimatorCounter != null) {
            progressAnimatorCounter.cancel();
        }
        Log.d(this.getClass().getName(), "Timeout cancel: " + isDestroy);
    }

    /**
     * timeout
     */
    protected void setTimeout(final PokerPlayerView playerView, final AppPokerChal chalRequest) {
        Log.d(this.getClass().getName(), chalRequest.getCurrentPlayer().getName());
        setTimeoutCancel(false);
        playerProgressBar.setX(0);
        playerProgressBar.setY(0);
        // The bar is hidden while it is resized and moved, so it never shows at the old seat with
        // the new size.
        playerProgressBar.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams params = playerProgressBar.getLayoutParams();
        params.width = playerView.getWidth();
        params.height = playerView.getHeight();
        playerProgressBar.setLayoutParams(params);
        playerProgressBar.setX(playerView.getX());
        playerProgressBar.setY(playerView.getY());
        playerProgressBar.setProgress(0);
        playerProgressBar.setVisibility(View.VISIBLE);
        int TIMEOUT = chalTimeoutTime * 1000;
        playerProgressBar.setMax(TIMEOUT);
        playerProgressBar.setIndeterminate(false);
        progressAnimator = ObjectAnimator.ofInt(playerProgressBar, "progress", playerProgressBar.getMax()).setDuration(playerProgressBar.getMax());
        progressAnimator.start();
        // Arms the running flag; onFinish() acts only while it is still "", so a
        // setTimeoutCancel() in between stops the timeout action.
        progressAnimatorRunning = "";
        progressAnimatorCounter = new CountDownTimer(1000 * chalTimeoutTime, 1000) {

            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (progressAnimatorRunning != null) {
                    // -10 is the value timeout() accepts as "countdown expired", apart from large
                    // elapsed counts.
                    timeout(-10, playerView, chalRequest);
                }
                progressAnimatorRunning = null;
            }
        };
        progressAnimatorCounter.start();
        progressAnimator.addUpdateListener((ValueAnimator animation) -> {
            Integer animatedValue = (Integer) animation.getAnimatedValue();
            // If the seat was vacated mid-turn the bar is filled and hidden, though the animated
            // value is still written to it right after.
            if (playerView.getPlayer() == null) {
                playerProgressBar.setProgress(playerProgressBar.getMax());
                playerProgressBar.setVisibility(View.INVISIBLE);
            }
            playerProgressBar.setProgress(animatedValue);
        });
    }

    /**
     * api timeout call function
     */
    protected void timeout(final int counterTime, final PokerPlayerView playerView, final AppPokerChal chalRequest) {
        if ((counterTime > (chalTimeoutTime * 990) || counterTime == -10) && playerView.getPlayer() != null && playerView.getPlayer().getUserId().equals(CookiesUtil.USER_ID)) {
            // Clearing the running flag here keeps the countdown's onFinish from triggering this
            // again for the same turn.
            progressAnimatorRunning = null;
            riseLayout.setVisibility(View.INVISIBLE);
            playerProgressBar.setVisibility(View.INVISIBLE);
            AppPokerPlayer playerMe = ALL_PLAYERS.get(CookiesUtil.USER_ID);
            if (playerMe != null) {
                showOrHidChalRelatedButton(false);
                if (chalRequest.isBet()) {
                    if (presenter.getSocket().connected()) {
                        myStandUp("Chal timeout");
                        Toast.makeText(this, "You missed your turn", Toast.LENGTH_SHORT).show();
                    } else {
                        onDestroyCustom();
                        topMessageShow("Leaving");
                        startActivity(new Intent(PartialGamePokerActivity.this, HomeActivity.class));
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        finish();
                    }
                } else {
                    // A failed automatic CHECK is retried exactly once. If the retry also fails,
                    // the table is torn down and the user is sent to the home screen on the UI
                    // thread.
                    presenter.chal(playerView.getPlayer().getTableId(), PokerChalType.CHECK, 0L, false, new ApiCallBack<String>(String.class) {
                        @Override
                        public void onSuccess(String s) {

                        }

                        @Override
                        public void onError(String errorMessage) {
                            presenter.ui(() -> Toast.makeText(presenter.activity, "We are retrying to connect the table", Toast.LENGTH_SHORT).show());
                            // retry the check once
                            presenter.chal(playerView.getPlayer().getTableId(), PokerChalType.CHECK, 0L, false, new ApiCallBack<String>(String.class) {
                                @Override
                                public void onSuccess(String s) {

                                }

                                @Override
                                public void onError(String errorMessage) {
                                    presenter.ui(() -> {
                                        Toast.makeText(presenter.activity, "Slow or no internet connection. Please check your internet setting", Toast.LENGTH_SHORT).show();
                                        onDestroyCustom();
                                        topMessageShow("Leaving");
                                        startActivity(new Intent(presenter.activity, HomeActivity.class));
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                        finish();
                                    });
                                }

                            });
                        }

                    });
                }
            }
        }
    }

    /**
     * Removes the current user from their seat. PLAYER_ME becomes null, so sequence() switches to
     * the spectator layout, and slot 5 becomes an empty "tap to sit" seat with the user's amount
     * hidden. The same reset runs again in the callback passed to presenter.leaveNow, so the
     * screen ends in the stood-up state even if something redrew it in between.
     */
    protected void myStandUp(String MSG) {
        PLAYER_ME = null;
        findViewById(R.id.includeBackLobbyView).setVisibility(View.GONE);
        playerInfoImage5.setPlayer(this, null);
        playerInfoImage5.clean(5);
        playerInfoImage5.setImageResource(R.drawable.ic_arrow_su);
        showOrHidChalRelatedButton(false);
        showMyAmount(false, null);
        waitingTitleBar.setText("Tap to sit");
        presenter.leaveNow(lambda -> {
            findViewById(R.id.includeBackLobbyView).setVisibility(View.GONE);
            playerInfoImage5.setPlayer(this, null);
            playerInfoImage5.clean(5);
            playerInfoImage5.setImageResource(R.drawable.ic_arrow_su);
            showOrHidChalRelatedButton(false);
            showMyAmount(false, null);
            waitingTitleBar.setText("Tap to sit");
        });

        Log.d(this.getClass().getName(), "Stand up : " + MSG);
    }

    /**
     * switching between tables
     */
    public void switching() {
        onDestroyCustom();
        topMessageShow("Switching");
        new Handler().postDelayed(() -> {
            presenter.leaveNow(lambda -> {
                startActivity(new Intent(getApplicationContext(), GamePokerActivity.class));
                finish();
            });
        }, 1500);
    }

    /**
     * Shared teardown before leaving the screen. Sound is stopped, playSound() is disabled through
     * isActiveWindow, the turn timer is cancelled and the presenter disconnects the table.
     */
    protected void onDestroyCustom() {
        playSoundStop();
        isActiveWindow = false;
        setTimeoutCancel(true);
        presenter.disconnectTable();
    }


    /**
     * maps a seat position to a view slot, relative to my own seat
     */
    protected int sequence(int pos) {
        if (PLAYER_ME == null) {
            if (pos == 1) {
                return 3;
            }
            if (pos == 2) {
                return 1;
            }
            if (pos == 3) {
                return 2;
            }
            return 4;
        }
        // Each row is the previous one rotated one step right, so the value 5 sits at index (own
        // sequence − 1). Any sequence other than 1–4 uses the last row, and a pos outside 1–5
        // throws ArrayIndexOutOfBoundsException.
        int[] slotBySeat;
        if (PLAYER_ME.getSequence() == 1) {
            slotBySeat = new int[]{5, 3, 1, 2, 4};
        } else if (PLAYER_ME.getSequence() == 2) {
            slotBySeat = new int[]{4, 5, 3, 1, 2};
        } else if (PLAYER_ME.getSequence() == 3) {
            slotBySeat = new int[]{2, 4, 5, 3, 1};
        } else if (PLAYER_ME.getSequence() == 4) {
            slotBySeat = new int[]{1, 2, 4, 5, 3};
        } else {
            slotBySeat = new int[]{3, 1, 2, 4, 5};
        }
        return slotBySeat[pos - 1];
    }

    /**
     * top message show
     */
    protected void topMessageShow(String msg) {
        topMessage.setText(msg);
        topMessage.setVisibility(View.VISIBLE);
        topMessage.postDelayed(() -> {
            topMessage.setVisibility(View.GONE);
        }, 1000l);
    }


    /**
     * Rebuilds the rise picker for the current turn and does nothing until room info is known. The
     * minimum defaults to twice the entry amount when it is still 0 and the user can afford it.
     * The amount list runs from min to max in steps of twice the entry. The slider indexes that
     * list from 0 to size − 1 and is disabled when the list has a single entry.
     */
    protected void riseSection() {
        if (POKER_ROOM_INFO == null) {
            return;
        }
        if (tableMinAmount == 0 && USER_TABLE_AMOUNT >= POKER_ROOM_INFO.getTableEntry().getEntryAmount().longValue() * 2) {
            tableMinAmount = POKER_ROOM_INFO.getTableEntry().getEntryAmount().longValue() * 2;
        }
        TextView riseCoinAmount = findViewById(R.id.riseCoinAmount);
        POKER_RISE_AMOUNT = ObjectHelper.rangList(tableMinAmount, tableMaxAmount, POKER_ROOM_INFO.getTableEntry().getEntryAmount().longValue() * 2l);
        boxedVertical.setStep(1);
        boxedVertical.setValue(0);
        boxedVertical.setEnabled(POKER_RISE_AMOUNT.size() > 1);
        boxedVertical.setMax(POKER_RISE_AMOUNT.size() - 1);
        riseCoinAmount.setText(ObjectHelper.toHumanCLK(tableMinAmount));
        if (!riseEventAlreadyCalled) {
            // Coins 2–63 start transparent, so only the first chip image shows before the slider
            // moves.
            for (int i = 2; i <= 63; i++) {
                ImageView riseCoin = ViewHelper.getView(riseLayout, "riseCoin", i);
                riseCoin.setImageResource(android.R.color.transparent);
            }
            riseEventAlreadyCalled = true;
            // The close button's tag is set to true here and not read anywhere in this class.
            findViewById(R.id.closeRiseView).setTag(true);
            riseCoinAmount.setOnClickListener(v -> {
                boxedVertical.setValue(0);
            });
            findViewById(R.id.closeRiseView).setOnClickListener(view -> {
                riseLayout.setVisibility(View.INVISIBLE);
            });
            // all_in
            findViewById(R.id.riseCoinLabelAllIn).setOnClickListener(v -> {
                boxedVertical.setValue(POKER_RISE_AMOUNT.size() - 1);
            });
            // action
            findViewById(R.id.buttonAmountSub).setOnClickListener(v -> {
                if (boxedVertical.getValue() - 1 >= 0) {
                    boxedVertical.setValue(boxedVertical.getValue() - 1);
                }
                if (boxedVertical.getValue() < boxedVertical.getMax()) {
                    findViewById(R.id.buttonAmountPlus).setAlpha(1f);
                } else {
                    findViewById(R.id.buttonAmountPlus).setAlpha(.5f);
                }
                if (boxedVertical.getValue() > 0) {
                    findViewById(R.id.buttonAmountSub).setAlpha(1f);
                } else {
                    findViewById(R.id.buttonAmountSub).setAlpha(.5f);
                }
            });
            findViewById(R.id.buttonAmountPlus).setOnClickListener(v -> {
                if (boxedVertical.getValue() + 1 <= boxedVertical.getMax()) {
                    boxedVertical.setValue(boxedVertical.getValue() + 1);
                }
                if (boxedVertical.getValue() < boxedVertical.getMax()) {
                    findViewById(R.id.buttonAmountPlus).setAlpha(1f);
                } else {
                    findViewById(R.id.buttonAmountPlus).setAlpha(.5f);
                }
                if (boxedVertical.getValue() > 0) {
                    findViewById(R.id.buttonAmountSub).setAlpha(1f);
                } else {
                    findViewById(R.id.buttonAmountSub).setAlpha(.5f);
                }
            });
            // Confirms the rise. The slider index picks the amount, and the top index (when above
            // 1) is replaced by tableMaxAmount so an all-in sends the exact maximum. If the lookup
            // fails, the first list entry is used. The call button is relabelled and clicked
            // programmatically, so its own click handler sends the chosen amount.
            findViewById(R.id.riseCoinAction).setOnClickListener(v -> {
                buttonCall.setClickable(true);
                try {
                    long amount = POKER_RISE_AMOUNT.get(boxedVertical.getValue());
                    if (boxedVertical.getValue() > 1 && boxedVertical.getValue() == POKER_RISE_AMOUNT.size() - 1) {
                        amount = tableMaxAmount;
                    }
                    currentUserChalAmount = amount;
                } catch (Exception e) {
                    currentUserChalAmount = POKER_RISE_AMOUNT.get(0);
                }
                riseLayout.setVisibility(View.INVISIBLE);
                buttonCall.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(BigInteger.valueOf(currentUserChalAmount))));
                buttonCall.setTag(0);
                buttonCall.performClick();
            });
            boxedVertical.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {

                @Override
                public void onPointsChanged(BoxedVertical boxedPoints, int points) {

                    // Scales the slider index to a 63-chip stack; e.g. 10 amounts at index 5 gives
                    // (63/10) × 5 = 31.5, cut to 31 chips. The stack never drops below 1 chip, and
                    // from 60 it snaps to the full 63 so the top position looks full.
                    int progress = (int) ((63f / POKER_RISE_AMOUNT.size()) * points);
                    if (progress <= 0) {
                        progress = 1;
                    }
                    if (progress >= 60) {
                        progress = 63;
                    }
                    for (int i = 1; i <= 63; i++) {
                        ImageView riseCoin = ViewHelper.getView(riseLayout, "riseCoin", i);
                        if (i <= progress) {
                            if (riseCoin != null) {
                                riseCoin.setImageResource(R.drawable.bg_rise_chip);
                            }
                        } else {
                            if (riseCoin != null) {
                                riseCoin.setImageResource(android.R.color.transparent);
                            }
                        }
                    }
                    try {
                        long amount = POKER_RISE_AMOUNT.get(points);
                        // Same all-in rule as the action button: the top index above 1 shows
                        // tableMaxAmount in place of the list value, so label and sent amount
                        // agree.
                        if (points > 1 && points == POKER_RISE_AMOUNT.size() - 1) {
                            amount = tableMaxAmount;
                        }
                        riseCoinAmount.setText(ObjectHelper.toHumanCLK(BigInteger.valueOf(amount)));
                        Button buttonAmount = findViewById(R.id.riseCoinAction);
                        buttonAmount.setText(ObjectHelper.toHumanCLK(amount));
                    } catch (Exception e) {
                        long amount = POKER_RISE_AMOUNT.get(0);
                        if (points > 1 && points == POKER_RISE_AMOUNT.size() - 1) {
                            amount = tableMaxAmount;
                        }
                        riseCoinAmount.setText(ObjectHelper.toHumanCLK(BigInteger.valueOf(amount)));
                        Button buttonAmount = findViewById(R.id.riseCoinAction);
                        buttonAmount.setText(ObjectHelper.toHumanCLK(amount));
                    }
                }

                @Override
                public void onStartTrackingTouch(BoxedVertical boxedVertical) {

                }

                @Override
                public void onStopTrackingTouch(BoxedVertical boxedVertical) {

                }
            });
        }
    }

    /**
     * move chal amount
     */
    public void moveChalAmount(View playerInfo, long amount, Long totalAmount) {
        if (playerInfo == null) {
            if (totalAmount != null) {
                this.dealerCollectCoin.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(BigInteger.valueOf(totalAmount)));
            }
            return;
        }
        // The chip starts at the seat's top-left corner and is hidden again once it reaches the
        // pot position.
        this.movingCoin.setText(ObjectHelper.toHumanCLK(BigInteger.valueOf(amount)));
        movingCoin.setX(playerInfo.getX());
        movingCoin.setY(playerInfo.getY());
        movingCoin.setVisibility(View.VISIBLE);
        dealerCollectCoin.setVisibility(View.VISIBLE);
        long ANIMATION_DURATION = 400;
        if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
            ObjectAnimator.ofFloat(movingCoin, "x", dealerCollectCoin.getX()).setDuration(ANIMATION_DURATION).start();
            ObjectAnimator animation2 = ObjectAnimator.ofFloat(movingCoin, "y", dealerCollectCoin.getY()).setDuration(ANIMATION_DURATION);
            animation2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    movingCoin.setVisibility(View.INVISIBLE);
                    if (totalAmount != null) {
                        dealerCollectCoin.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(BigInteger.valueOf(totalAmount)));
                    }
                }
            });
            animation2.start();
        } else {
            movingCoin.animate()
                    .x(dealerCollectCoin.getX())
                    .y(dealerCollectCoin.getY())
                    .setDuration(ANIMATION_DURATION)
                    .withEndAction(() -> {
                        movingCoin.setX(dealerCollectCoin.getX());
                        movingCoin.setY(dealerCollectCoin.getY());
                        movingCoin.setVisibility(View.INVISIBLE);
                        if (totalAmount != null) {
                            dealerCollectCoin.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(BigInteger.valueOf(totalAmount)));
                        }
                    })
                    .start();
        }
    }

    /**
     * Records each community card's layout position the first time only; a non-null array is never
     * overwritten, so later calls keep the first positions.
     */
    protected void setCommunityCard12345Poss() {
        if (communityCard1Poss == null) {
            communityCard1Poss = new Float[]{communityCard1.getX(), communityCard1.getY()};
        }
        if (communityCard2Poss == null) {
            communityCard2Poss = new Float[]{communityCard2.getX(), communityCard2.getY()};
        }
        if (communityCard3Poss == null) {
            communityCard3Poss = new Float[]{communityCard3.getX(), communityCard3.getY()};
        }
        if (communityCard4Poss == null) {
            communityCard4Poss = new Float[]{communityCard4.getX(), communityCard4.getY()};
        }
        if (communityCard5Poss == null) {
            communityCard5Poss = new Float[]{communityCard5.getX(), communityCard5.getY()};
        }
    }

    /**
     * dealer popup animation and show hide
     */
    protected void showCommunityCard(View imageView, Float[] communityCardPoss, int i) {
        long ANIMATION_DURATION = 500;
        View supporter = ViewHelper.getView(this, "communityCard", i, "Ignore");
        supporter.setVisibility(View.VISIBLE);
        imageView.setX(distributeCard.getX());
        imageView.setY(distributeCard.getY());
        if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
            ObjectAnimator.ofFloat(imageView, "x", supporter.getX()).setDuration(ANIMATION_DURATION).start();
            ObjectAnimator animation2 = ObjectAnimator.ofFloat(imageView, "y", supporter.getY()).setDuration(ANIMATION_DURATION);
            animation2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    supporter.setVisibility(View.INVISIBLE);
                }
            });
            animation2.start();
        } else {
            imageView.animate()
                    .x(supporter.getX())
                    .y(supporter.getY())
                    .setDuration(ANIMATION_DURATION)
                    .withEndAction(() -> {
                        imageView.setX(supporter.getX());
                        imageView.setY(supporter.getY());
                        supporter.setVisibility(View.INVISIBLE);
                    })
                    .start();
        }
    }

    /**
     * Show my Amount
     */
    protected void showMyAmount(boolean isVisible, Long amount) {
        if (isVisible) {
            findViewById(R.id.ignored21).setVisibility(View.VISIBLE);
            findViewById(R.id.userPayingCoin).setVisibility(View.VISIBLE);
            findViewById(R.id.ignored20).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ignored21).setVisibility(View.INVISIBLE);
            findViewById(R.id.userPayingCoin).setVisibility(View.INVISIBLE);
            findViewById(R.id.ignored20).setVisibility(View.INVISIBLE);
        }
        if (amount != null) {
            this.userPayingCoin.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(amount)));
        }
    }

    /**
     * profile view poker
     */
    protected void playerProfileView(PokerPlayerView playerView, AppUserInfo userInfo, int winCount, int boardCount, BigInteger winAmount) {
        if (playerView == null || playerView.getPlayer() == null) {
            return;
        }
        userInfo.setBalance(userInfo.getBalance().add(BigInteger.valueOf(playerView.getPlayer().getCurrentAmount())));
        ViewHelper.playerIconChange(this, findViewById(R.id.popupPlayerProfile), userInfo, winCount, boardCount, winAmount);
    }

    /**
     * Tapping an occupied seat builds a profile from the seat's player data, with the level taken
     * from the logged-in user's CookiesUtil.USER_INFO. Tapping an empty seat opens the friend list
     * by clicking its button.
     */
    protected void pokerPlayerViewClick(PokerPlayerView playerView) {
        if (playerView.getPlayer() != null) {
            playerProfileView(
                    playerView,
                    new AppUserInfo()
                            .setId(playerView.getPlayer().getUserId())
                            .setName(playerView.getPlayer().getName())
                            .setBalance(playerView.getPlayer().getUserAmount())
                            .setProfilePicture(playerView.getPlayer().getImage())
                            .setLevel(CookiesUtil.USER_INFO.getLevel()), playerView.getPlayer().getWinCount(), playerView.getPlayer().getBoardCount(), playerView.getPlayer().getWinAmount());
        } else {
            findViewById(R.id.friendButton).performClick();
        }
    }

    /**
     * Returns the first of the five seat views, checked in order 1 to 5, whose player has this
     * user id, or null when none matches or the id is not seated.
     */
    protected PokerPlayerView findPokerPlayerView(Long userId) {
        if (playerInfoImage1.getPlayer() != null && playerInfoImage1.getPlayer().getUserId().equals(userId)) {
            return playerInfoImage1;
        }
        if (playerInfoImage2.getPlayer() != null && playerInfoImage2.getPlayer().getUserId().equals(userId)) {
            return playerInfoImage2;
        }
        if (playerInfoImage3.getPlayer() != null && playerInfoImage3.getPlayer().getUserId().equals(userId)) {
            return playerInfoImage3;
        }
        if (playerInfoImage4.getPlayer() != null && playerInfoImage4.getPlayer().getUserId().equals(userId)) {
            return playerInfoImage4;
        }
        if (playerInfoImage5.getPlayer() != null && playerInfoImage5.getPlayer().getUserId().equals(userId)) {
            return playerInfoImage5;
        }
        return null;
    }

    protected void cleanCommunityCardTag() {
        communityCard1.setTag(null);
        communityCard2.setTag(null);
        communityCard3.setTag(null);
        communityCard4.setTag(null);
        communityCard5.setTag(null);
    }

    /**
     * Stops and releases any current MediaPlayer and always clears the field, so a later
     * playSound() never reuses a released player. Errors are only logged.
     */
    protected void playSoundStop() {
        try {
            // stop old music
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = null;
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage());
        }
    }

    /**
     * sound effect play
     */
    protected void playSound(int soundId) {
        if (!CookiesUtil.isSound(this)) {
            return;
        }
        if (!isActiveWindow) {
            return;
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    playSoundStop();
                    // start new
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), soundId);
                    mediaPlayer.setVolume(30, 30);
                    mediaPlayer.start();
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), e.getMessage());
                }
            }
        });
    }

}
