/*
 * Runs the poker table screen: it binds the table views, seats players, and turns server events
 * from the presenter into animations, labels and button states. The flow starts when
 * `findPlayerTable` loads the room into `POKER_ROOM_INFO`, then opens the buy-in popup and
 * connects the table socket. From there the `PokerCallBack` methods move each hand forward:
 * preparing, waiting, start, betting turns, community cards and winners. Several of them answer by
 * asking the presenter for the next step: `firstPlayer`, `gameNextRound` or `gamePrepared`. Seat 5
 * holds the local user and seats 1 to 4 hold everyone else. Amounts and players live in fields
 * shared with the parent class: `ALL_PLAYERS`, `USER_TABLE_AMOUNT`, `ENTER_TABLE_AMOUNT`,
 * `PLAYER_ME` and `POKER_WIN_AMOUNT`.
 */
package com.calviria.abchamp.app.view;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static com.calviria.abchamp.app.action.util.VarUtil.GET_CARD;
import static com.calviria.abchamp.app.action.util.VarUtil.GET_EMOJI_GIF;
import static com.calviria.abchamp.app.action.util.VarUtil.GET_EMOJI_PNG;
import static com.calviria.abchamp.app.config.GlobalConfig.AMOUNT_SIMPLE;
import static com.calviria.abchamp.app.presenter.GamePokerActivityPresenter.disconnectTime;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.game.PokerCallBack;
import com.calviria.abchamp.app.action.libs.PokerPlayerView;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.view.ViewVisibility;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.presenter.GamePokerActivityPresenter;
import com.calviria.abchamp.app.view.include.IncludeLayoutMessage;
import com.calviria.abchamp.app.view.partial.PartialGamePokerActivity;
import com.calviria.abchamp.model.enums.PokerChalType;
import com.calviria.abchamp.model.enums.PokerGameState;
import com.calviria.abchamp.model.enums.UserAllEvent;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.ConfigLabelUpImpl;
import com.calviria.abchamp.model.response.GameInvite;
import com.calviria.abchamp.model.response.PlayerSendMessage;
import com.calviria.abchamp.model.response.poker.AppCommunityCard;
import com.calviria.abchamp.model.response.poker.AppPokerChal;
import com.calviria.abchamp.model.response.poker.AppPokerEmoji;
import com.calviria.abchamp.model.response.poker.AppPokerFindRoom;
import com.calviria.abchamp.model.response.poker.AppPokerPlayer;
import com.calviria.abchamp.model.response.poker.AppPokerWaiting;
import com.calviria.abchamp.model.response.poker.AppPokerWin;
import com.calviria.abchamp.model.response.poker.AppPokerWinPlayer;
import com.calviria.abchamp.model.response.poker.PokerRoomInfo;
import com.calviria.abchamp.rang.RangSeekBarView;
import com.nineoldandroids.animation.ObjectAnimator;

