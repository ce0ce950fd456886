/*
 * Runs the table screen of an Andar Bahar round with five seats, where seat 3 is the local user.
 * It tracks the stake on each side for each seat, runs the countdown bars, animates chips and
 * dealt cards, and plays sounds. Seat views are found by name plus seat number through ViewHelper.
 * A player view's tag holds the seated AppAbrPlayer, and null means the seat is empty. Each stake
 * view's tag holds the running stake as a Long: moveChal adds to it, while cleanTable,
 * removePlayer, winMove and loseMove reset it to 0L. ENTRY_AMOUNT must be set before a bet is
 * sent, because moveChal reads the table id from it.
 */
package com.calviria.abchamp.app.view.partial;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.AnyCallbackMessage;
import com.calviria.abchamp.app.action.libs.ImFadeOutIn;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.enums.AnderBaharType;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrChalRequest;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrEntryAmount;
import com.calviria.abchamp.model.response.anderbaharregular.AppAbrPlayer;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings("unchecked")
public class PartialGameAbrActivity extends FriendListActivity {


    protected TextView allMessage;
    protected TextView topMessage;
    protected final Random random = new Random();
    protected View exitingMenuView;
    protected ImageView dealCardView, andarCardView, baharCardView, jokerCardView;
    protected View jokerPoss;
    /**
     * Length of the betting countdown in seconds. showProgress uses chalTime * 1000 as both the
     * bar maximum and the animation length in milliseconds, so the default 10 gives a 10000 ms
     * bar.
     */
    protected int chalTime = 10;
    protected ImFadeOutIn andarCardGlowView, baharCardGlowView, jokerCarGlowView;
    /**
     * Raised by one when seat 3's win chip animation ends, and sent with every bet request.
     */
    protected int winCount = 0;
    protected int boardCount = 0;
    protected int countRound = 0;
    /**
     * Read by seat 3's countdown end listener: while it is 0, playerChalInfo3 is shown when the
     * bar finishes.
     */
    protected int countRoundClick = 0;
    /**
     * playSound returns without playing anything while this is false.
     */
    protected boolean isActiveWindow = true;
    protected TextView userMeAmount;
    /**
     * Sent unchanged with each bet request.
     */
    protected BigInteger winAmount = BigInteger.ZERO;
    /**
     * Holds, for each seat, the animator of the last countdown started there, so showProgress(pos,
     * false) can cancel it. The stored type depends on which animation library was in use when it
     * started.
     */
    Map<Integer, Object> progressList = new HashMap<>();
    protected GameAbrActivityPresenter presenter;
    /**
     * Table settings, including the minimum bet and the table id. While null, hideOrShowChaView
     * keeps the betting controls hidden.
     */
    protected AppAbrEntryAmount ENTRY_AMOUNT;
    /**
     * The two bet buttons carry their current stake as a Long in their tags.
     */
    protected Button skipButton, andarChalButton, baharChalButton;
    protected LottieAnimationView playerViewWin3;
    protected View includeGameTableInfo;


    /**
     * Resets the table for a new round; with allow true it also empties all five seats. The bet
     * button tags are set to 0L after hideOrShowChaView, which may have just set them to the
     * minimum bet, so the buttons end the reset holding 0L.
     */
    protected void cleanAll(boolean allow) {
        cleanTable();
        if (allow) {
            removePlayer(1);
            removePlayer(2);
            removePlayer(3);
            removePlayer(4);
            removePlayer(5);
        }
        andarCardGlowView.setVisibility(View.INVISIBLE);
        andarCardGlowView.stopAnim();
        baharCardGlowView.setVisibility(View.INVISIBLE);
        baharCardGlowView.stopAnim();
        jokerCarGlowView.setVisibility(View.INVISIBLE);
        jokerCarGlowView.stopAnim();
        hideOrShowChaView(false);
        skipButton.setVisibility(View.INVISIBLE);

        allMessage.setVisibility(View.INVISIBLE);
        jokerCardView.setVisibility(View.INVISIBLE);
        andarCardView.setVisibility(View.INVISIBLE);
        baharCardView.setVisibility(View.INVISIBLE);

        findViewById(R.id.andarCardGlowView).setVisibility(View.INVISIBLE);
        findViewById(R.id.baharCardGlowView).setVisibility(View.INVISIBLE);


        ImageView andarCardPoss = findViewById(R.id.andarCardPoss);
        ImageView baharCardPoss = findViewById(R.id.baharCardPoss);


        andarCardPoss.setImageResource(R.drawable.bg_card_place_holder_abr_all);


        baharCardPoss.setImageResource(R.drawable.bg_card_place_holder_abr_all);


        andarChalButton.setTag(0L);
        baharChalButton.setTag(0L);


        playerViewWin3.setVisibility(View.INVISIBLE);
        playerViewWin3.cancelAnimation();


        findViewById(R.id.playerChalInfo3).setVisibility(View.INVISIBLE);

    }


