/*
 * Base activity for the Teen Patti play-now table screen: subclasses bind the view fields and call
 * init, then drive the table through these helpers as game events arrive. Server seat numbers pass
 * through sequence, which rotates them so the local player lands on screen position 5 and the
 * others on positions 1 to 4. View ids are then built from that position, for example
 * cardViewFor<position><card>. Deals, chip moves to the pot and turn timers run as delayed
 * callbacks and animators on the UI thread. They share the animator, isRunning, PLAYER_ME and the
 * pot amount kept in the dealerCollectCoin tag, and a timer that runs out on the local player's
 * turn sends a pack through the presenter and stands the player up.
 */
package com.calviria.abchamp.app.view.partial;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.FinishCallback;
import com.calviria.abchamp.app.action.service.I18nService;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.view.ChalLabelTag;
import com.calviria.abchamp.app.presenter.ActivityPlayNowPresenter;
import com.calviria.abchamp.model.enums.ChalType;
import com.calviria.abchamp.model.response.AppTeenPattiPlayer;
import com.calviria.abchamp.model.response.AppTeenPattiTable;
import com.calviria.abchamp.model.response.playnow.PlayNowRoomInfo;
import com.nineoldandroids.animation.ObjectAnimator;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PartialPlayNowActivity extends AppCompatActivity  {
    protected boolean IM_ON_BOARD;
    /**
     * Set to true at the start of every deal; it picks the Blind or Chal label in
     * updateChalButtonAmount and is sent with the automatic pack when the turn timer runs out.
     */
    protected boolean isBlind;
    /**
     * Set only in the last four seconds of the local user's own turn timer, and reset to false at
     * the start of every addOrRemoveTimeOut call.
     */
    protected boolean isRunning;
    protected I18nService i18n;
    /**
     * At most one clip is held here: playSound stops and releases the previous player before
     * creating a new one, and playSoundStop sets this field to null.
     */
    protected MediaPlayer mediaPlayer;
    protected PlayNowRoomInfo PLAY_NOW_ROOM;
    protected AppTeenPattiTable PLAY_NOW_TABLE;
    /**
     * Null while the local user is not seated; sequence then uses its fixed no-local-player
     * layout, and a turn timer belonging to the local user stops itself.
     */
    protected AppTeenPattiPlayer PLAYER_ME;
    protected View root;
    protected int displayHeight;
    protected View exitingMenuView;
    protected View yourCardRating;
    protected BigInteger currentChalAmount;
    /**
     * Amount shown on the chal button, and the amount sent when the turn timer auto-packs.
     */
    protected BigInteger nextChalAmount;
    protected Button playerChalButton;
    protected Button playerCardSeenButton;
    protected TextView myAllCoin;
    protected ActivityPlayNowPresenter presenter;
    protected ImageButton goToLobbyButton;
    protected ImageButton byGoldButton;
    protected ImageButton findFriendButton;
    protected ImageButton chatButton;
    protected Button playerPackButton;
    protected TextView topMessage;
    protected View includeGameTableInfo;
    protected View cardDistibuteStartView;
    protected TextView dealerCollectCoin;
    protected int countTotalTable;
    protected int countWinning;
    protected ImageView playerChalButtonPlus;
    protected ImageView playerChalButtonMin;
    /**
     * Shared turn-timer animator; each new addOrRemoveTimeOut call cancels the previous one, so
     * only one position shows a running bar.
     */
    protected ObjectAnimator animator;
    protected TextView toastMessages;
    protected TextView waitingTitleBar;
    protected View userRequestView;
    protected LottieAnimationView winingView;
    protected Button sideShowButton;
    /**
     * Turn length in seconds; the progress bar counts milliseconds, so its maximum is timeout
     * times 1000, here 20000.
     */
    protected final int timeout = 20;
    protected boolean callBootPlayer;
    protected Map<Long, AppTeenPattiPlayer> ALL_PLAYERS = new HashMap<>();
    protected BigInteger winingAmountCount = BigInteger.ZERO;
    /**
     * Counts cards in the current deal; card n starts its flight after n times 300 ms.
     */
    protected int dealCounter = 0;
    /**
     * When false, playSound returns without playing anything.
     */
    protected boolean isActiveWindow = true;

    protected void init() {
        // The first child of the content frame is the inflated layout root, which playerActivity
        // and setPlayerName pass to ViewHelper.getView.
        root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // The room info arrives as a string extra keyed by the PlayNowRoomInfo class name and is
        // turned into an object by ObjectHelper; without extras PLAY_NOW_ROOM stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            PLAY_NOW_ROOM = ObjectHelper.toObject(extras.getString(PlayNowRoomInfo.class.getName()), PlayNowRoomInfo.class);
        }
        i18n = new I18nService(this);
        removeAllTimeOut();
        // playerChalButtonMin is dereferenced here, so the subclass must bind it before calling
        // init.
        playerChalButtonMin.setClickable(false);

        // Name labels are handled only for positions 1 to 4; position 5 is the local player, whose
        // name setPlayerName never shows.
        findViewById(R.id.playViewName1).setVisibility(View.INVISIBLE);
        findViewById(R.id.playViewName2).setVisibility(View.INVISIBLE);
        findViewById(R.id.playViewName3).setVisibility(View.INVISIBLE);
        findViewById(R.id.playViewName4).setVisibility(View.INVISIBLE);
    }

    // Maps a player's table seat to the on-screen position, relative to the local player's seat
    protected int sequence(int seqId) {
        // With no local player, seats 1, 2 and 3 map to positions 3, 1 and 2, and any other seat
        // maps to 4, so position 5 is never used.
        if (PLAYER_ME == null) {
            if (seqId == 1) {
                return 3;
            } else if (seqId == 2) {
                return 1;
            } else if (seqId == 3) {
                return 2;
            } else {
                return 4;
            }
        } else {
            // Each array is indexed by seat minus 1 and is a rotation in which the local seat
            // yields 5. For example, with PLAYER_ME at seat 3, seats 1 to 5 map to 2, 4, 5, 3, 1.
            // A seat outside 1 to 5 throws ArrayIndexOutOfBoundsException.
            int[] returnId;
            if (PLAYER_ME.getSequence() == 1) {
                returnId = new int[]{5, 3, 1, 2, 4};
            } else if (PLAYER_ME.getSequence() == 2) {
                returnId = new int[]{4, 5, 3, 1, 2};
            } else if (PLAYER_ME.getSequence() == 3) {
                returnId = new int[]{2, 4, 5, 3, 1};
            } else if (PLAYER_ME.getSequence() == 4) {
                returnId = new int[]{1, 2, 4, 5, 3};
            } else {
                // Any local seat other than 1 to 4 uses the seat-5 rotation.
                returnId = new int[]{3, 1, 2, 4, 5};
            }
            return returnId[seqId - 1];
        }
    }

    protected void cleanAll() {
        PLAY_NOW_TABLE = null;
        toastMessages.setVisibility(View.INVISIBLE);
        waitingTitleBar.setVisibility(View.INVISIBLE);
        dealerCollectCoin.setText(GlobalConfig.AMOUNT_SIMPLE + "0");
        // The tag holds the pot as a BigInteger, set in cardDistibuteToThePlayer, so it is reset
        // together with the visible text.
        dealerCollectCoin.setTag(BigInteger.ZERO);
        dealerCollectCoin.setVisibility(View.INVISIBLE);
        playerCardSeenButton.setVisibility(View.INVISIBLE);
        playerAcivityView();
        removeAllTimeOut();
        hideChalRelatedButton();
        hideAllCards(new int[]{1, 2, 3, 4, 5});
        findViewById(R.id.packView1).setVisibility(View.INVISIBLE);
        findViewById(R.id.packView2).setVisibility(View.INVISIBLE);
        findViewById(R.id.packView3).setVisibility(View.INVISIBLE);
        findViewById(R.id.packView4).setVisibility(View.INVISIBLE);
        findViewById(R.id.packView5).setVisibility(View.INVISIBLE);
    }

    protected void waitingTitleBar(String title) {
        hideChalRelatedButton();
        waitingTitleBar.setText(title);
        waitingTitleBar.setVisibility(View.VISIBLE);
        // hideChalRelatedButton has just made the coin display and its two companion views
        // visible, so they are hidden again here; calling it after these lines would leave them
        // showing under the title.
        myAllCoin.setVisibility(View.INVISIBLE);
        findViewById(R.id.ignored20).setVisibility(View.INVISIBLE);
        findViewById(R.id.ignored21).setVisibility(View.INVISIBLE);
    }

    protected void viewToastMessage(String message) {
        toastMessages.setVisibility(View.VISIBLE);
        toastMessages.setText(message);
        // Each call posts its own 2.5 second hide, and a hide posted by an earlier call still
        // fires, so a message shown shortly after another can vanish before its full 2.5 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toastMessages.setVisibility(View.INVISIBLE);
                toastMessages.setText("");
            }
        }, 2500);
    }

    protected void hideChalRelatedButton() {
        myAllCoin.setVisibility(View.VISIBLE);
        findViewById(R.id.ignored20).setVisibility(View.VISIBLE);
        findViewById(R.id.ignored21).setVisibility(View.VISIBLE);
        // Labels are reset as well as hidden, and the amount-decrease control is dimmed to half
        // alpha while the increase control stays fully opaque.
        playerPackButton.setText("Pack");
        playerPackButton.setVisibility(View.INVISIBLE);
        sideShowButton.setText("Side Show");
        sideShowButton.setVisibility(View.INVISIBLE);
        playerChalButton.setVisibility(View.INVISIBLE);
        playerChalButtonMin.setVisibility(View.INVISIBLE);
        playerChalButtonPlus.setVisibility(View.INVISIBLE);
        findViewById(R.id.buttonAmountSub).setAlpha(.5f);
        findViewById(R.id.buttonAmountPlus).setAlpha(1f);
    }

    protected void playerAcivityView() {
        findViewById(R.id.imageViewForPlayerLabel1).setVisibility(View.INVISIBLE);
        findViewById(R.id.imageViewForPlayerLabel2).setVisibility(View.INVISIBLE);
        findViewById(R.id.imageViewForPlayerLabel3).setVisibility(View.INVISIBLE);
        findViewById(R.id.imageViewForPlayerLabel4).setVisibility(View.INVISIBLE);
    }

    protected void cardDistibuteToThePlayer(AppTeenPattiPlayer[] players) {
        // Every deal starts blind; updateChalButtonAmount and the automatic pack in
        // addOrRemoveTimeOut read this flag.
        isBlind = true;
        // The try covers the loop and the scheduling only; the posted callbacks run later, outside
        // it.
        try {
            dealCounter = 1;
            viewToastMessage("Card distibuting");
            cardDistibuteStartView.setVisibility(View.VISIBLE);
            // Cards are dealt round by round: the outer loop is the card number and the inner loop
            // the players, so each player gets card 1 before anyone gets card 2.
            for (int cardFor = 1; cardFor <= 3; cardFor++) {
                for (int p = 0; p < players.length; p++) {
                    AppTeenPattiPlayer player = players[p];
                    // The id is the prefix, then the screen position, then the card number;
                    // position 3, card 2 gives cardViewFor32.
                    final ImageView cardView = findViewById(ViewHelper.getResId("cardViewFor" + sequence(player.getSequence()) + "" + cardFor, R.id.class));
                    cardView.setImageResource(R.drawable.ic_playing_card);
                    // Card k of the deal starts after k times 300 ms; with 4 players the 12 cards
                    // start at 300, 600 and so on up to 3600 ms.
                    cardView.postDelayed(() -> {
                        // The first time a card view is used, its layout position is saved in its
                        // tag, so later deals fly back to that spot rather than to wherever the
                        // previous animation left it.
                        if (cardView.getTag() == null) {
                            cardView.setTag(new float[]{cardView.getX(), cardView.getY()});
                        }
                        float[] oldXY = (float[]) cardView.getTag();
                        // The card jumps to the dealer start view and then slides to its saved
                        // spot over 300 ms.
                        cardView.setX(cardDistibuteStartView.getX());
                        cardView.setY(cardDistibuteStartView.getY());
                        cardView.setVisibility(View.VISIBLE);
                        // When ANIMATION_ENABLE is false the nineoldandroids animators run; when
                        // it is true or null the platform android.animation classes run. Both
                        // branches move the card the same way.
                        if (GlobalConfig.ANIMATION_ENABLE != null && GlobalConfig.ANIMATION_ENABLE == false) {
                            com.nineoldandroids.animation.ObjectAnimator transX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(cardView, "x", oldXY[0]);
                            com.nineoldandroids.animation.ObjectAnimator transY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(cardView, "y", oldXY[1]);
                            com.nineoldandroids.animation.AnimatorSet locationBar = new com.nineoldandroids.animation.AnimatorSet().setDuration(300);
                            locationBar.playTogether(transX, transY);
                            locationBar.start();
                        } else {
                            android.animation.ObjectAnimator transX = android.animation.ObjectAnimator.ofFloat(cardView, "x", oldXY[0]);
                            android.animation.ObjectAnimator transY = android.animation.ObjectAnimator.ofFloat(cardView, "y", oldXY[1]);
                            android.animation.AnimatorSet locationBar = new android.animation.AnimatorSet().setDuration(300);
                            locationBar.playTogether(transX, transY);
                            locationBar.start();
                        }
                    }, dealCounter * 300);
                    dealCounter++;
                }
            }
            // Collection is delayed by 900 ms per player, which is three cards times 300 ms per
            // player, so it fires together with the start of the last card's flight; 4 players
            // gives 3600 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewToastMessage("Collecting coins");
                    playerChalButton.setText("Blind");
                    cardDistibuteStartView.setVisibility(View.INVISIBLE);
                    dealerCollectCoin.setVisibility(View.VISIBLE);
                    // Each player's chal label flies from its position to the pot, and the
                    // card-seen button appears only when the loop reaches the local user.
                    for (AppTeenPattiPlayer player : players) {
                        TextView userChalAmount = findViewById(ViewHelper.getResId("userChalAmount" + sequence(player.getSequence()), R.id.class));
                        moveChalAmountToDealerBoard(userChalAmount, player.getAmount());
                        if (Objects.equals(player.getUserInfo().getId(), CookiesUtil.USER_ID)) {
                            playerCardSeenButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // The pot is the first player's amount times the player count; 4 players at
                    // 100 each gives 400. It is stored as the tag, so other code reads the
                    // BigInteger rather than the formatted text.
                    BigInteger collectedAmt = players[0].getAmount().multiply(BigInteger.valueOf(players.length));
                    dealerCollectCoin.setTag(collectedAmt);
                    dealerCollectCoin.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(collectedAmt));
                }
            }, 900 * players.length);
        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage());
        }
    }

    protected void showAllCards(AppTeenPattiPlayer forPlayer) {
        try {
            // A card string containing an asterisk leaves the views untouched; otherwise the
            // comma-separated codes for cards 1 to 3 are drawn through VarUtil.GET_CARD.
            if (!forPlayer.getCard().contains("*")) {
                String[] cards = forPlayer.getCard().split(",");
                int playerSeq = sequence(forPlayer.getSequence());
                for (int cardFor : new int[]{1, 2, 3}) {
                    ImageView cardView = findViewById(ViewHelper.getResId(String.format("cardViewFor%d%d", playerSeq, cardFor), R.id.class));
                    cardView.setVisibility(View.VISIBLE);
                    cardView.setImageResource(VarUtil.GET_CARD(cards[cardFor - 1]));
                }
            }
        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage());
        }
    }

    /**
     * Entries are screen positions from sequence, not seats; a missing id ends the loop at that
     * point and is logged.
     */
    protected void hideAllCards(int[] playerSeqArray) {
        try {
            for (int playerSeq : playerSeqArray) {
                for (int cardFor : new int[]{1, 2, 3}) {
                    findViewById(ViewHelper.getResId(String.format("cardViewFor%d%d", playerSeq, cardFor), R.id.class)).setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage());
        }
    }

    protected void playerAdd(AppTeenPattiPlayer player) {
        // The local user always goes to position 5, whatever seat the server assigned.
        if (player.getUserInfo().getId().equals(CookiesUtil.USER_ID)) {
            ImageView background = findViewById(R.id.imageViewForPlayer5);
            Glide.with(this).load(player.getUserInfo().getProfilePicture()).error(CookiesUtil.AVATAR_IMAGE).circleCrop().into(background);
            background.setTag(player);
            return;
        }

        // A user already bound to any of the five slots, matched by user id in the image view tag,
        // is not added twice.
        for (int pos : new int[]{1, 2, 3, 4, 5}) {
            ImageView userImage = findViewById(ViewHelper.getResId("imageViewForPlayer" + pos, R.id.class));
            if (userImage.getTag() instanceof AppTeenPattiPlayer) {
                AppTeenPattiPlayer bindedPlayer = (AppTeenPattiPlayer) userImage.getTag();
                if (player.getUserInfo().getId().equals(bindedPlayer.getUserInfo().getId())) {
                    return;
                }
            }
        }
        try {
            ImageView background = findViewById(ViewHelper.getResId("imageViewForPlayer" + sequence(player.getSequence()), R.id.class));
            // The seat-derived position is preferred; if another player holds it, the first free
            // slot among 1 to 4 is taken instead, and if none is free the player is not shown.
            if (!(background.getTag() instanceof AppTeenPattiPlayer)) {
                Glide.with(this).load(player.getUserInfo().getProfilePicture()).error(CookiesUtil.AVATAR_IMAGE).circleCrop().into(background);
                background.setTag(player);
            } else {
                for (int pos : new int[]{1, 2, 3, 4}) {
                    background = findViewById(ViewHelper.getResId("imageViewForPlayer" + pos, R.id.class));
                    if (!(background.getTag() instanceof AppTeenPattiPlayer)) {
                        Glide.with(this).load(player.getUserInfo().getProfilePicture()).error(CookiesUtil.AVATAR_IMAGE).circleCrop().into(background);
                        background.setTag(player);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage());
        }
    }

    protected void playerDelete(AppTeenPattiPlayer player) {
        try {
            // Clearing the tag at the seat-derived position frees that slot for later playerAdd
            // and alreadyHave checks.
            int playerSeq = sequence(player.getSequence());
            hideAllCards(new int[]{playerSeq});
            setPlayerName(player, false);
            findViewById(ViewHelper.getResId("imageViewForPlayerLabel" + playerSeq, R.id.class)).setVisibility(View.INVISIBLE);
            ImageView background = findViewById(ViewHelper.getResId("imageViewForPlayer" + playerSeq, R.id.class));
            background.setTag(null);
            // The emptied slot shows one placeholder for the local user and another for other
            // players.
            background.setImageResource(player.getUserInfo().getId().equals(CookiesUtil.USER_ID) ? R.drawable.ic_arrow_su_clean : R.drawable.ic_invite_player_clean);
        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage());
        }
    }

    protected void moveChalAmountToDealerBoard(TextView userChalAmontUI, BigInteger amount) {
        moveChalAmountToDealerBoard(userChalAmontUI, amount, null);
    }

    /**
     * On first use, the label's layout position is saved in a ChalLabelTag. Every call resets the
     * label to that spot, sets the amount text, slides it onto the pot over 500 ms, then hides it
     * and runs the optional callback.
     */
    protected void moveChalAmountToDealerBoard(TextView userChalAmontUI, BigInteger amount, FinishCallback callback) {
        try {
            ChalLabelTag tag;
            if (userChalAmontUI.getTag() == null) {
                tag = new ChalLabelTag(userChalAmontUI.getX(), userChalAmontUI.getY());
                userChalAmontUI.setVisibility(View.VISIBLE);
                userChalAmontUI.setTag(tag);
            } else {
                tag = (ChalLabelTag) userChalAmontUI.getTag();
            }
            userChalAmontUI.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(amount));
            userChalAmontUI.setX(tag.getInitialX());
            userChalAmontUI.setY(tag.getInitialY());
            userChalAmontUI.setVisibility(View.VISIBLE);
            // Same flag split as in the deal: nineoldandroids when ANIMATION_ENABLE is false,
            // platform animators otherwise.
            if (GlobalConfig.ANIMATION_ENABLE != null && GlobalConfig.ANIMATION_ENABLE == false) {
                com.nineoldandroids.animation.ObjectAnimator transX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(userChalAmontUI, "x", dealerCollectCoin.getX()).setDuration(500);
                com.nineoldandroids.animation.ObjectAnimator transY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(userChalAmontUI, "y", dealerCollectCoin.getY());
                com.nineoldandroids.animation.AnimatorSet locationBar = new com.nineoldandroids.animation.AnimatorSet().setDuration(500);
                locationBar.playTogether(transX, transY);
                locationBar.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        userChalAmontUI.setVisibility(View.INVISIBLE);
                        // The callback runs only once the label has reached the pot, so a caller
                        // can chain its next step on it; null means nothing further runs.
                        if (callback != null) callback.finish();
                    }
                });
                locationBar.start();
            } else {
                android.animation.ObjectAnimator transX = android.animation.ObjectAnimator.ofFloat(userChalAmontUI, "x", dealerCollectCoin.getX());
                android.animation.ObjectAnimator transY = android.animation.ObjectAnimator.ofFloat(userChalAmontUI, "y", dealerCollectCoin.getY());
                android.animation.AnimatorSet locationBar = new android.animation.AnimatorSet().setDuration(500);
                locationBar.playTogether(transX, transY);
                locationBar.addListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        userChalAmontUI.setVisibility(View.INVISIBLE);
                        if (callback != null) callback.finish();
                    }
                });
                locationBar.start();
            }
        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage());
        }
    }

    protected void updateChalButtonAmount() {
        // The balance comes from the cached CookiesUtil.USER_INFO, not from the table, and is
        // formatted with the GlobalConfig amount prefix.
        myAllCoin.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(CookiesUtil.USER_INFO.getBalance())));
        // The button shows two lines: Blind or Chal, chosen by isBlind, then the next chal amount.
        playerChalButton.setText((isBlind ? "Blind\n " : "Chal\n ").concat(GlobalConfig.AMOUNT_SIMPLE).concat(ObjectHelper.toHumanCLK(nextChalAmount)));
    }

    /**
     * Every call first cancels the shared animator and hides all bars, so passing false only
     * clears, while passing true starts a fresh 20 second bar on that player's position.
     */
    protected void addOrRemoveTimeOut(boolean addTimeOut, AppTeenPattiPlayer forPlayer) {
        try {
            if (animator != null) animator.cancel();
            isRunning = false;
            removeAllTimeOut();
            int playerSeq = sequence(forPlayer.getSequence());
            if (addTimeOut) {
                ProgressBar progressView = ViewHelper.getView(this, "playerProgress", playerSeq);
                progressView.setMax(timeout * 1000);
                progressView.setProgress(0);
                progressView.setIndeterminate(false);
                progressView.setVisibility(View.VISIBLE);
                // The animator runs from 0 to the maximum over a duration equal to the maximum in
                // milliseconds, so progress equals elapsed milliseconds, 20000 at the end.
                animator = ObjectAnimator.ofInt(progressView, "progress", progressView.getMax()).setDuration(progressView.getMax());
                animator.start();
                animator.addUpdateListener(animation -> {
                    int progressValue = (int) animation.getAnimatedValue();
                    // If the timer belongs to the local user while PLAYER_ME is null, as after
                    // myStandUp, it cancels and hides itself instead of reaching the auto-pack.
                    if (CookiesUtil.USER_ID.equals(forPlayer.getUserInfo().getId()) && PLAYER_ME == null) {
                        animator.cancel();
                        progressView.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // timeout minus 16 is 4, so this passes once more than 16000 of the 20000 ms
                    // have elapsed, in the last 4 seconds, and sets isRunning only on the local
                    // user's turn; once set, the check no longer passes.
                    if (!isRunning && animator.isRunning() && (progressValue + (1000 * (timeout - 16))) > progressView.getMax()) {
                        if (CookiesUtil.USER_ID.equals(forPlayer.getUserInfo().getId())) {
                            isRunning = true;
                        }
                    }
                    // At the full 20 seconds, only the local player's own turn sends a PACK chal,
                    // stops the sound and stands the player up.
                    if (progressValue == progressView.getMax()) {
                        progressView.setProgress(0);
                        progressView.setVisibility(View.INVISIBLE);
                        if (animator.isRunning() && CookiesUtil.USER_ID.equals(forPlayer.getUserInfo().getId())) {
                            presenter.chal(isBlind, ChalType.PACK, nextChalAmount);
                            playSoundStop();
                            myStandUp();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage());
        }
    }

    /**
     * Hides the bars only; the animator is cancelled in addOrRemoveTimeOut, not here.
     */
    protected void removeAllTimeOut() {
        findViewById(R.id.playerProgress1).setVisibility(View.INVISIBLE);
        findViewById(R.id.playerProgress2).setVisibility(View.INVISIBLE);
        findViewById(R.id.playerProgress3).setVisibility(View.INVISIBLE);
        findViewById(R.id.playerProgress4).setVisibility(View.INVISIBLE);
        findViewById(R.id.playerProgress5).setVisibility(View.INVISIBLE);
    }

    protected void playerActivity(AppTeenPattiPlayer forPlayer, String activity) {
        try {
            int playerSeq = sequence(forPlayer.getSequence());
            // Position 5 is the local player, which this method leaves without an activity label.
            if (playerSeq == 5) return;
            TextView activityView = ViewHelper.getView(root, "imageViewForPlayerLabel", playerSeq);
            activityView.setVisibility(View.VISIBLE);
            activityView.setText(activity);
        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage());
        }
    }

    protected void playSoundStop() {
        try {
            // Stop then release frees the player, and the field is set to null in every case so
            // playSound always creates a new one.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = null;
        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage());
        }
    }

    protected void playSound(int raw) {
        if (!CookiesUtil.isSound(this)) return;
        if (!isActiveWindow) return;
        // Playback is posted to a Handler on the calling thread's looper, and the previous clip is
        // stopped inside the posted task, so only one MediaPlayer is kept at a time.
        Handler mainHandler = new Handler();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    playSoundStop();
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), raw);
                    mediaPlayer.setVolume(30, 30);
                    mediaPlayer.start();
                } catch (Exception ex) {
                    Log.e(getClass().getName(), ex.getMessage());
                }
            }
        });
    }

    protected void setPlayerName(AppTeenPattiPlayer forPlayer, boolean isShow) {
        try {
            int playerSeq = sequence(forPlayer.getSequence());
            // Same position-5 skip as playerActivity; passing false hides the label, which
            // playerDelete uses.
            if (playerSeq == 5) return;
            TextView activityView = ViewHelper.getView(root, "playViewName", playerSeq);
            if (isShow) {
                activityView.setVisibility(View.VISIBLE);
                activityView.setText(forPlayer.getUserInfo().getName());
            } else {
                activityView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage());
        }
    }

    protected void pack(int playerSeq) {
        try {
            // A packed position gets a 500 ms padding animation, to 20 for position 5 and to 10
            // elsewhere, and then its pack overlay is shown.
            View playView = ViewHelper.getView(this, "play", playerSeq, "View");
            ViewHelper.paddingAnimation(playView, 0, playerSeq == 5 ? 20 : 10, 500);
            View packView = ViewHelper.getView(this, "packView", playerSeq);
            packView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scans all five slots by the user id held in each image view tag, the same match playerAdd
     * uses for its duplicate check.
     */
    protected boolean alreadyHave(AppTeenPattiPlayer player) {
        for (int pos : new int[]{1, 2, 3, 4, 5}) {
            ImageView iv = findViewById(ViewHelper.getResId("imageViewForPlayer" + pos, R.id.class));
            if (iv.getTag() instanceof AppTeenPattiPlayer) {
                AppTeenPattiPlayer bindedPlayer = (AppTeenPattiPlayer) iv.getTag();
                if (player.getUserInfo().getId().equals(bindedPlayer.getUserInfo().getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void myStandUp() {
        hideChalRelatedButton();
        // PLAYER_ME is cleared before leaveNow, so every sequence call from here on uses the
        // no-local-player layout.
        this.PLAYER_ME = null;
        presenter.leaveNow();
        hideChalRelatedButton();

        // Position 5 is then reset by hand: its tags and clickability are cleared, its cards and
        // the see-card view are hidden, and it gets the same placeholder playerDelete uses for the
        // local user.
        exitingMenuView.setVisibility(View.GONE);
        findViewById(R.id.play5View).setTag(null);
        findViewById(R.id.imageViewForPlayer5).setTag(null);
        findViewById(R.id.imageViewForPlayer5).setClickable(false);
        findViewById(R.id.seeCard).setVisibility(View.INVISIBLE);
        findViewById(R.id.cardViewFor51).setVisibility(View.INVISIBLE);
        findViewById(R.id.cardViewFor52).setVisibility(View.INVISIBLE);
        findViewById(R.id.cardViewFor53).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imageViewForPlayer5)).setImageResource(R.drawable.ic_arrow_su_clean);
    }
}