import java.math.BigInteger;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class GamePokerActivity extends PartialGamePokerActivity implements PokerCallBack {
    /**
     * Table id taken from a poker invitation just before `switching()` runs; `onDestroy` clears it
     * back to null.
     */
    public static Long POKER_TABLE_ID;
    /**
     * True while the deal animation from `pokerStart` is running, so a repeated start event only
     * reseats players and does not deal again; the delayed callback scheduled by that animation
     * resets it.
     */
    private boolean cardDistributing;
    /**
     * Round state that `pokerCommunityCard` picks from the card-event id and then passes to
     * `presenter.gameNextRound`.
     */
    private PokerGameState round;
    /**
     * User id of the seat whose gift icon was tapped last; the emoji buttons send to this id, so
     * it must be set before the emoji popup opens.
     */
    private Long selectEmojiPlayerId;
    /**
     * Menu with exit, switch-table and stand-up actions; both the back key and the lobby button
     * show it instead of closing the activity.
     */
    private View exitingMenuView;
    /**
     * Builds the screen in a fixed order: bind views, hide parts that depend on table data, wire
     * listeners, create the presenter, then load the player's table. The presenter must exist
     * before `findPlayerTable` and before any listener that uses it can fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared disconnect timestamp so a value left over from an earlier table cannot
        // set off the 20-second reconnect timeout in `pokerSocketConnection`.
        GamePokerActivityPresenter.disconnectTime = null;
        setContentView(R.layout.activity_game_pkr);
        ViewHelper.fullScreenCall(this);
        // Resets the last hand's win amount, which `pokerWinner` fills again for the local user.
        POKER_WIN_AMOUNT = null;
        // Keeps the display awake for the whole table session, because turns are timed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Stores views in fields declared by the parent class; every later callback reads these
        // fields, so this binding has to happen before anything else uses them.
        globalChalMessage = findViewById(R.id.globalChalMessage);
        topMessage = findViewById(R.id.topMessage);
        movingCoin = findViewById(R.id.movingCoin);
        riseLayout = findViewById(R.id.riseLayout);
        boxedVertical = findViewById(R.id.boxedVertical);
        buttonCall = findViewById(R.id.buttonCall);
        continuousSlider = findViewById(R.id.continuousSlider);
        bottomLayout = findViewById(R.id.bottomLayout);
        distributeCard = findViewById(R.id.distributeCard);
        waitingTitleBar = findViewById(R.id.waitingTitleBar);
        dealerCollectCoin = findViewById(R.id.dealerCollectCoin);
        userPayingCoin = findViewById(R.id.userPayingCoin);
        playerInfoImage1 = findViewById(R.id.playerInfoImage1);
        playerInfoImage2 = findViewById(R.id.playerInfoImage2);
        playerInfoImage3 = findViewById(R.id.playerInfoImage3);
        playerInfoImage4 = findViewById(R.id.playerInfoImage4);
        playerInfoImage5 = findViewById(R.id.playerInfoImage5);
        communityCard1 = findViewById(R.id.communityCard1);
        communityCard2 = findViewById(R.id.communityCard2);
        communityCard3 = findViewById(R.id.communityCard3);
        communityCard4 = findViewById(R.id.communityCard4);
        communityCard5 = findViewById(R.id.communityCard5);
        playerProgressBar = findViewById(R.id.playerProgressBar);
        includeGameTableInfo = findViewById(R.id.includeGameTableInfo);
        emptyTable = findViewById(R.id.emptyTable);
        winingView = findViewById(R.id.winingView);
        exitingMenuView = findViewById(R.id.includeBackLobbyView);
        // New player card visibility
        findViewById(R.id.userRequestView).setVisibility(INVISIBLE);
        findViewById(R.id.playerRankView1).setVisibility(INVISIBLE);
        findViewById(R.id.playerRankView2).setVisibility(INVISIBLE);
        findViewById(R.id.playerRankView3).setVisibility(INVISIBLE);
        findViewById(R.id.playerRankView4).setVisibility(INVISIBLE);
        findViewById(R.id.playerRankView5).setVisibility(INVISIBLE);

        // Fold and check share one handler, which picks CHECK or FOLD from the id of the clicked
        // view.
        findViewById(R.id.buttonCall).setOnClickListener(this::callButtonClick);
        findViewById(R.id.buttonFold).setOnClickListener(this::foldCheackButtonClick);
        findViewById(R.id.buttonCheck).setOnClickListener(this::foldCheackButtonClick);
        // Tapping the empty-table area reopens the buy-in popup, so a user who cancelled can still
        // sit down.
        findViewById(R.id.emptyTable).setOnClickListener(v -> findViewById(R.id.popup_poker_rang).setVisibility(VISIBLE));
        findViewById(R.id.okayButton).setOnClickListener(view -> {
            // Community cards are moved back to their stored positions before the popup closes,
            // both on confirm and on cancel.
            setCommunityCard12345Poss();
            okayButtonClickForSetAmountForPlay(view);
        });
        findViewById(R.id.rangCancelButton).setOnClickListener(view -> {
            setCommunityCard12345Poss();
            ViewHelper.setVisibility((new ViewVisibility(emptyTable, VISIBLE)), (new ViewVisibility(findViewById(R.id.popup_poker_rang), GONE)));
        });
        findViewById(R.id.pokerRoomSummer1).setOnClickListener(v -> includeGameTableInfo.setVisibility(INVISIBLE));
        findViewById(R.id.pokerRoomSummer2).setOnClickListener(v -> includeGameTableInfo.setVisibility(INVISIBLE));
        // The dialog shows blinds as entry/twice-entry; for example an entry amount of 50 displays
        // "50/100". The buy-in range shows as start/end. Nothing is shown until the room info has
        // loaded.
        findViewById(R.id.infoButton).setOnClickListener(v -> {
            if (POKER_ROOM_INFO != null) {
                includeGameTableInfo.setVisibility(VISIBLE);

                ((TextView) includeGameTableInfo.findViewById(R.id.pokerInfoBlind)).setText(ObjectHelper.toHumanCLK(POKER_ROOM_INFO.getTableEntry().getEntryAmount()).concat("/").concat(ObjectHelper.toHumanCLK(POKER_ROOM_INFO.getTableEntry().getEntryAmount().multiply(BigInteger.valueOf(2)))));
                ((TextView) includeGameTableInfo.findViewById(R.id.pokerInfoBuyIn)).setText(ObjectHelper.toHumanCLK(POKER_ROOM_INFO.getTableEntry().getBuyStart()).concat("/").concat(ObjectHelper.toHumanCLK(POKER_ROOM_INFO.getTableEntry().getBuyEnd())));
            }
        });

        // Table invisible after table render
        bottomLayout.setVisibility(INVISIBLE);
        riseLayout.setVisibility(INVISIBLE);
        distributeCard.setVisibility(INVISIBLE);
        dealerCollectCoin.setVisibility(INVISIBLE);
        playerProgressBar.setVisibility(INVISIBLE);
        includeGameTableInfo.setVisibility(INVISIBLE);

        // Set player info image
        // Label must be 1,2,3,4,5
        playerInfoImage1.init(this);
        playerInfoImage2.init(this);
        playerInfoImage3.init(this);
        playerInfoImage4.init(this);
        playerInfoImage5.init(this);

        // Shows the pending buy-in amount with the first flag false, before the user has a seat.
        showMyAmount(false, ENTER_TABLE_AMOUNT);

        waitingTitleBar.setText("Tap to sit");
        // Taps on seats 1 to 4 go to the parent class handler.
        playerInfoImage1.setOnClickListener(view -> {
            pokerPlayerViewClick(playerInfoImage1);
        });
        playerInfoImage2.setOnClickListener(view -> {
            pokerPlayerViewClick(playerInfoImage2);
        });
        playerInfoImage3.setOnClickListener(view -> {
            pokerPlayerViewClick(playerInfoImage3);
        });
        playerInfoImage4.setOnClickListener(view -> {
            pokerPlayerViewClick(playerInfoImage4);
        });
        // Seat 5 is the local user's seat. When it is empty, the user info is refreshed and the
        // buy-in popup opens. When it is filled, a profile is built from the seated player's data,
        // with the level taken from the logged-in user.
        playerInfoImage5.setOnClickListener(view -> {
            if (playerInfoImage5.getPlayer() == null) {
                presenter.me(info -> {
                    setPopUpViewEntryAmount();
                });
            } else {
                AppUserInfo player = new AppUserInfo().setId(playerInfoImage5.getPlayer().getUserId()).setName(playerInfoImage5.getPlayer().getName()).setBalance(playerInfoImage5.getPlayer().getUserAmount()).setProfilePicture(playerInfoImage5.getPlayer().getImage()).setLevel(CookiesUtil.USER_INFO.getLevel());
                playerProfileView(playerInfoImage5, player, playerInfoImage5.getPlayer().getWinCount(), playerInfoImage5.getPlayer().getBoardCount(), playerInfoImage5.getPlayer().getWinAmount());
            }
        });
        findViewById(R.id.popUpYesNoClose1).setOnClickListener(v -> findViewById(R.id.popUpYesNo).setVisibility(INVISIBLE));
        findViewById(R.id.popUpYesNoClose2).setOnClickListener(v -> findViewById(R.id.popUpYesNo).setVisibility(INVISIBLE));

        // Open new table presenter object
        presenter = new GamePokerActivityPresenter(this);

        // Connect game
        presenter.findPlayerTable(tableObject -> {
            if (tableObject instanceof PokerRoomInfo) {
                POKER_ROOM_INFO = (PokerRoomInfo) tableObject;
                // The pot amount is shown only when the room already holds a positive table
                // amount, for example after rejoining during a hand.
                if (POKER_ROOM_INFO.getTableAmount() != null && POKER_ROOM_INFO.getTableAmount().doubleValue() > 0) {
                    dealerCollectCoin.setVisibility(VISIBLE);
                    dealerCollectCoin.setText(AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(POKER_ROOM_INFO.getTableAmount()));
                }
                // Each player already at the table is seated. Face-down card backs appear only
                // when more than one player is present, since a hand can only be running then.
                for (AppPokerPlayer player : POKER_ROOM_INFO.getPlayers()) {
                    PokerPlayerView pokerPlayerView = pokerAdd(player);
                    if (POKER_ROOM_INFO.getPlayers().size() > 1) {
                        pokerPlayerView.getPlayerInfoCard1().setVisibility(VISIBLE);
                        pokerPlayerView.getPlayerInfoCard1().setImageResource(R.drawable.ic_playing_card);
                        pokerPlayerView.getPlayerInfoCard2().setVisibility(VISIBLE);
                        pokerPlayerView.getPlayerInfoCard2().setImageResource(R.drawable.ic_playing_card);
                    }
                }
                // `setPopUpViewEntryAmount` needs fresh user info for the balance checks, so it
                // runs inside the `me` callback.
                presenter.me(info -> {
                    setPopUpViewEntryAmount();
                });
                // Connects the table socket only after the current players are drawn, so join and
                // leave events apply to seats that already exist.
                presenter.connectTable(POKER_ROOM_INFO.getTableId());

                // Show/hide friend list view
                findViewById(R.id.includeFriendView).setVisibility(GONE);
                findViewById(R.id.includeFriendView).findViewById(R.id.closeButton).setOnClickListener(v -> showIncludeView(findViewById(R.id.includeFriendView), R.id.includeFriendView));

                findViewById(R.id.friendButton).setOnClickListener(v -> {
                    // The room key is "PKR" plus the table id, the same prefix that
                    // `userSocketMessage` removes when an invitation is accepted.
                    onLoadFriendList(presenter, this, ObjectHelper.toHumanCR(POKER_ROOM_INFO.getTableEntry().getBuyStart()), "PKR" + POKER_ROOM_INFO.getTableId());
                    showIncludeView(findViewById(R.id.includeFriendView), R.id.includeFriendView);
                });
                findViewById(R.id.whatsAppInvite).setOnClickListener(view -> {
                    // Shares the invite text through a fixed messaging-app package. If that app is
                    // missing, `startActivity` throws `ActivityNotFoundException` and its store
                    // page opens instead.
                    try {
                        Intent waIntent = new Intent(Intent.ACTION_SEND);
                        waIntent.setType("text/plain");
                        String text = "TPC - Poker http://share.example/shr?".concat(CookiesUtil.USER_INFO.getReference());
                        waIntent.setPackage("com.whatsapp");
                        waIntent.putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(waIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
                    }
                });
            } else {
                Toast.makeText(GamePokerActivity.this, (tableObject instanceof String ? (String) tableObject : "Something went wrong").toString(), Toast.LENGTH_SHORT).show();
            }
        });

        // The slider's progress is an index into `POKER_ENTRY_RANG`. An index that passes the size
        // check but cannot be read falls back to the first entry. The remaining-chips label is
        // balance minus the chosen amount; for example a balance of 10,000 with 2,000 chosen shows
        // 8,000.
        continuousSlider.setOnRubberSeekBarChangeListener(new RangSeekBarView.OnRubberSeekBarChangeListener() {
            @Override
            public void onProgressChanged(RangSeekBarView rangSeekBarView, long progress, boolean fromUser) {
                if (progress <= POKER_ENTRY_RANG.size()) {
                    try {
                        ENTER_TABLE_AMOUNT = POKER_ENTRY_RANG.get((int) progress);
                    } catch (Exception e) {
                        ENTER_TABLE_AMOUNT = POKER_ENTRY_RANG.get(0);
                    }
                }
                ((TextView) (findViewById(R.id.selectCoin))).setText(AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(BigInteger.valueOf(ENTER_TABLE_AMOUNT))));
                ((TextView) (findViewById(R.id.setTableRemainingAmount))).setText("Your remaining chips ".concat(AMOUNT_SIMPLE).concat(ObjectHelper.toHumanCLK(Long.valueOf(CookiesUtil.USER_INFO.getBalance().longValue() - ENTER_TABLE_AMOUNT))));
            }

            @Override
            public void onStartTrackingTouch(RangSeekBarView rangSeekBarView) {
            }

            @Override
            public void onStopTrackingTouch(RangSeekBarView rangSeekBarView) {
            }
        });

        // Open chat box
        new IncludeLayoutMessage(this, new IncludeLayoutMessage.MessageCallback() {
            @Override
            public void init() {
                findViewById(R.id.chatButton).setOnClickListener(v -> showIncludeView(findViewById(R.id.include_game_message), R.id.include_game_message));
            }

            @Override
            public void message(String message) {
                presenter.sendMessage(message);
                showIncludeView(findViewById(R.id.include_game_message), R.id.include_game_message);
            }

            @Override
            public void close() {
                showIncludeView(findViewById(R.id.include_game_message), R.id.include_game_message);
            }
        });
        // Uses `onBackPressed` so the lobby button shows the same exit menu as the back key.
        findViewById(R.id.goToLobbyButton).setOnClickListener(v -> onBackPressed());
        // Wires the three menu actions. Exit leaves through the API, switch asks for confirmation
        // first and then calls `switching()`, and stand up releases the seat.
        ViewHelper.menuView(v -> leaving("Exit to lobby button"), v -> callbackYesOrNoForSwitch(b -> {
            switching();
        }), v -> myStandUp("Stand up button"), this, exitingMenuView);
        // `riseSection()` prepares the raise controls before the raise layout is made visible.
        findViewById(R.id.buttonRise).setOnClickListener(view -> {
            riseSection();
            riseLayout.setVisibility(VISIBLE);
        });
        // Emoji listeners are attached once here; `hideAllMoveCoinView` resets the moving-chip
        // views before any animation uses them.
        emojiClick();
        hideAllMoveCoinView();
    }


    /**
     * Never finishes the activity directly; leaving only happens through the exit menu, so the
     * table is always left through `leaving` or `myStandUp`.
     */
    @Override
    public void onBackPressed() {
        this.exitingMenuView.setVisibility(VISIBLE);
    }
    /**
     * Shows a chat bubble over the seat whose player id matches the sender, stopping at the first
     * match in seat order 1 to 5. A message from a player with no seat is dropped. `pokerWinner`
     * also calls this to show "+amount" over a winner.
     */
    @Override
    public void pokerPlayerSendMessage(PlayerSendMessage message) {
        if (message == null) {
            return;
        }
        PokerPlayerView playerInfoView1 = findViewById(R.id.playerInfoImage1);
        if (playerInfoView1.getPlayer() != null && playerInfoView1.getPlayer().getUserId().equals(message.getSenderId())) {
            playerInfoView1.showMessage(this, message.getMessage());
            return;
        }
        PokerPlayerView playerInfoView2 = findViewById(R.id.playerInfoImage2);
        if (playerInfoView2.getPlayer() != null && playerInfoView2.getPlayer().getUserId().equals(message.getSenderId())) {
            playerInfoView2.showMessage(this, message.getMessage());
            return;
        }
        PokerPlayerView playerInfoView3 = findViewById(R.id.playerInfoImage3);
        if (playerInfoView3.getPlayer() != null && playerInfoView3.getPlayer().getUserId().equals(message.getSenderId())) {
            playerInfoView3.showMessage(this, message.getMessage());
            return;
        }
        PokerPlayerView playerInfoView4 = findViewById(R.id.playerInfoImage4);
        if (playerInfoView4.getPlayer() != null && playerInfoView4.getPlayer().getUserId().equals(message.getSenderId())) {
            playerInfoView4.showMessage(this, message.getMessage());
            return;
        }
        PokerPlayerView playerInfoView5 = findViewById(R.id.playerInfoImage5);
        if (playerInfoView5.getPlayer() != null && playerInfoView5.getPlayer().getUserId().equals(message.getSenderId())) {
            playerInfoView5.showMessage(this, message.getMessage());
        }
    }

     /**
      * With reset true the text replaces the title bar and stays; with reset false it only shows a
      * short toast.
      */
     @Override
    public void pokerMessage(String message, boolean reset) {
        if (reset) {
            this.waitingTitleBar.setText(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the table for a new hand and runs a 4-second countdown. Adding 1000 before the
     * integer division rounds partial seconds up; for example 2,999 ms left shows (2999 + 1000) /
     * 1000 = 3 sec.
     */
    @Override
    public void pokerPreparing(AppPokerWaiting data) {
        cleanAll();
        cleanCommunityCardTag();
        topMessage.setVisibility(VISIBLE);
        // The turn timer is cancelled only when an animator exists, so this event is harmless
        // between hands.
        if (this.progressAnimator != null)
            setTimeoutCancel(true);
        // Moves the turn progress bar back to the origin; `setTimeout` places it over the acting
        // seat later.
        this.playerProgressBar.setX(0);
        this.playerProgressBar.setY(0);
        showOrHidChalRelatedButton(false);
        this.playerProgressBar.setVisibility(INVISIBLE);
        winingView.cancelAnimation();
        winingView.setVisibility(INVISIBLE);
        // The stack is shown only when the local user is seated; `PLAYER_ME` is null before
        // joining.
        if (PLAYER_ME != null)
            showMyAmount(true, PLAYER_ME.getCurrentAmount());

        new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                topMessage.setText("Game starting in " + (millisUntilFinished + 1000) / 1000 + " sec");
            }

            @Override
            public void onFinish() {
                topMessage.setText("Game starting in soon");
            }
        }.start();
    }

    @Override
    public void pokerWaiting(final AppPokerWaiting data) {
        topMessage.setVisibility(INVISIBLE);
        showOrHidChalRelatedButton(false);
        this.playerProgressBar.setVisibility(INVISIBLE);
        cleanAll();
        waitingTitleBar.setText("Please wait for other player");
        globalChalMessage.setText("Please wait for other player");
        presenter.callBot(data.getId());
        setCommunityCard12345Poss();
        showOrHidChalRelatedButton(false);
        // The first argument to `showMyAmount` is true only once `PLAYER_ME` has been set.
        showMyAmount(PLAYER_ME != null, ENTER_TABLE_AMOUNT);

        // remove card
        findViewById(R.id.playerInfoCard51).setVisibility(INVISIBLE);
        findViewById(R.id.playerInfoCard52).setVisibility(INVISIBLE);
        topMessage.postDelayed(() -> {
            findViewById(R.id.playerInfoCard11).setVisibility(INVISIBLE);
            findViewById(R.id.playerInfoCard12).setVisibility(INVISIBLE);
            findViewById(R.id.playerInfoCard21).setVisibility(INVISIBLE);
            findViewById(R.id.playerInfoCard22).setVisibility(INVISIBLE);
            findViewById(R.id.playerInfoCard31).setVisibility(INVISIBLE);
            findViewById(R.id.playerInfoCard32).setVisibility(INVISIBLE);
            findViewById(R.id.playerInfoCard41).setVisibility(INVISIBLE);
            findViewById(R.id.playerInfoCard42).setVisibility(INVISIBLE);
        }, 3000);
    }

    /**
     * Starts a hand in two phases. First, all five seats are cleared and reseated from the event,
     * with the local user on seat 5 and others placed by `sequence()`. Then, unless a deal is
     * already animating, the hole cards are dealt and, once the animation is over, the presenter
     * is asked for the first player.
     */
    @Override
    public void pokerStart(final AppPokerFindRoom pokerTable) {
        topMessage.setVisibility(INVISIBLE);
        cleanAll();
        // Refreshes the user info without a callback.
        presenter.me(null);

        for (int i = 1; i <= 5; i++) {
            PokerPlayerView pokerPlayerView = ViewHelper.getView(this, "playerInfoImage", i);
            pokerPlayerView.clean(i);
            pokerPlayerView.setPlayer(this, null);
        }

        for (AppPokerPlayer player : pokerTable.getPlayers()) {
            if (player.getUserId().equals(CookiesUtil.USER_ID)) {
                playerInfoImage5.setPlayer(this, player);
                showMyAmount(true, player.getCurrentAmount());
            } else {
                PokerPlayerView pokerPlayerView = ViewHelper.getView(this, "playerInfoImage", sequence(player.getSequence()));
                pokerPlayerView.setPlayer(this, player);
                pokerPlayerView.getPlayerName().setText(pokerPlayerView.getPlayer().getName());
            }
            // `ALL_PLAYERS` is keyed by user id, so a player who is already listed gets replaced
            // and not duplicated.
            ALL_PLAYERS.put(player.getUserId(), player);
        }

        // A start event that arrives during a deal stops here, after the reseat, so the running
        // animation keeps its timing.
        if (cardDistributing) return;
        cardDistributing = true;
        dealerCollectCoin.setText(AMOUNT_SIMPLE.concat("0"));
        globalChalMessage.setText("Poker card dealing");
        // Clearing the tags marks all five community slots as not yet dealt; `pokerCommunityCard`
        // fills only untagged slots, and `pokerWinner` compares tags with the winning cards.
        communityCard1.setTag(null);
        communityCard2.setTag(null);
        communityCard3.setTag(null);
        communityCard4.setTag(null);
        communityCard5.setTag(null);
        setCommunityCard12345Poss();
        this.pokerTable = pokerTable;
        showOrHidChalRelatedButton(false);
        // The animation returns its length in milliseconds; the first-player request waits for
        // that length plus 1 second so it comes after the deal visuals.
        long time = cardDistributeAnimation(pokerTable.getPlayers());
        // Only the local player's hole cards get real faces; other seats keep the card backs until
        // showdown.
        for (AppPokerPlayer p : pokerTable.getPlayers()) {
            if (p.getUserId().equals(CookiesUtil.USER_ID)) {
                USER_TABLE_AMOUNT = p.getCurrentAmount();
                userPayingCoin.setText(AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(BigInteger.valueOf(USER_TABLE_AMOUNT))));
                ImageView card1 = findViewById(R.id.playerInfoCard51);
                ImageView card2 = findViewById(R.id.playerInfoCard52);
                card1.setImageResource(GET_CARD(p.getCard1()));
                card2.setImageResource(GET_CARD(p.getCard2()));
            }
        }
        waitingTitleBar.postDelayed(() -> {
            cardDistributing = false;
            presenter.firstPlayer(pokerTable.getIdentify(), pokerTable.getTableId());
        }, time + 1000);
    }

    /**
     * Handles one betting step. It stores the bet limits, collects the blinds when the event
     * carries them, shows what the previous player did, and then either moves to the next round or
     * hands the turn to the current player. When the local user is to act, the call amount is
     * worked out and the action buttons appear.
     */
    @Override
    public void pokerChal(final AppPokerChal data) {
        /***
         * Set min,max chal define
         */
        tableMinAmount = data.getMinAmount();
        tableMaxAmount = data.getMaxAmount();

        /***
         * Collect small and big blind chal amount
         */

        this.playerProgressBar.setVisibility(INVISIBLE);
        dealerCollectCoin.setVisibility(VISIBLE);
        // Blinds are collected only when the big-blind sequence is positive. The small blind moves
        // the entry amount, and 400 ms later the big blind moves twice that; for example an entry
        // of 50 moves 50, then 100, with the pot label first showing 50.
        if (data.getBigBlindSequence() > 0) {
            PokerPlayerView playerInfoView = findPokerPlayerView(data.getBigBlindId());
            PokerPlayerView playerInfoViewSmall = findPokerPlayerView(data.getSmallBlindId());
            if (playerInfoView != null) {
                playerInfoView.getPlayerName().setText(playerInfoView.getPlayer().getName());
                playerInfoView.setPlayerActivity("Big Blind");
            }
            if (playerInfoViewSmall != null) {
                playerInfoViewSmall.setPlayerActivity("Small Blind");
            }
            // collecting small blind from smallBlindPlayerView
            globalChalMessage.setText("Collecting...");
            // `moveChalAmount` runs on the UI thread because this callback may come from the
            // socket thread.
            runOnUiThread(() -> {
                moveChalAmount(playerInfoViewSmall, POKER_ROOM_INFO.getTableEntry().getEntryAmount().longValue(), POKER_ROOM_INFO.getTableEntry().getEntryAmount().longValue());
            });
            // collecting big_blind from bigBlindPlayerView
            dealerCollectCoin.postDelayed(() -> {
                runOnUiThread(() -> {
                    this.dealerCollectCoin.setText(AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(POKER_ROOM_INFO.getTableEntry().getEntryAmount()));
                    moveChalAmount(playerInfoView, POKER_ROOM_INFO.getTableEntry().getEntryAmount().longValue() * 2L, data.getAmount());
                    globalChalMessage.setText("Game Start");
                });
            }, 400);
        }


        // A folded previous player loses their cards from view. For the local user the hole cards
        // are dimmed with `changeBitmapBrightness`, so they stay visible; other seats have their
        // cards hidden.
        if (data.getPreviousPlayer() != null && data.getPreviousPlayer().getChalType().equals(PokerChalType.FOLD) && findPokerPlayerView(data.getPreviousPlayer().getUserId()) != null) {
            PokerPlayerView playerInfoView = findPokerPlayerView(data.getPreviousPlayer().getUserId());
            playerInfoView.playerChal("Fold");
            playerInfoView.setPlayerActivity("Fold");
            if (data.getPreviousPlayer().getUserId().equals(CookiesUtil.USER_ID)) {
                USER_TABLE_AMOUNT = data.getPreviousPlayer().getCurrentAmount();
                userPayingCoin.setText(AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(BigInteger.valueOf(USER_TABLE_AMOUNT))));
                playerInfoView.getPlayerInfoCard1().setImageBitmap(ViewHelper.changeBitmapBrightness(ViewHelper.drawableToBitmap(playerInfoView.getPlayerInfoCard1().getDrawable()), null, null));
                playerInfoView.getPlayerInfoCard2().setImageBitmap(ViewHelper.changeBitmapBrightness(ViewHelper.drawableToBitmap(playerInfoView.getPlayerInfoCard2().getDrawable()), null, null));
            } else {
                playerInfoView.getPlayerInfoCard1().setVisibility(INVISIBLE);
                playerInfoView.getPlayerInfoCard2().setVisibility(INVISIBLE);
            }
        }
        // Set layout progressbar and message based on previous player / current player
        if (data.getPreviousPlayer() != null) {
            PokerPlayerView previousPlayerView = findPokerPlayerView(data.getPreviousPlayer().getUserId());
            if (previousPlayerView != null) {
                previousPlayerView.amountUpdate(this, data.getPreviousPlayer().getCurrentAmount());
                int sequence = Integer.parseInt(previousPlayerView.getSequence());
                if (data.getPreviousPlayer().getChalType().equals(PokerChalType.FOLD)) {
                    previousPlayerView.setPlayerActivity("Fold");
                    globalChalMessage.setText(data.getPreviousPlayer().getName().concat(" has Fold"));
                } else if (data.getPreviousPlayer().getChalType().equals(PokerChalType.CHECK_OK)) {
                    previousPlayerView.setPlayerActivity("Check");
                    globalChalMessage.setText(data.getPreviousPlayer().getName().concat(" has check"));
                } else if (data.getPreviousPlayer().getChalType().equals(PokerChalType.BET_OK)) {
                    String callAmount = AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(data.getPreviousPlayer().getAmount());
                    previousPlayerView.setPlayerActivityCall("Call", sequence, callAmount, findViewById(R.id.tableLayout));
                    globalChalMessage.setText(data.getPreviousPlayer().getName().concat(" call " + callAmount));

                    if (data.getPreviousPlayer().getChalType().equals(PokerChalType.BET_OK)) {
                        moveChalAmount(findPokerPlayerView(data.getPreviousPlayer().getUserId()), data.getPreviousPlayer().getNextChalAmount(), data.getAmount());
                    }
                }
            } else {
                if (data.getPreviousPlayer().getChalType().equals(PokerChalType.FOLD)) {
                    globalChalMessage.setText(data.getPreviousPlayer().getName().concat(" has Fold"));
                } else if (data.getPreviousPlayer().getChalType().equals(PokerChalType.CHECK_OK)) {
                    globalChalMessage.setText(data.getPreviousPlayer().getName().concat(" has check"));
                } else if (data.getPreviousPlayer().getChalType().equals(PokerChalType.BET_OK)) {
                    String callAmount = AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(data.getPreviousPlayer().getNextChalAmount());
                    globalChalMessage.setText(data.getPreviousPlayer().getName().concat(" call " + callAmount));
                    if (data.getPreviousPlayer().getChalType().equals(PokerChalType.BET_OK)) {
                        moveChalAmount(findPokerPlayerView(data.getPreviousPlayer().getUserId()), data.getPreviousPlayer().getNextChalAmount(), data.getAmount());
                    }
                }
            }

            // A raise amount in the event overwrites the activity and message set just above.
            if (previousPlayerView != null && data.getRiseAmount() != null) {
                previousPlayerView.setPlayerActivity("Rise");
                globalChalMessage.setText(data.getPreviousPlayer().getName().concat(" rise " + data.getRiseAmount()));
            }
        }

        // When a next round is given, no turn UI is shown; after 500 ms the presenter is asked to
        // advance to that round.
        if (data.getNextRound() != null) {
            buttonCall.postDelayed(() -> {
                presenter.gameNextRound(data.getIdentify(), data.getTableId(), data.getNextRound());
            }, 500);
        } else {
            // Turn / Current player
            if (data.getCurrentPlayer() != null) {
                // When it is the local user's turn, the call amount is the player's next chal
                // amount, capped at the stack. If the cap applies, raising is disabled; for
                // example a 300 stack facing 500 shows "Call 300" and a greyed raise button.
                if (data.getCurrentPlayer().getUserId().equals(CookiesUtil.USER_ID)) {
                    USER_TABLE_AMOUNT = data.getCurrentPlayer().getCurrentAmount();
                    userPayingCoin.setText(AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(USER_TABLE_AMOUNT)));
                    showOrHidChalRelatedButtonIsBet(data.isBet());
                    currentUserChalAmount = data.getCurrentPlayer().getNextChalAmount();
                    // If not enough amount for call
                    if (USER_TABLE_AMOUNT < data.getCurrentPlayer().getNextChalAmount()) {
                        currentUserChalAmount = USER_TABLE_AMOUNT;
                        Button riseButton = findViewById(R.id.buttonRise);
                        riseButton.setClickable(false);
                        riseButton.setTextColor(Color.parseColor("#555555"));
                        riseButton.setBackgroundResource(R.drawable.bg_button_disable);
                    }
                    buttonCall.setText("Call \n" + AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(currentUserChalAmount));
                    showMyAmount(true, USER_TABLE_AMOUNT);
                    // A short 50 ms vibration signals that it is the user's turn.
                    ViewHelper.vibrator(this, 50L);
                } else {
                    showOrHidChalRelatedButton(false);
                }

                // The turn timer starts on whichever seat is acting, local or remote, as long as
                // that seat is shown.
                PokerPlayerView playerInfoView = findPokerPlayerView(data.getCurrentPlayer().getUserId());
                if (playerInfoView != null) {
                    playerInfoView.amountUpdate(this, data.getCurrentPlayer().getCurrentAmount());
                    setTimeout(playerInfoView, data);
                }
            }
            // Syncs the local stack from the full player list when the event includes one.
            if (data.getAllPlayerList() != null) {
                for (AppPokerPlayer player : data.getAllPlayerList()) {
                    if (player.getUserId().equals(CookiesUtil.USER_ID)) {
                        USER_TABLE_AMOUNT = player.getCurrentAmount();
                    }
                }
            }
        }
    }

    @Override
    public void pokerCommunityCard(final AppCommunityCard data) {
        Log.d("CARD: ", data.getCards());
        setCommunityCard12345Poss();
        playerInfoImage1.cleanActivity();
        playerInfoImage2.cleanActivity();
        playerInfoImage3.cleanActivity();
        playerInfoImage4.cleanActivity();
        playerInfoImage5.cleanActivity();
        showOrHidChalRelatedButton(false);
        // This is the round sent on when the id is not 0, 3, 4 or 5.
        round = PokerGameState.FINISH;
        if (data.getId() == 0) {

            globalChalMessage.setText("Dealing the FLOP TURN RIVER");
            String[] cards = data.getCards().split(",");
            if (communityCard1.getTag() == null) {
                communityCard1.setBackground(null);
                communityCard1.setTag(cards[0].toLowerCase());
                communityCard1.setImageResource(GET_CARD(cards[0]));
                showCommunityCard(communityCard1, communityCard1Poss, 1);
            }
            if (communityCard2.getTag() == null) {
                communityCard2.setBackground(null);
                communityCard2.setTag(cards[1].toLowerCase());
                communityCard2.setImageResource(GET_CARD(cards[1]));
                showCommunityCard(communityCard2, communityCard2Poss, 2);
            }
            if (communityCard3.getTag() == null) {
                communityCard3.setBackground(null);
                communityCard3.setTag(cards[2].toLowerCase());
                communityCard3.setImageResource(GET_CARD(cards[2]));
                showCommunityCard(communityCard3, communityCard3Poss, 3);
            }
            if (communityCard4.getTag() == null) {
                communityCard4.setBackground(null);
                communityCard4.setTag(cards[3].toLowerCase());
                communityCard4.setImageResource(GET_CARD(cards[3]));
                showCommunityCard(communityCard4, communityCard4Poss, 4);
            }
            if (communityCard5.getTag() == null) {
                communityCard5.setBackground(null);
                communityCard5.setTag(cards[4].toLowerCase());
                communityCard5.setImageResource(GET_CARD(cards[4]));
                showCommunityCard(communityCard5, communityCard5Poss, 5);
            }
            // Once all five cards are out in one event, the next round is the final check state.
            this.round = PokerGameState.STATE_5_CHECK;
        } else if (data.getId() == 3) {

            globalChalMessage.setText("Dealing the FLOP");
            // The flop sets slots 1 to 3 without checking their tags, so its cards replace
            // anything already there.
            round = PokerGameState.STATE_3_CARD_3;
            String[] cards = data.getCards().split(",");
            communityCard1.setBackground(null);
            communityCard2.setBackground(null);
            communityCard3.setBackground(null);
            communityCard1.setTag(cards[0].toLowerCase());
            communityCard2.setTag(cards[1].toLowerCase());
            communityCard3.setTag(cards[2].toLowerCase());
            communityCard1.setImageResource(GET_CARD(cards[0]));
            communityCard2.setImageResource(GET_CARD(cards[1]));
            communityCard3.setImageResource(GET_CARD(cards[2]));
            showCommunityCard(communityCard1, communityCard1Poss, 1);
            showCommunityCard(communityCard2, communityCard2Poss, 2);
            showCommunityCard(communityCard3, communityCard3Poss, 3);
        } else if (data.getId() == 4) {
            globalChalMessage.setText("Dealing the TURN");
            this.round = PokerGameState.STATE_4_CARD_4;
            String[] cards = data.getCards().split(",");
            if (communityCard1.getTag() == null) {
                communityCard1.setBackground(null);
                communityCard1.setTag(cards[0].toLowerCase());
                communityCard1.setImageResource(GET_CARD(cards[0]));
                showCommunityCard(communityCard1, communityCard1Poss, 1);
            }
            if (communityCard2.getTag() == null) {
                communityCard2.setBackground(null);
                communityCard2.setTag(cards[1].toLowerCase());
                communityCard2.setImageResource(GET_CARD(cards[1]));
                showCommunityCard(communityCard2, communityCard2Poss, 2);
            }
            if (communityCard3.getTag() == null) {
                communityCard3.setBackground(null);
                communityCard3.setTag(cards[2].toLowerCase());
                communityCard3.setImageResource(GET_CARD(cards[2]));
                showCommunityCard(communityCard3, communityCard3Poss, 3);
            }
            if (communityCard4.getTag() == null) {
                communityCard4.setBackground(null);
                communityCard4.setTag(cards[3].toLowerCase());
                communityCard4.setImageResource(GET_CARD(cards[3]));
                showCommunityCard(communityCard4, communityCard4Poss, 4);
            }
            showCommunityCard(communityCard4, communityCard4Poss, 4);
        } else if (data.getId() == 5) {

            globalChalMessage.setText("Dealing the RIVER");
            this.round = PokerGameState.STATE_5_CARD_5;
            String[] cards = data.getCards().split(",");
            if (communityCard1.getTag() == null) {
                communityCard1.setBackground(null);
                communityCard1.setTag(cards[0].toLowerCase());
                communityCard1.setImageResource(GET_CARD(cards[0]));
                showCommunityCard(communityCard1, communityCard1Poss, 1);
            }
            if (communityCard2.getTag() == null) {
                communityCard2.setBackground(null);
                communityCard2.setTag(cards[1].toLowerCase());
                communityCard2.setImageResource(GET_CARD(cards[1]));
                showCommunityCard(communityCard2, communityCard2Poss, 2);
            }
            if (communityCard3.getTag() == null) {
                communityCard3.setBackground(null);
                communityCard3.setTag(cards[2].toLowerCase());
                communityCard3.setImageResource(GET_CARD(cards[2]));
                showCommunityCard(communityCard3, communityCard3Poss, 3);
            }
            if (communityCard4.getTag() == null) {
                communityCard4.setBackground(null);
                communityCard4.setTag(cards[3].toLowerCase());
                communityCard4.setImageResource(GET_CARD(cards[3]));
                showCommunityCard(communityCard4, communityCard4Poss, 4);
            }
            if (communityCard5.getTag() == null) {
                communityCard5.setBackground(null);
                communityCard5.setTag(cards[4].toLowerCase());
                communityCard5.setImageResource(GET_CARD(cards[4]));
                showCommunityCard(communityCard5, communityCard5Poss, 5);
            }
            showCommunityCard(communityCard5, communityCard5Poss, 5);
        }
        // The turn progress bar stays hidden while cards are dealt; the next chal event shows it
        // again.
        playerProgressBar.setVisibility(INVISIBLE);
        waitingTitleBar.postDelayed(() -> {
            presenter.gameNextRound(data.getIdentify(), POKER_ROOM_INFO.getTableId(), round);
        }, 1000);
    }

    @Override
    public void pokerFold(AppPokerPlayer player) {
        PokerPlayerView playerInfoView = findPokerPlayerView(player.getUserId());
        if (playerInfoView != null) {
            playerInfoView.playerChal("Fold");
            playerInfoView.setPlayerActivity("Fold");
            globalChalMessage.setText(player.getName().concat(" has Fold"));
        }
    }

    @Override
    public void pokerJoin(AppPokerPlayer player) {
        pokerAdd(player);
    }

    @Override
    public void pokerLeave(AppPokerPlayer player) {
        if (player.getUserId().equals(CookiesUtil.USER_ID)) {
            myStandUp("Socket send user leave");
        } else {
            PokerPlayerView playerInfoView = findPokerPlayerView(player.getUserId());
            if (playerInfoView != null && playerInfoView.getPlayer() != null && playerInfoView.getPlayer().getUserId().equals(player.getUserId())) {
                playerInfoView.setPlayer(this, null);
                playerInfoView.clean(Integer.parseInt(playerInfoView.getContentDescription().toString()));
                ImageView iv = ViewHelper.getView(this, "showEmojiToPlayer", playerInfoView.getContentDescription().toString());
                iv.setVisibility(INVISIBLE);
            }
        }
        ALL_PLAYERS.remove(player.getUserId());
    }

    @Override
    public void pokerWinner(final AppPokerWin data) {
        playSound(R.raw.so_win);
        if (this.progressAnimator != null)
            setTimeoutCancel(true);
        showOrHidChalRelatedButton(false);
        this.playerProgressBar.setVisibility(INVISIBLE);

        // Enlarge other players' cards and update their amounts
        for (AppPokerPlayer p : data.getPlayers()) {
            // Cards are enlarged only when more than one player was still active, so a win by
            // everyone else folding shows no cards. Seat 5 is left at its size.
            if (data.getActivePlayer() > 1) {
                final PokerPlayerView pv = findPokerPlayerView(p.getUserId());
                if (pv != null && !pv.getContentDescription().toString().equals("5"))
                    pv.cardSizeSetBig();
                if (pv != null)
                    pv.amountUpdate(this, p.getCurrentAmount());
            }

            // Keeps the local player's result for the balance check below and for other screens
            // that read `POKER_WIN_AMOUNT`.
            if (p.getUserId().equals(CookiesUtil.USER_ID)) {
                PLAYER_ME = p;
                POKER_WIN_AMOUNT = p.getWinAmount();
                USER_TABLE_AMOUNT = p.getCurrentAmount();
            }
        }

        /**
         *  Card animation and amount show to user one by one all display time is 5 second per user
         * */
        int winnerIndex[] = {0};
        for (AppPokerWinPlayer p : data.getWinners()) {
            new Handler().postDelayed(() -> {
                showOrHidChalRelatedButton(false);
                playerProgressBar.setVisibility(INVISIBLE);
                winingView.clearAnimation();

                // Shows the amount won as a bubble over the winner's seat.
                pokerPlayerSendMessage(new PlayerSendMessage().setSenderId(p.getUserId()).setMessage("+" + AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(p.getAmount())));
                PokerPlayerView winPlayerView = findPokerPlayerView(p.getUserId());
                // A winner with no seat gets no card highlight and no animation.
                if (winPlayerView == null) return;
                // A non-null round means a showdown. Each player with cards has them shown. A
                // non-winner's two cards are dimmed, and the winner's own hole cards are dimmed
                // only when neither of the winning five, card1 to card5, matches them.
                if (data.getRound() != null) {
                    for (AppPokerPlayer player : data.getPlayers()) {
                        PokerPlayerView showTableCardPlayer = findPokerPlayerView(player.getUserId());
                        if (showTableCardPlayer != null && player.getCard1() != null && data.getActivePlayer() > 1) {
                            showTableCardPlayer.setCard(player.getCard1(), player.getCard2());
                            if (!player.getUserId().equals(p.getUserId())) {
                                showTableCardPlayer.setCard(player.getCard1(), player.getCard2());
                                showTableCardPlayer.getPlayerInfoCard1().setImageBitmap(ViewHelper.changeBitmapBrightness(ViewHelper.drawableToBitmap(showTableCardPlayer.getPlayerInfoCard1().getDrawable()), null, null));
                                showTableCardPlayer.getPlayerInfoCard2().setImageBitmap(ViewHelper.changeBitmapBrightness(ViewHelper.drawableToBitmap(showTableCardPlayer.getPlayerInfoCard2().getDrawable()), null, null));
                            } else {
                                if (!(p.getCard1().equals(player.getCard1()) | p.getCard2().equals(player.getCard1()) | p.getCard3().equals(player.getCard1()) | p.getCard4().equals(player.getCard1()) | p.getCard5().equals(player.getCard1())))
                                    showTableCardPlayer.getPlayerInfoCard1().setImageBitmap(ViewHelper.changeBitmapBrightness(ViewHelper.drawableToBitmap(showTableCardPlayer.getPlayerInfoCard1().getDrawable()), null, null));
                                if (!(p.getCard1().equals(player.getCard2()) | p.getCard2().equals(player.getCard2()) | p.getCard3().equals(player.getCard2()) | p.getCard4().equals(player.getCard2()) | p.getCard5().equals(player.getCard2())))
                                    showTableCardPlayer.getPlayerInfoCard2().setImageBitmap(ViewHelper.changeBitmapBrightness(ViewHelper.drawableToBitmap(showTableCardPlayer.getPlayerInfoCard2().getDrawable()), null, null));
                            }
                            // Each shown player's rank appears in black on white. The winner's
                            // label is then set to the win type in white on red, with underscores
                            // turned into spaces.
                            TextView userWinType = ViewHelper.getView(this, "playerRankView", showTableCardPlayer.getContentDescription().toString());
                            if (userWinType != null && player.getRank() != null) {
                                userWinType.setVisibility(VISIBLE);
                                userWinType.setTextColor(Color.BLACK);
                                userWinType.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));

                                userWinType.setText(player.getRank().replace("_", " "));
                            }
                            TextView bestUserWinType = ViewHelper.getView(this, "playerRankView", winPlayerView.getContentDescription().toString());
                            if (bestUserWinType != null && p.getWinType() != null) {
                                bestUserWinType.setVisibility(VISIBLE);
                                bestUserWinType.setText(p.getWinType().replace("_", " "));
                                bestUserWinType.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                                bestUserWinType.setTextColor(Color.WHITE);
                            }
                        }
                    }
                    // If the winner's seat was emptied before this slot ran, the animation is
                    // stopped and nothing more is drawn.
                    if (winPlayerView.getPlayer() == null) {
                        winPlayerView.setPlayer(this, null);
                        winingView.setVisibility(INVISIBLE);
                        winingView.cancelAnimation();
                        return;
                    }

                    globalChalMessage.setText("Win ".concat(p.getUserName()));
                    // Dims community cards that are not part of the winning five. The string
                    // starts as "1 2 3 4 5", and each slot whose tag matches a winning card loses
                    // its digit. For example, matching slots 2 and 4 leaves "1  3  5", which
                    // becomes "1 3 5" after trimming and collapsing spaces. A piece that does not
                    // name a slot is skipped by the empty catch.
                    if (data.getActivePlayer() > 1) {
                        String cardReplace = "1 2 3 4 5";
                        for (int i = 1; i <= 5; i++) {
                            ImageView communityCard = ViewHelper.getView(this, "communityCard", i);
                            if (communityCard.getTag() != null && communityCard.getTag().toString().equalsIgnoreCase(p.getCard1()))
                                cardReplace = cardReplace.replace(String.valueOf(i), "");
                            else if (communityCard.getTag() != null && communityCard.getTag().toString().equalsIgnoreCase(p.getCard2()))
                                cardReplace = cardReplace.replace(String.valueOf(i), "");
                            else if (communityCard.getTag() != null && communityCard.getTag().toString().equalsIgnoreCase(p.getCard3()))
                                cardReplace = cardReplace.replace(String.valueOf(i), "");
                            else if (communityCard.getTag() != null && communityCard.getTag().toString().equalsIgnoreCase(p.getCard4()))
                                cardReplace = cardReplace.replace(String.valueOf(i), "");
                            else if (communityCard.getTag() != null && communityCard.getTag().toString().equalsIgnoreCase(p.getCard5()))
                                cardReplace = cardReplace.replace(String.valueOf(i), "");
                        }
                        Log.d("COMMUNITY-CARD", cardReplace.trim().replace("  ", " "));
                        String[] cardBrightness = cardReplace.trim().replace("  ", " ").split(" ");
                        for (String c : cardBrightness) {
                            try {
                                ImageView communityCard = ViewHelper.getView(this, "communityCard", c);
                                if (communityCard != null && communityCard.getDrawable() != null)
                                    communityCard.setImageBitmap(ViewHelper.changeBitmapBrightness(ViewHelper.drawableToBitmap(communityCard.getDrawable()), null, null));
                            } catch (Exception ea) {
                            }
                        }
                    }
                    // Alpha is reset to full so the winner's cards stand out against the dimmed
                    // ones.
                    winPlayerView.getPlayerInfoCard1().setAlpha(1.0f);
                    winPlayerView.getPlayerInfoCard2().setAlpha(1.0f);
                }
                // The win animation is drawn at twice the seat's size, offset by half the seat
                // width so it sits around the seat, and only for a winner still in `ALL_PLAYERS`.
                if (ALL_PLAYERS.get(p.getUserId()) != null) {
                    ViewGroup.LayoutParams layoutParams = winingView.getLayoutParams();
                    layoutParams.width = winPlayerView.getWidth() * 2;
                    layoutParams.height = winPlayerView.getHeight() * 2;
                    winingView.setLayoutParams(layoutParams);
                    winingView.setX(winPlayerView.getX() - winPlayerView.getWidth() / 2.0f - 4.0f);
                    winingView.setY(winPlayerView.getY() - winPlayerView.getWidth() / 2.0f);
                    winingView.setProgress(0);
                    winingView.setVisibility(VISIBLE);
                    winingView.playAnimation();
                }
            }, 5L * winnerIndex[0] * 1000L);
            winnerIndex[0] += 1;
        }


        // Clearlayout and check current user financial condition for play this table anymore
        AtomicBoolean balanceSufficient = new AtomicBoolean(true);

        for (AppPokerPlayer p : data.getPlayers()) {
            if (!Objects.equals(p.getUserId(), CookiesUtil.USER_ID))
                continue;

            POKER_WIN_AMOUNT = p.getWinAmount();
            USER_TABLE_AMOUNT = p.getCurrentAmount();
            // A stack at or below the big blind counts as too low; for example with an entry of
            // 50, a stack of 100 or less stands the user up.
            if (USER_TABLE_AMOUNT <= POKER_ROOM_INFO.getTableEntry().getEntryAmount().doubleValue() * 2.0) {
                balanceSufficient.set(false);
            }
            break; // Exit the loop once we find the current user
        }
        // Waits for every winner slot plus 1 second; for example 2 winners give 11,000 ms. A user
        // short of chips is stood up, and the buy-in popup opens again only if the account balance
        // still covers the entry amount. Otherwise the next hand is requested after 1 second, but
        // only while more than one player is listed.
        globalChalMessage.postDelayed(() -> {
            showOrHidChalRelatedButton(false);
            playerProgressBar.setVisibility(INVISIBLE);
            cleanAll();
            if (!balanceSufficient.get()) {
                myStandUp("Insufficient balance");
                Toast.makeText(GamePokerActivity.this, "Insufficient balance", Toast.LENGTH_SHORT).show();
                presenter.me(info -> {
                    if (CookiesUtil.USER_INFO.getBalance().compareTo(POKER_ROOM_INFO.getTableEntry().getEntryAmount()) >= 0) {
                        setPopUpViewEntryAmount();
                    }
                });
            } else if (ALL_PLAYERS.size() > 1) {
                waitingTitleBar.postDelayed(() -> presenter.gamePrepared(data.getIdentify(), data.getTableId()), 1000);
            }
        }, data.getWinners().size() * 5000L + 1000L);

        // The request runs only once `PLAYER_ME` is set. Its result is applied on the UI thread, a
        // response without a user id is ignored, and errors are dropped. On success the table,
        // buy-in and win amounts are all refreshed from the server.
        if (PLAYER_ME != null) {
            ApiService.get(new ApiCallBack<AppPokerPlayer>(AppPokerPlayer.class) {
                @Override
                public void onSuccess(AppPokerPlayer value) {
                    presenter.ui(() -> {
                        if (value != null && value.getUserId() != null) {
                            showMyAmount(true, value.getCurrentAmount());
                            POKER_WIN_AMOUNT = value.getWinAmount();
                            USER_TABLE_AMOUNT = value.getCurrentAmount();
                            ENTER_TABLE_AMOUNT = value.getCurrentAmount();
                        }
                    });
                }

                @Override
                public void onError(String msg) {

                }
            }, "https://poker.example/server/app/poker/player/" + CookiesUtil.USER_ID);
        }
    }

    @Override
    public void pokerSocketConnection(boolean connect) {

        presenter.ui(() -> {
            if (disconnectTime != null) {
                long currentTime = new Date().getTime();
                long timeout = currentTime - disconnectTime;
                // 20 second `connect underlying` timeout
                if (timeout > 20000 && !presenter.getSocket().connected()) {
                    // Call table disconnect apl and exit
                    leaving("Socket reconnect timeout");
                    return;
                } else if (connect) {
                    // Call socket reconnect API for socket disconnect regain all lost message
                    presenter.reconnect(key -> {
                        if (key != null) {
                            if (key.equals("switch")) {
                                switching();
                            } else if (key.equals("logout")) {
                                ViewHelper.logOut(GamePokerActivity.this);
                            } else if (key.equals("leave")) {
                                leavingForce("API send leave response");
                            } else if (key.contains("AppPokerChal>>")) {
                                AppPokerChal data = ObjectHelper.toObject(key.replace("AppPokerChal>>", ""), AppPokerChal.class);
                                if (data != null)
                                    pokerChal(data);
                            }
                        } else {
                            leaving("API reconnect null");
                        }
                    });
                }
            }
            // `disconnectTime` is cleared on connect, so the pending 20-second check finds it null
            // and does nothing.
            if (connect) {
                topMessage.setVisibility(INVISIBLE);
                disconnectTime = null;
            } else {
                disconnectTime = new Date().getTime();
                topMessage.setText("Reconnecting! You missing some event");
                topMessage.setVisibility(VISIBLE);
                new Handler().postDelayed(() -> {
                    if (!presenter.getSocket().connected() && disconnectTime != null) {
                        presenter.disconnectTable();
                        leavingForce("Reconnecting timeout");
                    }
                }, 20000);
            }
        });
    }

    @Override
    public void pokerEmoji(AppPokerEmoji item) {
        PokerPlayerView senderView = findPokerPlayerView(item.getSenderUserId());
        PokerPlayerView receiverView = findPokerPlayerView(item.getReceiverUserId());
        // The receiver must be seated, because the overlay is found by the receiver's seat number.
        if (receiverView == null || receiverView.getPlayer() == null) return;

        int gif = GET_EMOJI_GIF(item.getEmojiId());
        int png = GET_EMOJI_PNG(item.getEmojiId());
        ImageView toEmoji = ViewHelper.getView(this, "showEmojiToPlayer", receiverView.getContentDescription().toString());
        ViewGroup.LayoutParams params = toEmoji.getLayoutParams();
        params.width = receiverView.getWidth();
        params.height = receiverView.getHeight();
        toEmoji.setLayoutParams(params);

        if (senderView != null && senderView.getPlayer() != null) {
            toEmoji.setX(senderView.getX());
            toEmoji.setY(senderView.getY());
            if(GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE){
                ObjectAnimator.ofFloat(toEmoji, "x", receiverView.getX()).setDuration(800).start();
                ObjectAnimator.ofFloat(toEmoji, "y", receiverView.getY()).setDuration(800).start();
            }else {
                toEmoji.animate().x(receiverView.getX()).y(receiverView.getY()).setDuration(800).withEndAction(() -> {
                    toEmoji.setX(receiverView.getX());
                    toEmoji.setY(receiverView.getY());
                }).start();
            }

        } else {
            toEmoji.setX(receiverView.getX());
            toEmoji.setY(receiverView.getY());
        }
        toEmoji.setVisibility(VISIBLE);
        toEmoji.postDelayed(() -> toEmoji.setVisibility(View.GONE), 4000);
        if (gif > 0) {
            Glide.with(GamePokerActivity.this).asGif().load(gif).into(toEmoji);
        } else if (png > 0) {
            Glide.with(GamePokerActivity.this).load(png).into(toEmoji);
        }
    }

    /**
     * Slides the panel in from the end edge over 200 ms, with the transition limited to the view
     * with the given id inside the root layout.
     */
    public void showIncludeView(View vv, int id) {
        Slide slide = new Slide(Gravity.END);
        slide.setDuration(200);
        slide.addTarget(id);
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.rootContent), slide);
        // Each call toggles the panel between shown and hidden. Open and close buttons can
        // therefore call the same method, but the panel has to start out GONE for the first call
        // to show it.
        vv.setVisibility(vv.getVisibility() == GONE ? VISIBLE : GONE);
    }

    // Socket user message
    @Override
    public void userSocketMessage(final SocketResponse data) {
        if (UserAllEvent.LEVEL_UP_INFO.name().equals(data.getType())) {
            ConfigLabelUpImpl label = ObjectHelper.toObject(data.getPayload().toString(), ConfigLabelUpImpl.class);
            if (label == null) return;
            HomeActivity.NEXT_LEVEL.setRemain(100);
            HomeActivity.NEXT_LEVEL.setLabel(label.getLabel());
            HomeActivity.NEXT_LEVEL.setAmount(BigInteger.valueOf(label.getAmount()));
            ViewHelper.showLevelUp(this, label.getLabel());
            return;
        }
        if (UserAllEvent.FRIEND_REQUEST.name().equals(data.getType())) {
            if (data.getPayload() != null) ViewHelper.friendRequestView(this, ObjectHelper.convertValue(data.getPayload(), AppUserInfo.class));
            return;
        }
        if (UserAllEvent.INVITATION.name().equals(data.getType())) {
            if (data.getPayload() == null) return;
            GameInvite gameInvite = ObjectHelper.convertValue(data.getPayload(), GameInvite.class);
            Objects.requireNonNull(gameInvite);
            // The room id's prefix picks the game, and the rest is parsed as a number. For example
            // "PKR42" sets `POKER_TABLE_ID` to 42 and switches tables in place, while the other
            // prefixes open their own activity and finish this one.
            ViewHelper.inviteToPlayGame(this, gameInvite, (c) -> {
                // Switch table
                if (gameInvite.getRoomId().contains("ABR")) {
                    GameAbrActivityPresenter.TABLE_ID = Long.valueOf(gameInvite.getRoomId().replace("ABR", ""));
                    startActivity(new Intent(getApplicationContext(), GameAbrActivity.class));
                    finish();
                } else if (gameInvite.getRoomId().contains("PKR")) {
                    POKER_TABLE_ID = Long.valueOf(gameInvite.getRoomId().replace("PKR", ""));
                    switching();
                } else if (gameInvite.getRoomId().contains("PNI")) {
                    GamePlayNowActivity.PN_TABLE_ID = Long.valueOf(gameInvite.getRoomId().replace("PNI", ""));
                    startActivity(new Intent(getApplicationContext(), GamePlayNowActivity.class));
                    finish();
                }
            });
            return;
        }
        if (UserAllEvent.STAND_UP.name().equals(data.getType())) {
            myStandUp("Socket user receive STAND_UP");
            Toast.makeText(this, "" + data.getPayload(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (UserAllEvent.GO_LOBBY.name().equals(data.getType())) {
            leaving("Socket user receive GO_LOBBY");
            return;
        }
        if (UserAllEvent.LOGOUT.name().equals(data.getType())) {
            ViewHelper.logOut(this);
            return;
        }
    }

    @Override
    public void callbackYesOrNo(String message, AnyCallback<Boolean> callback) {
        View popupYesNo = findViewById(R.id.popUpYesNo);
        popupYesNo.setVisibility(VISIBLE);
        ((TextView) popupYesNo.findViewById(R.id.commonMessageTextView)).setText(message);
        popupYesNo.findViewById(R.id.buttonNo).setOnClickListener(v -> popupYesNo.setVisibility(INVISIBLE));
        popupYesNo.findViewById(R.id.buttonYes).setOnClickListener(v -> {
            popupYesNo.setVisibility(INVISIBLE);
            callback.get(true);
        });
    }

    /**
     * Same pattern as the generic popup, but on the switch-table view. Its close icons click "No",
     * so every way out besides "Yes" just hides the popup.
     */
    public void callbackYesOrNoForSwitch(AnyCallback<Boolean> callback) {
        View popupYesNo = findViewById(R.id.popSwitchTable);
        popupYesNo.setVisibility(VISIBLE);
        popupYesNo.findViewById(R.id.buttonNo).setOnClickListener(v -> popupYesNo.setVisibility(INVISIBLE));
        popupYesNo.findViewById(R.id.popUpYesNoClose1).setOnClickListener(v -> popupYesNo.findViewById(R.id.buttonNo).performClick());
        popupYesNo.findViewById(R.id.popUpYesNoClose2).setOnClickListener(v -> popupYesNo.findViewById(R.id.buttonNo).performClick());
        popupYesNo.findViewById(R.id.buttonYes).setOnClickListener(v -> {
            popupYesNo.setVisibility(INVISIBLE);
            callback.get(true);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // `isActiveWindow` is false while the screen is in the background and true again on
        // resume.
        isActiveWindow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActiveWindow = true;
    }

    @Override
    protected void onDestroy() {
        // Clears the invitation table id so a later screen does not reuse it.
        POKER_TABLE_ID = null;
        super.onDestroy();
    }

    /**
     * Each of the eight emoji buttons sends its tag as the emoji id to `selectEmojiPlayerId`. Only
     * seats 1 to 4 have a gift listener, so the local user cannot pick themselves, and an empty
     * seat does not open the popup.
     */
    private void emojiClick() {
        for (int i = 1; i <= 8; i++) {
            View emoji = ViewHelper.getView(this, "clickEmoji", i);
            emoji.setOnClickListener(view -> {
                findViewById(R.id.popupEmoji).setVisibility(INVISIBLE);
                presenter.sendEmoji(selectEmojiPlayerId, view.getTag().toString());
            });
        }
        findViewById(R.id.emojiCancelButton).setOnClickListener(view -> findViewById(R.id.popupEmoji).setVisibility(INVISIBLE));
        findViewById(R.id.playerInfoGiftIcon1).setOnClickListener(view -> {
            PokerPlayerView pokerPlayerView = ViewHelper.getView(this, "playerInfoImage", 1);
            if (pokerPlayerView != null && pokerPlayerView.getPlayer() != null) {
                selectEmojiPlayerId = pokerPlayerView.getPlayer().getUserId();
                findViewById(R.id.popupEmoji).setVisibility(VISIBLE);
            }

        });
        findViewById(R.id.playerInfoGiftIcon2).setOnClickListener(view -> {
            PokerPlayerView pokerPlayerView = ViewHelper.getView(this, "playerInfoImage", 2);
            if (pokerPlayerView != null && pokerPlayerView.getPlayer() != null) {
                selectEmojiPlayerId = pokerPlayerView.getPlayer().getUserId();
                findViewById(R.id.popupEmoji).setVisibility(VISIBLE);
            }
        });
        findViewById(R.id.playerInfoGiftIcon3).setOnClickListener(view -> {
            PokerPlayerView pokerPlayerView = ViewHelper.getView(this, "playerInfoImage", 3);
            if (pokerPlayerView != null && pokerPlayerView.getPlayer() != null) {
                selectEmojiPlayerId = pokerPlayerView.getPlayer().getUserId();
                findViewById(R.id.popupEmoji).setVisibility(VISIBLE);
            }
        });
        findViewById(R.id.playerInfoGiftIcon4).setOnClickListener(view -> {
            PokerPlayerView pokerPlayerView = ViewHelper.getView(this, "playerInfoImage", 4);
            if (pokerPlayerView != null && pokerPlayerView.getPlayer() != null) {
                selectEmojiPlayerId = pokerPlayerView.getPlayer().getUserId();
                findViewById(R.id.popupEmoji).setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Prepares and opens the buy-in popup. It needs both user info and room info, and a balance
     * below the minimum buy-in gives a toast instead. `RANG_SIZE` counts every step of the full
     * buy-in range, stepped by the big blind. `POKER_ENTRY_RANG` holds the steps, which the slider
     * indexes from 0 to its last index, with a maximum of at least 1.
     */
    private void setPopUpViewEntryAmount() {
        View continuousSliderExtension = findViewById(R.id.continuousSliderExtension);
        if (CookiesUtil.USER_INFO == null || POKER_ROOM_INFO == null) {
            return;
        }

        // Compares the account balance with the minimum buy-in; below it, the popup is never
        // shown.
        if (CookiesUtil.USER_INFO.getBalance().compareTo(POKER_ROOM_INFO.getTableEntry().getBuyStart()) < 0) {
            Toast.makeText(GamePokerActivity.this, "Insufficient balance", Toast.LENGTH_SHORT).show();
            return;
        }

        // Get the number of chip steps
        int RANG_SIZE = ObjectHelper.rangList(POKER_ROOM_INFO.getTableEntry().getBuyStart().longValue(), POKER_ROOM_INFO.getTableEntry().getBuyEnd().longValue(), (POKER_ROOM_INFO.getTableEntry().getEntryAmount().longValue() * 2L)).size();

        // Generate entry rang only for user friendly purpose
        POKER_ENTRY_RANG = ObjectHelper.entryList(POKER_ROOM_INFO.getTableEntry().getBuyStart().longValue(), POKER_ROOM_INFO.getTableEntry().getBuyEnd().longValue(), CookiesUtil.USER_INFO.getBalance().longValue(), (POKER_ROOM_INFO.getTableEntry().getEntryAmount().longValue() * 2L));

        // Set rang seekbar min and max value
        continuousSlider.setMin(0L);
        continuousSlider.setMax(POKER_ENTRY_RANG.size() > 1 ? POKER_ENTRY_RANG.size() - 1 : 1L);
        continuousSlider.setCurrentValue(0L);

        // Get right side hidden rang layout
        float trackWidth = findViewById(R.id.continuousSliderIgnored).getWidth();
        // The extension covers the part of the track for steps the user cannot afford. For example
        // a 600 px track, 10 steps and 6 entries gives 600 − (60 × 6) = 240 px.
        float extensionWidth = trackWidth - ((trackWidth / RANG_SIZE) * (POKER_ENTRY_RANG.size()));
        ViewGroup.LayoutParams signLayoutParams = continuousSliderExtension.getLayoutParams();
        signLayoutParams.width = (int) extensionWidth;
        continuousSliderExtension.setLayoutParams(signLayoutParams);


        // The selection starts at the minimum buy-in, which matches slider position 0.
        ENTER_TABLE_AMOUNT = POKER_ROOM_INFO.getTableEntry().getBuyStart().longValue();
        userPayingCoin.setText(AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(CookiesUtil.USER_INFO.getBalance())));
        ((TextView) (findViewById(R.id.setTableMinAmount))).setText(AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(POKER_ROOM_INFO.getTableEntry().getBuyStart()));
        ((TextView) (findViewById(R.id.setTableMaxAmount))).setText(AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(POKER_ROOM_INFO.getTableEntry().getBuyEnd()));
        ((TextView) (findViewById(R.id.selectCoin))).setText(AMOUNT_SIMPLE + ObjectHelper.toHumanCLK(POKER_ROOM_INFO.getTableEntry().getBuyStart()));
        ((TextView) (findViewById(R.id.setTableRemainingAmount))).setText("Your remaining chips ".concat(AMOUNT_SIMPLE).concat(ObjectHelper.toHumanCLK(CookiesUtil.USER_INFO.getBalance())));

        findViewById(R.id.popup_poker_rang).setVisibility(VISIBLE);
    }

    /**
     * Seats every player in a table snapshot after clearing the table, and records the local
     * user's entry as `PLAYER_ME` first.
     */
    public void pokerUserSet(AppPokerFindRoom pokerTable) {
        this.pokerTable = pokerTable;
        for (AppPokerPlayer player : pokerTable.getPlayers()) {
            if (player.getUserId().equals(CookiesUtil.USER_ID)) {
                PLAYER_ME = player;
            }
        }
        cleanAll();
        playerInfoImage5.clean(5);
        for (AppPokerPlayer player : pokerTable.getPlayers()) {
            pokerAdd(player);
        }
    }
/**********************************************************************************************************************************************************
Leaving Now or force
 ***********************************************************************************************************************************************************/
    private void leavingForce(String message){
        // Goes to the lobby without the API leave call that `leaving` makes, so it also works when
        // the server cannot be reached.
        onDestroyCustom();
        topMessageShow("Leaving");
        disconnectTime = null;
        startActivity(new Intent(GamePokerActivity.this, HomeActivity.class));
        finish();
    }
    // Leave the table through the API, then go to the lobby
    private void leaving(String message){
        // Navigation waits for the `leaveNow` callback, so the activity stays open until the API
        // call returns.
        onDestroyCustom();
        topMessageShow("Leaving");
        disconnectTime = null;
        presenter.leaveNow(call -> {
           startActivity(new Intent(GamePokerActivity.this, HomeActivity.class));
           finish();
        });
    }
    /**
     * Joins the table with the chosen buy-in. Seat 5 cannot be clicked while the request runs. A
     * found room sends a join event and seats its players. "notFound" forces the user to leave,
     * and any other reply shows in the title bar. UI work is wrapped in `presenter.ui` because the
     * callback may not be on the main thread.
     */
    private void okayButtonClickForSetAmountForPlay(View view) {
        this.emptyTable.setVisibility(GONE);
        findViewById(R.id.popup_poker_rang).setVisibility(GONE);
        userPayingCoin.setText(AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(BigInteger.valueOf(ENTER_TABLE_AMOUNT))));
        if (POKER_ROOM_INFO == null) return;
        // The buy-in becomes the local stack before the server confirms it.
        USER_TABLE_AMOUNT = ENTER_TABLE_AMOUNT;
        playerInfoImage5.setClickable(false);
        GamePokerActivityPresenter.findTable(ENTER_TABLE_AMOUNT, POKER_ROOM_INFO.getTableId(), obj -> {
            presenter.ui(() -> {
                playerInfoImage5.setClickable(true);
                waitingTitleBar.setText("Tap to set");
            });
            if (obj == null) return;
            if (obj instanceof AppPokerFindRoom) {
                this.pokerTable = (AppPokerFindRoom) obj;
                // A failed join event is sent once more with a null callback, so there is no
                // further retry.
                presenter.sendJoinEvent(new ApiCallBack<String>(String.class) {
                    @Override
                    public void onSuccess(String value) {
                    }

                    @Override
                    public void onError(String msg) {
                        presenter.sendJoinEvent(null);
                    }
                });
                presenter.ui(() -> {
                    for (AppPokerPlayer player : pokerTable.getPlayers()) {
                        if (player.getUserId().equals(CookiesUtil.USER_ID)) {
                            PLAYER_ME = player;
                        }
                        pokerAdd(player);
                    }
                    // When other players are seated, the user waits for the next hand.
                    if (pokerTable.getPlayers().size() > 1) {
                        waitingTitleBar.setText("Please wait for next round");
                    }
                });
            } else {
                presenter.ui(() -> {
                    if (("" + obj).equals("notFound")) {
                        Toast.makeText(this, "Table not found", Toast.LENGTH_SHORT).show();
                        leavingForce("API table not found");
                    } else {
                        pokerMessage(obj.toString(), true);
                    }
                });
            }
        });
    }

    /**
     * Sends a check or fold worth 0, not all-in. The buttons hide at once without waiting for the
     * reply. Success cancels the turn timer. A first failure warns and resends once, and a second
     * failure cancels the timer and forces the user to leave.
     */
    private void foldCheackButtonClick(View view) {
        playerProgressBar.setVisibility(INVISIBLE);
        presenter.chal(POKER_ROOM_INFO.getTableId(), (view.getId() == R.id.buttonCheck ? PokerChalType.CHECK : PokerChalType.FOLD), 0L, false, new ApiCallBack<String>(String.class) {
            @Override
            public void onSuccess(String msg) {
                presenter.ui(() -> {
                    if (progressAnimator != null) {
                        setTimeoutCancel(false);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                presenter.ui(() -> {
                    Toast.makeText(GamePokerActivity.this, "We are retrying to connect the table", Toast.LENGTH_SHORT).show();
                });
                presenter.chal(POKER_ROOM_INFO.getTableId(), (view.getId() == R.id.buttonCheck ? PokerChalType.CHECK : PokerChalType.FOLD), 0L, false, new ApiCallBack<String>(String.class) {
                    @Override
                    public void onSuccess(String msg) {
                        presenter.ui(() -> {
                            if (progressAnimator != null) {
                                setTimeoutCancel(false);
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        presenter.ui(() -> {
                            setTimeoutCancel(false);
                            Toast.makeText(GamePokerActivity.this, "Slow or no internet connection. Please check your internet setting", Toast.LENGTH_SHORT).show();
                            leavingForce("foldCheackButtonClick");
                        });
                    }
                });
            }
        });
        showOrHidChalRelatedButton(false);
    }

    /**
     * Takes the call amount off the shown stack before sending the bet; for example 1,000 minus a
     * 200 call shows 800. A tag on the button marks the bet as all-in and is cleared after
     * sending, so it counts for one click only. A failure retries once and then forces the user to
     * leave, as fold and check do.
     */
    private void callButtonClick(View view) {
        playerProgressBar.setVisibility(INVISIBLE);
        USER_TABLE_AMOUNT = (USER_TABLE_AMOUNT - currentUserChalAmount);
        userPayingCoin.setText(AMOUNT_SIMPLE.concat(ObjectHelper.toHumanCLK(BigInteger.valueOf(USER_TABLE_AMOUNT))));
        boolean allIn = view.getTag() != null;
        presenter.chal(POKER_ROOM_INFO.getTableId(), PokerChalType.BET, currentUserChalAmount, allIn, new ApiCallBack<String>(String.class) {
            @Override
            public void onSuccess(String msg) {
                presenter.ui(() -> {
                    if (progressAnimator != null) {
                        setTimeoutCancel(false);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                presenter.ui(() -> {
                    Toast.makeText(GamePokerActivity.this, "We are retrying to connect the table", Toast.LENGTH_SHORT).show();
                });
                presenter.chal(POKER_ROOM_INFO.getTableId(), PokerChalType.BET, currentUserChalAmount, allIn, new ApiCallBack<String>(String.class) {
                    @Override
                    public void onSuccess(String msg) {
                        presenter.ui(() -> {
                            if (progressAnimator != null) {
                                setTimeoutCancel(false);
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        presenter.ui(() -> {
                            setTimeoutCancel(false);
                            Toast.makeText(GamePokerActivity.this, "Slow or no internet connection. Please check your internet setting", Toast.LENGTH_SHORT).show();
                            leavingForce("callButtonClick");
                        });
                    }
                });
            }
        });
        view.setTag(null);
        showOrHidChalRelatedButton(false);
    }
    /**
     * Seats a player and returns the seat view, always recording them in `ALL_PLAYERS` first. The
     * local user goes to seat 5. A player already seated keeps that seat. Otherwise the player
     * takes the seat from `sequence()` if it is free, or else the first free seat from 1 to 4. If
     * every seat is taken, the occupied preferred view is returned unchanged.
     */
    public PokerPlayerView pokerAdd(final AppPokerPlayer player) {
        ALL_PLAYERS.put(player.getUserId(), player);
        if (player.getUserId().equals(CookiesUtil.USER_ID)) {
            PokerPlayerView pv = findViewById(R.id.playerInfoImage5);
            // Seat 5 is only written while empty, so a repeated join does not reset the local
            // user's seat.
            if (pv.getPlayer() == null)
                pv.setPlayer(this, player);
            return pv;
        } else {
            PokerPlayerView seatedView = findPokerPlayerView(player.getUserId());
            if (seatedView != null) return seatedView;
        }

        PokerPlayerView playerView = ViewHelper.getView(this, "playerInfoImage", sequence(player.getSequence()));
        // Seats 1 to 4 are checked for the same user before placing, so a player cannot take two
        // seats.
        if (playerView.getPlayer() == null) {
            for (int i = 1; i <= 4; i++) {
                PokerPlayerView pv = ViewHelper.getView(this, "playerInfoImage", i);
                if (pv.getPlayer() != null && pv.getPlayer().getUserId().equals(player.getUserId()))
                    return pv;
            }
            playerView.setPlayer(this, player);
        } else {
            for (int i = 1; i <= 4; i++) {
                PokerPlayerView pv = ViewHelper.getView(this, "playerInfoImage", i);
                if (pv.getPlayer() != null && pv.getPlayer().getUserId().equals(player.getUserId()))
                    return pv;
            }
            for (int i = 1; i <= 4; i++) {
                PokerPlayerView pv = ViewHelper.getView(this, "playerInfoImage", i);
                if (pv.getPlayer() == null) {
                    pv.setPlayer(this, player);
                    return pv;
                }
            }
        }
        return playerView;
    }

}