    /**
     * For each seat, clears both stake texts and resets their tags to 0L. Occupied seats, whose
     * player view has a tag, keep the empty stake views visible so new bets can land there. Empty
     * seats hide them.
     */
    protected void cleanTable() {
        int[] seats = {1, 2, 3, 4, 5};
        for (int seat : seats) {

            ImageView playerView = ViewHelper.getView(this, "playerView", seat);


            if (playerView.getTag() != null) {
                ViewHelper.getView(this, "playerViewAAmount", seat).setTag(0L);
                ((TextView) ViewHelper.getView(this, "playerViewAAmount", seat)).setText("");

                ViewHelper.getView(this, "playerViewAAmount", seat).setVisibility(View.VISIBLE);

                ViewHelper.getView(this, "playerViewBAmount", seat).setTag(0L);
                ((TextView) ViewHelper.getView(this, "playerViewBAmount", seat)).setText("");

                ViewHelper.getView(this, "playerViewBAmount", seat).setVisibility(View.VISIBLE);

            } else {


                ViewHelper.getView(this, "playerViewAAmount", seat).setTag(0L);
                ((TextView) ViewHelper.getView(this, "playerViewAAmount", seat)).setText("");

                ViewHelper.getView(this, "playerViewAAmount", seat).setVisibility(View.INVISIBLE);

                ViewHelper.getView(this, "playerViewBAmount", seat).setTag(0L);
                ((TextView) ViewHelper.getView(this, "playerViewBAmount", seat)).setText("");

                ViewHelper.getView(this, "playerViewBAmount", seat).setVisibility(View.INVISIBLE);
            }

        }
    }


    /**
     * A null tag marks the seat as empty for cleanTable, addPlayer and showProgressOtherUser. Seat
     * 3 keeps its current image, while the other seats get the invite placeholder. The stake
     * views, the flying chip and the progress bar are hidden, but a running countdown animator is
     * not cancelled here.
     */
    protected void removePlayer(int pos) {

        ImageView playerView = ViewHelper.getView(this, "playerView", pos);

        playerView.setTag(null);

        if (pos != 3) {
            ((ImageView) ViewHelper.getView(this, "playerView", pos)).setImageResource(R.drawable.ic_invite_player_clean);
        }

        ViewHelper.getView(this, "playerViewAAmount", pos).setTag(0L);
        ((TextView) ViewHelper.getView(this, "playerViewAAmount", pos)).setText("");
        ViewHelper.getView(this, "playerViewAAmount", pos).setVisibility(View.INVISIBLE);


        ViewHelper.getView(this, "playerViewBAmount", pos).setTag(0L);
        ((TextView) ViewHelper.getView(this, "playerViewBAmount", pos)).setText("");
        ViewHelper.getView(this, "playerViewBAmount", pos).setVisibility(View.INVISIBLE);

        ViewHelper.getView(this, "playerViewABAmount", pos).setVisibility(View.INVISIBLE);
        ViewHelper.getView(this, "playerProgress", pos).setVisibility(View.INVISIBLE);

    }

