/*
 * Shared screen logic for a three-dice table. It flies coin images from a source view's center to
 * bet spots and hides them all together, seats the other players, shakes the dice and then reveals
 * the winning spots computed by keys(). After the reveal it asks the presenter for the user's
 * balance and shows any change measured against chalAllAmount1. isChalTime gates chip moves,
 * coverY and coverWidth set where the dice cover goes after a roll, and winning totals are counted
 * in winingAmountCount, countWinning and countTotalTable.
 */
package com.calviria.abchamp.app.view.partial;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.presenter.GameSbActivityPresenter;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.nineoldandroids.animation.ObjectAnimator;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PartialGameSbActivity extends AppCompatActivity {
    protected GameSbActivityPresenter presenter;
    protected boolean isChalTime;
    protected boolean isActiveWindow = true;
    protected BigInteger winingAmountCount = BigInteger.ZERO;
    protected int countWinning;
    protected int countTotalTable;
    protected ImageView movingChip0;
    protected View diceView;
    protected View sicboDiceCover;
    protected View exitingMenuView;
    protected TextView countTimer;
    protected TextView topMessage;
    protected TextView userAllCoins;

    protected View winAmountView;

    protected float coverY;
    /**
     * Balance baseline for the win check in shakeDices, which resets it after each counted win.
     */
    protected BigInteger chalAllAmount1;
    protected int coverWidth;
    /**
     * Last number handed out for a moving coin id, shared by moveChip and hideAllCoin.
     */
    private int countingMovingChip = 0;


    /**
     * Returns 1 to 99 in a cycle and never 0, matching the id range that hideAllCoin scans.
     */
    private int getCountingMovingChip() {
        countingMovingChip++;
        if (countingMovingChip > 99) {
            countingMovingChip = 1;
        }
        return countingMovingChip;
    }

    /**
     * animated only matters on the ObjectAnimator path, where false jumps the chip straight to
     * end. The chip is not hidden afterwards. hideAllCoin clears them.
     */
    protected void moveChip(View source, float[] end, boolean animated) {
        // Coins only move while betting is open.
        if (!this.isChalTime) {
            return;
        }
        try {
            int c = this.getCountingMovingChip();
            ImageView mChip;
            mChip = PartialGameSbActivity.this.findViewById(Integer.parseInt("3654125" + c));
            if (null == mChip) {
                mChip = new ImageView(this);
                mChip.setId(Integer.parseInt("3654125" + c));

                mChip.setImageResource(R.drawable.ic_ch_mati);
                mChip.setLayoutParams(movingChip0.getLayoutParams());

                mChip.setVisibility(View.INVISIBLE);
                ((RelativeLayout) getRoot()).addView(mChip);
            }
            // Even a reused chip gets the coin image again, since its earlier image is unknown.
            mChip.setImageResource(R.drawable.ic_coin_1);
            // The coin starts at the source's center; the half-size uses integer division, so a
            // width of 45 gives an offset of 22.
            float startX = source.getX() + (source.getWidth() / 2);
            float startY = source.getY() + (source.getHeight() / 2);
            mChip.setX(startX);
            mChip.setY(startY);
            mChip.setVisibility(View.VISIBLE);
            // The ObjectAnimator branch runs only when ANIMATION_ENABLE is set and false;
            // otherwise a 1000 ms view animation runs and its end action sets the final position
            // again.
            if (null != GlobalConfig.ANIMATION_ENABLE && !GlobalConfig.ANIMATION_ENABLE) {
                if (animated) {
                    ObjectAnimator.ofFloat(mChip, "x", end[0]).setDuration(500).start();
                    ObjectAnimator.ofFloat(mChip, "y", end[1]).setDuration(500).start();
                } else {
                    mChip.setX(end[0]);
                    mChip.setY(end[1]);
                }
            } else {
                ImageView chipView = mChip;
                mChip.animate()
                        .x(end[0])
                        .y(end[1])
                        .setDuration(1000)
                        .withEndAction(() -> {
                            chipView.setX(end[0]);
                            chipView.setY(end[1]);
                        })
                        .start();
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }
    }

    protected void hideAllCoin() {
        // Scans every id the counter can produce and hides the coins without removing them, so
        // moveChip reuses them later.
        for (int i = 1; i <= 99; i++) {
            ImageView mChip = PartialGameSbActivity.this.findViewById(Integer.parseInt("3654125" + i));
            if (null != mChip) {
                mChip.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected View getRoot() {
        return findViewById(R.id.rootContent);
    }

    protected void playerSetToTable(List<AppUserInfo> list) {
        // Seats every player except the current user in seats 1, 2, ... in list order, and stops
        // at the first seat with no matching view.
        int seatCount = 0;
        for (AppUserInfo appUserInfo : list) {
            if (appUserInfo.getId().equals(CookiesUtil.USER_ID)) {
                continue;
            }
            View root = this.getRoot(), coinsView;
            int seat = ++seatCount;
            coinsView = ViewHelper.getView(root, "tablePlayerView" + seat);
            if (null == coinsView) {
                break;
            }
            coinsView.setVisibility(View.VISIBLE);
            ImageView iv = ViewHelper.getView(root, "playInPlayer" + seat);
            if (null != iv) {
                ViewHelper.loadUserImage(iv, appUserInfo.getProfilePicture());
                iv.setTag(appUserInfo);
                coinsView.setTag(true);
                coinsView.setOnClickListener(v1 -> {
                    if (null != iv.getTag() && iv.getTag() instanceof AppUserInfo) {
                        playerProfileView((AppUserInfo) iv.getTag(), 0, 0, BigInteger.ZERO);
                    }
                });
            }
            TextView userName = ViewHelper.getView(root, "playInPlayerName" + seat);
            if (null != userName) {
                userName.setText(appUserInfo.getName());
            }
        }
    }

    /**
     * boardVal must hold at least three values. The dice images use the original order here,
     * before keys() sorts the list in place.
     */
    protected void shakeDices(List<Integer> boardVal) {
        ((ImageView) this.findViewById(R.id.sicboDice1)).setImageResource(VarUtil.GET_SICBO_MOVING_DICE(boardVal.get(0)));
        ((ImageView) this.findViewById(R.id.sicboDice2)).setImageResource(VarUtil.GET_SICBO_MOVING_DICE(boardVal.get(1)));
        ((ImageView) this.findViewById(R.id.sicboDice3)).setImageResource(VarUtil.GET_SICBO_MOVING_DICE(boardVal.get(2)));
        Animation animShake = AnimationUtils.loadAnimation(this, R.anim.sicbo_shake);

        animShake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Stores the cover's y only the first time, as long as diceView has no tag.
                if (null == diceView.getTag()) {
                    diceView.setTag(sicboDiceCover.getY());
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the shake: at 500 ms the cover moves up 70 dp from coverY, narrows by 30
                // dp and the winning spots' "Anim" views are shown. At 2500 ms the dice are
                // hidden. At 4500 ms the spot backgrounds are cleared and the balance is checked.
                List<String> dAnimIds = keys(boardVal);
                new Handler().postDelayed(() -> {
                    sicboDiceCover.setY(coverY - ViewHelper.dp2px(70));
                    ViewGroup.LayoutParams scp = sicboDiceCover.getLayoutParams();
                    scp.width = coverWidth - ViewHelper.dp2px(30);
                    sicboDiceCover.setLayoutParams(scp);
                    for (String dAnimId : dAnimIds) {
                        View d = ViewHelper.getView(getRoot(), dAnimId, "Anim");
                        if (null != d) {
                            d.setVisibility(View.VISIBLE);
                        }
                    }
                    new Handler().postDelayed(() -> {
                        diceView.setVisibility(View.INVISIBLE);
                    }, 2000);
                    new Handler().postDelayed(() -> {
                        for (String dAnimId : dAnimIds) {
                            View d = ViewHelper.getView(getRoot(), dAnimId);
                            if (null != d) {
                                d.setBackground(null);
                            }
                        }

                        PartialGameSbActivity.this.presenter.me(me -> {
                            BigInteger balance = me.getBalance();

                            // With a baseline of 1000 and a fetched balance of 1300 the difference
                            // is 300. A win is counted and shown for 2 s only when the difference
                            // is nonzero and not equal to the cached USER_INFO balance.
                            BigInteger difference = balance.subtract(chalAllAmount1);
                            ++countTotalTable;
                            if (difference.compareTo(CookiesUtil.USER_INFO.getBalance()) != 0 && difference.compareTo(BigInteger.ZERO) != 0) {
                                winingAmountCount = winingAmountCount.add(difference);
                                ++countWinning;

                                winAmountView.setVisibility(View.VISIBLE);
                                TextView tv = winAmountView.findViewById(R.id.winAmountViewValue);
                                tv.setText(ObjectHelper.toHumanCR(difference) + GlobalConfig.AMOUNT_SIMPLE);

                                // The baseline becomes the cached balance, so the next roll
                                // measures from here.
                                chalAllAmount1 = CookiesUtil.USER_INFO.getBalance().add(BigInteger.ZERO);
                                tv.postDelayed(() -> {
                                    winAmountView.setVisibility(View.INVISIBLE);
                                }, 2000);

                                userAllCoins.setText(ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));
                            }
                        });
                    }, 4000);
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        this.diceView.startAnimation(animShake);
    }

    protected void playerProfileView(AppUserInfo me, int winCount, int boardCount, BigInteger winAmount) {
        ViewHelper.playerIconChange(this, findViewById(R.id.popupPlayerProfile), me, winCount, boardCount, winAmount);
    }

    protected void topMessageShow(String msg) {
        topMessage.setText(msg);
        topMessage.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> {
            topMessage.setVisibility(View.GONE);
        }, 1000);
    }

    /*module section */
    protected List<String> keys(List<Integer> boardVal) {
        // Sorts the caller's list in place so pairs sit next to each other and the middle value is
        // always part of any pair.
        Collections.sort(boardVal);
        List<String> resp = new ArrayList<>();
        int sum = 0;
        sum = boardVal.get(0) + boardVal.get(1) + boardVal.get(2);
        // The low and high split is at 10: 2, 3, 5 sums to 10 and counts as low, while 2, 4, 5
        // sums to 11 and counts as high.
        if (sum <= 10) resp.add("boardValueLow");
        else resp.add("boardValueHigh");

        // [4,4,6] adds boardValueRatio4 and [2,5,5] adds boardValueRatio5; a triple adds both
        // Ratio and Center.
        if (Objects.equals(boardVal.get(0), boardVal.get(1)) || Objects.equals(boardVal.get(1), boardVal.get(2)))
            resp.add("boardValueRatio" + String.valueOf(boardVal.get(1)));

        if (Objects.equals(boardVal.get(0), boardVal.get(1)) && Objects.equals(boardVal.get(1), boardVal.get(2)))
            resp.add("boardValueCenter");

        // [3,3,3] yields [boardValueLow, boardValueRatio3, boardValueCenter, boardValue9,
        // diceNumber3, diceNumber3, diceNumber3]; duplicate die names are kept.
        resp.add("boardValue" + sum);

        resp.add("diceNumber" + String.valueOf(boardVal.get(0)));
        resp.add("diceNumber" + String.valueOf(boardVal.get(1)));
        resp.add("diceNumber" + String.valueOf(boardVal.get(2)));
        return resp;
    }

    protected void playSound(Context context, int sound) {
        // Nothing is posted when the user's sound setting is off or isActiveWindow is false.
        if (!CookiesUtil.isSound(context)) return;
        if (false == isActiveWindow) return;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call makes its own player and releases it when its sound finishes, so
                    // overlapping sounds can play.
                    MediaPlayer mp = MediaPlayer.create(context, sound);
                    mp.setVolume(30, 30);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage());
                }
            }
        });
    }
 /*end module section */
}
