/*
 * Runs a dice betting table: it resets the board, takes bets, animates chip images and plays
 * sounds. A tap on a bet cell lowers a local betting budget, flies a chip from the player's
 * balance icon to the cell, adds the chip amount to that cell's running total and sends the bet to
 * the presenter. Up to 100 chip image views, named movingChip0 to movingChip99, carry each bet in
 * a tag of the form "userId,TYPE". After a round, three chained animation phases run in order.
 * First, losing chips go to the dealer. Next, dealer chips join the winning chips. Last, winning
 * chips fly to their owners' seats, labels pop up and the balance is fetched again.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.view.SubChildSeq;
import com.calviria.abchamp.app.presenter.GameSudActivityPresenter;
import com.calviria.abchamp.model.enums.SudValueType;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * None of the view fields or presenter are assigned in this class, so they must be set before
 * clean, chalItemClick, the win animations or any sound method runs.
 */
public class PartialGameSevenUpDownActivity extends AppCompatActivity {
    protected GameSudActivityPresenter presenter;

    protected MediaPlayer mpClock;
    protected MediaPlayer mpCorky;
    protected MediaPlayer mpWinner;

    protected final Random RANDOM = new Random();
    /**
     * Duration in milliseconds for each chip flight in the win/loss phases, and in moveChip when
     * the animation flag is explicitly false.
     */
    protected final long WIN_LOSS_ANIM_TIME = 650;
    /**
     * The 17 bet cells. Each cell view's content description holds a SubChildSeq written with
     * single quotes, which clean, chalItemClick and getChalPoint parse.
     */
    protected final int[] CHAL_BUTTON_IDS = {R.id.chal7Down, R.id.chal7, R.id.chal7Up,
            R.id.chalNumber3, R.id. chalNumber4, R.id.chalNumber5, R.id.chalNumber6, R.id.chalNumber8,
            R.id.chalNumber9, R.id. chalNumber10, R.id.chalNumber11,
            R.id.chalDicePair1, R.id.chalDicePair2, R.id.chalDicePair3,
            R.id.chalDicePair4, R.id.chalDicePair5, R.id.chalDicePair6};
    /**
     * Caches each cell's computed position under "CHAL-XY-" plus the view id. Nothing here ever
     * clears it, so the first computed value is kept for good.
     */
    private final Map<String, float[]> CHAL_XY = new HashMap<>();
    protected View animStartPossView;
    protected View animEndPossView;
    /**
     * Betting budget for the current round. clean loads it from the user's balance and each
     * accepted bet subtracts from it.
     */
    private BigInteger BOARD_CHAL_BALANCE;

    protected ImageView dealerCoinView;
    protected View exitingMenuView;
    protected View chipSelect;
    protected TextView countTimer;

    /**
     * Counts rounds in which a chip of the current user was paid out; moveBoardToWinner adds at
     * most one per call.
     */
    protected int win = 0;
    protected int total = 0;

    protected TextView topMessage;
    /**
     * Gates both accepting taps in chalItemClick and drawing chips in moveChip.
     */
    protected boolean IS_CHAL_TIME = false;

    protected LottieAnimationView winAnimationView;
    protected ImageView userMeMainBalanceIcon;
    protected TextView userMeInfoBalance;


    /**
     * Checked by isCheckActivity, so no sound starts while this is false.
     */
    protected boolean isActiveWindow = true;

