/*
 * Runs the chip and sound side of a round with three DntType spots on the table, for a screen that
 * a subclass drives through presenter. A pool of 100 ImageViews, looked up by ViewHelper as
 * "movingChip" plus an index, is reused for every chip, and each chip's tag "playerId,TYPE" is the
 * only record of who owns it and where it lies. myChal and the moveChip overloads fly chips onto
 * spots. moveMyWiningAmount then chains three animation stages: losing chips go to the dealer,
 * dealer chips go to the winning spot, and winning chips go to their owners. clean must run
 * between rounds to empty the pool, the tags and the per-spot totals.
 */
package com.calviria.abchamp.app.view.partial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.libs.ImFadeOutIn;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.presenter.GameDntActivityPresenter;
import com.calviria.abchamp.model.enums.DntType;
import com.calviria.abchamp.model.response.dnt.DntUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base activity holding the shared chip pool logic, win and loss animations, sound helpers and the
 * top message; layouts must define every id looked up here, including movingChip0 to movingChip99.
 */
public class PartialGameDragonTigerActivity extends AppCompatActivity {
    protected ImageView dragonCard;
    protected ImageView tigerCard;
    protected TextView countTimer;
    protected TextView topMessage;
    protected TextView userMeInfoBalance;
    protected ImageView userMeMainBalanceIcon;
    protected final int[] CHAL_BUTTON_IDS = new int[]{R.id.tieChalCoin, R.id.tigerChalCoin, R.id.dragonChalCoin};
    protected int win = 0;
    protected int total = 0;
    protected Random RANDOM = new Random();
    protected boolean IS_CHAL_TIME = false;
    /**
     * Duration in milliseconds of every chip flight, so each stage of the win chain lasts about
     * this long.
     */
    protected long WIN_LOSS_ANIM_TIME = 650l;
    /**
     * Sound helpers play only while this is true, in addition to the user's sound setting.
     */
    protected boolean isActiveWindow = true;
    protected MediaPlayer mpCorky;
    protected MediaPlayer mpWinner;
    protected MediaPlayer mpClock;
    protected View chipSelect;
    /**
     * Last pool slot handed out; it advances through getCountingMovingChip.
     */
    private int countingMovingChip = 0;
    /**
     * Sum of the amounts this user sent per DntType in the current round; moveBoardToWinner reads
     * it to print the user's payout, and clean resets it.
     */
    private Map<DntType, Long> MY_CHAL_AMOUNT = new HashMap<>();
    protected GameDntActivityPresenter presenter;

    protected View tieChalCoin;
    protected View tigerChalCoin;
    protected View dragonChalCoin;

    protected View dealerCoinView;
    protected View exitingMenuView;

    /**
     * Resets the table for a new round: it turns off the three spot animations and closes the
     * window for chip moves. It also hides all 100 pool chips and clears their tags, so the tag
     * scans in the win chain ignore old chips, and it blanks the win labels.
     */
    protected void clean() {
        MY_CHAL_AMOUNT = new HashMap<>();
        ImFadeOutIn anim = findViewById(R.id.tigerContentAnim);
        anim.setVisibility(View.INVISIBLE);
        anim.stopAnim();

        anim = findViewById(R.id.dragonContentAnim);
        anim.setVisibility(View.INVISIBLE);
        anim.stopAnim();

        anim = findViewById(R.id.tieContentAnim);
        anim.setVisibility(View.INVISIBLE);
        anim.stopAnim();

        // With this false, the single-target moveChip returns at once until a subclass opens the
        // window again.
        IS_CHAL_TIME = false;
        for (int i = 0; i < 100; i++) {
            ImageView chip = ViewHelper.getView(this, "movingChip", i);
            chip.setVisibility(View.GONE);
            chip.setTag(null);
        }

        ((TextView) findViewById(R.id.tablePlayerViewCr1)).setText("");
        ((TextView) findViewById(R.id.tablePlayerViewCr2)).setText("");
        ((TextView) findViewById(R.id.tablePlayerViewCr3)).setText("");
        ((TextView) findViewById(R.id.tablePlayerViewCr4)).setText("");
        ((TextView) findViewById(R.id.tablePlayerViewCr5)).setText("");
        ((TextView) findViewById(R.id.tablePlayerViewCr6)).setText("");
        ((TextView) findViewById(R.id.tablePlayerViewCrMe)).setText("");
        ((TextView) findViewById(R.id.tablePlayerViewCrAll)).setText("");
    }