    /**
     * Seats a player at pos and loads the avatar. If the seat view is not found, nothing happens.
     */
    protected void addPlayer(int pos, AppAbrPlayer appAbrPlayer) {
        ImageView playerView = ViewHelper.getView(this, "playerView", pos);
        if (playerView == null)
            return;

        // A player already seated only gets its data refreshed
        for (int i = 1; i <= 5; i++) {
            ImageView seatView = ViewHelper.getView(this, "playerView", i);
            // Matches on userId with equals across all five seats. For example, a user already at
            // seat 2 who is added at pos 4 only has seat 2's tag refreshed; seat 4 stays untouched
            // and no image is loaded.
            if(seatView.getTag()!=null && ((AppAbrPlayer)seatView.getTag()).getUserId().equals(appAbrPlayer.getUserId())){
                seatView.setTag(appAbrPlayer);
                return;
            }
        }

        playerView.setTag(appAbrPlayer);
        // The avatar is circle-cropped, decoded as ARGB_8888 at original size, and the default
        // avatar is shown while loading and on error.
        Glide.with(this).load(appAbrPlayer.getImage()).
                placeholder(R.drawable.ic_avatar).
                error(R.drawable.ic_avatar).
                apply(new RequestOptions().
                        circleCrop().
                        format(DecodeFormat.PREFER_ARGB_8888)
                        .override(Target.SIZE_ORIGINAL)
                ).into(playerView);


        // A newly seated player starts with both stakes at 0L and visible, empty stake views ready
        // for moveChal.
        ViewHelper.getView(this, "playerViewAAmount", pos).setTag(0L);
        ((TextView) ViewHelper.getView(this, "playerViewAAmount", pos)).setText("");
        ViewHelper.getView(this, "playerViewAAmount", pos).setVisibility(View.VISIBLE);


        ViewHelper.getView(this, "playerViewBAmount", pos).setTag(0L);
        ((TextView) ViewHelper.getView(this, "playerViewBAmount", pos)).setText("");
        ViewHelper.getView(this, "playerViewBAmount", pos).setVisibility(View.VISIBLE);


    }

    /**
     * Builds a player from the logged-in user's id, name, balance and picture, and places it at
     * seat 3, the local user's seat.
     */
    protected void addPlayer(AppUserInfo userInfo) {

        addPlayer(3, new AppAbrPlayer()
                .setUserId(userInfo.getId())
                .setName(userInfo.getName())
                .setTotalAmount(userInfo.getBalance())
                .setImage(userInfo.getProfilePicture())
        );
    }


    /**
     * Shows or hides the skip button and the two ignore items, vibrating for 50 ms when showing.
     * Whenever ENTRY_AMOUNT is set, both bet buttons are reset to the minimum bet in text and tag,
     * even when hiding. A null ENTRY_AMOUNT always forces a hide.
     */
    protected void hideOrShowChaView(boolean allow) {


        if (ENTRY_AMOUNT == null) {
            allow = false;
        } else {
            andarChalButton.setTag(ENTRY_AMOUNT.getMinBet().longValue());
            baharChalButton.setTag(ENTRY_AMOUNT.getMinBet().longValue());
            andarChalButton.setText("Andar\n" + GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(ENTRY_AMOUNT.getMinBet()));
            baharChalButton.setText("Bahar\n" + GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(ENTRY_AMOUNT.getMinBet()));
        }


        skipButton.setVisibility(allow ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.ignoreItem1).setVisibility(allow ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.ignoreItem2).setVisibility(allow ? View.VISIBLE : View.INVISIBLE);
        if (allow) {
            ViewHelper.vibrator(this, 50L);
        }
    }


    /**
     * Starts or stops the countdown bar of a seat.
     */
    protected void showProgress(int pos, boolean allow) {
        if (allow && pos != 3) {
            // In round 2, another seat with no stake on either side gets no countdown, so only
            // seats that bet earlier keep playing.
            if (countRound == 2) {
                TextView a = ViewHelper.getView(this, "playerViewAAmount", pos);
                TextView b = ViewHelper.getView(this, "playerViewBAmount", pos);
                if (a.getText().toString().equals("") && b.getText().toString().equals("")) {
                    return;
                }
            }

        }


        ProgressBar progressBar = ViewHelper.getView(this, "playerProgress", pos);

        if (allow) {

            // Because the maximum equals the animation duration, progress grows by one unit per
            // millisecond. For example, chalTime 10 fills 10000 units in 10000 ms.
            progressBar.setMax(chalTime * 1000);
            progressBar.setProgress(0);
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.VISIBLE);


            // The nineoldandroids animators are used only when ANIMATION_ENABLE is explicitly
            // false; null or true selects the framework animators. Both branches behave the same.
            if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
                ObjectAnimator
                        animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getMax()).setDuration(progressBar.getMax());
                animation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        progressBar.setVisibility(View.INVISIBLE);
                        if (pos == 3)
                            hideOrShowChaView(false);

