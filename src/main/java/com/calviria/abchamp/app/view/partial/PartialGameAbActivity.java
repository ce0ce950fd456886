/*
 * Manages the shared views and helpers of a card table screen. It hides and reveals card slots,
 * seats the other players, animates chip images between a source view and random points inside
 * per-rang rectangles, and plays sounds. loadRang must run after rootContent has been measured,
 * because every rectangle it stores in chipRange comes from that view's width and height;
 * getByRange and rangSelect read those rectangles afterwards. Chip images are pooled ImageViews
 * added to the root, with ids built from "3654125" plus a counter from 1 to 99.
 * getCountingMovingChip hands out that counter, and hideAllMoveChip and moveChipToView scan it.
 * Chips move only while isChalTime is true, and rangSelect acts on the chip view that coinSelect
 * last highlighted.
 */
package com.calviria.abchamp.app.view.partial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.libs.FlipAnimation;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.view.AbCallResponse;
import com.calviria.abchamp.app.model.view.AbChRange;
import com.calviria.abchamp.app.presenter.GameAbActivityPresenter;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.nineoldandroids.animation.ObjectAnimator;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PartialGameAbActivity extends AppCompatActivity {
    protected View winAmountView;

    protected TextView allMessage;
    protected TextView topMessage;
    protected View exitingMenuView;

    protected final Random random = new Random();
    protected ImageView jokerView;

    /**
     * Holds the target rectangles that loadRang fills. Each one is a two-element array of minimum
     * and maximum, per axis.
     */
    protected AbChRange chipRange = new AbChRange();
    protected ImageView movingChip;
    protected View viewTable;
    protected View viewTableContent;
    protected View anderCards;
    protected View baharCards;
    protected int countTotalTable;

    protected TextView rang1T5ViewText;
    protected TextView rang6T10ViewText;
    protected TextView rang11T15ViewText;
    protected TextView rang16T25ViewText;
    protected TextView rang26T30ViewText;
    protected TextView rang31T35ViewText;
    protected TextView rang36T40ViewText;
    protected TextView rang41TUpViewText;
    protected int countWinning;
    protected boolean isChalTime;
    protected TextView userAllCoins;
    protected GameAbActivityPresenter presenter;

    protected Map<Integer, BigInteger> allChal = new HashMap<>();

    protected BigInteger chalAllAmount1 = BigInteger.ZERO;
    protected BigInteger winingAmountCount = BigInteger.ZERO;
    protected boolean isActiveWindow = true;
    /**
     * Backs the chip pool slot number; 0 means no slot has been handed out yet.
     */
    private int countingMovingChip = 0;

    /**
     * Increments before returning, so the first call gives 1. When the count passes 99 it wraps to
     * 1, so only values 1 to 99 come out. For example, 99 becomes 100, which is over the limit, so
     * slot 1 is returned and reused.
     */
    public int getCountingMovingChip() {
        countingMovingChip++;
        if (countingMovingChip > 99) {
            countingMovingChip = 1;
        }
        return countingMovingChip;
    }

    protected void hideAllMoveChip() {
        for (int i = 1; i <= 99; i++) {
            // The id is a string concatenation, not a sum: i=7 gives 36541257 and i=99 gives
            // 365412599, both within int range. The null check skips slots that moveChip never
            // created.
            ImageView view = findViewById(Integer.parseInt("3654125" + i));
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void hideAnderBaharCard() {
        findViewById(R.id.anderWinImage).setVisibility(View.INVISIBLE);
        findViewById(R.id.baharWinImage).setVisibility(View.INVISIBLE);
        // Covers up to 26 card slots in each container; ViewHelper.getView resolves each slot by a
        // name prefix and an index.
        for (int i = 1; i <= 26; i++) {
            ImageView view = ViewHelper.getView(anderCards, "andarCard", i);
            if (view != null) {
                ImageView flip = ViewHelper.getView(anderCards, "andarCardFlip", i);
                view.setVisibility(View.INVISIBLE);
                flip.setVisibility(View.INVISIBLE);
            }
            // The lookup is scoped to baharCards, so the same name prefixes are searched inside
            // that container.
            view = ViewHelper.getView(baharCards, "andarCard", i);
            if (view != null) {
                ImageView flip = ViewHelper.getView(baharCards, "andarCardFlip", i);
                view.setVisibility(View.INVISIBLE);
                flip.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The index advances only for players other than CookiesUtil.USER_ID, so skipping the current
     * user leaves no gap in the numbered slots. The loop stops at the first missing
     * tablePlayerView, which drops any players beyond the slots in the layout.
     */
    protected void playerSetToTable(List<AppUserInfo> playerInfos) {
        int index = 0;
        for (AppUserInfo info : playerInfos) {
            if (info.getId().equals(CookiesUtil.USER_ID)) {
                continue;
            }
            index++;
            View view = ViewHelper.getView(this, "tablePlayerView" + index);
            if (view == null) {
                break;
            }
            view.setVisibility(View.VISIBLE);
            ImageView image = ViewHelper.getView(this, "playInPlayer" + index);
            if (image != null) {
                ViewHelper.loadUserImage(image, info.getProfilePicture());
                image.setTag(info);
                view.setTag(true);
                // The listener reads the image tag when clicked, not when bound, and opens the
                // profile with zero counts and a zero amount.
                view.setOnClickListener(v -> {
                    if (image.getTag() != null && image.getTag() instanceof AppUserInfo) {
                        this.playerProfileView((AppUserInfo) image.getTag(), 0, 0, BigInteger.ZERO);
                    }
                });
            }
            TextView textView = ViewHelper.getView(this, "playInPlayerName" + index);
            if (textView != null) {
                textView.setText(info.getName());
            }
        }
    }

    /**
     * Same as the full overload with reverse set to false.
     */
    protected void moveChip(View from, Object toImg, int rang, float fromX[], float fromY[]) {
        moveChip(from, toImg, rang, fromX, fromY, false);
    }

    protected void moveChip(View from, Object toImg, int rang, float fromX[], float fromY[], boolean reverse) {
        // Outside chal time, nothing moves and no pool slot is used.
        if (!isChalTime) {
            return;
        }
        try {
            int move = getCountingMovingChip();
            ImageView newMatiView = findViewById(Integer.parseInt("3654125" + move));
            // A slot's view is created only on its first use and reused after that, so the root
            // holds at most 99 chip views.
            if (newMatiView == null) {
                newMatiView = new ImageView(this);
                newMatiView.setId(Integer.parseInt("3654125" + move));
                newMatiView.setImageResource(R.drawable.ic_ch_mati);
                // Copies movingChip's layout params so every pooled chip has the same size;
                // getRoot must be a RelativeLayout for the cast.
                newMatiView.setLayoutParams(movingChip.getLayoutParams());
                newMatiView.setVisibility(View.INVISIBLE);
                ((RelativeLayout) getRoot()).addView(newMatiView);
            }

            // Starts from the centre of from; width/2 is integer division, so an odd width such as
            // 45 gives 22.
            float myX = from.getX() + (from.getWidth() / 2);
            float myY = from.getY() + (from.getHeight() / 2);
            newMatiView.setX(myX);
            newMatiView.setY(myY);
            // toImg must be a Drawable or an Integer resource id; any other type throws
            // ClassCastException, which the catch below logs.
            if (toImg instanceof Drawable) {
                newMatiView.setImageDrawable((Drawable) toImg);
            } else {
                newMatiView.setImageResource((Integer) toImg);
            }
            // The tag keeps the start point and the rang, stored as a float, so that
            // moveChipToView can send this chip back to where it came from.
            newMatiView.setTag(new float[]{myX, myY, rang});
            newMatiView.setVisibility(View.VISIBLE);
            // Picks a target in the range [min, max). For example, {300, 400} gives nextInt(100) +
            // 300, which is 300 to 399. Equal bounds make nextInt(0) throw, and the exception is
            // caught and logged.
            float toXF = new Random().nextInt((int) (fromX[1] - fromX[0])) + fromX[0];
            float toYF = new Random().nextInt((int) (fromY[1] - fromY[0])) + fromY[0];

            if (reverse) {
                // Only an explicit false switches the reverse path to two separate nineoldandroids
                // animators for x and y. Null or true takes the same ViewPropertyAnimator path as
                // a non-reverse move.
                if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
                    ObjectAnimator op = ObjectAnimator.ofFloat(newMatiView, "x", toXF);
                    op.setDuration(400);
                    op.start();
                    op = ObjectAnimator.ofFloat(newMatiView, "y", toYF);
                    op.setDuration(400);
                    op.start();
                } else {
                    final ImageView finalNewMatiView = newMatiView;
                    newMatiView.animate().x(toXF).y(toYF)
                            .setDuration(400)
                            .withEndAction(() -> {
                                // Sets the final coordinates again when the animation ends, so the
                                // chip rests exactly on the target.
                                finalNewMatiView.setX(toXF);
                                finalNewMatiView.setY(toYF);
                            }).start();
                }
            } else {
                final ImageView finalNewMatiView = newMatiView;
                newMatiView.animate().x(toXF).y(toYF)
                        .setDuration(400)
                        .withEndAction(() -> {
                            finalNewMatiView.setX(toXF);
                            finalNewMatiView.setY(toYF);
                        }).start();
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage());
        }
    }

    /**
     * Animates every visible, tagged chip whose stored rang matches back to its recorded start
     * point, then hides it. The hidden view stays in the root and is reused by its slot.
     */
    protected void moveChipToView(int rang) {
        // Looks up the pooled chips by the numeric ids that moveChip gives them, slots 1..99.
        for (int i = 1; i <= 99; i++) {
            try {
                ImageView newMatiView = findViewById(Integer.parseInt("3654125" + i));

                // Invisible chips, meaning ones already returned or never shown, are skipped.
                if (newMatiView != null && newMatiView.getVisibility() == View.VISIBLE && newMatiView.getTag() != null) {
                    final float props[] = (float[]) newMatiView.getTag();
                    // The rang was stored as a float; small ints convert exactly, so the equality
                    // holds for a matching rang.
                    if (props[2] == rang) {
                        newMatiView.animate().x(props[0]).y(props[1])
                                .setDuration(400)
                                .withEndAction(() -> {
                                    newMatiView.setX(props[0]);
                                    newMatiView.setY(props[1]);
                                    newMatiView.setVisibility(View.INVISIBLE);
                                }).start();
                    }
                }
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage());
                // After the first failure, the remaining slots are not scanned.
                break;
            }
        }
    }

    protected void loadRang() {
        // Before layout, width and height are 0; then every rectangle collapses to its fixed
        // offset, such as {0, 100} by {0, 10}.
        View root = findViewById(R.id.rootContent);

        // The cast truncates. With width 1080 and height 720, 1080/4.3 = 251.16 gives {251, 351},
        // and 720/1.7 = 423.5 gives {423, 433}.
        chipRange.setRang1X(new float[]{(int) (root.getWidth() / 4.3), (int) (root.getWidth() / 4.3) + 100});
        chipRange.setRang1Y(new float[]{(int) (root.getHeight() / 1.7), (int) (root.getHeight() / 1.7) + 10});

        chipRange.setRang2X(new float[]{(int) (root.getWidth() / 2.5), (int) (root.getWidth() / 2.5) + 100});
        // Rangs 2 to 4 share rang 1's Y array object, forming one row. For width 1080, the X
        // ranges are {432, 532}, {600, 700} and {772, 872}.
        chipRange.setRang2Y(chipRange.getRang1Y());

        chipRange.setRang3X(new float[]{(int) (root.getWidth() / 1.8), (int) (root.getWidth() / 1.8) + 100});
        chipRange.setRang3Y(chipRange.getRang1Y());

        chipRange.setRang4X(new float[]{root.getWidth() - (int) (root.getWidth() / 3.5), root.getWidth() - (int) (root.getWidth() / 3.5) + 100});
        chipRange.setRang4Y(chipRange.getRang1Y());

        // Rangs 5 to 8 reuse the X arrays of rangs 1 to 4 in a second row at height/1.45; for
        // height 720 that is 496.55, giving {496, 506}.
        chipRange.setRang5X(chipRange.getRang1X());
        chipRange.setRang5Y(new float[]{(int) (root.getHeight() / 1.45), (int) (root.getHeight() / 1.45) + 10});

        chipRange.setRang6X(chipRange.getRang2X());
        chipRange.setRang6Y(chipRange.getRang5Y());

        chipRange.setRang7X(chipRange.getRang3X());
        chipRange.setRang7Y(chipRange.getRang5Y());

        chipRange.setRang8X(chipRange.getRang4X());
        chipRange.setRang8Y(chipRange.getRang5Y());

        // Uses integer division. For 1080 by 720, anderX is {270, 370} and anderY is {290, 340}.
        chipRange.anderX = new float[]{root.getWidth() / 4, (root.getWidth() / 4) + 100};
        chipRange.anderY = new float[]{(root.getHeight() / 3) + 50, (root.getHeight() / 3) + 100};

        // For width 1080, this gives {720, 820}, with the same Y band as ander.
        chipRange.baharX = new float[]{root.getWidth() - (root.getWidth() / 3), root.getWidth() - (root.getWidth() / 3) + 100};
        chipRange.baharY = new float[]{(root.getHeight() / 3) + 50, (root.getHeight() / 3) + 100};
    }

    private View chipSelect = null;

    /**
     * Tapping the highlighted view again clears the selection, while tapping another view moves
     * the highlight to it. Views are compared by id.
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
        // The highlight is a background drawable taken from the Facebook login library's
        // resources.
        chipSelect.setBackgroundResource(com.facebook.login.R.drawable.com_facebook_button_background);
    }

    /**
     * Sets the face image for the given card name on the front view, shows both views, and runs
     * the reversed FlipAnimation on the front view. It returns quietly if the front slot does not
     * exist.
     */
    protected void distributeCardShow(boolean isAnder, int position, String name) {
        try {
            ImageView viewF = ViewHelper.getView(isAnder ? anderCards : baharCards, "andarCardFlip", position);
            ImageView viewN = ViewHelper.getView(isAnder ? anderCards : baharCards, "andarCard", position);
            if (viewN == null) {
                return;
            }
            viewF.setVisibility(View.VISIBLE);
            viewN.setVisibility(View.VISIBLE);
            viewN.setImageResource(VarUtil.GET_CARD(name));
            FlipAnimation last = new FlipAnimation(viewN, viewF);
            last.reverse();
            viewN.startAnimation(last);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage());
        }
    }

    /**
     * Rangs 1 to 8 and 11 map to their own rectangles; any other value, including 22, falls
     * through to bahar.
     */
    public float[][] getByRange(int rang) {
        if (rang == 1)
            return new float[][]{chipRange.getRang1X(), chipRange.getRang1Y()};
        else if (rang == 2) {
            return new float[][]{chipRange.getRang2X(), chipRange.getRang2Y()};
        } else if (rang == 3) {
            return new float[][]{chipRange.getRang3X(), chipRange.getRang3Y()};
        } else if (rang == 4) {
            return new float[][]{chipRange.getRang4X(), chipRange.getRang4Y()};
        } else if (rang == 5) {
            return new float[][]{chipRange.getRang5X(), chipRange.getRang5Y()};
        } else if (rang == 6) {
            return new float[][]{chipRange.getRang6X(), chipRange.getRang6Y()};
        } else if (rang == 7) {
            return new float[][]{chipRange.getRang7X(), chipRange.getRang7Y()};
        } else if (rang == 8) {
            return new float[][]{chipRange.getRang8X(), chipRange.getRang8Y()};
        } else if (rang == 11) {
            return new float[][]{chipRange.anderX, chipRange.anderY};
        } else {
            return new float[][]{chipRange.baharX, chipRange.baharY};
        }
    }

    protected void rangSelect(final int rang) {
        if (chipSelect == null) {
            return;
        }
        // For a rang outside 1 to 8, 11 and 22, both arrays stay empty.
        float[] chipRangeX = new float[0];
        float[] chipRangeY = new float[0];

        if (rang == 1) {
            chipRangeX = this.chipRange.getRang1X();
            chipRangeY = this.chipRange.getRang1Y();
        } else if (rang == 2) {
            chipRangeX = this.chipRange.getRang2X();
            chipRangeY = this.chipRange.getRang2Y();
        } else if (rang == 3) {
            chipRangeX = this.chipRange.getRang3X();
            chipRangeY = this.chipRange.getRang3Y();
        } else if (rang == 4) {
            chipRangeX = this.chipRange.getRang4X();
            chipRangeY = this.chipRange.getRang4Y();
        } else if (rang == 5) {
            chipRangeX = this.chipRange.getRang5X();
            chipRangeY = this.chipRange.getRang5Y();
        } else if (rang == 6) {
            chipRangeX = this.chipRange.getRang6X();
            chipRangeY = this.chipRange.getRang6Y();
        } else if (rang == 7) {
            chipRangeX = this.chipRange.getRang7X();
            chipRangeY = this.chipRange.getRang7Y();
        } else if (rang == 8) {
            chipRangeX = this.chipRange.getRang8X();
            chipRangeY = this.chipRange.getRang8Y();
        } else if (rang == 11) {
            chipRangeX = this.chipRange.anderX;
            chipRangeY = this.chipRange.anderY;
        } else if (rang == 22) {
            chipRangeX = this.chipRange.baharX;
            chipRangeY = this.chipRange.baharY;
        }

        // The selected chip view is expected to be a RelativeLayout whose first child is the chip
        // image and whose second child is the amount text. That text's tag holds the amount as a
        // decimal string, so "500" becomes 500 and the value must fit in a long.
        ImageView image = (ImageView) ((RelativeLayout) chipSelect).getChildAt(0);
        TextView amount = (TextView) ((RelativeLayout) chipSelect).getChildAt(1);
        AbCallResponse response = new AbCallResponse(image.getId(), chipRangeX, chipRangeY);
        response.setRang(rang);
        response.setAmount(BigInteger.valueOf(Long.parseLong(amount.getTag().toString())));

        // The response is built every time but sent to the presenter only during chal time. The
        // animation and sound follow the send.
        if (this.isChalTime) {
            presenter.chal(response, rang, (String) amount.getTag());
            // The chip flies from userChipView toward the chosen rectangle, using the drawable of
            // the chip image found by its id, along the reverse path.
            moveChip(findViewById(R.id.userChipView), ((ImageView) findViewById(response.getImageViewId())).getDrawable(), response.getRang(), response.getX(), response.getY(), true);
            playSound(this, R.raw.so_coin_pass);
        }
    }

    protected View getRoot() {
        return findViewById(R.id.rootContent);
    }

    protected void playerProfileView(AppUserInfo info, int winCount, int boardCount, BigInteger winAmount) {
        ViewHelper.playerIconChange(this, findViewById(R.id.popupPlayerProfile), info, winCount, boardCount, winAmount);
    }

    protected void topMessageShow(String message) {
        topMessage.setText(message);
        topMessage.setVisibility(View.VISIBLE);
        // The Handler is bound to the calling thread's Looper. Each call schedules its own hide
        // after one second, so an earlier call can hide a newer message before its full second.
        new Handler().postDelayed(() -> topMessage.setVisibility(View.GONE), 1000);
    }

    protected void playSound(Context context, int tone) {
        if (!CookiesUtil.isSound(context)) {
            return;
        }
        // No sound is played while sound is switched off in CookiesUtil or while the window is not
        // active.
        if (!isActiveWindow) {
            return;
        }
        Handler handler = new Handler();
        // Creation is posted to run on a later pass of the current thread's loop. Each sound gets
        // its own MediaPlayer, released when playback completes; if MediaPlayer.create fails and
        // returns null, the exception is caught and logged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, tone);
                    mediaPlayer.setVolume(30, 30);
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayer.start();
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), e.getMessage());
                }
            }
        });
    }
}