    /**
     * Hands out pool slots in a cycle from 1 to 99. For example, after 98 it returns 99, and the
     * next call goes to 100, which is reset to 1, so slot 0 is never returned and the oldest chip
     * is reused once 99 are in play.
     */
    private int getCountingMovingChip() {
        countingMovingChip++;
        if (countingMovingChip > 99) {
            countingMovingChip = 1;
        }
        return countingMovingChip;
    }

    /**
     * Places one chip for this user on the spot whose content view was tapped. It does nothing
     * until a chip denomination is chosen in chipSelect.
     */
    protected void myChal(View taggedChalButton) {
        if (chipSelect == null)
            return;

        // TIE is the default, so any view other than tigerContent or dragonContent counts as the
        // tie spot.
        DntType dntType = DntType.TIE;
        View toView = findViewById(R.id.tieChalCoin);
        // The amount comes from the tag of the second child of the selected chip layout, and it
        // must parse as a long for the total below.
        String amount = ((RelativeLayout) chipSelect).getChildAt(1).getTag().toString();
        if (R.id.tigerContent == taggedChalButton.getId()) {
            dntType = DntType.TIGER;
            toView = findViewById(R.id.tigerChalCoin);
        } else if (R.id.dragonContent == taggedChalButton.getId()) {
            dntType = DntType.DRAGON;
            toView = findViewById(R.id.dragonChalCoin);
        }
        // The chip starts at the balance icon, offset inside userMeInfo, and is tagged with
        // CookiesUtil.USER_ID so the payout stage can send it back to this user.
        moveChip(findViewById(R.id.userMeInfo), toView, R.drawable.ic_coin_1, new float[]{userMeMainBalanceIcon.getX(), userMeMainBalanceIcon.getY()}, CookiesUtil.USER_ID, dntType);

        presenter.chal(amount, dntType);
        playSoundChal(PartialGameDragonTigerActivity.this, R.raw.so_chal);

        // Totals accumulate per type. For example, 100 then 50 on TIGER leaves 150 under TIGER.
        if (MY_CHAL_AMOUNT.get(dntType) != null)
            MY_CHAL_AMOUNT.put(dntType, MY_CHAL_AMOUNT.get(dntType) + Long.parseLong(amount));
        else
            MY_CHAL_AMOUNT.put(dntType, Long.valueOf(amount));
    }

    /**
     * Flies one pool chip from fromView, shifted by dXdY if given, to a random point inside
     * toView. The icon may be a Drawable or a drawable resource id.
     */
    protected void moveChip(View fromView, View toView, Object icon, float[] dXdY, long playerId, DntType dntType) {
        if (!IS_CHAL_TIME)
            return;
        float[] from;
        // The random offset keeps the chip start within the target's width and height less 30.
        // nextInt throws if either is 30 or less. For example, a width of 130 gives an x offset
        // from 0 to 99.
        float[] to = new float[]{
                toView.getX() + new Random().nextInt(toView.getWidth() - 30)
                , toView.getY() + new Random().nextInt(toView.getHeight() - 30)
        };
        from = new float[]{fromView.getX(), fromView.getY()};
        if (dXdY != null) {
            from[0] += dXdY[0];
            from[1] += dXdY[1];
        }

        int number = getCountingMovingChip();
        ImageView chip = ViewHelper.getView(this, "movingChip", number);
        if (icon instanceof Drawable)
            chip.setImageDrawable((Drawable) icon);
        else
            chip.setImageResource((int) icon);
        // This tag is what the win chain later reads to match the chip's spot and owner.
        chip.setTag(playerId + "," + dntType.name());
        chip.setX(from[0]);
        chip.setY(from[1]);
        chip.setVisibility(View.VISIBLE);
        chip.animate().x(to[0]).y(to[1]).
                setDuration(WIN_LOSS_ANIM_TIME).
                start();
    }