    /**
     * Resets the board for a new round: budget, seat labels, cell totals, glow effects and all
     * chip images.
     */
    protected void clean() {
        BOARD_CHAL_BALANCE = CookiesUtil.USER_INFO.getBalance();

        ((TextView) this.findViewById(R.id.tablePlayerViewCr1)).setText("");
        ((TextView) this.findViewById(R.id.tablePlayerViewCr2)).setText("");
        ((TextView) this.findViewById(R.id.tablePlayerViewCr3)).setText("");
        ((TextView) this.findViewById(R.id.tablePlayerViewCr4)).setText("");
        ((TextView) this.findViewById(R.id.tablePlayerViewCr5)).setText("");
        ((TextView) this.findViewById(R.id.tablePlayerViewCr6)).setText("");
        ((TextView) this.findViewById(R.id.tablePlayerViewCrMe)).setText("");
        ((TextView) this.findViewById(R.id.tablePlayerViewCrAll)).setText("");


        // Each cell's SubChildSeq names its total label (getChal), its glow view (getId) and its
        // rank; quotes are swapped so the description text parses.
        for (int id : CHAL_BUTTON_IDS) {
            View view = this.findViewById(id);
            SubChildSeq subChildSeq = ObjectHelper.toObject(view.getContentDescription().toString()
                    .replace("\'", "\""), SubChildSeq.class);
            TextView textView = ViewHelper.getView(this, subChildSeq.getChal());
            // The tag must be a Long of 0, because chalItemClick adds each chip amount to this
            // tag.
            textView.setTag(0L);
            textView.setText("");

            TextView moveMyWiningAmountView = ViewHelper.getView(this, subChildSeq.getChal(), "Move");
            moveMyWiningAmountView.setText("");
            moveMyWiningAmountView.setVisibility(View.GONE);
            // The glow view name is the cell's id plus "Glow", the same form getGlowId builds from
            // a type.
            LottieAnimationView lottieAnimationView = ViewHelper.getView(this, subChildSeq.getId(), "Glow");

            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.INVISIBLE);
        }

