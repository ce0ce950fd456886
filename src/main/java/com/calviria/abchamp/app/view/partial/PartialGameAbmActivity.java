/*
 * Runs the shared table logic for a card-betting activity. It lets the player pick one card on
 * either of two card panels, bet a chip on that pick through the presenter, and fly chip images to
 * stacked spots on the table. It also seats the other players, turns card faces up or down and
 * plays short sounds. isChalTime gates selection, betting and chip moves. The current pick lives
 * in anderBaharType and cardSelectClickView, which cardClickItem writes and chipChoseButtonClick
 * reads. Subclasses must assign presenter, movingChipDemo and the two card panel views before
 * these methods run.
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
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.enums.AnderBaharType;
import com.calviria.abchamp.app.model.enums.DistributePlayerChal;
import com.calviria.abchamp.app.model.view.AbmCallResponse;
import com.calviria.abchamp.app.presenter.GameAbmActivityPresenter;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.nineoldandroids.animation.ObjectAnimator;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PartialGameAbmActivity extends AppCompatActivity {
    protected final Random random = new Random();
    /**
     * Fourteen labels; lowercased and prefixed with "card_" they name the card views in each panel
     * (card_a … card_jk), and VarUtil.GET_CARD_ABM maps each one to its face image.
     */
    protected final String[] deck = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "JK"};
    /**
     * Maps a table position view id to the number of chips already placed there, so later chips
     * stack upward; it is static, so every instance of the activity shares it until hideAllCoin
     * replaces it.
     */
    protected static Map<Integer, Integer> MOVE_CHIPS_MAP = new HashMap<>();

    /**
     * Chip images used when moveChip receives no image of its own.
     */
    protected final int[] colors = {
            R.drawable.ic_ch_eggplants,
            R.drawable.ic_ch_blue,
            R.drawable.ic_ch_green,
            R.drawable.ic_ch_mati,
            R.drawable.ic_ch_orange,
            R.drawable.ic_ch_red
    };

    // Views
    protected TextView userAllCoins, allMessage, topMessage;
    protected View includeAnderCard, includeBaharCard, movingChipDemo;
    protected View exitingMenuView;
    protected ImageView dealCard;
    protected View winAmountView;

    //sound
    protected MediaPlayer mp;

    //distribute plyer chal
    protected DistributePlayerChal distributePlayerChal = DistributePlayerChal.INITIAL;
    /**
     * Type of the panel holding the current pick; null when nothing is selected.
     */
    private AnderBaharType anderBaharType;
    private View cardSelectClickView;
    /**
     * Table origin, read once by moveChip and reused for every later chip.
     */
    private Float moveCheapStartX,moveCheapStartY;

    protected GameAbmActivityPresenter presenter;

    protected boolean distributeStartFirstly;
    protected BigInteger chalAllAmount1 = BigInteger.ZERO;
    protected BigInteger winingAmountCount = BigInteger.ZERO;
    protected int countTotalTable;
    protected int countWinning;
    protected int chipsAnimationCounter;
    /**
     * When false, playSound returns without playing.
     */
    protected boolean isActiveWindow = true;
    /**
     * When false, card picks are cleared, chip taps do nothing and moveChip returns early.
     */
    protected boolean isChalTime;

    /**
     * Wires all fourteen card views inside one included panel to cardClickItem, tagged with that
     * panel's type; call it once per panel.
     */
    protected void cardSelectClick(AnderBaharType type, View view) {
        view.findViewById(R.id.card_a).setOnClickListener((v) -> cardClickItem(type, v));
        view.findViewById(R.id.card_2).setOnClickListener((v) -> cardClickItem(type, v));
        view.findViewById(R.id.card_3).setOnClickListener((v) -> cardClickItem(type, v));
        view.findViewById(R.id.card_4).setOnClickListener((v) -> cardClickItem(type, v));
        view.findViewById(R.id.card_5).setOnClickListener((v) -> cardClickItem(type, v));
        view.findViewById(R.id.card_6).setOnClickListener((v) -> cardClickItem(type, v));
        view.findViewById(R.id.card_7).setOnClickListener((v) -> cardClickItem(type, v));
        view.findViewById(R.id.card_8).setOnClickListener((v) -> cardClickItem(type, v));
        view.findViewById(R.id.card_9).setOnClickListener((v) -> cardClickItem(type, v));
        view.findViewById(R.id.card_10).setOnClickListener((v) -> cardClickItem(type, v));
        view.findViewById(R.id.card_j).setOnClickListener((v) -> cardClickItem(type, v));
        view.findViewById(R.id.card_q).setOnClickListener((v) -> cardClickItem(type, v));
        view.findViewById(R.id.card_k).setOnClickListener((v) -> cardClickItem(type, v));
        view.findViewById(R.id.card_jk).setOnClickListener((v) -> cardClickItem(type, v));
    }

    /**
     * Toggles the pick. Tapping card_5 on the ANDER panel selects it, padding it by 10 and showing
     * the coin list. Tapping it again deselects it and hides the list. Tapping card_5 on the BAHAR
     * panel moves the pick there instead.
     */
    private void cardClickItem(AnderBaharType anderBaharType, View cardSelectClickView) {
        // Outside betting time the pick is dropped, but the padding and coin list visibility are
        // left as they are.
        if (!isChalTime) {
            this.anderBaharType = null;
            this.cardSelectClickView = null;
            return;
        }

        if (this.cardSelectClickView != null) {
            // The old pick always loses its highlight first, whether the tap deselects it or moves
            // the pick.
            this.cardSelectClickView.setPadding(0, 0, 0, 0);
            // Both panels reuse the same card ids, so the type must also match before a tap counts
            // as a repeat tap.
            if (this.cardSelectClickView.getId() == cardSelectClickView.getId() &&
                    anderBaharType.equals(this.anderBaharType)) {
                this.anderBaharType = null;
                this.cardSelectClickView = null;
                findViewById(R.id.allCoinList).setVisibility(View.INVISIBLE);
            } else {
                this.anderBaharType = anderBaharType;
                this.cardSelectClickView = cardSelectClickView;
                this.cardSelectClickView.setPadding(10, 10, 10, 10);
                findViewById(R.id.allCoinList).setVisibility(View.VISIBLE);
            }
        } else {
            this.anderBaharType = anderBaharType;
            this.cardSelectClickView = cardSelectClickView;
            this.cardSelectClickView.setPadding(10, 10, 10, 10);
            findViewById(R.id.allCoinList).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view is a chip button laid out as a RelativeLayout: child 0 is the chip ImageView, and
     * child 1's tag holds the amount as decimal text. A non-numeric tag makes new BigInteger
     * throw.
     */
    protected void chipChoseButtonClick(View view) {
        if (cardSelectClickView != null && anderBaharType != null) {
            RelativeLayout parent = (RelativeLayout) view;
            String cardName = cardSelectClickView.getTag().toString();
            BigInteger chalAmount = new BigInteger(parent.getChildAt(1).getTag().toString());

            //set on view object storage
            AbmCallResponse response = new AbmCallResponse();
            response.setImage(((ImageView) parent.getChildAt(0)).getDrawable());
            response.setType(anderBaharType);

            // Checked again because betting time can end between picking a card and tapping a
            // chip.
            if (isChalTime) {
                presenter.chal(response, anderBaharType, cardName, chalAmount.toString());
                // The chip flies from the user's coin view to a spot on the chosen side, using the
                // tapped chip's image.
                moveChip(response.getType(), findViewById(R.id.userAllCoinsView), response.getImage());
                playSound(this, R.raw.so_coin_pass);
            }
        }
    }

    /**
     * Seats every player except the current user in consecutive seats starting at 1. For the list
     * [me, A, B], A gets seat 1 and B gets seat 2. It stops at the first seat number that has no
     * tablePlayerView.
     */
    protected void playerSetToTable(List<AppUserInfo> userInfo) {
        int i = 0;
        for (AppUserInfo obj : userInfo) {
            if (obj.getId().equals(CookiesUtil.USER_ID)) {
                continue;
            }

            i++;
            View tablePlayerView = ViewHelper.getView(this, "tablePlayerView" + i);
            if (tablePlayerView == null) {
                return;
            }
            tablePlayerView.setVisibility(View.VISIBLE);
            ImageView imageView = ViewHelper.getView(this, "playInPlayer" + i);
            if (imageView != null) {
                ViewHelper.loadUserImage(imageView, obj.getProfilePicture());

                // Stores the user on the image so the click handler reads whoever currently
                // occupies the seat.
                imageView.setTag(obj);
                tablePlayerView.setTag(true);
                tablePlayerView.setOnClickListener((v) -> {
                    if (imageView.getTag() != null && imageView.getTag() instanceof AppUserInfo) {
                        // Opens the profile popup with zero wins, zero boards and a zero amount.
                        playerProfileView((AppUserInfo) imageView.getTag(), 0, 0, BigInteger.ZERO);
                    }
                });
            }
            TextView playerName = ViewHelper.getView(this, "playInPlayerName" + i);
            if (playerName != null) {
                playerName.setText(obj.getName());
            }
        }
    }

    private int countingMovingChip = 0;

    /**
     * Cycles 1, 2 … 99, then back to 1. No more than 99 chip views ever exist, and the oldest is
     * reused once the cycle wraps.
     */
    private int getCountingMovingChip() {
        countingMovingChip++;
        if (countingMovingChip > 99) {
            countingMovingChip = 1;
        }
        return countingMovingChip;
    }

    /**
     * Reuses or creates a chip view, picks a random spot on the given side and stacks it above
     * earlier chips there. It then animates the chip from the source view, or places it directly
     * when the view is null.
     */
    protected void moveChip(AnderBaharType type, View view, Object image) {
        if (!isChalTime) {
            return;
        }
        try {
            int index = getCountingMovingChip();
            // The id is built by appending the index digits. Index 7 gives 36541257, and index 99
            // gives 365412599; both still fit in an int.
            ImageView chipImage = findViewById(Integer.parseInt("3654125" + index));
            if (chipImage == null) {
                // Created lazily, sized like movingChipDemo and added to the root. The root must
                // be a RelativeLayout, or the cast throws and the catch below swallows it.
                chipImage = new ImageView(this);
                chipImage.setId(Integer.parseInt("3654125" + index));
                chipImage.setImageResource(R.drawable.ic_ch_mati);
                chipImage.setLayoutParams(movingChipDemo.getLayoutParams());
                chipImage.setVisibility(View.INVISIBLE);
                ((RelativeLayout) getRoot()).addView(chipImage);
            }

            // The image is either a Drawable or an Integer resource id; any other type throws
            // inside the try.
            if (image != null) {
                if (image instanceof Drawable) {
                    chipImage.setImageDrawable((Drawable) image);
                } else {
                    chipImage.setImageResource((int) image);
                }
            } else {
                chipImage.setImageResource(colors[random.nextInt(colors.length - 1)]);
            }

            if (moveCheapStartX == null) {
                moveCheapStartX = findViewById(R.id.tableContents).getX();
                moveCheapStartY = findViewById(R.id.tableContents).getY();
            }

            // One of four spot views, looked up by ViewHelper from the lowercased type name,
            // "Poss" and a random number from 0 to 3.
            View cordinateView = ViewHelper.getView(this, type.name().toLowerCase(), "Poss", random.nextInt(4));

            float cordinateX = moveCheapStartX + cordinateView.getX();
            float cordinateY = moveCheapStartY + cordinateView.getY();

            // stack chips on the same spot slightly upwards
            Integer animateTimes = MOVE_CHIPS_MAP.get(cordinateView.getId());
            if (animateTimes == null) {
                MOVE_CHIPS_MAP.put(cordinateView.getId(), 1);
            } else {
                // For the third chip on one spot, animateTimes is 2, so the chip sits 10 pixels
                // higher and the count becomes 3.
                cordinateY = cordinateY - (animateTimes * 5);
                MOVE_CHIPS_MAP.put(cordinateView.getId(), animateTimes + 1);
            }

            if (view != null) {
                chipImage.setX(view.getX());
                chipImage.setY(view.getY());
                chipImage.setVisibility(View.VISIBLE);

                // Only an explicit false uses the nineoldandroids animators. A null or true flag
                // uses ViewPropertyAnimator, whose end action pins the final position.
                if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
                    ObjectAnimator.ofFloat(chipImage, "x", cordinateX).setDuration(1000).start();
                    ObjectAnimator.ofFloat(chipImage, "y", cordinateY).setDuration(1000).start();
                } else {
                    float finalCordinateY = cordinateY;
                    ImageView finalChipImage = chipImage;
                    chipImage.animate().x(cordinateX).y(cordinateY).setDuration(1000).withEndAction(
                            () -> {
                                finalChipImage.setX(cordinateX);
                                finalChipImage.setY(finalCordinateY);
                            }
                    ).start();
                }
            } else {
                chipImage.setX(cordinateX);
                chipImage.setY(cordinateY);
                chipImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets the stack counts and hides all 99 possible chip views. The views stay attached for
     * reuse.
     */
    protected void hideAllCoin() {
        MOVE_CHIPS_MAP = new HashMap<>();
        for (int index = 1; index <= 99; index++) {
            ImageView image = findViewById(Integer.parseInt("3654125" + index));
            if (image != null) {
                image.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected View getRoot() {
        return findViewById(R.id.rootContent);
    }

    // Hide all cards
    protected void allCardHide() {
        try {
            for (String name : deck) {
                ImageView ander = ViewHelper.getView(includeAnderCard, "card_" + name.toLowerCase());
                if (ander != null) {
                    ander.setImageResource(R.drawable.ic_playing_card);
                    ander.setPadding(0, 0, 0, 0);
                }
                ImageView bahar = ViewHelper.getView(includeBaharCard, "card_" + name.toLowerCase());
                if (bahar != null) {
                    bahar.setImageResource(R.drawable.ic_playing_card);
                    bahar.setPadding(0, 0, 0, 0);
                }
            }
        } catch (Exception ignored) {
        }
    }

    // Display all cards
    protected void allCardShow() {
        try {
            for (String name : deck) {
                ImageView ander = ViewHelper.getView(includeAnderCard, "card_" + name.toLowerCase());
                if (ander != null) {
                    ander.setImageResource(VarUtil.GET_CARD_ABM(name));
                }
                ImageView bahar = ViewHelper.getView(includeBaharCard, "card_" + name.toLowerCase());
                if (bahar != null) {
                    bahar.setImageResource(VarUtil.GET_CARD_ABM(name));
                }
            }
        } catch (Exception ignored) {
        }
    }

    protected void playerProfileView(AppUserInfo appUserInfo, int winCount, int boardCount, BigInteger winAmount) {
        ViewHelper.playerIconChange(this, findViewById(R.id.popupPlayerProfile), appUserInfo, winCount, boardCount, winAmount);
    }


    /**
     * Plays a raw resource only when sound is on in CookiesUtil and the window is active.
     */
    protected  void playSound(Context context,int rawSound){
        if(!CookiesUtil.isSound(context)){
            // sound is off
            return;
        }


        // don't play sound when activity is off
        if(!isActiveWindow){
            return;
        }

        // The no-argument Handler binds to the calling thread's looper, so this must be called
        // from a thread with a looper, such as the main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh player is used for each sound; if create fails and returns null, the
                    // following call throws and the error is logged.
                    MediaPlayer mediaPlayer = MediaPlayer.create(context,rawSound);
                    mediaPlayer.setVolume(30,30);
                    // Releasing on completion frees each player once its sound ends, so repeated
                    // sounds don't pile up players.
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayer.start();
                }catch (Exception ex){
                    Log.e(this.getClass().getName(),ex.getMessage());
                }
            }
        });

    }
}