    /**
     * Sends one ic_coin_2 chip from the same source to each view in toViews. dntTypes is read at
     * the same index, so it needs at least as many entries as toViews. Unlike the single-target
     * overload, it does not check IS_CHAL_TIME.
     */
    protected void moveChip(View fromView, List<View> toViews, long playerId, List<DntType> dntTypes) {
        AnimatorSet animatorSet = new AnimatorSet();
        int i = 0;
        for (View toView : toViews) {
            float[] from = new float[]{fromView.getX(), fromView.getY()};
            ImageView chip = ViewHelper.getView(this, "movingChip", getCountingMovingChip());
            chip.setImageResource(R.drawable.ic_coin_2);
            chip.setX(from[0]);
            chip.setY(from[1]);
            chip.setVisibility(View.VISIBLE);
            chip.setTag(playerId + "," + dntTypes.get(i).name());

            float[] to = new float[]{
                    toView.getX() + new Random().nextInt(toView.getWidth() - 30)
                    , toView.getY() + new Random().nextInt(toView.getHeight() - 30)
            };
            // Each call to playTogether adds this chip's x and y animators to the one set, so all
            // chips fly at once when the set starts.
            animatorSet.playTogether(ObjectAnimator.ofFloat(chip, "x", to[0])
                            .setDuration(WIN_LOSS_ANIM_TIME),
                    ObjectAnimator.ofFloat(chip, "y", to[1])
                            .setDuration(WIN_LOSS_ANIM_TIME)
            );
            i++;
        }
        animatorSet.start();
    }

