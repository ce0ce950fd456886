/*
 * Runs the Play Now table screen for the three-card game. onCreate binds the views and click
 * handlers, connects to the table through ActivityPlayNowPresenter and lets the player take a
 * seat; after that, the presenter drives the screen through the PlayNowCallBack methods. Those
 * methods share the inherited and static state PLAY_NOW_ROOM, ALL_PLAYERS, PLAYER_ME,
 * currentChalAmount and nextChalAmount, which the button handlers then read to send chal, pack,
 * see, show and side-show requests. gameLoading asks for presenter.gameStart after a countdown,
 * cardDistribute asks for presenter.gamePlay, and playerWin goes back into gameLoading after 3
 * seconds. Each seat is a number from sequence(), and ViewHelper.getView joins that number to a
 * name prefix to find the seat's views.
 */
package com.calviria.abchamp.app.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.game.PlayNowCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.presenter.ActivityPlayNowPresenter;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.view.partial.PartialPlayNowActivity;
import com.calviria.abchamp.model.enums.ChalType;
import com.calviria.abchamp.model.enums.UserAllEvent;
import com.calviria.abchamp.model.response.AppSideShowResponse;
import com.calviria.abchamp.model.response.AppTeenPattiPlayer;
import com.calviria.abchamp.model.response.AppTeenPattiRoom;
import com.calviria.abchamp.model.response.AppTeenPattiTable;
import com.calviria.abchamp.model.response.AppThreeCardChalResult;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.ConfigLabelUpImpl;
import com.calviria.abchamp.model.response.GameInvite;
import com.calviria.abchamp.model.response.playnow.PlayNowEntryAmount;
import com.calviria.abchamp.model.response.playnow.PlayNowRoomInfo;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class GamePlayNowActivity extends PartialPlayNowActivity implements PlayNowCallBack {

    /**
     * Table id for the next instance of this screen: the invitation handler sets it before it
     * starts a new one, updateRoomSummeryInfo reads it when PLAY_NOW_ROOM is null, and onDestroy
     * clears it.
     */
    public static Long PN_TABLE_ID;
    /**
     * Number of rating stars shown once my cards are seen. It comes from my player in
     * cardDistribute and is cleared in goLobby and gameLoading; while it is null, playerCardSeen
     * shows no stars.
     */
    private Integer priority;

    private int blindChalCount;
    /**
     * Set while a deal is being shown, so a second cardDistribute call during that time is
     * ignored. It is cleared by the delayed task in cardDistribute's finally block and by
     * playerWin.
     */
    private boolean cardDistributing;
    /**
     * Kept so onDestroy can cancel a side-show countdown that is still running; left alone, its
     * onFinish would send a refusal.
     */
    private CountDownTimer sideShowTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_pn);
        // Full-screen mode, plus FLAG_KEEP_SCREEN_ON so the display stays lit while the player
        // waits between turns.
        ViewHelper.fullScreenCall(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Game common view assign
        cardDistibuteStartView = findViewById(R.id.cardPointer);
        waitingTitleBar = findViewById(R.id.waitingTitleBar);
        goToLobbyButton = findViewById(R.id.goToLobbyButton);
        byGoldButton = findViewById(R.id.byGoldButton);
        findFriendButton = findViewById(R.id.friendButton);
        chatButton = findViewById(R.id.chatButton);
        //Player common button event
        playerChalButton = findViewById(R.id.buttonAction);
        playerChalButtonMin = findViewById(R.id.buttonAmountSub);
        playerChalButtonPlus = findViewById(R.id.buttonAmountPlus);
        playerCardSeenButton = findViewById(R.id.seeCard);
        playerPackButton = findViewById(R.id.buttonPack);
        sideShowButton = findViewById(R.id.buttonSideShow);
        //Dealer board process
        dealerCollectCoin = findViewById(R.id.dealerCollectCoin);
        yourCardRating = findViewById(R.id.yourCardRating);
        myAllCoin = findViewById(R.id.userPayingCoin);
        toastMessages = findViewById(R.id.gameInformation);
        topMessage = findViewById(R.id.topMessage);
        includeGameTableInfo = findViewById(R.id.includeGameTableInfo);
        userRequestView = findViewById(R.id.userRequestView);
        winingView = findViewById(R.id.winingView);
        includeGameTableInfo.setVisibility(View.INVISIBLE);
        //Game presenter
        presenter = new ActivityPlayNowPresenter(this);

        //Finally all data init
        init();
        // Runs just before updateRoomSummeryInfo. When PLAY_NOW_ROOM is null, that method builds a
        // placeholder room from PN_TABLE_ID with an empty player list, so the getPlayers() loop
        // and the getTableId() calls below do not hit null.
        cleanAll();
        //Player table info
        updateRoomSummeryInfo();
        //Players action button gone
        findViewById(R.id.packView1).setVisibility(View.INVISIBLE);
        findViewById(R.id.packView2).setVisibility(View.INVISIBLE);
        findViewById(R.id.packView3).setVisibility(View.INVISIBLE);
        findViewById(R.id.packView4).setVisibility(View.INVISIBLE);
        findViewById(R.id.packView5).setVisibility(View.INVISIBLE);
        findViewById(R.id.yourCardRating).setVisibility(View.INVISIBLE);
        //GameTable click event
        findViewById(R.id.goToLobbyButton).setOnClickListener(this::allOnClickEvent);
        findViewById(R.id.buttonSideShow).setOnClickListener(this::allOnClickEvent);
        findViewById(R.id.buttonAction).setOnClickListener(this::allOnClickEvent);
        findViewById(R.id.buttonAmountSub).setOnClickListener(this::allOnClickEvent);
        findViewById(R.id.buttonAmountPlus).setOnClickListener(this::allOnClickEvent);
        findViewById(R.id.buttonPack).setOnClickListener(this::allOnClickEvent);
        findViewById(R.id.seeCard).setOnClickListener(this::allOnClickEvent);
        findViewById(R.id.byGoldButton).setOnClickListener(this::allOnClickEvent);

        //Me
        myAllCoin.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(CookiesUtil.USER_INFO.getBalance())));
        //Game table connect
        new Handler().postDelayed(() -> presenter.connectTable(PLAY_NOW_ROOM.getTableId()), 1500);

        //User joined the table
        findViewById(R.id.play5View).setOnClickListener(v -> {
            // A non-null tag means this seat has already been joined; the join callback sets it,
            // and after that further taps do nothing.
            if (null != v.getTag()) return;
            // The callback gets either the room, on success, or a String message, which is shown
            // as a toast.
            presenter.joinTableAndAdd(res -> {
                        v.setTag(true);
                        if (res instanceof AppTeenPattiRoom) {
                            AppTeenPattiRoom room = (AppTeenPattiRoom) res;
                            //Set me page data
                            for (AppTeenPattiPlayer p : room.getPlayers()) {
                                // My own entry fills PLAYER_ME, the chal button tag (my amount as
                                // an int), my balance and my avatar at seat 5. Every player,
                                // including me, also goes into ALL_PLAYERS.
                                if (p.getUserInfo().getId().equals(CookiesUtil.USER_ID)) {
                                    PLAYER_ME = p;
                                    playerChalButton.setTag(p.getAmount().intValue());
                                    myAllCoin.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(p.getUserInfo().getBalance())));
                                    //Myself avatar image
                                    ImageView myImageView = findViewById(R.id.imageViewForPlayer5);
                                    myImageView.setTag(p);
                                    Glide.with(this).load(p.getUserInfo().getProfilePicture())
                                            .error(CookiesUtil.AVATAR_IMAGE)
                                            .circleCrop()
                                            .into(myImageView);
                                }
                                ALL_PLAYERS.put(p.getUserInfo().getId(), p);
                            }
                            waitingTitleBar(i18n.get(R.string.label_wait_for_new_game));
                            if (room.getPlayers().size() == 1)
                                //Single player in the game
                                waitingTitleBar(i18n.get(R.string.label_wait_for_other_player));
                            presenter.sendJoinEvent();
                            // After 3 seconds, if ALL_PLAYERS still holds at most one player,
                            // presenter.callBot is asked for this table.
                            new Handler().postDelayed(() -> {
                                if (ALL_PLAYERS.size() <= 1) {
                                    presenter.callBot(PLAY_NOW_ROOM.getTableId());
                                }
                            }, 3000);
                        } else if (res instanceof String) {
                            Toast.makeText(this, res.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }, true,
                    PLAY_NOW_ROOM.getTableId());
        });

        // The pot label only appears when more than one player is already seated; its tag keeps
        // the raw table amount next to the formatted text.
        if (PLAY_NOW_ROOM.getPlayers().size() > 1) {
            dealerCollectCoin.setVisibility(View.VISIBLE);
            dealerCollectCoin.setTag(PLAY_NOW_ROOM.getTableAmount());
            dealerCollectCoin.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanKM(PLAY_NOW_ROOM.getTableAmount())));
        }
        //Find the players and catch amount
        for (AppTeenPattiPlayer p : PLAY_NOW_ROOM.getPlayers()) {
            // Seat views are found by name prefix plus seat number. The player object is stored in
            // the avatar tag, and playerProfileView and playerWin use a non-null tag to tell that
            // a seat is occupied.
            ImageView playerImage = ViewHelper.getView(root, "imageViewForPlayer", sequence(p.getSequence()));
            Glide.with(this)
                    .load(p.getUserInfo().getProfilePicture())
                    .error(CookiesUtil.AVATAR_IMAGE)
                    .circleCrop()
                    .into(playerImage);
            playerImage.setTag(p);
            if (p.getUserInfo().getId().equals(CookiesUtil.USER_ID)) {
                playerChalButton.setTag(p.getAmount().intValue());
                myAllCoin.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(p.getUserInfo().getBalance())));
            }
            setPlayerName(p, true);
            ALL_PLAYERS.put(p.getUserInfo().getId(), p);
        }
        //Exit Menu
        exitingMenuView = findViewById(R.id.includeBackLobbyView);

        // The exit menu takes three actions: go back to the lobby, switch tables, or stand up. To
        // switch, the screen leaves and disconnects, shows "Switching" for 2 seconds, asks the
        // presenter for another table, and then starts a new copy of this screen with the room
        // info as a JSON extra before finishing this one.
        ViewHelper.menuView(lo -> leaving(),
                L -> {
                    presenter.leaveNow();
                    presenter.disconnectTable();
                    exitingMenuView.setVisibility(View.GONE);
                    topMessageShow("Switching", 2000, callback -> {
                        presenter.findPlayerTable(playNowRoomInfo -> {
                            Intent in = new Intent(GamePlayNowActivity.this, GamePlayNowActivity.class);
                            in.putExtra(PlayNowRoomInfo.class.getName(), ObjectHelper.toJsonStr(playNowRoomInfo));
                            startActivity(in);
                            finish();
                        });
                    });
                },
                s -> {
                    myStandUp();
                }, this, exitingMenuView);
        // Invites friends with the room id "PNI" plus the table id. userSocketMessage strips the
        // same prefix to reopen this screen on the invited side.
        findViewById(R.id.friendButton).setOnClickListener(v -> ViewHelper.friendList(this, getApplicationContext(), presenter, null, "10K", "PNI" + PLAY_NOW_ROOM.getTableId()));
        findViewById(R.id.infoButton).setOnClickListener(v -> {
            if (PLAY_NOW_ROOM != null) updateRoomSummeryInfo();
        });
        // Closing the summary with the first button auto-taps my seat after 1.5 seconds, but only
        // the first time. The second button just closes it and turns off that auto-join.
        findViewById(R.id.pnRoomSummer1).setOnClickListener(v -> {
            includeGameTableInfo.setVisibility(View.INVISIBLE);
            if (isFirst)
                new Handler().postDelayed(() -> findViewById(R.id.play5View).performClick(), 1500);
            isFirst = false;
        });
        findViewById(R.id.pnRoomSummer2).setOnClickListener(v -> {
            isFirst = false;
            includeGameTableInfo.setVisibility(View.INVISIBLE);
        });
        findViewById(R.id.popupSetting).findViewById(R.id.bodyContent).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E8D941")));
        findViewById(R.id.popupPlayerProfile).findViewById(R.id.bodyContent).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E8D941")));
    }

    /**
     * Dispatches every table button by view id. Chal, pack and show clear the turn timers and hide
     * the chal buttons once their request has been sent.
     */
    private void allOnClickEvent(View v) {
        int id = v.getId();
        if (R.id.goToLobbyButton == id) {
            onBackPressed();
        } else if (R.id.buttonAction == id) {
            //Chal below the entry amount: stand up
            if (nextChalAmount.doubleValue() < PLAY_NOW_ROOM.getTableEntry().getEntryAmount().doubleValue()) {
                removeAllTimeOut();
                myStandUp();
                return;
            }
            //Figure out chal amount
            if (nextChalAmount.doubleValue() > PLAY_NOW_ROOM.getTableEntry().getChalLimit().doubleValue())
                nextChalAmount = PLAY_NOW_ROOM.getTableEntry().getChalLimit();

            // The amount was clamped just above. Example: with a chal limit of 1000, a
            // nextChalAmount of 1600 goes out as 1000.
            removeAllTimeOut();
            presenter.chal(isBlind, ChalType.CHAL, nextChalAmount);
            // The chip animation for my own seat runs here. playerPlayingNow skips it for me, so
            // my chal is not animated twice.
            moveChalAmountToDealerBoard(findViewById(R.id.userChalAmount5), nextChalAmount);
            hideChalRelatedButton();

            // Blind chals 1, 2 and 3 only count up. The 4th makes the count 4, which is above 3,
            // so the count jumps to 10 and the See button is clicked for me; 10 keeps it above 3
            // until the next deal resets it.
            if (isBlind) blindChalCount++;
            if (isBlind && blindChalCount > 3) {
                blindChalCount = 10;
                playerCardSeenButton.performClick();
            }
        } else if (R.id.buttonAmountSub == id) {
            // Sub goes back to the base stake. Dimming the pressed button and restoring the other
            // makes Sub and Plus behave as a two-state toggle.
            nextChalAmount = currentChalAmount;
            updateChalButtonAmount();
            v.setAlpha(0.5f);
            findViewById(R.id.buttonAmountPlus).setAlpha(1f);
        } else if (R.id.buttonAmountPlus == id) {
            // Plus doubles the base stake, with the chal limit as a cap. Example: a base of 200
            // gives 400, but with a limit of 300 it gives 300.
            nextChalAmount = currentChalAmount.multiply(BigInteger.valueOf(2));
            if (nextChalAmount.doubleValue() > PLAY_NOW_ROOM.getTableEntry().getChalLimit().doubleValue()) {
                nextChalAmount = PLAY_NOW_ROOM.getTableEntry().getChalLimit();
            }
            updateChalButtonAmount();
            v.setAlpha(0.5f);
            findViewById(R.id.buttonAmountSub).setAlpha(1f);
        } else if (R.id.buttonPack == id) {
            // Seat 5 is the local player's seat on this screen, matching userChalAmount5 and
            // imageViewForPlayer5. The pack request carries whatever nextChalAmount is at that
            // moment.
            GamePlayNowActivity.this.IM_ON_BOARD = false;
            removeAllTimeOut();
            pack(5);
            presenter.chal(isBlind, ChalType.PACK, nextChalAmount);
            hideChalRelatedButton();
        } else if (R.id.seeCard == id) {
            // Seen play doubles the stake: a blind stake of 100 becomes 200, and the next amount
            // follows it.
            presenter.seeCard(PLAY_NOW_ROOM.getTableId());
            currentChalAmount = currentChalAmount.multiply(BigInteger.valueOf(2));
            nextChalAmount = currentChalAmount;
            updateChalButtonAmount();
        } else if (R.id.buttonSideShow == id) {
            removeAllTimeOut();
            // The text is compared against the same localized show label that playerPlayingNow
            // sets. Any other text, such as the side-show label, sends a side-show request
            // instead of a show.
            if (sideShowButton.getText().toString().equals(i18n.get(R.string.label_show))) {
                // After the chip animation, the pot text shows the pot tag plus my stake. Example:
                // a tag of 500 and a stake of 100 shows 600. The tag itself is not changed here.
                presenter.chal(isBlind, ChalType.SHOW, currentChalAmount);
                moveChalAmountToDealerBoard(findViewById(R.id.userChalAmount5), currentChalAmount, () -> {
                    if (dealerCollectCoin.getTag() instanceof BigInteger) {
                        BigInteger pot = (BigInteger) dealerCollectCoin.getTag();
                        dealerCollectCoin.setText(GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(pot.add(currentChalAmount)));
                    }
                });
            } else {
                presenter.sideShow(PLAY_NOW_ROOM.getTableId());
            }
            hideChalRelatedButton();
        } else if (R.id.byGoldButton == id) {
            // The gold button opens playerAcivityView.
            playerAcivityView();
        }
    }

    /**
     * True until the table summary has been closed once; it decides whether closing it auto-joins
     * a seat.
     */
    private boolean isFirst = true;

    @Override
    public void goLobby() {
        // Clears my star rating and stops the scheduled bot calls before leaving.
        priority = null;
        callBootPlayer = false;
        leaving();
    }

    /**
     * Starts a new round. It resets the views and the pot to zero, then counts down 3, 2, 1 on
     * posts at 1, 2 and 3 seconds and calls gameStart at 4 seconds. With one user or none, it asks
     * for a bot instead.
     */
    @Override
    public void gameLoading(AppTeenPattiTable table) {
        //Clean all things now
        cleanAll();
        //Assign default values
        priority = null;
        callBootPlayer = false;
        //Set collected amount
        dealerCollectCoin.setText(GlobalConfig.AMOUNT_SIMPLE + "0");
        dealerCollectCoin.setTag(BigInteger.ZERO);
        //Server response
        if (table.getUserCount() > 1) {
            waitingTitleBar.setVisibility(View.INVISIBLE);
            viewToastMessage(i18n.get(R.string.label_game_staring));
            topMessageShow(i18n.get(R.string.label_game_staring));
            // The posts go on waitingTitleBar, so they run on the main thread in the order of
            // their delays.
            waitingTitleBar.postDelayed(() -> {
                topMessage.setText("New game starting in 3 sec");
                topMessage.setVisibility(View.VISIBLE);
            }, 1000);
            waitingTitleBar.postDelayed(() -> topMessage.setText("New game starting in 2 sec"), 2 * 1000);
            waitingTitleBar.postDelayed(() -> topMessageShow("New game starting in  1 sec"), 3 * 1000);
            waitingTitleBar.postDelayed(() -> presenter.gameStart(table.getIdentity(), table.getId()), 4 * 1000);
        } else {
            presenter.callBot(PLAY_NOW_ROOM.getTableId());
        }
    }

    @Override
    public void cardDistribute(AppTeenPattiPlayer players[]) {
        // The guard is set before the try block, so only the delayed task in finally can turn it
        // off, even when the block returns early or throws.
        if (cardDistributing) return;

        dealerCollectCoin.setText(GlobalConfig.AMOUNT_SIMPLE.concat("0"));
        dealerCollectCoin.setTag(BigInteger.ZERO);
        dealerCollectCoin.setVisibility(View.VISIBLE);
        cardDistributing = true;
        blindChalCount = 0;
        try {
            removeAllTimeOut();
            callBootPlayer = false;
            // A fresh map, so ALL_PLAYERS holds only the players in this deal.
            ALL_PLAYERS = new HashMap<>();
            myAllCoin.setVisibility(View.VISIBLE);
            findViewById(R.id.ignored20).setVisibility(View.VISIBLE);
            findViewById(R.id.ignored21).setVisibility(View.VISIBLE);
            waitingTitleBar.setVisibility(View.INVISIBLE);
            if (players == null || players.length == 0) return;

            // Finds my entry. It marks me on board, keeps my star rating, starts my stake at my
            // amount and shows the See button.
            for (AppTeenPattiPlayer p : players) {
                if (!Objects.equals(p.getUserInfo().getId(), CookiesUtil.USER_ID)) continue;
                IM_ON_BOARD = true;
                priority = p.getPriority();
                currentChalAmount = p.getAmount();
                PLAYER_ME = p;
                playerChalButton.setTag(p.getAmount().intValue());
                myAllCoin.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(p.getUserInfo().getBalance())));
                playerCardSeenButton.setVisibility(View.VISIBLE);
                findViewById(R.id.imageViewForPlayer5).setClickable(true);
                break;
            }

            //Seats left without a player
            String falseIndex = "1,2,3,4,5,";
            // falseIndex starts as the seat list 1 to 5, and each dealt player's seat is removed
            // from it below. Example: players at seats 2 and 5 leave "1,3,4,", and seats 1, 3 and
            // 4 are cleared through playerLeaving(int).
            cardDistibuteToThePlayer(players);
            int s;
            for (AppTeenPattiPlayer p : players) {
                s = sequence(p.getSequence());
                setPlayerName(p, true);
                ALL_PLAYERS.put(p.getUserInfo().getId(), p);
                ImageView playerImage = ViewHelper.getView(root, "imageViewForPlayer", s);
                // Tapping a seated player's avatar opens their profile.
                playerImage.setOnClickListener(v -> playerProfileView(playerImage, p));
                Glide.with(this)
                        .load(p.getUserInfo().getProfilePicture())
                        .error(CookiesUtil.AVATAR_IMAGE)
                        .circleCrop()
                        .into(playerImage);
                playerImage.setTag(p);
                // Each dealt player starts out labelled blind.
                playerActivity(p, i18n.get(R.string.label_blind));
                // Players whose email contains "bot_user_" go straight to the seen state through
                // playerCardSeen.
                if (p.getUserInfo().getEmail() != null && p.getUserInfo().getEmail().contains("bot_user_")) {
                    playerCardSeen(p);
                }
                // The removal includes the trailing comma, so seat 3 removes "3," and cannot touch
                // any other entry.
                falseIndex = falseIndex.replace(s + ",", "");
            }
            String[] fi = falseIndex.split(",");
            for (String x : fi) {
                // When all five seats are filled, falseIndex is empty and split gives one empty
                // string, which is skipped here.
                if (x.isEmpty()) continue;
                playerLeaving(Integer.parseInt(x));
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        } finally {
            // This runs even when the try block returned early or threw. With no players there is
            // no round to ask for.
            new Handler().postDelayed(() -> {
                // Three seconds after the deal, the guard is lifted and the first player's
                // identity and table id are used to ask for the play phase.
                cardDistributing = false;
                if (players != null && players.length > 0)
                    presenter.gamePlay(players[0].getIdentity(), players[0].getTableId());
            }, 3000);
        }
    }

    @Override
    public void playerLeaving(AppTeenPattiPlayer p) {
        if (p == null) return;
        ALL_PLAYERS.remove(p.getUserInfo().getId());
        int s = sequence(p.getSequence());
        setPlayerName(p, false);
        addOrRemoveTimeOut(false, p);
        View progress = ViewHelper.getView(this, "playerProgress", s);
        progress.setVisibility(View.INVISIBLE);
        try {
            viewToastMessage("Leaving ".concat(p.getUserInfo().getName()));
            ImageView playerImage = ViewHelper.getView(root, "imageViewForPlayer", sequence(p.getSequence()));
            playerImage.setTag(null);
            playerImage.setImageResource(R.drawable.ic_invite_player_clean);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }
        playerLeaving(s);
    }


    /**
     * Empties one seat by number: name, progress, avatar and its tag, label, and the three card
     * views. Every lookup is inside one try block, so the first failure skips the remaining steps.
     */
    public void playerLeaving(int s) {
        try {
            ViewHelper.getView(root, "playViewName", s).setVisibility(View.INVISIBLE);
            View progress = ViewHelper.getView(this, "playerProgress", s);
            progress.setVisibility(View.INVISIBLE);
            ImageView playerImage = ViewHelper.getView(root, "imageViewForPlayer", s);
            playerImage.setTag(null);
            playerImage.setImageResource(R.drawable.ic_invite_player_clean);
            ViewHelper.getView(root, "imageViewForPlayerLabel", s).setVisibility(View.INVISIBLE);
            ViewHelper.getView(root, "cardViewFor", s, 1).setVisibility(View.INVISIBLE);
            ViewHelper.getView(root, "cardViewFor", s, 2).setVisibility(View.INVISIBLE);
            ViewHelper.getView(root, "cardViewFor", s, 3).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }
    }

    @Override
    public void displayError(String error) {
        if (error == null) return;
        viewToastMessage(error);
    }

    @Override
    public void playerPack(AppTeenPattiPlayer p) {
        pack(sequence(p.getSequence()));
        playerActivity(p, i18n.get(R.string.label_pack));
    }

    //Player playing now
    @Override
    public void playerPlaying(AppThreeCardChalResult res) {
        if (res.getPreviousPlayer() != null && res.getPreviousPlayer().getUserInfo().getEmail() != null) {
            if (res.getPreviousPlayer().getUserInfo().getEmail().startsWith("@tpc.com")) {
                new Handler().postDelayed(() -> {
                    playerPlayingNow(res);
                }, 1000);
            }
        }
        playerPlayingNow(res);
    }

    /**
     * Shows one turn change. It first clears all turn timers, updates the pot from the result's
     * table, shows what the previous player did, and then starts the next player's timer. It only
     * sets up the action buttons when the next player is me.
     */
    public void playerPlayingNow(AppThreeCardChalResult res) {
        dealerCollectCoin.setVisibility(View.VISIBLE);
        removeAllTimeOut();
        if (res == null) {
            return;
        }
        // A result without its table leaves the pot as shown.
        if (null != res.getTable()) {
            // The pot tag is updated along with the text, so the show handler adds my stake to the
            // latest pot.
            PLAY_NOW_TABLE = res.getTable();
            dealerCollectCoin.setTag(res.getTable().getAmount());
            dealerCollectCoin.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(res.getTable().getAmount())));
        }

        //Next player information
        AppTeenPattiPlayer nextPlayer = res.getCurrentPlayer();
        //Previous player information
        AppTeenPattiPlayer previousPlayer = res.getPreviousPlayer();
        // The next player's entry replaces any older copy in ALL_PLAYERS.
        ALL_PLAYERS.put(nextPlayer.getUserInfo().getId(), nextPlayer);
        if (previousPlayer != null) {
            int s = sequence(previousPlayer.getSequence());
            try {
                //Player activity message show
                if (ChalType.PACK.equals(previousPlayer.getChal())) {
                    // Shows the label for the previous player's move: pack, chal, or an empty
                    // label for anything else.
                    pack(s);
                    playerActivity(previousPlayer, i18n.get(R.string.label_pack));
                } else if (ChalType.PLAYED.equals(previousPlayer.getChal())) {
                    playerActivity(previousPlayer, i18n.get(R.string.label_chal));
                } else {
                    playerActivity(previousPlayer, "");
                }
                TextView tv = ViewHelper.getView(root, "userChalAmount", s);
                if (!previousPlayer.getUserInfo().getId().equals(CookiesUtil.USER_ID))
                    moveChalAmountToDealerBoard(tv, previousPlayer.getAmount());
            } catch (Exception ignored) {
                //The activity message below is still shown
            } finally {
                // Runs even if the label or animation step failed. It stops the previous player's
                // timer, then either shows a pack toast, removes a kicked-out player, or shows the
                // move, for example "Ann has played CHAL of " followed by the AMOUNT_SIMPLE prefix
                // and 200.
                addOrRemoveTimeOut(false, previousPlayer);
                if (previousPlayer.getChal().equals(ChalType.PACK))
                    viewToastMessage(previousPlayer.getUserInfo().getName().concat(" has Pack"));
                else if (previousPlayer.getChal().equals(ChalType.KICK_OUT))
                    playerLeaving(previousPlayer);
                else
                    viewToastMessage(String.format("%s has played %s of %s%d", previousPlayer.getUserInfo().getName(), previousPlayer.getChal().name(), GlobalConfig.AMOUNT_SIMPLE, previousPlayer.getAmount().intValue()));
            }

        }
        try {
            // Each next player's countdown starts, whether or not it is me.
            addOrRemoveTimeOut(true, nextPlayer);
            //Should it be me or other player playing
            if (!Objects.equals(nextPlayer.getUserInfo().getId(), CookiesUtil.USER_ID) || null == nextPlayer.getUserInfo())
                return;
            // From here on, it is my turn.
            IM_ON_BOARD = true;
            //Current user information
            CookiesUtil.USER_INFO = nextPlayer.getUserInfo();

            currentChalAmount = res.getTable().getAmountForNextChal();
            if (!isBlind) currentChalAmount = currentChalAmount.multiply(BigInteger.valueOf(2));
            nextChalAmount = currentChalAmount;
            updateChalButtonAmount();
            PLAYER_ME = nextPlayer;
            playerChalButton.setVisibility(View.VISIBLE);
            playerChalButtonMin.setVisibility(View.VISIBLE);
            playerChalButtonPlus.setVisibility(View.VISIBLE);
            playerPackButton.setVisibility(View.VISIBLE);
            findViewById(R.id.ignored20).setVisibility(View.VISIBLE);
            findViewById(R.id.ignored21).setVisibility(View.VISIBLE);

            // Show comes before side show. When neither is allowed, the button stays visible but
            // greyed, with the side-show label and the disabled background.
            if (nextPlayer.isShow()) {
                //Show available
                sideShowButton.setText(i18n.get(R.string.label_show));
                sideShowButton.setTextColor(Color.WHITE);
                sideShowButton.setVisibility(View.VISIBLE);
                sideShowButton.setBackgroundResource(R.drawable.bg_button);
            } else if (nextPlayer.isSideShow()) {
                sideShowButton.setText(i18n.get(R.string.label_side_show));
                sideShowButton.setTextColor(Color.WHITE);
                sideShowButton.setVisibility(View.VISIBLE);
                sideShowButton.setBackgroundResource(R.drawable.bg_button);
            } else {
                sideShowButton.setText(i18n.get(R.string.label_side_show));
                sideShowButton.setVisibility(View.VISIBLE);
                sideShowButton.setTextColor(Color.parseColor("#555555"));
                sideShowButton.setBackgroundResource(R.drawable.bg_button_disable);
            }
            // A 200 ms vibration tells me it is my turn.
            ViewHelper.vibrator(this, 200L);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }
    }

    //Player win
    @Override
    public void playerWin(AppThreeCardChalResult res) {
        // Ends the round. It clears the deal guard and the blind count, hides my rating and the
        // See button, shows the final pot, and stops all timers.
        cardDistributing = false;
        this.blindChalCount = 0;
        yourCardRating.setVisibility(View.INVISIBLE);
        playerCardSeenButton.setVisibility(View.INVISIBLE);
        dealerCollectCoin.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(res.getTable().getAmount())));
        playSound(R.raw.so_win);
        removeAllTimeOut();
        int s;
        try {
            addOrRemoveTimeOut(false, res.getCurrentPlayer());
            // Without a card list from the server, the current and previous players are used as
            // the players whose cards to reveal.
            if (res.getAllUserCard() == null || res.getAllUserCard().size() == 0) {
                List<AppTeenPattiPlayer> apl = new ArrayList<>();
                apl.add(res.getCurrentPlayer());
                apl.add(res.getPreviousPlayer());
                res.setAllUserCard(apl);
            }
            // Cards are revealed only when the table name equals SHOW.
            if (ChalType.SHOW.name().equals(res.getTable().getName())) {
                for (AppTeenPattiPlayer pp : res.getAllUserCard()) {
                    showAllCards(pp);
                }
            }
            // The winner overlay's id is a fixed digit prefix followed by the seat number, so seat
            // 3 gives 5236523.
            s = sequence(res.getCurrentPlayer().getSequence());
            RelativeLayout topLayout = ViewHelper.getView(root, "play", s, "View");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(this);
            imageView.setId(Integer.parseInt("523652" + s));
            imageView.setLayoutParams(lp);
            topLayout.addView(imageView);
            View imgV = ViewHelper.getView(this, "imageViewForPlayer", s);
            // The animation is only shown when the winner's seat avatar holds a player in its tag.
            if (null != imgV && null != imgV.getTag()) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.winner_progress_animation);
                if (ViewHelper.perfectDevice()) {
                    Log.i("WIN Animation", "OKAY");
                } else {
                    imageView.setBackgroundResource(R.drawable.winner_progress_animation);
                }
            }
            // After 3 seconds, the overlay is removed and gameLoading starts the next round with
            // ALL_PLAYERS' size as the user count, so a lone player leads to a bot request.
            new Handler().postDelayed(() -> {
                topLayout.removeView(imageView);
                gameLoading(new AppTeenPattiTable()
                        .setUserCount(ALL_PLAYERS.size())
                        .setIdentity(res.getIdentity())
                        .setId(res.getTable().getId())
                );
            }, 3000);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        } finally {
            // Runs whether or not the overlay step threw.
            playerAcivityView();
            hideChalRelatedButton();
        }
        // Asks the presenter for fresh user info, then shows the balance from
        // CookiesUtil.USER_INFO.
        presenter.me(info -> myAllCoin.setText(GlobalConfig.AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(CookiesUtil.USER_INFO.getBalance()))));
        topMessageShow(res.getCurrentPlayer().getUserInfo().getName() + " win");
    }


    //Player side show request
    @Override
    public void playerSideShowRequest(AppThreeCardChalResult res) {
        // Marks both seats in a side-show request with an overlay. The ids are a digit prefix plus
        // the seat number, and playerSideShowResponse rebuilds the same ids to remove the
        // overlays.
        removeAllTimeOut();
        int s;
        try {
            addOrRemoveTimeOut(false, res.getPreviousPlayer());
            int viewId1 = Integer.parseInt("4561852" + sequence(res.getPreviousPlayer().getSequence()));
            int viewId2 = Integer.parseInt("4561852" + sequence(res.getCurrentPlayer().getSequence()));
            s = sequence(res.getPreviousPlayer().getSequence());
            RelativeLayout topLayout = ViewHelper.getView(root, "play", s, "View");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(this);
            imageView.setId(viewId1);
            imageView.setLayoutParams(lp);
            imageView.setVisibility(View.VISIBLE);
            topLayout.addView(imageView);
            imageView.setBackgroundResource(R.drawable.ic_side_show);
            s = sequence(res.getCurrentPlayer().getSequence());
            RelativeLayout topLayout1 = ViewHelper.getView(root, "play", s, "View");
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageView imageView2 = new ImageView(this);
            imageView2.setId(viewId2);
            imageView2.setLayoutParams(lp2);
            imageView2.setVisibility(View.VISIBLE);
            topLayout1.addView(imageView2);
            imageView2.setBackgroundResource(R.drawable.ic_side_show);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }
        try {
            //Please confirm side show yes or no
            AppTeenPattiPlayer currentPlayer = res.getCurrentPlayer();
            // The prompt appears only for the player being asked, who is the current player in the
            // result.
            if (CookiesUtil.USER_ID.equals(currentPlayer.getUserInfo().getId())) {
                if (CookiesUtil.USER_ID.equals(currentPlayer.getUserInfo().getId())) {
                    View view = getLayoutInflater().inflate(R.layout.popup_side_show, null);
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setView(view)
                            .create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The dialog can't be dismissed by tapping outside it, so only the two buttons
                    // or the timeout close it. Each of these sends exactly one response.
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                    TextView counter = view.findViewById(R.id.textView4);
                    // The counter tag holds the seconds left: it starts at 10 and drops by one on
                    // each tick.
                    counter.setTag(10);
                    TextView msg = view.findViewById(R.id.textView2);
                    msg.setText(res.getPreviousPlayer().getUserInfo().getName());

                    // The array lets the button listeners reach the timer. The field copy lets
                    // onDestroy cancel it.
                    final CountDownTimer[] timer = new CountDownTimer[1];
                    // The 10-second timer ticks once per second. If nobody answers, it closes the
                    // dialog and sends a refusal.
                    timer[0] = sideShowTimer = new CountDownTimer(10000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            int sideShowTime = (Integer) counter.getTag();
                            sideShowTime--;
                            counter.setTag(sideShowTime);
                            counter.setText(String.valueOf(sideShowTime).concat("s"));
                        }

                        @Override
                        public void onFinish() {
                            alertDialog.cancel();
                            presenter.sideShowResponse(PLAYER_ME.getTableId(), false, CookiesUtil.USER_ID, res.getPreviousPlayer().getUserInfo().getId());
                        }
                    }.start();
                    // Accepting cancels the timer so its onFinish cannot send a second, refusing
                    // response.
                    view.findViewById(R.id.acceptButton).setOnClickListener(v0 -> {
                        alertDialog.cancel();
                        timer[0].cancel();
                        presenter.sideShowResponse(PLAYER_ME.getTableId(), true, CookiesUtil.USER_ID, res.getPreviousPlayer().getUserInfo().getId());
                    });
                    view.findViewById(R.id.cancelButton).setOnClickListener(v0 -> {
                        alertDialog.cancel();
                        timer[0].cancel();
                        presenter.sideShowResponse(PLAYER_ME.getTableId(), false, CookiesUtil.USER_ID, res.getPreviousPlayer().getUserInfo().getId());
                    });
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }
    }

    //Player side show response
    @Override
    public void playerSideShowResponse(AppSideShowResponse res) {
        // Removes both side-show overlays by rebuilding their ids from the two seat numbers.
        removeAllTimeOut();
        try {
            int toViewId = Integer.parseInt("4561852" + sequence(res.getToPlayer().getSequence()));
            int fromViewId = Integer.parseInt("4561852" + sequence(res.getFromPlayer().getSequence()));
            RelativeLayout topLayout = ViewHelper.getView(root, "play", sequence(res.getToPlayer().getSequence()), "View");
            ImageView imageView = topLayout.findViewById(toViewId);
            topLayout.removeView(imageView);
            topLayout = ViewHelper.getView(root, "play", sequence(res.getFromPlayer().getSequence()), "View");
            imageView = topLayout.findViewById(fromViewId);
            topLayout.removeView(imageView);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }

        // On acceptance, both hands are revealed, but only on the screens of the two players
        // involved.
        if (res.isAccept()) {
            //Both side show
            if (res.getFromPlayer().getUserInfo().getId().equals(CookiesUtil.USER_ID) || res.getToPlayer().getUserInfo().getId().equals(CookiesUtil.USER_ID)) {
                showAllCards(res.getToPlayer());
                showAllCards(res.getFromPlayer());
            }
        }
        // A chal result that follows is replayed through playerPlaying after 2 seconds, leaving
        // time to look at the revealed cards.
        if (res.getChalResult() != null) {
            new Handler().postDelayed(() -> {
                playerPlaying(res.getChalResult());
            }, 2000);
        }
    }

    @Override
    public void playerCardSeen(AppTeenPattiPlayer p) {
        // For me, it ends blind play, shows my cards, recomputes the chal amount and enables the
        // pack button; for anyone else, it labels their seat as seen.
        if (p == null) return;
        try {
            //Me or other player
            if (p.getUserInfo().getId().equals(CookiesUtil.USER_ID)) {
                isBlind = false;
                playerCardSeenButton.setVisibility(View.INVISIBLE);
                showAllCards(p);
                updateChalButtonAmount();
                playerPackButton.setClickable(true);
                playerPackButton.setTextColor(Color.WHITE);
                playerPackButton.setBackgroundResource(R.drawable.bg_button);
                // The stars need a priority from the deal; without one, nothing more is shown.
                if (priority == null) return;

                findViewById(R.id.yourCardRating1).setVisibility(View.INVISIBLE);
                findViewById(R.id.yourCardRating2).setVisibility(View.INVISIBLE);
                findViewById(R.id.yourCardRating3).setVisibility(View.INVISIBLE);
                findViewById(R.id.yourCardRating4).setVisibility(View.INVISIBLE);
                findViewById(R.id.yourCardRating5).setVisibility(View.INVISIBLE);
                findViewById(R.id.yourCardRating6).setVisibility(View.INVISIBLE);
                yourCardRating.setVisibility(View.INVISIBLE);
                // Stars 1 to priority appear 200 ms apart. Example: a priority of 3 shows them at
                // 200, 400 and 600 ms.
                for (int i = 1; i <= priority; i++) {
                    ImageView star = ViewHelper.getView(this, "yourCardRating", i);
                    if (null != star) {
                        new Handler().postDelayed(() -> {
                            star.setVisibility(View.VISIBLE);
                        }, (i * 200L));
                    }
                }
            } else {
                playerActivity(p, i18n.get(R.string.label_seen));
            }
        } catch (Exception e) {
            Log.d(getClass().getName(), e.getMessage());
        }
    }

    @Override
    public void playerWaiting(Long tableId) {
        cleanAll();
        waitingTitleBar(i18n.get(R.string.label_wait_for_other_player));
        callBootPlayer = PLAYER_ME != null;
        if (callBootPlayer) {
            presenter.callBot(tableId);
            new Handler().postDelayed(() -> {
                if (callBootPlayer) {
                    presenter.callBot(tableId);
                }
            }, 1000 * 4);
            new Handler().postDelayed(() -> {
                if (callBootPlayer) {
                    presenter.callBot(tableId);
                }
            }, 1000 * 7);
        }
    }

    @Override
    public void tableRefresh(PlayNowRoomInfo roomInfo) {
        // Swaps in the new room info and clears the table views.
        PLAY_NOW_ROOM = roomInfo;
        PLAY_NOW_ROOM.setTableIdentify(roomInfo.getTableIdentify());
        cleanAll();
    }

    @Override
    public void isSocketConnection(boolean isConnect) {
        // The view updates are handed to presenter.ui.
        presenter.ui(() -> {
            if (isConnect) {
                topMessage.setVisibility(View.INVISIBLE);
                if (GamePlayNowActivity.this.IM_ON_BOARD) {
                    playerChalButton.setClickable(true);
                    playerChalButtonMin.setClickable(true);
                    playerChalButtonPlus.setClickable(true);
                }
            } else {
                if (!GamePlayNowActivity.this.IM_ON_BOARD) {
                    removeAllTimeOut();
                    myStandUp();
                }
                playerChalButton.setClickable(false);
                playerChalButtonMin.setClickable(false);
                playerChalButtonPlus.setClickable(false);
                topMessage.setText("Reconnecting! You missing some event");
                topMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    //Player joining to the room
    @Override
    public void playerJoining(AppTeenPattiPlayer p) {
        //Should count the players
        if (ALL_PLAYERS.get(p.getUserInfo().getId()) == null) {
            //Me joining
            if (CookiesUtil.USER_ID.equals(p.getUserInfo().getId())) {
                // Only players not yet in ALL_PLAYERS are handled. For me, recording the entry is
                // enough, and the method returns before the gameStart request below.
                PLAYER_ME = p;
                ALL_PLAYERS.put(p.getUserInfo().getId(), p);
                return;
            } else {
                // Another player joining stops the pending bot requests before their seat is
                // filled.
                callBootPlayer = false;
                setPlayerName(p, true);
                ALL_PLAYERS.put(p.getUserInfo().getId(), p);
                if (!alreadyHave(p)) playerAdd(p);
                viewToastMessage("Joining ".concat(p.getUserInfo().getName()));
            }
        }
        // Every call that gets this far, whether for a new other player or one already listed,
        // asks for gameStart after 2 seconds.
        new Handler().postDelayed(() -> presenter.gameStart(p.getIdentity(), p.getTableId()), 2000);
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit menu instead of closing the screen.
        exitingMenuView.setVisibility(View.VISIBLE);
    }

    private void leaving() {
        // Disconnects from the table, opens HomeActivity and finishes this screen.
        topMessageShow("Leaving");
        presenter.disconnectTable();
        startActivity(new Intent(GamePlayNowActivity.this, HomeActivity.class));
        finish();
    }

    protected void playerProfileView(View imageView, AppTeenPattiPlayer p) {
        // An empty seat has a null avatar tag, so tapping it opens no profile.
        if (null == imageView.getTag()) return;
        ViewHelper.playerIconChange(this,
                findViewById(R.id.popupPlayerProfile),
                p.getUserInfo(),
                p.getWinCount(), p.getBoardCount(), p.getWinAmount());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isActiveWindow follows whether the screen is in the foreground.
        isActiveWindow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActiveWindow = true;
    }

    @Override
    protected void onDestroy() {
        // Disconnects from the table, clears the static table id so a later open does not reuse
        // it, and cancels any side-show countdown before the superclass tears down.
        presenter.disconnectTable();
        isActiveWindow = false;
        PN_TABLE_ID = null;
        if (sideShowTimer != null) sideShowTimer.cancel();
        super.onDestroy();
        playSoundStop();
    }

    /**
     * Shows the banner for one second and then hides it.
     */
    protected void topMessageShow(String s) {
        topMessage.setText(s);
        topMessage.setVisibility(View.VISIBLE);
        topMessage.postDelayed(() -> topMessage.setVisibility(View.GONE), 1000);
    }


    /**
     * Shows the banner for t milliseconds, hides it, and then calls the callback with true.
     */
    protected void topMessageShow(String s, int t, AnyCallback<Boolean> callback) {
        topMessage.setText(s);
        topMessage.setVisibility(View.VISIBLE);
        topMessage.postDelayed(() -> {
            topMessage.setVisibility(View.GONE);
            callback.get(true);
        }, t);
    }

    /**
     * Required by PlayNowCallBack; this screen takes no action for it.
     */
    @Override
    public void callbackYesOrNo(String key, AnyCallback<Boolean> callback) {

    }

    @Override
    public void userSocketMessage(SocketResponse res) {
        // Chooses the action by matching the message type against UserAllEvent names. Types that
        // match none of them are ignored.
        if (UserAllEvent.LEVEL_UP_INFO.name().equals(res.getType())) {
            ConfigLabelUpImpl configLabelUp = ObjectHelper.toObject(res.getPayload().toString(), ConfigLabelUpImpl.class);
            if (configLabelUp == null) return;
            // A level-up resets the remaining progress to 100 and stores the new label and amount
            // before the level-up view is shown.
            HomeActivity.NEXT_LEVEL.setRemain(100);
            HomeActivity.NEXT_LEVEL.setLabel(configLabelUp.getLabel());
            HomeActivity.NEXT_LEVEL.setAmount(BigInteger.valueOf(configLabelUp.getAmount()));
            ViewHelper.showLevelUp(this, configLabelUp.getLabel());
        } else if (UserAllEvent.FRIEND_REQUEST.name().equals(res.getType())) {
            if (res.getPayload() != null) {
                ViewHelper.friendRequestView(this, ObjectHelper.convertValue(res.getPayload(), AppUserInfo.class));
            }
        } else if (UserAllEvent.INVITATION.name().equals(res.getType())) {
            if (res.getPayload() != null) {
                GameInvite invite = ObjectHelper.convertValue(res.getPayload(), GameInvite.class);
                // On accept, the room id's prefix picks the screen to open. Example: "ABR12" sets
                // GameAbrActivityPresenter.TABLE_ID to 12 and opens GameAbrActivity, while "PNI"
                // ids reopen this screen through PN_TABLE_ID.
                ViewHelper.inviteToPlayGame(this, invite,
                        accept -> {
                            if (invite.getRoomId().contains("ABR")) {
                                GameAbrActivityPresenter.TABLE_ID = Long.valueOf(invite.getRoomId().replace("ABR", ""));
                                startActivity(new Intent(getApplicationContext(), GameAbrActivity.class));
                                finish();
                            } else if (invite.getRoomId().contains("PKR")) {
                                GamePokerActivity.POKER_TABLE_ID = Long.valueOf(invite.getRoomId().replace("PKR", ""));
                                startActivity(new Intent(getApplicationContext(), GamePokerActivity.class));
                                finish();
                            } else if (invite.getRoomId().contains("PNI")) {
                                PN_TABLE_ID = Long.valueOf(invite.getRoomId().replace("PNI", ""));
                                startActivity(new Intent(getApplicationContext(), GamePlayNowActivity.class));
                                finish();
                            }
                        });
            }
        } else if (UserAllEvent.STAND_UP.name().equals(res.getType())) {
            // A stand-up from the server is applied, and its payload is shown as a toast.
            myStandUp();
            Toast.makeText(this, "" + res.getPayload(), Toast.LENGTH_SHORT).show();
        } else if (UserAllEvent.GO_LOBBY.name().equals(res.getType())) {
            leaving();
        } else if (UserAllEvent.LOGOUT.name().equals(res.getType())) {
            ViewHelper.logOut(this);
        }
    }

    /**
     * This method updated the room summery info
     */
    private void updateRoomSummeryInfo() {
        // With no room yet, it builds a placeholder from PN_TABLE_ID with an empty player list.
        // Otherwise, it shows the summary panel with the entry amount, chal limit and pot limit.
        if (PLAY_NOW_ROOM == null) {
            PLAY_NOW_ROOM = new PlayNowRoomInfo().setTableId(PN_TABLE_ID).setPlayers(new ArrayList<>());
        } else {
            PlayNowEntryAmount entryAmount = PLAY_NOW_ROOM.getTableEntry();
            includeGameTableInfo.setVisibility(View.VISIBLE);
            ((TextView) includeGameTableInfo.findViewById(R.id.pnInfoBootAmount)).setText(ObjectHelper.toHumanCLK(entryAmount.getEntryAmount()));
            ((TextView) includeGameTableInfo.findViewById(R.id.pnChaalLimit)).setText(ObjectHelper.toHumanCLK(entryAmount.getChalLimit()));
            ((TextView) includeGameTableInfo.findViewById(R.id.pnPotLimit)).setText(ObjectHelper.toHumanCLK(entryAmount.getPotLimit()));
        }
    }

}