        // clean all moving chips
        for (int index = 0; index < 100; index++) {
            // Covers every chip slot 0 to 99. A null tag marks a chip as no longer carrying a bet,
            // so the win phases skip it.
            ImageView image = ViewHelper.getView(this, "movingChip", index);
            if (image != null) {
                image.setTag(null);
                image.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Does nothing unless betting is open and a chip is selected.
     */
    protected void chalItemClick(View view) {
        if (this.IS_CHAL_TIME && this.chipSelect != null) {

            // The chip value is stored as a decimal string in the tag of the selected chip
            // layout's second child.
            String chipAmount = ((TextView) ((RelativeLayout) this.chipSelect).getChildAt(1)).getTag().toString();
            // Subtract first, then undo if the budget would go negative. With a budget of 500 and
            // a chip of 1000, the budget becomes -500, is restored to 500, and the bet is refused.
            BOARD_CHAL_BALANCE = BOARD_CHAL_BALANCE
                    .subtract(new BigInteger(chipAmount));
            if (BOARD_CHAL_BALANCE.longValue() < 0L) {
                // return coins
                BOARD_CHAL_BALANCE = BOARD_CHAL_BALANCE
                        .add(new BigInteger(chipAmount));
                // The toast appears once per run of refused bets; the flag resets after the next
                // accepted bet.
                if (!this.isInsufficientBalance) {
                    this.isInsufficientBalance = true;
                    Toast.makeText(this, "Insufficient balance", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            this.isInsufficientBalance = false;

            SubChildSeq subChildSeq = ObjectHelper.toObject(view.getContentDescription().toString()
                    .replace("\'", "\""), SubChildSeq.class);

            // calculate correct root x,y
            float[] screenXY = this.getChalPoint(view, subChildSeq);

            // Targets the centre of the cell. A cell at (200, 300) sized 100×60 gives (250, 330);
            // moveChip then adds random jitter.
            float[] startXY = new float[]{screenXY[0] + view.getWidth() / 2f,
                    screenXY[1] + view.getHeight() / 2f};

            View userMeInfo = this.findViewById(R.id.userMeInfo);
            // The chip starts at userMeInfo's position plus the balance icon's offset inside it.
            // It is tagged with the current user and the cell's rank so the win phases can match
            // it.
            this.moveChip(userMeInfo, R.drawable.ic_coin_2, startXY,
                    new float[]{userMeMainBalanceIcon.getX(), userMeMainBalanceIcon.getY()},
                    CookiesUtil.USER_ID, subChildSeq.getRank());

            TextView textView = ViewHelper.getView(this, subChildSeq.getChal());
            // Guards against a label whose tag was never set to a Long, so the cast below cannot
            // fail.
            if (!(textView.getTag() instanceof Long)) {
                textView.setTag(0L);
            }

            // Running total per cell: a tag of 500 plus a chip of 100 becomes 600, which is shown
            // in readable form.
            Long value = Long.parseLong(chipAmount) + (Long) textView.getTag();
            textView.setTag(value);
            textView.setVisibility(View.VISIBLE);
            textView.setText(ObjectHelper.toHumanCR(value));

            this.playSoundChal(this.getApplicationContext(), R.raw.so_chal);

            // The server is told only after the local budget, chip and total have been updated.
            this.presenter.chal(chipAmount, subChildSeq.getRank());
        }
    }

    /**
     * Index of the last chip slot handed out; it cycles through 1 to 99.
     */
    private int countingMovingChip = 0;
    private boolean isInsufficientBalance = false;

    /**
     * Pre-increments and wraps: 99 becomes 100, which resets to 1, so slot 0 is never returned. A
     * 100th bet in a round reuses slot 1 even if that chip is still on the board.
     */
    private int getCountingMovingChip() {
        if (++this.countingMovingChip > 99) {
            this.countingMovingChip = 1;
        }
        return this.countingMovingChip;
    }

    /**
     * toXY is changed in place by the jitter. rImageIcon must be a Drawable or an int resource id;
     * anything else fails the cast and is only logged.
     */
    protected void moveChip(View view, Object rImageIcon, float[] toXY, float[] addonXY, long userId, SudValueType sudValueType) {
        if (!this.IS_CHAL_TIME) {
            return;
        }

        // A target with a zero coordinate, such as getChalPoint's {0, 0} fallback, draws no chip.
        if (toXY[0] != 0 && toXY[1] != 0) {
            // Scatters chips so stacked bets stay visible: x shifts by -90 to 59 and y by -20 to 9
            // pixels.
            toXY[0] += new Random().nextInt(150) - 90;
            toXY[1] += new Random().nextInt(30) - 20;

            float[] viewXY = new float[]{view.getX(), view.getY()};

            if (addonXY != null) {
                viewXY[0] += addonXY[0];
                viewXY[1] += addonXY[1];
            }

            try {
                ImageView fromMovingChip = ViewHelper.getView(this, "movingChip", this.getCountingMovingChip());

                if (rImageIcon instanceof Drawable) {
                    fromMovingChip.setImageDrawable((Drawable) rImageIcon);
                } else {
                    fromMovingChip.setImageResource((int) rImageIcon);
                }
                // Other code reads this tag in two ways: matching a type name with contains, and
                // taking the user id with split(",")[0].
                fromMovingChip.setTag(userId + "," + sudValueType);
                fromMovingChip.setX(viewXY[0]);
                fromMovingChip.setY(viewXY[1]);
                fromMovingChip.setVisibility(View.VISIBLE);
                // The 650 ms ObjectAnimator path runs only when ANIMATION_ENABLE is explicitly
                // false; null or true uses the view's own 1000 ms animation.
                if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
                    ObjectAnimator animX = ObjectAnimator.ofFloat(fromMovingChip, "x", toXY[0]).setDuration(this.WIN_LOSS_ANIM_TIME);
                    ObjectAnimator animY = ObjectAnimator.ofFloat(fromMovingChip, "y", toXY[1]).setDuration(this.WIN_LOSS_ANIM_TIME);

                    AnimatorSet animSetXY = new AnimatorSet();
                    animSetXY.playTogether(animX, animY);
                    animSetXY.start();
                    animSetXY.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                } else {
                    fromMovingChip.animate().x(toXY[0]).y(toXY[1]).setDuration(1000).start();
                }


            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage());
            }
        }
    }

    protected View getRoot() {
        return this.findViewById(R.id.rootContent);
    }


    /**
     * Adds the offsets of boardContent1, the container named by the cell's root and the cell
     * itself. This assumes the cell sits in that container inside boardContent1. Because of the
     * cache, the first call must come after layout.
     */
    protected float[] getChalPoint(View child, @Nullable SubChildSeq childSeq) {
        if (this.CHAL_XY.get("CHAL-XY-" + child.getId()) != null) {
            return this.CHAL_XY.get("CHAL-XY-" + child.getId());
        }

        // calculate correct root x,y
        if (childSeq == null) {
            // Parsed only when the caller passes no SubChildSeq.
            childSeq = ObjectHelper.toObject(child.getContentDescription().toString()
                    .replace("\'", "\""), SubChildSeq.class);
        }

        if (childSeq == null) {
            // Fallback when the description cannot be parsed; moveChip skips this target.
            return new float[]{0f, 0f};
        }

        View layoutMain = this.findViewById(R.id.boardContent1);

        View rootChild = ViewHelper.getView(layoutMain, childSeq.getRoot());
        // For example, a board at (10, 400), a container at (0, 120) and a cell at (220, 0) give
        // (230, 520).
        float[] screenXY = new float[]{layoutMain.getX() + rootChild.getX() + child.getX(),
                layoutMain.getY() + rootChild.getY() + child.getY()};

        // The cached array itself is returned on later calls, so callers must copy it before
        // changing it, as chalItemClick does.
        this.CHAL_XY.put("CHAL-XY-" + child.getId(), screenXY);

        return screenXY;
    }

    protected void topMessageShow(String message) {
        this.topMessage.setText(message);

        // The gradient runs across the label's width and the height of its text size, so it is
        // built after the text is set.
        LinearGradient gradient = new LinearGradient(0,
                0, this.topMessage.getWidth(), this.topMessage.getTextSize(),
                new int[]{Color.parseColor("#FFED2B"), Color.parseColor("#FB9A0D")},
                null, Shader.TileMode.CLAMP);
        this.topMessage.getPaint().setShader(gradient);
        this.topMessage.setVisibility(View.VISIBLE);

        // The no-argument Handler uses the calling thread's looper, so this must run on a looper
        // thread such as the UI thread; the message hides after one second.
        new Handler().postDelayed(() -> {
            this.topMessage.setVisibility(View.GONE);
        }, 1000);
    }

    // all user winning animation
    protected void moveMyWiningAmount(List<SudValueType> winSudTypes) {
        // First phase of the payout. Indexes of losing chips are collected for reuse as dealer
        // chips in moveDealerToBoard.
        final List<Integer> lostMovingChips = new ArrayList<>();

        AnimatorSet animSet = new AnimatorSet();
        for (int index = 0; index < 100; index++) {
            ImageView movingChip = ViewHelper.getView(this, "movingChip", index);

            // A chip loses when its tag contains none of the winning type names.
            boolean isLossed = true;
            for (SudValueType type : winSudTypes) {
                if (movingChip.getTag() != null && movingChip.getTag().toString().contains(type.name())) {
                    isLossed = false;
                    break;
                }
            }
            if (movingChip.getTag() != null && movingChip.getVisibility() == View.VISIBLE && isLossed) {
                // The tag is cleared at once so the later phases stop treating this chip as a bet.
                movingChip.setTag(null);
                lostMovingChips.add(index);
                ObjectAnimator animY = ObjectAnimator.ofFloat(movingChip, "y", this.dealerCoinView.getY()).setDuration(this.WIN_LOSS_ANIM_TIME);
                ObjectAnimator animX = ObjectAnimator.ofFloat(movingChip, "x", this.dealerCoinView.getX()).setDuration(this.WIN_LOSS_ANIM_TIME);
                // All losing chips' animators join one shared set and run together.
                animSet.playTogether(animY, animX);

                // This listener sits on the whole set, so each losing chip is hidden only when
                // every flight has ended.
                animSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        movingChip.setVisibility(View.GONE);
                    }
                });
            }
        }
        // The listener goes on before start: a set with no losing chip ends within start().
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Starts the dealer phase once the losing chips have landed.
                moveDealerToBoard(winSudTypes, lostMovingChips);
            }
        });
        animSet.start();
    }

    /**
     * Second phase. Each lost chip slot becomes a dealer chip flying to a randomly picked winning
     * chip. If no winning chip remains, the chain stops here and moveBoardToWinner and the balance
     * refresh never run.
     */
    private void moveDealerToBoard(List<SudValueType> winSudTypes, List<Integer> lostMovingChips) {
        AnimatorSet animSet = new AnimatorSet();

        List<Object[]> winningChips = new ArrayList<>();
        for (int index = 0; index < 100; index++) {
            ImageView movingChip = ViewHelper.getView(this, "movingChip", index);

            for (SudValueType type : winSudTypes) {
                if (movingChip.getTag() != null && movingChip.getTag().toString().contains(type.name())) {
                    // Keeps each winner's position and tag; the coordinates are stored as boxed
                    // Floats and unboxed by the casts below.
                    winningChips.add(new Object[]{movingChip.getX(), movingChip.getY(), movingChip.getTag()});
                    break;
                }
            }
        }

        if (winningChips.size() > 0) {
            // select only winner amount
            for (int index : lostMovingChips) {
                // Random pick, so payouts spread unevenly. With 3 lost chips and 2 winners, one
                // winner may get all 3 or none.
                Object[] xy = winningChips.get(new Random().nextInt(winningChips.size()));

                ImageView movingChip = ViewHelper.getView(this, "movingChip", index);
                movingChip.setImageResource(R.drawable.ic_coin_2);
                // Copying the winner's tag makes this dealer chip fly to that winner's owner in
                // the next phase.
                movingChip.setTag(xy[2]);
                movingChip.setX(this.dealerCoinView.getX());
                movingChip.setY(this.dealerCoinView.getY());
                movingChip.setVisibility(View.VISIBLE);

                ObjectAnimator animX = ObjectAnimator.ofFloat(movingChip, "x", (float) xy[0]).setDuration(this.WIN_LOSS_ANIM_TIME);
                ObjectAnimator animY = ObjectAnimator.ofFloat(movingChip, "y", (float) xy[1]).setDuration(this.WIN_LOSS_ANIM_TIME);
                animSet.playTogether(animX, animY);
            }

            // Added before start, so the last phase still runs when the set is empty because no
            // chip was lost.
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    moveBoardToWinner(winSudTypes);
                }
            });
            animSet.start();
        }
    }

    /**
     * Last phase. Every visible chip whose tag matches a winning type flies to its owner, and gain
     * labels slide in. The current user's chip goes to the balance icon. User ids 1 to 6 go to
     * seat views 1 to 6, and any other id goes to exPlayerView.
     */
    private void moveBoardToWinner(List<SudValueType> winSudTypes) {
        List<RelativeLayout> tablePlayerViews = new ArrayList<>();
        tablePlayerViews.add(this.findViewById(R.id.tablePlayerView1));
        tablePlayerViews.add(this.findViewById(R.id.tablePlayerView2));
        tablePlayerViews.add(this.findViewById(R.id.tablePlayerView3));
        tablePlayerViews.add(this.findViewById(R.id.tablePlayerView4));
        tablePlayerViews.add(this.findViewById(R.id.tablePlayerView5));
        tablePlayerViews.add(this.findViewById(R.id.tablePlayerView6));

        // The all-players label always gets a random 60 to 859; each paid seat gets a random 2 to
        // 201. These numbers are for display only.
        Map<Integer, Integer> playerWiningCR = new HashMap<Integer, Integer>() {{
            put(R.id.tablePlayerViewCrAll, new Random().nextInt(800) + 60);
        }};

        AnimatorSet animSet = new AnimatorSet();
        View exPlayerView = this.findViewById(R.id.exPlayerView);
        // Makes sure win rises at most once per call, however many of the user's chips win.
        AtomicBoolean isWinCounted = new AtomicBoolean(false);
        // The same point chalItemClick uses as a chip's start: userMeInfo's position plus the
        // icon's offset.
        float[] userMeXY = new float[]{this.findViewById(R.id.userMeInfo).getX() + this.userMeMainBalanceIcon.getX(),
                this.findViewById(R.id.userMeInfo).getY() + this.userMeMainBalanceIcon.getY()};

        for (int index = 0; index < 100; index++) {
            ImageView movingChip = ViewHelper.getView(this, "movingChip", index);

            boolean isContains = false;
            for (SudValueType type : winSudTypes) {
                if (movingChip.getTag() != null && movingChip.getTag().toString().contains(type.name())) {
                    isContains = true;
                    break;
                }
            }
            if (movingChip.getTag() != null && movingChip.getVisibility() == View.VISIBLE && isContains) {
                // The owner id is the tag text before the comma, as written by moveChip.
                long userId = Long.parseLong(movingChip.getTag().toString().split(",")[0]);

                ObjectAnimator animX = ObjectAnimator.ofFloat(movingChip, "x", exPlayerView.getX());
                ObjectAnimator animY = ObjectAnimator.ofFloat(movingChip, "y", exPlayerView.getY());

                if (CookiesUtil.USER_ID.longValue() == userId) {
                    // update my wining report
                    if (!isWinCounted.get()) {
                        isWinCounted.set(true);
                        this.win++;
                    }

                    animX = ObjectAnimator.ofFloat(movingChip, "x", userMeXY[0]);
                    animY = ObjectAnimator.ofFloat(movingChip, "y", userMeXY[1]);
                    // This random value is replaced by the real balance gain if presenter.me
                    // reports a positive change.
                    playerWiningCR.put(R.id.tablePlayerViewCrMe, new Random().nextInt(200) + 2);

                } else if (userId >= 1 && userId <= 6) {
                    animX = ObjectAnimator.ofFloat(movingChip, "x", tablePlayerViews.get((int) userId - 1).getX() + 60);
                    animY = ObjectAnimator.ofFloat(movingChip, "y", tablePlayerViews.get((int) userId - 1).getY() + 30);
                    // Resolves the seat label id by name, so user 3 updates tablePlayerViewCr3.
                    playerWiningCR.put(ViewHelper.getResId("tablePlayerViewCr" + userId, R.id.class), new Random().nextInt(200) + 2);
                }

                animSet.playTogether(animX.setDuration(this.WIN_LOSS_ANIM_TIME), animY.setDuration(this.WIN_LOSS_ANIM_TIME));

                // Clearing the tag keeps the chip from matching again in a later call.
                movingChip.setTag(null);

                // Hides this chip when its own x flight ends, not when the whole set ends.
                animX.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        movingChip.setVisibility(View.GONE);
                    }
                });
            }
        }

        animSet.start();
        for (Map.Entry<Integer, Integer> entry : playerWiningCR.entrySet()) {
            TextView txtView = this.findViewById(entry.getKey());
            // Moved down 50 pixels and then animated back up over 500 ms, so each label slides
            // into its original place.
            txtView.setY(txtView.getY() + 50);
            txtView.getPaint().setShader(new LinearGradient(0,
                    0, this.topMessage.getWidth(), this.topMessage.getTextSize(),
                    new int[]{Color.parseColor("#FFED2B"), Color.parseColor("#FB9A0D")},
                    null, Shader.TileMode.CLAMP));
            txtView.setText("+" + entry.getValue() + "Cr");
            ObjectAnimator.ofFloat(txtView, "y", txtView.getY() - 50).setDuration(500).start();
        }


        // Balance snapshot taken before the refresh. If it was 1000 and presenter.me makes it
        // 1600, the user's label shows "+" and 600 in readable form. A zero or negative change
        // leaves the random label.
        BigInteger BALANCE_BEFORE_API = CookiesUtil.USER_INFO.getBalance();
        this.presenter.me((x) -> {
            this.userMeInfoBalance.setText(ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));
            if (CookiesUtil.USER_INFO.getBalance().subtract(BALANCE_BEFORE_API).longValue() > 0L) {
                ((TextView) this.findViewById(R.id.tablePlayerViewCrMe)).setText("+" + ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()
                        .subtract(BALANCE_BEFORE_API)));
            }
        });

    }


    /**
     * Maps a winning type to the name of its cell's glow view. Any type not listed falls to the
     * dice-pair branch, so a type named PAIR3 would give chalDicePair3Glow.
     */
    protected String getGlowId(SudValueType type) {
        if (type.equals(SudValueType.UP)) {
            return "chal7UpGlow";
        } else if (type.equals(SudValueType.DOWN)) {
            return "chal7DownGlow";
        } else if (type.equals(SudValueType.COUNT7)) {
            return "chal7Glow";
        } else if (type.equals(SudValueType.COUNT3)) {
            return "chalNumber3Glow";
        } else if (type.equals(SudValueType.COUNT4)) {
            return "chalNumber4Glow";
        } else if (type.equals(SudValueType.COUNT5)) {
            return "chalNumber5Glow";
        } else if (type.equals(SudValueType.COUNT6)) {
            return "chalNumber6Glow";
        } else if (type.equals(SudValueType.COUNT8)) {

            return "chalNumber8Glow";
        } else if (type.equals(SudValueType.COUNT9)) {

            return "chalNumber9Glow";
        } else if (type.equals(SudValueType.COUNT10)) {

            return "chalNumber10Glow";
        } else if (type.equals(SudValueType.COUNT11)) {

            return "chalNumber11Glow";
        } else {
            return "chalDicePair" + type.name().replace("PAIR", "") + "Glow";
        }
    }

    /**
     * Creates one player on the first call and reuses it afterwards, even if a later call passes a
     * different sound. The call is posted to the calling thread's looper.
     */
    protected void playSoundCorky(Context context, int rSound) {
        if (!this.isCheckActivity(context)) {
            return;
        }

        new Handler().post(() -> {
            try {
                if (this.mpCorky == null) {
                    this.mpCorky = MediaPlayer.create(context, rSound);
                }
                this.mpCorky.start();
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage());
            }
        });
    }

    protected void playSoundChal(Context context, int rSound) {
        if (!this.isCheckActivity(context)) {
            return;
        }

        this.runOnUiThread(() -> {
            try {
                // A new player is made for every bet so rapid bets can overlap; each is released
                // when its sound ends.
                MediaPlayer mp = MediaPlayer.create(context, rSound);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage());
            }
        });


    }

    protected void playSoundClock(Context context, int rSound) {
        if (!this.isCheckActivity(context)) {
            return;
        }

        // Unlike the other sounds, this one is scheduled through presenter.ui; like them, it keeps
        // one lazily created player.
        this.presenter.ui(() -> {
            try {
                if (this.mpClock == null) {
                    this.mpClock = MediaPlayer.create(context, rSound);
                }
                this.mpClock.start();
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage());
            }
        });

    }

    /**
     * Same pattern as playSoundCorky, with its own player for the win sound.
     */
    protected void playSoundWin(Context context, int rSound) {
        if (!this.isCheckActivity(context)) {
            return;
        }
        new Handler().post(() -> {
            try {
                if (this.mpWinner == null) {
                    this.mpWinner = MediaPlayer.create(context, rSound);
                }
                this.mpWinner.start();
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage());
            }
        });
    }

    /**
     * Sound plays only when the user's sound setting is on and the window is marked active.
     */
    private boolean isCheckActivity(Context context) {
        if (!CookiesUtil.isSound(context)) {
            return false;
        }

        return this.isActiveWindow;
    }
}