    /**
     * First stage of the win chain. Every visible chip whose tag lacks the winning type's name
     * flies to the dealer and is hidden on arrival. A null tag reads as "null" and so also counts
     * as losing. The slot indexes are kept so the next stage can reuse those chips.
     */
    protected void moveMyWiningAmount(DntType dntType) {
        List<Integer> hideList = new ArrayList<>();
        AnimatorSet set = new AnimatorSet();
        for (int i = 0; i < 100; i++) {
            ImageView chip = ViewHelper.getView(this, "movingChip", i);
            if (!(chip.getTag() + "").contains(dntType.name()))
                if (chip.getVisibility() == View.VISIBLE) {
                    // Clearing the tag before the flight keeps these chips out of any later tag
                    // scan.
                    chip.setTag(null);
                    hideList.add(i);
                    ObjectAnimator dlrX = ObjectAnimator.ofFloat(chip, "x", dealerCoinView.getX())
                            .setDuration(WIN_LOSS_ANIM_TIME);
                    set.playTogether(dlrX,
                            ObjectAnimator.ofFloat(chip, "y", dealerCoinView.getY())
                                    .setDuration(WIN_LOSS_ANIM_TIME)
                    );
                    dlrX.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            chip.setVisibility(View.GONE);

                        }
                    });
                }
        }
        // The next stage starts only after the whole set ends, so the dealer chips appear once the
        // losing chips have arrived.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                moveDealerToBoard(dntType, hideList);
            }
        });
        set.start();

    }

    /**
     * Second stage. It reuses each collected slot as a dealer chip, tagged with owner 0 and the
     * winning type, and flies it from the dealer to a random point within 300 by 200 pixels past a
     * 30-pixel inset of the winning spot. The final stage then starts.
     */
    private void moveDealerToBoard(DntType dntType, List<Integer> hideList) {
        AnimatorSet set = new AnimatorSet();
        View toView = findViewById(dntType.equals(DntType.TIGER) ? R.id.tigerChalCoin : (dntType.equals(DntType.DRAGON) ? R.id.dragonChalCoin : R.id.tieChalCoin));
        for (int i : hideList) {
            ImageView chip = ViewHelper.getView(this, "movingChip", i);
            chip.setImageResource(R.drawable.ic_coin_2);
            chip.setTag("0"+ "," + dntType.name());
            chip.setX(dealerCoinView.getX());
            chip.setY(dealerCoinView.getY());
            chip.setVisibility(View.VISIBLE);
            set.playTogether(ObjectAnimator.ofFloat(chip, "x", toView.getX() + 30f + new Random().nextInt(300))
                            .setDuration(WIN_LOSS_ANIM_TIME),
                    ObjectAnimator.ofFloat(chip, "y", toView.getY() + 30f + new Random().nextInt(200))
                            .setDuration(WIN_LOSS_ANIM_TIME)
            );
        }
        // The listener is attached before start(): an empty set (no losing chip was collected)
        // sends its end event inside start() itself.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                moveBoardToWinner(dntType);
            }
        });
        set.start();
    }

    /**
     * Final stage. Every visible chip tagged with the winning type flies to its owner. Chips whose
     * owner is CookiesUtil.USER_ID go to this user's balance icon. Owners 1 to 6 go to table
     * player views 1 to 6. Any other owner, including the dealer's 0 unless it equals USER_ID,
     * goes to exPlayerView. Win labels then slide in for each paid seat.
     */
    private void moveBoardToWinner(DntType dntType) {
        List<RelativeLayout> tablePlayerViews = new ArrayList<>();
        tablePlayerViews.add(findViewById(R.id.tablePlayerView1));
        tablePlayerViews.add(findViewById(R.id.tablePlayerView2));
        tablePlayerViews.add(findViewById(R.id.tablePlayerView3));
        tablePlayerViews.add(findViewById(R.id.tablePlayerView4));
        tablePlayerViews.add(findViewById(R.id.tablePlayerView5));
        tablePlayerViews.add(findViewById(R.id.tablePlayerView6));
        // The label for all players is always shown, with a random figure from 60 to 859.
        Map<Integer, Integer> winPlayerIds = new HashMap<Integer, Integer>() {{
            put(R.id.tablePlayerViewCrAll, new Random().nextInt(800) + 60);
        }};
        // opponent message to all

        AnimatorSet set = new AnimatorSet();
        View toView = findViewById(R.id.exPlayerView);
        // The flag makes win rise by at most one per round, however many of this user's chips win.
        AtomicBoolean isWin = new AtomicBoolean(false);
        // userMeInfo's position plus the icon's position inside it gives the icon's place in the
        // parent.
        float[] me = new float[]{
                findViewById(R.id.userMeInfo).getX() + userMeMainBalanceIcon.getX()
                , findViewById(R.id.userMeInfo).getY() + userMeMainBalanceIcon.getY()
        };
        for (int i = 0; i < 100; i++) {
            ImageView chip = ViewHelper.getView(this, "movingChip", i);
            if ((chip.getTag() + "").contains(dntType.name()))
                if (chip.getVisibility() == View.VISIBLE) {
                    long chipUserId = Long.parseLong(chip.getTag().toString().split(",")[0]);

                    ObjectAnimator winX = ObjectAnimator.ofFloat(chip, "x", toView.getX());
                    ObjectAnimator winY = ObjectAnimator.ofFloat(chip, "y", toView.getY());

                    if (CookiesUtil.USER_ID == chipUserId) {
                        if (!isWin.get()) {
                            isWin.set(true);
                            win++;
                        }
                        winX = ObjectAnimator.ofFloat(chip, "x", me[0]);
                        winY = ObjectAnimator.ofFloat(chip, "y", me[1]);
                        winPlayerIds.put(R.id.tablePlayerViewCrMe, new Random().nextInt(200) + 2);
                    } else if (chipUserId >= 1 && chipUserId <= 6) {
                        winX = ObjectAnimator.ofFloat(chip, "x", tablePlayerViews.get((int) chipUserId - 1).getX() + 60);
                        winY = ObjectAnimator.ofFloat(chip, "y", tablePlayerViews.get((int) chipUserId - 1).getY() + 30);
                        // The label id is found by name, so owner 3 maps to tablePlayerViewCr3,
                        // and its figure is random from 2 to 201.
                        winPlayerIds.put(ViewHelper.getResId("tablePlayerViewCr" + chipUserId, R.id.class), new Random().nextInt(200) + 2);
                    }
                    set.playTogether(winX.setDuration(WIN_LOSS_ANIM_TIME),
                            winY.setDuration(WIN_LOSS_ANIM_TIME)
                    );
                    // The tag is cleared right away, so a later scan will not pay this chip again.
                    chip.setTag(null);
                    winX.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            chip.setVisibility(View.GONE);
                        }
                    });
                }
        }
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the payout flights, the presenter is asked for the user's data, and the
                // balance text is refreshed from CookiesUtil.USER_INFO.
                presenter.me(user -> userMeInfoBalance.setText(ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance())));
            }
        });

        // A seat that won with several chips is written only once, since the map holds one entry
        // per label id.
        for (Map.Entry<Integer, Integer> entry : winPlayerIds.entrySet()) {
            TextView crPlayerView = findViewById(entry.getKey());
            Animation animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            crPlayerView.setVisibility(View.VISIBLE);
            crPlayerView.startAnimation(animSlideDown);
            LinearGradient linearGradient = new LinearGradient(0, 0,
                    topMessage.getWidth(), topMessage.getTextSize(),
                    new int[]{
                            Color.parseColor("#FFED2B")
                            , Color.parseColor("#FB9A0D")
                    },
                    null,
                    Shader.TileMode.CLAMP);
            crPlayerView.getPaint().setShader(linearGradient);
            if (entry.getKey() == R.id.tablePlayerViewCrMe) {
                // This user's label shows the real payout rather than the random figure: the round
                // total on that type times DntUtil.multiply cast to long. For example, 150 with a
                // multiplier of 2 gives 300 before formatting.
                crPlayerView.setText(ObjectHelper.toHumanCR(MY_CHAL_AMOUNT.get(dntType) * (long) DntUtil.multiply(dntType)));
            } else
                crPlayerView.setText(entry.getValue() + "Cr");
        }
    }

    /**
     * Creates the player once and reuses it on each call. The start is posted to a Handler on the
     * calling thread's Looper rather than run inline.
     */
    protected void playSoundCorky(Context context, int sound) {
        if (isCheckActivity(context))
            new Handler().post(() -> {
                try {
                    if (mpCorky == null) {
                        mpCorky = MediaPlayer.create(context, sound);
                    }
                    mpCorky.start();
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage());
                }
            });
    }

    /**
     * Makes a new player for each call and releases it when playback ends, so quick repeated
     * placements can overlap.
     */
    protected void playSoundChal(Context context, int sound) {
        if (isCheckActivity(context))
            runOnUiThread(() -> {
                try {
                    MediaPlayer mpSoundChal = MediaPlayer.create(context, sound);
                    mpSoundChal.setOnCompletionListener(MediaPlayer::release);
                    mpSoundChal.start();
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage());
                }
            });
    }

    /**
     * Reuses one lazily created player, run on the UI thread.
     */
    protected void playSoundClock(Context context, int sound) {
        if (isCheckActivity(context))
            runOnUiThread(() -> {
                try {
                    if (mpClock == null) {
                        mpClock = MediaPlayer.create(context, sound);
                    }
                    mpClock.start();
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage());
                }
            });
    }

    /**
     * Same lazy, posted pattern as playSoundCorky, with its own player.
     */
    protected void playSoundWin(Context context, int sound) {
        if (isCheckActivity(context))
            new Handler().post(() -> {
                try {
                    if (mpWinner == null) {
                        mpWinner = MediaPlayer.create(context, sound);
                    }
                    mpWinner.start();
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage());
                }
            });
    }

    /**
     * Sound needs both the saved sound setting for this context and an active window.
     */
    private boolean isCheckActivity(Context context) {
        if (!CookiesUtil.isSound(context))
            return false;
        return isActiveWindow;
    }

    /**
     * Shows msg with a horizontal gradient across the view's width and one text-height tall, then
     * hides it one second later.
     */
    protected void topMessageShow(String msg) {
        topMessage.setText(msg);
        LinearGradient linearGradient = new LinearGradient(0, 0,
                topMessage.getWidth(), topMessage.getTextSize(),
                new int[]{
                        Color.parseColor("#FFED2B")
                        , Color.parseColor("#FB9A0D")
                },
                null,
                Shader.TileMode.CLAMP);
        topMessage.getPaint().setShader(linearGradient);
        topMessage.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> topMessage.setVisibility(View.GONE), 1000l);
    }

    /**
     * Root container of the layout, for subclasses that need the whole screen view.
     */
    protected View getRoot() {
        return findViewById(R.id.rootContent);
    }
}
