/*
 * Shared screen logic for a card betting table whose 21 bet spots are named in CHAL_BUTTONS. It
 * seats the other players, flies chip images from a source view to a bet spot and then adds the
 * chip value to that spot's label. It also maps a drawn card code such as "H7" to the bet names it
 * wins, gives payout multipliers, fills the history list and plays sounds. Each spot's running
 * total lives as a Long tag on its amount TextView: clean() resets it to 0 and setChalAmount()
 * adds to it. isChalTime gates chip moves, and isActiveWindow together with the user's sound
 * setting gates audio.
 */
package com.calviria.abchamp.app.view.partial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.libs.ImFadeOutIn;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.view.ContentXY;
import com.calviria.abchamp.app.presenter.GameLuckyActivityPresenter;
import com.calviria.abchamp.model.enums.LuckyChalType;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PartialGameLuckyActivity extends AppCompatActivity {
    protected final Map<String, float[]> BOARD_POSS = new HashMap<>();
    protected final Random random = new Random();
    /**
     * Spot names joined to "winAnim" and "chalLevel" to find each spot's views in clean(); the
     * array order is only the loop order.
     */
    protected final String[] CHAL_BUTTONS = new String[]{"SPADES", "A", "3", "5", "DIAMOND", "2", "4", "6", "RED", "LOW", "7", "BLACK", "HIGH", "HEART", "8", "10", "Q", "CLUB", "9", "J", "K"};
    protected GameLuckyActivityPresenter presenter;
    /**
     * While false, moveChip returns at once, so no chip flies and no spot total changes.
     */
    protected boolean isChalTime = false;
    protected boolean isActiveWindow = true;
    protected BigInteger winingAmountCount = BigInteger.ZERO;
    protected int countWinning;
    protected int countTotalTable;
    protected MediaPlayer mpClock;
    protected MediaPlayer mpWinner;
    protected TextView userAllCoins;
    protected ImageView movingChip0;
    protected ImageView jokerCardView;
    protected ImageView jokerCardViewFlip;
    protected TextView countTimer;
    protected TextView topMessage;
    protected View exitingMenuView;
    protected View chalButtonParentView;
    /**
     * Last number handed out for a moving chip id; 0 means none yet.
     */
    private int countingMovingChip = 0;


    /**
     * Cycles 1, 2, ..., 99, 1, ... and never returns 0, so moveChip creates at most 99 chip views
     * and then reuses them; a call made while the counter is 99 wraps back to 1.
     */
    private int getCountingMovingChip() {
        countingMovingChip++;
        if (countingMovingChip > 99) {
            countingMovingChip = 1;
        }
        return countingMovingChip;
    }

    /**
     * For every spot, hides and stops the win animation, empties the amount text and sets the tag
     * back to 0L so the next setChalAmount starts counting from zero.
     */
    protected void clean() {
        for (String chalButton : CHAL_BUTTONS) {
            ((ImFadeOutIn) ViewHelper.getView(this, "winAnim" + chalButton)).setVisibility(View.INVISIBLE);
            ((ImFadeOutIn) ViewHelper.getView(this, "winAnim" + chalButton)).stopAnim();
            ((TextView) ViewHelper.getView(this, "chalLevel" + chalButton)).setText("");
            ((TextView) ViewHelper.getView(this, "chalLevel" + chalButton)).setTag(0L);
        }
    }

    protected void playerProfileView(AppUserInfo me, int winCount, int boardCount, BigInteger winAmount) {
        ViewHelper.playerIconChange(this, findViewById(R.id.popupPlayerProfile), me, winCount, boardCount, winAmount);
    }

    /**
     * Skips the current user and gives everyone else seats 1, 2, ... in list order; for [me, A,
     * B], A gets seat 1 and B seat 2. The loop stops at the first seat number with no
     * "tablePlayerView" view, so extra players are not shown.
     */
    protected void playerSetToTable(List<AppUserInfo> list) {
        int seatCount = 0;
        for (AppUserInfo appUserInfo : list) {
            if (appUserInfo.getId().equals(CookiesUtil.USER_ID)) {
                continue;
            }
            View root = this.getRoot(), coinsView;
            // The seat number only advances for players who are actually placed, so skipping the
            // current user leaves no gap.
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
                // The click reads the image tag at click time, so a later call that seats someone
                // else in this seat opens that person's profile, always with zero stats.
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
     * Shows the message and posts a hide after 1000 ms on the current thread's looper.
     */
    protected void topMessageShow(String msg) {
        topMessage.setText(msg);
        topMessage.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> {
            topMessage.setVisibility(View.GONE);
        }, 1000);
    }

    protected View getRoot() {
        return findViewById(R.id.rootContent);
    }

    /**
     * Adds up the positions of the child, of chalButtonParentView and of each view listed in the
     * description. For the description "id=row1 col2, x", the first comma part "id=row1 col2"
     * gives the ids [row1, col2]. A missing "id=", a null description or an unknown id (caught as
     * an exception) yields (0, 0), which moveChip treats as no target.
     */
    protected ContentXY getParentContent(View child) {
        try {
            // desc: "id=a b c, ..." => add the x, y of each listed parent view

            String tag = child.getContentDescription().toString();
            // id= field
            if (tag.contains("id=")) {
                float x = child.getX(), y = child.getY();
                y += this.chalButtonParentView.getY();
                x += this.chalButtonParentView.getX();
                String[] ids = tag.split(",")[0].split("=")[1].trim().split(" ");
                for (String id : ids) {
                    View el = ViewHelper.getView(this, id);
                    x += el.getX();
                    y += el.getY();
                }
                return new ContentXY(x, y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ContentXY(0, 0);
    }

    /* history section */
    protected void showHistory(List<String> history) {
        // A null or empty list leaves the current adapter untouched.
        if (null != history && history.size() > 0) {
            ListView gameHistoryView = findViewById(R.id.gameHistoryView);
            ArrayAdapter itemsAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, history) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Each entry is a suit letter followed by a rank, so substring(1) is the rank:
                    // "D10" gives "10" and the high layout, "SA" gives the low layout, and "H7"
                    // gives the seven layout.
                    String key = history.get(position);
                    key = key.substring(1);
                    int rowLayout;
                    if (key.equals("7")) rowLayout = R.layout.listview_lucky_s_item;
                    else if (
                            key.equals("A") ||
                                    key.equals("2") ||
                                    key.equals("3") ||
                                    key.equals("4") ||
                                    key.equals("5") ||
                                    key.equals("6")
                    ) rowLayout = R.layout.listview_lucky_l_item;
                    else rowLayout = R.layout.listview_lucky_h_item;

                    View rowView;
                    LayoutInflater vi = (LayoutInflater) PartialGameLuckyActivity.this.getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A new row is inflated on every call and convertView is never reused; the
                    // card image comes from the full code, suit included.
                    rowView = vi.inflate(rowLayout, parent, false);

                    ImageView imageView = rowView.findViewById(R.id.historyItemCard);
                    imageView.setImageResource(VarUtil.GET_CARD(history.get(position)));

                    return rowView;
                }
            };
            gameHistoryView.setAdapter(itemsAdapter);
        }

    }
    /* end history section */

    protected List<String> getWinChalList(String winChance) {
        // The first letter is the suit and the rest is the rank, both upper-cased, so "h7" and
        // "H7" match alike; an empty string throws here.
        String winCard = winChance.substring(0, 1).toUpperCase();
        String winCardV = winChance.substring(1).toUpperCase();

        List<String> winChalList = new ArrayList<>();

        // "HQ" yields [RED, HEART, HIGH, Q], and "S7" yields [BLACK, SPADES, 7] because 7 is
        // neither low nor high. An unknown suit letter adds no colour or suit entry.
        switch (winCard) {
            case "C":
                winChalList.add(LuckyChalType.CLUB.name());
                winChalList.add(LuckyChalType.BLACK.name());
                break;
            case "S":
                winChalList.add(LuckyChalType.BLACK.name());
                winChalList.add(LuckyChalType.SPADES.name());
                break;
            case "H":
                winChalList.add(LuckyChalType.RED.name());
                winChalList.add(LuckyChalType.HEART.name());
                break;
            case "D":
                winChalList.add(LuckyChalType.RED.name());
                winChalList.add(LuckyChalType.DIAMOND.name());
        }

        for (String s : Arrays.asList(new String[]{"A", "2", "3", "4", "5", "6"}))
            if (s.equals(winCardV)) {
                winChalList.add(LuckyChalType.LOW.name());
                break;
            }

        for (String s : Arrays.asList(new String[]{"8", "9", "10", "J", "Q", "K"}))
            if (s.equals(winCardV)) {
                winChalList.add(LuckyChalType.HIGH.name());
                break;
            }

        if (winCardV.equals("7"))
            winChalList.add("7");
        else
            winChalList.add(winCardV);

        return winChalList;
    }

    protected void moveChip(View source, Object player, float[] end, Long chip, String chal) {
        // Chips only move while betting is open.
        if (!this.isChalTime) {
            return;
        }
        // A zero coordinate is the fallback value from getParentContent, so such a target is
        // ignored.
        if (end[0] == 0 || end[1] == 0) {
            return;
        }
        try {
            // source
            float startX = source.getX(), startY = source.getY();

            int c = getCountingMovingChip();
            ImageView mChip;
            // Looks up an earlier chip with this cycle id; a new one is created, sized like
            // movingChip0 and added to the root layout only when none exists yet.
            mChip = PartialGameLuckyActivity.this.findViewById(Integer.parseInt("3654125" + c));
            if (null == mChip) {
                mChip = new ImageView(this);
                mChip.setId(Integer.parseInt("3654125" + c));

                mChip.setImageResource(R.drawable.ic_ch_mati);
                mChip.setLayoutParams(movingChip0.getLayoutParams());

                mChip.setVisibility(View.INVISIBLE);
                ((RelativeLayout) getRoot()).addView(mChip);
            }
            // player must be a Drawable or a boxed int resource id; any other type throws
            // ClassCastException, which is caught and logged below.
            if (player instanceof Drawable) {
                mChip.setImageDrawable((Drawable) player);
            } else {
                mChip.setImageResource((int) player);
            }

            mChip.setX(startX);
            mChip.setY(startY);

            mChip.setVisibility(View.VISIBLE);
            // This 500 ms path runs only when ANIMATION_ENABLE is set and false; the chip stays
            // visible at the end and the spot total is added from the listener.
            if (null != GlobalConfig.ANIMATION_ENABLE && !GlobalConfig.ANIMATION_ENABLE) {
                ObjectAnimator moverX = ObjectAnimator.ofFloat(mChip, "x", end[0]).setDuration(500),
                        moverY = ObjectAnimator.ofFloat(mChip, "y", end[1]).setDuration(500);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(moverX, moverY);
                animatorSet.start();
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setChalAmount(chal, chip);
                    }
                });
            } else {
                // The default path moves the chip for 1000 ms, then hides it and adds the chip
                // value to the spot, so the total only changes once the chip arrives.
                ImageView chipView = mChip;
                mChip.animate()
                        .x(end[0])
                        .y(end[1])
                        .setDuration(1000)
                        .withEndAction(() -> {
                            chipView.setVisibility(View.INVISIBLE);
                            setChalAmount(chal, chip);
                        })
                        .start();
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }
    }

    protected void setChalAmount(String chalName, Long chip) {
        // Null arguments are ignored. Otherwise a tag that is not a Long is treated as 0, and the
        // new total goes back into the tag before it is shown: a tag of 500 and a chip of 100 give
        // 600, shown as AMOUNT_SIMPLE plus toHumanCR(600).
        if (chalName == null || chip == null) return;
        TextView tv = ViewHelper.getView(PartialGameLuckyActivity.this, "chalLevel", chalName);
        if (tv.getTag() == null || !(tv.getTag() instanceof Long)) {
            tv.setTag(0L);
        }
        tv.setVisibility(View.VISIBLE);
        long coinValAll = (long) tv.getTag();
        long coinVal = coinValAll + chip;

        tv.setTag(coinVal);

        tv.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR((Long) tv.getTag()));
    }

    /**
     * LOW, HIGH, BLACK and RED return 2, the four suits return 4, and CARD_7 returns 12. Every
     * other value, such as CARD_A or CARD_K, keeps the default of 11. A null argument throws.
     */
    protected double getMultiply(LuckyChalType luckyChalType) {
        double v = 11;
        if (
                luckyChalType.equals(LuckyChalType.LOW) ||
                        luckyChalType.equals(LuckyChalType.HIGH) ||
                        luckyChalType.equals(LuckyChalType.BLACK) ||
                        luckyChalType.equals(LuckyChalType.RED)
        )
            v = 2;
        else if (
                luckyChalType.equals(LuckyChalType.SPADES) ||
                        luckyChalType.equals(LuckyChalType.HEART) ||
                        luckyChalType.equals(LuckyChalType.DIAMOND) ||
                        luckyChalType.equals(LuckyChalType.CLUB)
        )
            v = 4;
        else if (luckyChalType.equals(LuckyChalType.CARD_7))
            v = 12;
        return v;
    }

    protected LuckyChalType getLuckyChalType(String boardVal) {
        // Rank strings map to the constants with the "CARD_" prefix, so "10" gives CARD_10; any
        // other string goes straight to valueOf ("RED" gives RED), and an unknown name throws
        // IllegalArgumentException.
        for (String s : Arrays.asList(new String[]{"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"}))
            if (s.equals(boardVal)) {
                return LuckyChalType.valueOf("CARD_" + s);
            }
        return LuckyChalType.valueOf(boardVal);
    }

    protected void playSoundChal(Context context, int sound) {
        if (isCheckActivity(context)) {
            // Creates one player per call and posts it to the calling thread's looper, so
            // overlapping bet sounds can play at the same time.
            new Handler().post(() -> {
                try {
                    // Creates a new player per call and releases it when its sound ends.
                    MediaPlayer mp = MediaPlayer.create(context, sound);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage());
                }
            });
        }
    }

    protected void playSoundClock(Context context, int sound) {
        if (isCheckActivity(context)) {
            new Handler().post(() -> {
                try {
                    // The player is created once and then reused, so only the first call's sound
                    // id is used and later ids are ignored.
                    if (null == this.mpClock) this.mpClock = MediaPlayer.create(context, sound);
                    this.mpClock.start();
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage());
                }
            });
        }
    }

    protected void playSoundWin(Context context, int sound) {
        if (isCheckActivity(context)) {
            new Handler().post(() -> {
                try {
                    // Same single reused player as the clock: only the first call's sound id takes
                    // effect.
                    if (null == this.mpWinner) this.mpWinner = MediaPlayer.create(context, sound);
                    this.mpWinner.start();
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage());
                }
            });
        }
    }

    private boolean isCheckActivity(Context context) {
        // Sound plays only when the user's sound setting is on and isActiveWindow is true.
        if (!CookiesUtil.isSound(context)) return false;
        return isActiveWindow;
    }

    protected void showHideHistory(View v) {
        View history = findViewById(R.id.gameHistoryView);
        // Toggles the history list between VISIBLE and INVISIBLE, so the list keeps its space in
        // the layout.
        if (history.getVisibility() == View.VISIBLE) {
            history.setVisibility(View.INVISIBLE);
        } else {
            history.setVisibility(View.VISIBLE);
        }
    }
}
