/*
 * Base activity behavior for a zero-to-nine spinning-wheel betting screen: chips fly from the
 * player's area onto bet boxes, stakes pile up on each box's label, and the wheel spins to a
 * random angle that is mapped back to a number. When the spin ends, winView lights the matching
 * boxes, pays the stakes on winning boxes back toward the player, and sweeps losing stakes to the
 * history view. Bet totals live in each box's chalLevel label, with the text shown and a Long tag
 * holding the running amount, and clean() resets both. Sounds play only while the sound setting is
 * on and isActiveWindow is true.
 */
package com.calviria.abchamp.app.view.partial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.libs.AccelerateOvershootInterpolator;
import com.calviria.abchamp.app.action.libs.ImFadeOutIn;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.presenter.GameZeroActivityPresenter;
import com.calviria.abchamp.model.helper.Zero9Helper;
import com.calviria.abchamp.model.response.AppUserInfo;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

// Shared board, chip, history and sound handling for the zero-to-nine game screens
public class PartialGameZeroToNineActivity extends AppCompatActivity {

    protected final Random random = new Random();
    /**
     * Box keys for the ten numbers and four group bets, passed to ViewHelper.getView with prefixes
     * such as "chalLevel", "winAnim" and "boardChal" to find each box's views.
     */
    protected final String[] CHAL_BUTTONS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "EVEN", "ODD", "BLACK", "RED"};

    protected GameZeroActivityPresenter presenter;
    protected ImageView zeroTo9View;
    protected ImageView movingChip0;
    protected TextView userAllCoins;
    protected TextView countTimer;
    protected TextView topMessage;
    protected View chalContent;
    protected View exitingMenuView;

    protected int countTotalTable;
    protected int countWinning;

    private int countingMovingChip = 0;
    /**
     * Cycles 1, 2, …, 99, then back to 1, so at most 99 flying chip views are ever created and
     * later ones reuse earlier ones by id.
     */
    private int getCountingMovingChip(){
        countingMovingChip++;
        if(countingMovingChip > 99){
            countingMovingChip = 1;
        }
        return countingMovingChip;
    }

    /**
     * Clears every box's stake for a new round: empty text and a 0L tag, so the non-empty-text
     * checks in winView treat the box as unbet and setChalAmount starts from zero.
     */
    protected void clean(){
        System.gc();
        for(String temp : CHAL_BUTTONS){
            TextView chalLevel = ViewHelper.getView(this, "chalLevel", temp);
            chalLevel.setText("");
            chalLevel.setTag(0L);

            ImFadeOutIn winAnim = ViewHelper.getView(this, "winAnim", temp);
            winAnim.stopAnim();
            winAnim.setVisibility(View.INVISIBLE);
        }
    }

    protected MediaPlayer mpCorky;
    protected MediaPlayer mpClock;
    protected MediaPlayer mpWinner;

    protected boolean isChalTime = false;
    protected BigInteger winingAmountCount = BigInteger.ZERO;
    protected boolean isActiveWindow = true;

    /**
     * The final angle is full turns plus the random offset, e.g. countTimes 3 and randPosition 100
     * give 1180 degrees over 3600 + 300 = 3900 ms. The offset alone decides the result through
     * poss, here poss(100) = 7.
     */
    protected void actionRoulette(final View v, final int randPosition, int countTimes) {
        int roulettePossition = (360 * countTimes) + (randPosition);
        long rotationTime = (1200L * countTimes) + (3L * randPosition);

        // The nineoldandroids animator is used only when ANIMATION_ENABLE is set and false; null
        // or true uses the platform animator, matching the check in moveChip.
        if(GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
            com.nineoldandroids.animation.ObjectAnimator ruletaRotation = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "rotation", 0f, roulettePossition).setDuration(rotationTime);
            if (Build.VERSION.SDK_INT >= 26) {
                ruletaRotation.setInterpolator(new AccelerateOvershootInterpolator(0.3f, 0.9f));
            } else {
                ruletaRotation.setInterpolator(new OvershootInterpolator());
            }
            ruletaRotation.start();

            ruletaRotation.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                    winView(poss(randPosition));
                }
            });
        } else {
            android.animation.ObjectAnimator ruletaRotation = android.animation.ObjectAnimator.ofFloat(v, "rotation", 0f, roulettePossition).setDuration(rotationTime);
            if (Build.VERSION.SDK_INT >= 26) {
                ruletaRotation.setInterpolator(new AccelerateOvershootInterpolator(0.3f, 0.9f));
            } else {
                ruletaRotation.setInterpolator(new OvershootInterpolator());
            }
            ruletaRotation.start();

            ruletaRotation.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                    winView(poss(randPosition));
                }
            });
        }

    }

    /**
     * Lights the winning boxes at once, then runs two timed passes on the same labels. The pass at
     * 1000 ms pays the winning boxes and clears their labels. The pass at 2000 ms therefore finds
     * only losing stakes and sweeps them to the history view. Swapping the delays would sweep
     * winning stakes away as losses.
     */
    public void winView(int i){
        List<String> winViewList = new ArrayList<>();
        winViewList.add(i + "");
        // Parity here is by half, not by arithmetic: 1 to 4 lights EVEN, 5 to 9 ODD, 0 neither.
        if (i != 0) winViewList.add(i <= 4 ? "EVEN" : "ODD");
        // Colour follows arithmetic parity, unlike the EVEN/ODD split above, so 7 lights "7",
        // "ODD" and "RED", while 4 lights "4", "EVEN" and "BLACK".
        if(i != 0) {
            int[] chal = {1, 3, 5, 7, 9};
            for (int temp : chal) {
                if (temp == i) {
                    winViewList.add("RED");
                    break;
                }
            }

            chal = new int[]{2, 4, 6, 8};
            for (int temp : chal) {
                if (temp == i) {
                    winViewList.add("BLACK");
                    break;
                }
            }
        }
        for(String temp : winViewList){
            final ImFadeOutIn winAnim = ViewHelper.getView(this, "winAnim", temp);
            winAnim.playAnim();
            winAnim.setVisibility(View.VISIBLE);
        }

        // Shared by every winning box's animation chain, so countWinning goes up and the balance
        // is fetched once per round, however many boxes win.
        final AtomicBoolean isCreditWNumUpdate = new AtomicBoolean(false);
        new Handler().postDelayed(() -> {
            playSoundWin(this, R.raw.so_win);
            View f = findViewById(R.id.historyView);
            float xIntro = f.getX() + (f.getWidth() / 2f) - 20;
            float yIntro = f.getY() + 10;
            // Zero9Helper.codes(i) gives the boxes that pay for result i; only those with a
            // non-empty label hold a stake.
            for(String box : Zero9Helper.codes(i)) {
                TextView chalLevel = ViewHelper.getView(this, "chalLevel", box);
                View boardChal = ViewHelper.getView(this, "boardChal", box);
                TextView boardChalMove = ViewHelper.getView(this, "boardChalMove", box);

                if(!chalLevel.getText().toString().equals("")){
                    // The tag holds the stake total set by setChalAmount; the payout is stake
                    // times the box type's multiplier, added as a whole number to
                    // winingAmountCount.
                    double amount = (long)chalLevel.getTag();
                    double userAmountPrice = amount * Zero9Helper.getRangVal(Zero9Helper.getChalType(box));
                    chalLevel.setText("");
                    chalLevel.setTag(0L);
                    winingAmountCount = winingAmountCount.add(BigInteger.valueOf(((long)userAmountPrice)));

                    // The chip first shows the net gain and then, at the chip area, the gross
                    // payout; e.g. a 100 stake with a multiplier of 9 shows 800, then 900.
                    boardChalMove.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR((long)(userAmountPrice - amount)));
                    boardChalMove.setX(xIntro);
                    boardChalMove.setY(yIntro);
                    boardChalMove.setVisibility(View.VISIBLE);
                    // The chip flies from the history view to its box and then to userChipView,
                    // each leg taking 1000 ms.
                    boardChalMove.animate()
                            .x(chalContent.getX() + boardChal.getX())
                            .y(chalContent.getY() + boardChal.getY() + 30)
                            .setDuration(1000)
                            .withEndAction(() -> {
                                boardChalMove.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR((long)(userAmountPrice + 0)));
                                boardChalMove.animate()
                                        .x(findViewById(R.id.userChipView).getX())
                                        .y(findViewById(R.id.userChipView).getY() + 30)
                                        .setDuration(1000)
                                        .withEndAction(() -> {
                                            boardChalMove.setVisibility(View.INVISIBLE);
                                            if(!isCreditWNumUpdate.get()) {
                                                countWinning++;
                                                isCreditWNumUpdate.set(true);
                                                // The balance text is taken from the presenter's
                                                // user info, not from winingAmountCount.
                                                presenter.me(appUserInfo -> {
                                                    userAllCoins.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR(appUserInfo.getBalance()));
                                                });
                                            }
                                            isCreditWNumUpdate.set(true);
                                        });
                            });
                }
            }
        }, 1000);

        new Handler().postDelayed(() -> {
            View f = findViewById(R.id.historyView);
            float xIntro = f.getX() + (f.getWidth() / 2f) - 20;
            float yIntro = f.getY() + 10;
            for(String box : CHAL_BUTTONS) {
                TextView chalLevel = ViewHelper.getView(this, "chalLevel", box);
                View boardChal = ViewHelper.getView(this, "boardChal", box);
                TextView boardChalMove = ViewHelper.getView(this, "boardChalMove", box);

                if(!chalLevel.getText().toString().equals("")){
                    boardChalMove.setText(chalLevel.getText());
                    chalLevel.setText("");
                    chalLevel.setTag(0L);
                    // Losing stakes start at their box, offset by chalContent's position because
                    // the box coordinates are relative to that container.
                    boardChalMove.setX(chalContent.getX() + boardChal.getX());
                    boardChalMove.setY(chalContent.getY() + boardChal.getY());
                    boardChalMove.setVisibility(View.VISIBLE);

                    boardChalMove.animate()
                            .x(xIntro)
                            .y(yIntro)
                            .setDuration(1000)
                            .withEndAction(()->{
                                boardChalMove.setVisibility(View.INVISIBLE);
                            });
                }
            }
        }, 2000);
    }

    /**
     * Runs only while isChalTime is true. bl holds the target in chalContent coordinates and is
     * shifted in place to root coordinates, so the caller's array changes. res must be either a
     * Drawable or an Integer resource id; any other type makes the cast throw, which is caught and
     * logged. The stake is added to the box label only when the flight ends.
     */
    protected void moveChip(final View view, Object res, final float[] bl, final Long cValue, final String active){
        if(!isChalTime){
            return;
        }
        try {
            bl[0] += chalContent.getX();
            bl[1] += chalContent.getY();

            int chipNumber = getCountingMovingChip();
            // Ids are the digits 3654125 followed by the chip counter, e.g. 36541251 to 365412599,
            // all within int range; an existing view with that id is reused.
            ImageView imgView = findViewById(Integer.parseInt("3654125" + chipNumber));

            if(imgView == null){
                imgView = new ImageView(this);
                imgView.setId(Integer.parseInt("3654125" + chipNumber));
                imgView.setImageResource(R.drawable.ic_ch_mati);
                // New chips copy movingChip0's layout parameters and are added to the root, which
                // this cast requires to be a RelativeLayout.
                imgView.setLayoutParams(movingChip0.getLayoutParams());
                imgView.setVisibility(View.INVISIBLE);

                ((RelativeLayout) getRoot()).addView(imgView);
            }

            if(res instanceof Drawable) {
                imgView.setImageDrawable((Drawable) res);
            } else {
                imgView.setImageResource((int) res);
            }
            imgView.setX(view.getX());
            imgView.setY(view.getY());
            imgView.setVisibility(View.VISIBLE);

            if(GlobalConfig.ANIMATION_ENABLE == null || GlobalConfig.ANIMATION_ENABLE) {
                final ImageView finalImgView = imgView;
                imgView.animate()
                        .x(bl[0])
                        .y(bl[1])
                        .setDuration(1000)
                        .withEndAction(() -> {
                            finalImgView.setVisibility(View.INVISIBLE);
                            setChalAmount(active, cValue);
                        })
                        .start();
            } else {
                com.nineoldandroids.animation.ObjectAnimator xAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(imgView, "x", bl[0]).setDuration(500);
                com.nineoldandroids.animation.ObjectAnimator yAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(imgView, "y", bl[1]).setDuration(500);

                com.nineoldandroids.animation.AnimatorSet animator = new com.nineoldandroids.animation.AnimatorSet();
                animator.playTogether(xAnim, yAnim);
                animator.start();

                animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        setChalAmount(active, cValue);
                    }
                });
            }

        } catch (Exception e){
            Log.e(this.getClass().getName(), e.getMessage());
        }
    }

    /**
     * Seats other players in order starting at tablePlayerView1, skipping the current user.
     * Seating stops at the first seat number with no view, so extra players are left unseated.
     */
    protected void playerSetToTable(List<AppUserInfo> players){
        int seat = 0;
        for(final AppUserInfo appUserInfo : players){
            if(appUserInfo.getId().equals(CookiesUtil.USER_ID)){
                continue;
            }
            seat++;

            View root = getRoot();
            final View seatView = ViewHelper.getView(root, "tablePlayerView" + seat);
            if(seatView == null){
                break;
            }
            seatView.setVisibility(View.VISIBLE);

            ImageView playerIcon = ViewHelper.getView(root, "playInPlayer" + seat);
            if(playerIcon != null) {
                ViewHelper.loadUserImage(playerIcon, appUserInfo.getProfilePicture());
                playerIcon.setTag(appUserInfo);
                seatView.setTag(true);
                // The profile is read from the icon's tag when the seat is clicked, so re-seating
                // with new players changes what the click shows. Counts and amount are passed as
                // zero.
                seatView.setOnClickListener(v -> {
                    if(playerIcon.getTag() != null && playerIcon.getTag() instanceof AppUserInfo){
                        playerProfileView((AppUserInfo) playerIcon.getTag(), 0,  0, BigInteger.ZERO);
                    }
                });
            }

            TextView playerName = ViewHelper.getView(root, "playInPlayerName" + seat);
            if(playerName != null) {
                playerName.setText(appUserInfo.getName());
            }
        }
    }

    protected void playerProfileView(AppUserInfo user, int winCount, int boardCount, BigInteger winAmount){
        final View rootView = findViewById(R.id.popupPlayerProfile);
        ViewHelper.playerIconChange(this, rootView, user, winCount, boardCount, winAmount);
    }

    /**
     * Adds cValue to the box's running total, e.g. a tag of 500 plus a 100 chip gives 600, shown
     * in human form. A missing or non-Long tag is reset to 0L first; a null key or amount does
     * nothing.
     */
    protected void setChalAmount(String active, Long cValue){
        if(active != null && cValue != null) {
            TextView chalLevel = ViewHelper.getView(this, "chalLevel", active);
            if(chalLevel.getTag() == null || !(chalLevel.getTag() instanceof Long)){
                chalLevel.setTag(0L);
            }
            chalLevel.setVisibility(View.VISIBLE);
            chalLevel.setTag((long) chalLevel.getTag() + cValue);
            chalLevel.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCR((Long) chalLevel.getTag()));
        }
    }

    /**
     * Shows the message and hides it again after 1000 ms.
     */
    protected void topMessageShow(String msg){
        topMessage.setText(msg);
        topMessage.setVisibility(View.VISIBLE);

        new Handler().postDelayed(() -> {
            topMessage.setVisibility(View.GONE);
        }, 1000);
    }

    protected View getRoot(){
        return findViewById(R.id.rootContent);
    }

    /**
     * Entry i goes to the view found by "historyItem" and i; entries with no matching view are
     * skipped. Each entry must parse as an integer or parseInt throws. Colours match winView:
     * green for 0, red for odd, black for even.
     */
    protected void setHistory(List<String> historys){
        if(historys == null){
            return;
        }

        for(int i=0; i<historys.size(); i++) {
            TextView historyItem = ViewHelper.getView(this, "historyItem", i);
            if(historyItem != null) {
                historyItem.setText(historys.get(i));
                historyItem.setVisibility(View.VISIBLE);

                int k = Integer.parseInt(historys.get(i));
                if (k == 0) {
                    historyItem.setTextColor(Color.parseColor("#2cdb65"));
                } else if (k == 1 || k == 3 || k == 5 || k == 7 || k == 9) {
                    historyItem.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    historyItem.setTextColor(Color.parseColor("#000000"));
                }
            }
        }
    }

    /**
     * Reuses one lazily created player, so repeated calls restart the same sound rather than
     * overlapping it; the clock and win sounds below work the same way.
     */
    protected void playSoundCorky(Context context, int sound) {
        if(isCheckActivity(context)) {
            new Handler().post(()->{
                try {
                    if(mpCorky == null){
                        mpCorky = MediaPlayer.create(context, sound);
                    }
                    mpCorky.start();
                } catch (Exception e){
                    Log.e(this.getClass().getName(), e.getMessage());
                }
            });
        }
    }

    protected void playSoundChal(Context context, int sound) {
        if(isCheckActivity(context)) {
            new Handler().post(()->{
                try {
                    // A new player is created for every call and released when its sound ends.
                    MediaPlayer mp = MediaPlayer.create(context, sound);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                } catch (Exception e){
                    Log.e(this.getClass().getName(), e.getMessage());
                }
            });
        }
    }

    protected void playSoundClock(Context context, int sound) {
        if(isCheckActivity(context)) {
            new Handler().post(()->{
                try {
                    if(mpClock == null){
                        mpClock = MediaPlayer.create(context, sound);
                    }
                    mpClock.start();
                } catch (Exception e){
                    Log.e(this.getClass().getName(), e.getMessage());
                }
            });
        }
    }

    protected void playSoundWin(Context context, int sound) {
        if(isCheckActivity(context)) {
            new Handler().post(()->{
                try {
                    if(mpWinner == null){
                        mpWinner = MediaPlayer.create(context, sound);
                    }
                    mpWinner.start();
                } catch (Exception e){
                    Log.e(this.getClass().getName(), e.getMessage());
                }
            });
        }
    }

    /**
     * Sound plays only when the stored sound setting is on and the window is marked active.
     */
    private boolean isCheckActivity(Context context){
        if(!CookiesUtil.isSound(context)){
            return false;
        }
        return isActiveWindow;
    }

    /**
     * Maps the wheel offset in degrees to a number using 36-degree sectors, counting down from 9
     * at 18–53 to 1 at 306–341. Offsets below 18, from 342 up, or outside 0–359 give 0, e.g.
     * poss(10) = 0 and poss(200) = 4.
     */
    protected int poss(int i) {
        if (i >= 18 && i < 54)return 9;
        if (i >= 54 && i < 90)return 8;
        if (i >= 90 && i < 126)return 7;
        if (i >= 126 && i < 162)return 6;
        if (i >= 162 && i < 198)return 5;
        if (i >= 198 && i < 234)return 4;
        if (i >= 234 && i < 270)return 3;
        if (i >= 270 && i < 306)return 2;
        if (i >= 306 && i < 342)return 1;
        return 0;
    }

}