                        // When seat 3's time runs out without a click and no bottom message is
                        // showing, the player info badge appears.
                        if (pos == 3 && countRoundClick == 0 && findViewById(R.id.bottomMessage).getVisibility() != View.VISIBLE) {
                            findViewById(R.id.playerChalInfo3).setVisibility(View.VISIBLE);
                        }


                    }
                });
                animation.start();
                progressList.put(pos, animation);
            } else {
                android.animation.ObjectAnimator
                        animation = android.animation.ObjectAnimator.ofInt(progressBar, "progress", progressBar.getMax()).setDuration(progressBar.getMax());
                animation.addListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        progressBar.setVisibility(View.INVISIBLE);
                        if (pos == 3)
                            hideOrShowChaView(false);

                        if (pos == 3 && countRoundClick == 0 && findViewById(R.id.bottomMessage).getVisibility() != View.VISIBLE) {
                            findViewById(R.id.playerChalInfo3).setVisibility(View.VISIBLE);
                        }


                    }
                });
                animation.start();
                progressList.put(pos, animation);
            }


        } else {

            // Stopping hides the bar at once and cancels the stored animator, cast by the same
            // flag test used when it was started.
            progressBar.setVisibility(View.INVISIBLE);

            if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
                if (progressList.get(pos) != null) {
                    ((ObjectAnimator) progressList.get(pos)).cancel();
                }
            } else {
                if (progressList.get(pos) != null) {
                    ((android.animation.ObjectAnimator) progressList.get(pos)).cancel();
                }
            }
        }

    }

    /**
     * Starts countdowns only for seats that have a player. A stop is applied to every listed seat,
     * whether or not it is occupied. Seats whose view is not found are skipped.
     */
    protected void showProgressOtherUser(int[] users, boolean allow) {


        for (int pos : users) {
            ImageView playerView = ViewHelper.getView(this, "playerView", pos);
            if (playerView == null) {
                continue;
            }
            if (playerView.getTag() != null && allow) {
                showProgress(pos, allow);
            }
            if (!allow) {
                showProgress(pos, allow);
            }
        }


    }

    /**
     * Plays the chip animation and also sends the bet to the server.
     */
    protected void moveChal(boolean isAndar, final int pos, final long amount) {
        moveChal(isAndar, pos, amount, true);
    }

    /**
     * Slides the seat's chip from its home position to the Andar or Bahar stake view over 400 ms.
     * When the slide ends, the amount is added to that view's Long tag and the new total is shown.
     * For example, a tag of 100 plus an amount of 50 shows 150 and stores 150. The target tag must
     * already hold a Long, as set by cleanTable, addPlayer or the win and loss paths.
     */
    protected void moveChal(boolean isAndar, final int pos, final long amount, boolean send) {

        // The view name is built from parts, giving playerViewAAmount for Andar or
        // playerViewBAmount for Bahar.
        final TextView endPoss = ViewHelper.getView(this, "playerView", isAndar ? "A" : "B", "Amount", pos);
        final TextView clickMove = ViewHelper.getView(this, "playerViewABAmount", pos);


        clickMove.setBackgroundResource(isAndar ? R.drawable.bg_andar_chip_count_back : R.drawable.bg_bahar_chip_count_back);

        // The chip's original position is remembered in its tag
        float[] beginPos;
        // The first call records the layout position before any animation moves the chip. Later
        // calls reuse that position, so every bet starts from the seat and not from wherever an
        // earlier slide left the chip.
        if (clickMove.getTag() == null) {
            beginPos = new float[]{clickMove.getX(), clickMove.getY()};
            clickMove.setTag(beginPos);
        } else {
            beginPos = (float[]) clickMove.getTag();
        }
        clickMove.setX(beginPos[0]);
        clickMove.setY(beginPos[1]);
        clickMove.setVisibility(View.VISIBLE);


        clickMove.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(amount));


        if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {


            ObjectAnimator a = ObjectAnimator.ofFloat(clickMove, "x", endPoss.getX()).setDuration(400);
            ObjectAnimator b = ObjectAnimator.ofFloat(clickMove, "y", endPoss.getY()).setDuration(400);


            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(a, b);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    endPoss.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(((long) endPoss.getTag()) + amount));
                    endPoss.setTag(((long) endPoss.getTag()) + amount);
                    endPoss.setVisibility(View.VISIBLE);
                    clickMove.setVisibility(View.INVISIBLE);

                }
            });
            animatorSet.start();


        } else {

            android.animation.ObjectAnimator a = android.animation.ObjectAnimator.ofFloat(clickMove, "x", endPoss.getX()).setDuration(400);
            android.animation.ObjectAnimator b = android.animation.ObjectAnimator.ofFloat(clickMove, "y", endPoss.getY()).setDuration(400);


            android.animation.AnimatorSet animatorSet = new android.animation.AnimatorSet();
            animatorSet.playTogether(a, b);

            animatorSet.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    super.onAnimationEnd(animation);

                    endPoss.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(((long) endPoss.getTag()) + amount));
                    endPoss.setTag(((long) endPoss.getTag()) + amount);
                    endPoss.setVisibility(View.VISIBLE);
                    clickMove.setVisibility(View.INVISIBLE);

                }
            });
            animatorSet.start();
        }


        // When sending, the local betting controls and countdown are stopped first, then the
        // request carries the table id, win and board counts, win amount, side name and amount.
        // The balance text is updated with the value the presenter returns, and a failure message
        // is shown as a toast.
        if (send) {
            hideOrShowChaView(false);
            showProgress(pos, false);


            AppAbrChalRequest request = new AppAbrChalRequest();
            // ENTRY_AMOUNT has to be non-null here, or building the request throws.
            request.setTableId(ENTRY_AMOUNT.getId());

            request.setWinCount(winCount);
            request.setBoardCount(boardCount);
            request.setWinAmount(winAmount);
            request.setChalType((isAndar ? AnderBaharType.ANDER : AnderBaharType.BAHAR).name());
            request.setAmount(BigInteger.valueOf(amount));


            presenter.chal(new AnyCallbackMessage<BigInteger>() {
                @Override
                public void get(BigInteger obj) {
                    userMeAmount.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(obj));
                }

                @Override
                public void message(String msg) {
                    Toast.makeText(PartialGameAbrActivity.this, String.valueOf(msg), Toast.LENGTH_SHORT).show();
                }
            }, request);


        }
    }


    /**
     * Shows a message at the top of the screen and clears it after timeInSec seconds, using a
     * Handler on the calling thread's looper.
     */
    protected void viewToastMessage(String msg, int timeInSec) {
        topMessage.setVisibility(View.VISIBLE);
        topMessage.setText(msg);

        new Handler().postDelayed(() -> {
            topMessage.setVisibility(View.INVISIBLE);
            topMessage.setText("");
        }, timeInSec * 1000L);

    }

    /**
     * Pays out a seat whose stake is on the winning side. Nothing happens if that stake text is
     * empty. A win animation plays and is hidden after 5000 ms, while a chip carrying the payout
     * flies from the stake view back to the seat's remembered home position over 1000 ms.
     */
    protected void winMove(boolean isAndar, int pos) {
        TextView amountView = ViewHelper.getView(this, "playerView", isAndar ? "A" : "B", "Amount", pos);

        if (amountView.getText().equals("")) {
            return;
        }


        LottieAnimationView winAnimation = ViewHelper.getView(this, "playerViewWin", pos);


        winAnimation.playAnimation();
        winAnimation.setVisibility(View.VISIBLE);


        TextView clickMove = ViewHelper.getView(this, "playerViewABAmount", pos);


        clickMove.setBackgroundResource(isAndar ? R.drawable.bg_andar_chip_count_back : R.drawable.bg_bahar_chip_count_back);

        clickMove.setX(amountView.getX());
        clickMove.setY(amountView.getY());
        clickMove.setVisibility(View.VISIBLE);

        // Stays 0 when the stake tag is null, so the payout then adds nothing to the balance.
        AtomicLong payout = new AtomicLong(0);

        // The win pays back twice the stake
        if (amountView.getTag() != null) {
            amountView.setText("");
            // For example, a stake tag of 200 gives a payout of 400, which is shown on the chip.
            payout.set(((long) amountView.getTag()) * 2L);
            clickMove.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(payout.get()));
        }

        float[] beginPos;
        if (clickMove.getTag() == null) {
            beginPos = new float[]{clickMove.getX(), clickMove.getY()};
            clickMove.setTag(beginPos);
        } else {
            beginPos = (float[]) clickMove.getTag();
        }


        amountView.setText("");
        amountView.setTag(0L);

        android.animation.ObjectAnimator a =
                android.animation.ObjectAnimator.ofFloat(clickMove, "x", beginPos[0]).setDuration(1000);
        android.animation.ObjectAnimator b =
                android.animation.ObjectAnimator.ofFloat(clickMove, "y", beginPos[1]).setDuration(1000);


        android.animation.AnimatorSet animatorSet = new android.animation.AnimatorSet();
        animatorSet.playTogether(a, b);

        // The new balance is the user's stored balance at this moment plus the payout. It is only
        // shown, for seat 3, when the chip arrives, and winCount is raised at the same time.
        long amount = CookiesUtil.USER_INFO.getBalance().longValue() + payout.get();
        animatorSet.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);

                clickMove.setVisibility(View.INVISIBLE);

                if (pos == 3) {
                    winCount++;
                    userMeAmount.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(amount));
                }


            }
        });
        animatorSet.start();


        new Handler().postDelayed(() -> {
            winAnimation.cancelAnimation();
            winAnimation.setVisibility(View.INVISIBLE);
        }, 5000);


    }


    /**
     * Collects every losing stake, which sits on the side opposite isAndar: isAndar true means the
     * Bahar stakes are lost. Each non-empty stake is copied onto the seat's chip (text and
     * background) and reset to 0L. The chip then flies to the deal card's position over 1000 ms
     * and disappears.
     */
    protected void loseMove(boolean isAndar) {
        int[] seats = {1, 2, 3, 4, 5};
        for (final int seat : seats) {
            final TextView amountView = ViewHelper.getView(this, "playerView", isAndar ? "B" : "A", "Amount", seat);

            if (amountView.getText().equals("")) {
                continue;
            }

            final TextView clickMove = ViewHelper.getView(this, "playerViewABAmount", seat);

            // The chip's home position is recorded before the chip is moved onto the stake view,
            // so later moveChal calls still start from the seat.
            if (clickMove.getTag() == null) {
                clickMove.setTag(new float[]{clickMove.getX(), clickMove.getY()});
            }


            clickMove.setX(amountView.getX());
            clickMove.setY(amountView.getY());
            clickMove.setBackground(amountView.getBackground());
            clickMove.setText(amountView.getText());
            clickMove.setVisibility(View.VISIBLE);

            amountView.setText("");
            amountView.setTag(0L);

            android.animation.ObjectAnimator a =
                    android.animation.ObjectAnimator.ofFloat(clickMove, "x", dealCardView.getX()).setDuration(1000);
            android.animation.ObjectAnimator b =
                    android.animation.ObjectAnimator.ofFloat(clickMove, "y", dealCardView.getY()).setDuration(1000);


            android.animation.AnimatorSet animatorSet = new android.animation.AnimatorSet();
            animatorSet.playTogether(a, b);

            animatorSet.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    super.onAnimationEnd(animation);

                    clickMove.setVisibility(View.INVISIBLE);


                }
            });
            animatorSet.start();
        }


    }


    /**
     * Moves the from view itself to the position of to, turning it from 180 to 360 degrees in 500
     * ms. At the end both views show the card image img. The listener is attached right after
     * start() and still gets the end event, because the animation finishes in a later frame.
     */
    protected void cardDealingAnim(final ImageView from, final ImageView to, int img) {


        if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
            ObjectAnimator a =
                    ObjectAnimator.ofFloat(from, "x", to.getX()).setDuration(500);
            ObjectAnimator b =
                    ObjectAnimator.ofFloat(from, "y", to.getY()).setDuration(500);

            ObjectAnimator c =
                    ObjectAnimator.ofFloat(from, "rotation", 180, 360).setDuration(500);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(a, b, c);

            animatorSet.start();

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    to.setImageResource(img);
                    from.setImageResource(img);

                }
            });
        } else {


            android.animation.ObjectAnimator a =
                    android.animation.ObjectAnimator.ofFloat(from, "x", to.getX()).setDuration(500);
            android.animation.ObjectAnimator b =
                    android.animation.ObjectAnimator.ofFloat(from, "y", to.getY()).setDuration(500);
            android.animation.ObjectAnimator c =
                    android.animation.ObjectAnimator.ofFloat(from, "rotation", 180, 360).setDuration(500);


            android.animation.AnimatorSet animatorSet = new android.animation.AnimatorSet();
            animatorSet.playTogether(a, b, c);
            animatorSet.start();
            animatorSet.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    super.onAnimationEnd(animation);

                    to.setImageResource(img);
                    from.setImageResource(img);

                }
            });

        }

    }


    /**
     * Plays a sound only if sound is on in the stored settings and the window is active. Each call
     * posts a new MediaPlayer to the current thread's looper, and the player is released on
     * completion.
     */
    protected void playSound(final Context context, final int sound) {

        if (!CookiesUtil.isSound(context)) {
            return;
        }

        if (!isActiveWindow) {
            return;
        }


        new Handler().post(new Runnable() {
            @Override
            public void run() {


                try {
                    // MediaPlayer.create returns null when creation fails, and the exception that
                    // follows is caught and logged instead of stopping the screen.
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, sound);
                    mediaPlayer.setVolume(30, 30);
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayer.start();
                } catch (Exception ex) {
                    Log.e(this.getClass().getName(), ex.getMessage());
                }
            }
        });


    }

}
