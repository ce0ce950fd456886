/*
 * Runs the screen of one Andar Bahar table. On creation it wires the views and click handlers,
 * then asks the presenter to connect, and the round arrives as callbacks in turn: connect,
 * starting, counting, distribute and finish. anderBaharConnect records where each of the seven
 * show slots per side rests. Distribute then flies every dealt card from the deal image into the
 * next free slot, while counting opens betting and plays a chip animation. Fields inherited from
 * the partial activity, such as isChalTime, distributePlayerChal and chalAllAmount1, carry state
 * across rounds, and user-wide socket events like invitations or logout are handled alongside.
 */
package com.calviria.abchamp.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.game.AbmCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.dto.response.AbmGameHistory;
import com.calviria.abchamp.app.model.enums.AnderBaharType;
import com.calviria.abchamp.app.model.enums.DistributePlayerChal;
import com.calviria.abchamp.app.model.view.AbmCallResponse;
import com.calviria.abchamp.app.presenter.GameAbmActivityPresenter;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.view.partial.PartialGameAbmActivity;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.enums.UserAllEvent;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.ConfigLabelUpImpl;
import com.calviria.abchamp.model.response.GameHistory;
import com.calviria.abchamp.model.response.GameInvite;
import com.calviria.abchamp.model.response.anderbahar.AppAbConnect;
import com.calviria.abchamp.model.response.anderbahar.AppAbCounting;
import com.calviria.abchamp.model.response.anderbahar.AppAbDistribute;
import com.calviria.abchamp.model.response.anderbahar.AppAbStarting;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class GameAbmActivity extends PartialGameAbmActivity implements AbmCallBack {
    /**
     * Resting {x, y} of every show slot, keyed "abm-a-N" for Andar and "abm-b-N" for Bahar with N
     * from 1 to 7; filled in anderBaharConnect and read in anderBaharDistribute.
     */
    Map<String, Float[]> abmCardPoss = new HashMap<>();
    /**
     * Cards dealt to Andar this round, reset to 0 on each start event; since it is incremented
     * before use, it also names the slot the card goes to, so the third Andar card uses "abm-a-3"
     * and anderShowCard_3.
     */
    private int countAnderCard;
    private int countBaharCard;
    /**
     * Starts false so the first counting event shows the cards when no start event came before it;
     * the code here only ever sets it to true.
     */
    private boolean isShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_abm);
        // Baseline balance that anderBaharFinish subtracts from the refreshed balance to detect a
        // win.
        chalAllAmount1 = CookiesUtil.USER_INFO.getBalance();
        ViewHelper.fullScreenCall(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        includeAnderCard = findViewById(R.id.includeAnderCard);
        includeBaharCard = findViewById(R.id.includeBaharCard);
        movingChipDemo = findViewById(R.id.movingChipDemo);
        userAllCoins = findViewById(R.id.userAllCoins);
        allMessage = findViewById(R.id.allMessage);
        dealCard = findViewById(R.id.dealCard);
        topMessage = findViewById(R.id.topMessage);
        winAmountView = findViewById(R.id.winAmountView);
        winAmountView.setVisibility(View.INVISIBLE);
        exitingMenuView = findViewById(R.id.includeBackLobbyView);
        // The exit menu's confirm action runs leaving(); the back button and lobby button only
        // open this menu.
        ViewHelper.menuView(event -> leaving(), null, this, exitingMenuView);
        findViewById(R.id.goToLobbyButton).setOnClickListener(event -> this.onBackPressed());
        findViewById(R.id.myUserIcon)
                .setOnClickListener(event -> playerProfileView(
                        CookiesUtil.USER_INFO, countWinning, countTotalTable, winingAmountCount));
        findViewById(R.id.infoButton).setOnClickListener(event -> findViewById(R.id.includeGameRules).setVisibility(View.VISIBLE));
        // Created before connectToTable and the history handler below, both of which use it.
        presenter = new GameAbmActivityPresenter(this);
        hideAllCoin();
        cardSelectClick(AnderBaharType.ANDER, findViewById(R.id.includeAnderCard));
        cardSelectClick(AnderBaharType.BAHAR, findViewById(R.id.includeBaharCard));
        findViewById(R.id.addChip1View).setOnClickListener(this::chipChoseButtonClick);
        findViewById(R.id.addChip2View).setOnClickListener(this::chipChoseButtonClick);
        findViewById(R.id.addChip3View).setOnClickListener(this::chipChoseButtonClick);
        findViewById(R.id.addChip4View).setOnClickListener(this::chipChoseButtonClick);
        findViewById(R.id.addChip5View).setOnClickListener(this::chipChoseButtonClick);
        findViewById(R.id.addChip6View).setOnClickListener(this::chipChoseButtonClick);
        findViewById(R.id.addChip7View).setOnClickListener(this::chipChoseButtonClick);
        findViewById(R.id.addChip8View).setOnClickListener(this::chipChoseButtonClick);
        findViewById(R.id.addChip9View).setOnClickListener(this::chipChoseButtonClick);
        findViewById(R.id.addChip10View).setOnClickListener(this::chipChoseButtonClick);
        // The deal image stays hidden until a card is dealt, and the chip list starts hidden.
        dealCard.setVisibility(View.INVISIBLE);
        findViewById(R.id.allCoinList).setVisibility(View.INVISIBLE);

        ViewHelper.loadUserImage(findViewById(R.id.userAvatar));
        userAllCoins.setText(ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));
        ViewHelper.setChalAmountByUserAmount(findViewById(R.id.allCoinList), CookiesUtil.USER_INFO.getBalance());
        // From here on the presenter delivers the round callbacks implemented below.
        presenter.connectToTable(this);
        hideAllShowCard();
        final ListView gameHistoryListView = findViewById(R.id.gameHistoryListView);
        // Both close controls do the same thing: drop the adapter so the rows are released, then
        // hide the panel.
        findViewById(R.id.gameHistoryViewClose1).setOnClickListener(event -> {
            gameHistoryListView.setAdapter(null);
            findViewById(R.id.gameHistoryView).setVisibility(View.GONE);
        });
        findViewById(R.id.gameHistoryViewClose2).setOnClickListener(event -> {
            gameHistoryListView.setAdapter(null);
            findViewById(R.id.gameHistoryView).setVisibility(View.GONE);
        });
        findViewById(R.id.gameResultHistory).setOnClickListener(event -> {
            findViewById(R.id.gameHistoryView).setVisibility(View.VISIBLE);
            // Rows are built only after the presenter returns the history for this game type.
            presenter.gameHistory(gameHistoryData -> {
                gameHistoryListView.setAdapter(new ArrayAdapter<GameHistory>(getApplicationContext(),
                        android.R.layout.simple_list_item_1, gameHistoryData) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Each row parses its entry's value as AbmGameHistory and paints every
                        // listed card into that row's Andar and Bahar strips.
                        LayoutInflater inflater = (LayoutInflater) GameAbmActivity.this.getApplicationContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View gameHistoryDataView = inflater.inflate(R.layout.include_ander_bahar_card_item, parent, false);
                        AbmGameHistory abmGameHistory = ObjectHelper.toObject(gameHistoryData[position].getValue(), AbmGameHistory.class);
                        View anderView = gameHistoryDataView.findViewById(R.id.includeAnderCard);
                        for (String andar : abmGameHistory.getAnder()) {
                            // Looks up the image by the id prefix "card_" plus the lowercased card
                            // name; a card with no matching view is skipped.
                            ImageView imageView = ViewHelper.getView(anderView, "card_", andar.toLowerCase());
                            if (imageView != null) {
                                imageView.setImageResource(VarUtil.GET_CARD_ABM(andar));
                            }
                        }
                        View baharView = gameHistoryDataView.findViewById(R.id.includeBaharCard);
                        for (String bahar : abmGameHistory.getBahar()) {
                            ImageView imageView = ViewHelper.getView(baharView, "card_", bahar.toLowerCase());
                            if (imageView != null) {
                                imageView.setImageResource(VarUtil.GET_CARD_ABM(bahar));
                            }
                        }
                        return gameHistoryDataView;
                    }
                });
            }, GameType.ANDER_BAHAR_MAX, 3);
        });
        // The warning appears only when the flag is explicitly false; null is treated as enabled,
        // the same rule anderBaharDistribute uses.
        if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
            Toast.makeText(this, "Your system animation is disable, Please enable for batter performance", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        exitingMenuView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the leaving overlay, disconnects from the table, then opens HomeActivity and closes
     * this screen.
     */
    private void leaving() {
        findViewById(R.id.goBackEvent).setVisibility(View.VISIBLE);
        presenter.disconnect();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void anderBaharConnect(AppAbConnect appAbConnect) {
        // A null connect payload leaves the positions unrecorded and seats no players.
        if (appAbConnect == null) {
            return;
        }
        // remember the final on-table position of every show card
        abmCardPoss.put("abm-a-1", new Float[]{findViewById(R.id.anderShowCard_1).getX(), findViewById(R.id.anderShowCard_1).getY()});
        abmCardPoss.put("abm-a-2", new Float[]{findViewById(R.id.anderShowCard_2).getX(), findViewById(R.id.anderShowCard_2).getY()});
        abmCardPoss.put("abm-a-3", new Float[]{findViewById(R.id.anderShowCard_3).getX(), findViewById(R.id.anderShowCard_3).getY()});
        abmCardPoss.put("abm-a-4", new Float[]{findViewById(R.id.anderShowCard_4).getX(), findViewById(R.id.anderShowCard_4).getY()});
        abmCardPoss.put("abm-a-5", new Float[]{findViewById(R.id.anderShowCard_5).getX(), findViewById(R.id.anderShowCard_5).getY()});
        abmCardPoss.put("abm-a-6", new Float[]{findViewById(R.id.anderShowCard_6).getX(), findViewById(R.id.anderShowCard_6).getY()});
        abmCardPoss.put("abm-a-7", new Float[]{findViewById(R.id.anderShowCard_7).getX(), findViewById(R.id.anderShowCard_7).getY()});
        abmCardPoss.put("abm-b-1", new Float[]{findViewById(R.id.baharShowCard_1).getX(), findViewById(R.id.baharShowCard_1).getY()});
        abmCardPoss.put("abm-b-2", new Float[]{findViewById(R.id.baharShowCard_2).getX(), findViewById(R.id.baharShowCard_2).getY()});
        abmCardPoss.put("abm-b-3", new Float[]{findViewById(R.id.baharShowCard_3).getX(), findViewById(R.id.baharShowCard_3).getY()});
        abmCardPoss.put("abm-b-4", new Float[]{findViewById(R.id.baharShowCard_4).getX(), findViewById(R.id.baharShowCard_4).getY()});
        abmCardPoss.put("abm-b-5", new Float[]{findViewById(R.id.baharShowCard_5).getX(), findViewById(R.id.baharShowCard_5).getY()});
        abmCardPoss.put("abm-b-6", new Float[]{findViewById(R.id.baharShowCard_6).getX(), findViewById(R.id.baharShowCard_6).getY()});
        abmCardPoss.put("abm-b-7", new Float[]{findViewById(R.id.baharShowCard_7).getX(), findViewById(R.id.baharShowCard_7).getY()});
        // Betting stays closed after joining until a counting event opens it.
        isChalTime = false;
        playerSetToTable(appAbConnect.getUsers());
    }

    @Override
    public void anderBaharStaring(AppAbStarting appAbStarting) {
        findViewById(R.id.allCoinList).setVisibility(View.INVISIBLE);
        if (appAbStarting != null) {
            playerSetToTable(appAbStarting.getUsers());
            allMessage.setText(appAbStarting.getMessage());
        }
        // Each new round clears the chips, the deal image and the show slots, and then shows the
        // cards.
        hideAllCoin();
        isChalTime = false;
        dealCard.setVisibility(View.INVISIBLE);
        hideAllShowCard();
        isShow = true;
        allCardShow();
        // Resetting both counters makes the next deal on either side land in slot 1.
        countAnderCard = 0;
        countBaharCard = 0;
    }

    private void hideAllShowCard() {
        // Slots are numbered 1 to 7 per side, and a slot whose view is missing is skipped.
        for (int i = 1; i <= 7; i++) {
            View view = ViewHelper.getView(this, "anderShowCard_", i);
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
            view = ViewHelper.getView(this, "baharShowCard_", i);
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void anderBaharCounting(AppAbCounting appAbCounting) {
        // Makes sure the cards are shown once even when the start event was missed.
        if (!isShow) {
            isShow = true;
            allCardShow();
        }
        if (appAbCounting == null) {
            return;
        }
        // Each counting tick reopens betting and marks that distribution may begin.
        isChalTime = true;
        distributeStartFirstly = true;
        allMessage.setText(String.format("Game starting in %d", appAbCounting.getSecond()));

        // The chip animation runs once per round: this flips the state to DISTRIBUTING, and only
        // anderBaharFinish sets it back to INITIAL.
        if (distributePlayerChal.equals(DistributePlayerChal.INITIAL)) {
            chipsAnimationCounter = 0;
            distributePlayerChal = DistributePlayerChal.DISTRIBUTING;
            // Runs 0 to 80 over the remaining seconds; on a frame where the value is ahead of
            // chipsAnimationCounter, one chip moves and the counter goes up by one. The counter
            // never passes the value, so a round moves at most 80 chips; with 10 seconds left,
            // that spread covers 10000 ms.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 80).setDuration((long) appAbCounting.getSecond() * 1000);
            valueAnimator.addUpdateListener(animation -> {
                if (chipsAnimationCounter == (Integer) animation.getAnimatedValue()) {
                    return;
                }
                chipsAnimationCounter++;
                // Each chip goes to a random side.
                moveChip((random.nextInt(2) == 0) ? AnderBaharType.ANDER : AnderBaharType.BAHAR, null, null);
            });
            valueAnimator.start();
        }

        // At one second or less, betting closes, the cards are hidden, and the shuffling message
        // appears after 500 ms.
        if (appAbCounting.getSecond() <= 1) {
            isChalTime = false;
            new Handler().postDelayed(() -> allMessage.setText("Card shuffling"), 500);
            allCardHide();
        }
    }

    @Override
    public void anderBaharDistribute(AppAbDistribute appAbDistribute) {
        // Dealing closes betting and hides the chips for every card.
        findViewById(R.id.allCoinList).setVisibility(View.INVISIBLE);
        isChalTime = false;
        allMessage.setText("Dealing cards");
        dealCard.setVisibility(View.VISIBLE);
        hideAllCoin();
        // The side's count goes up before use, so it equals the slot number of this card.
        if (appAbDistribute.isAnder()) {
            countAnderCard++;
        } else {
            countBaharCard++;
        }
        int cardImg = VarUtil.GET_CARD_ABM(appAbDistribute.getCard());

        dealCard.setImageResource(cardImg);

        if (appAbDistribute.isAnder()) {
            // The show slot starts on top of the deal image with the same drawable. After 400 ms
            // the deal image hides and the slot moves to its stored position over 500 ms.
            Float[] card = abmCardPoss.get("abm-a-" + countAnderCard);
            ImageView show = ViewHelper.getView(this, "anderShowCard_", countAnderCard);
            show.setX(dealCard.getX());
            show.setY(dealCard.getY());
            show.setImageDrawable(dealCard.getDrawable());
            show.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> {
                dealCard.setVisibility(View.INVISIBLE);
                // Null counts as enabled; this path pins x and y at the end, and the other path
                // animates "x" and "y" with separate ObjectAnimators.
                if (GlobalConfig.ANIMATION_ENABLE == null || GlobalConfig.ANIMATION_ENABLE) {
                    show.animate().x(card[0]).y(card[1]).setDuration(500).withEndAction(() -> {
                        show.setX(card[0]);
                        show.setY(card[1]);
                    }).start();
                } else {
                    ObjectAnimator.ofFloat(show, "x", card[0]).setDuration(500).start();
                    ObjectAnimator.ofFloat(show, "y", card[1]).setDuration(500).start();
                }
            }, 400);

            // The card is also marked in the Andar strip that lists every card by name.
            ImageView imageView = ViewHelper.getView(includeAnderCard, "card_" + appAbDistribute.getCard().toLowerCase());
            if (imageView != null) {
                imageView.setImageResource(cardImg);
            }
        } else {
            // Mirrors the Andar branch using the Bahar counter, keys and strip.
            Float[] card = abmCardPoss.get("abm-b-" + countBaharCard);
            ImageView show = ViewHelper.getView(this, "baharShowCard_", countBaharCard);
            show.setX(dealCard.getX());
            show.setY(dealCard.getY());
            show.setImageDrawable(dealCard.getDrawable());
            show.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> {
                dealCard.setVisibility(View.INVISIBLE);
                if (GlobalConfig.ANIMATION_ENABLE == null || GlobalConfig.ANIMATION_ENABLE) {
                    show.animate().x(card[0]).y(card[1]).setDuration(500).withEndAction(() -> {
                        show.setX(card[0]);
                        show.setY(card[1]);
                    }).start();
                } else {
                    ObjectAnimator.ofFloat(show, "x", card[0]).setDuration(500).start();
                    ObjectAnimator.ofFloat(show, "y", card[1]).setDuration(500).start();
                }
            }, 400);

            ImageView imageView = ViewHelper.getView(includeBaharCard, "card_" + appAbDistribute.getCard().toLowerCase());
            if (imageView != null) {
                imageView.setImageResource(cardImg);
            }
        }
    }

    @Override
    public void anderBaharFinish() {
        // Resets betting, the distribution flag and the chip-animation state so the next counting
        // event starts fresh.
        isChalTime = false;
        distributeStartFirstly = false;
        distributePlayerChal = DistributePlayerChal.INITIAL;
        allMessage.setText("Creating new game");
        // Fetches the current user info, and the balance check runs in its callback.
        presenter.me(appUserInfo -> {
            // The win is the new balance minus the baseline taken at creation or at the last shown
            // win or loss. For example, a baseline of 1000 and a new balance of 1250 give 250.
            BigInteger amount = appUserInfo.getBalance().subtract(chalAllAmount1);
            // Every finished round counts as one table played, whether won or lost.
            countTotalTable++;
            // A lost round shows nothing; the next round's win is measured from the balance left.
            if (amount.compareTo(BigInteger.ZERO) < 0) {
                chalAllAmount1 = appUserInfo.getBalance();
            }
            // Nothing is shown when the difference is zero or less or equals the cached balance.
            if (amount.compareTo(CookiesUtil.USER_INFO.getBalance()) != 0 && amount.compareTo(BigInteger.ZERO) > 0) {
                winingAmountCount = winingAmountCount.add(amount);
                countWinning++;
                winAmountView.setVisibility(View.VISIBLE);
                TextView view = winAmountView.findViewById(R.id.winAmountViewValue);
                view.setText(ObjectHelper.toHumanCR(amount) + GlobalConfig.AMOUNT_SIMPLE);
                // The baseline moves to the cached balance, so the next win is measured from
                // there.
                chalAllAmount1 = CookiesUtil.USER_INFO.getBalance().add(BigInteger.ZERO);
                // The win banner hides again after 2 seconds.
                view.postDelayed(() -> winAmountView.setVisibility(View.INVISIBLE), 2000);
                userAllCoins.setText(ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));
            }
        });
    }

    @Override
    public void chalSuccess(AbmCallResponse abmCallResponse) {
        // After a bet is accepted, the balance text shows the amount returned in the response.
        userAllCoins.setText(ObjectHelper.toHumanCR(abmCallResponse.getUserAmount()));
    }

    @Override
    public void anderBaharMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void isSocketConnection(boolean connection) {
        // While connected, topMessage is hidden; otherwise it shows a notice that events may have
        // been missed.
        presenter.ui(() -> {
            if (connection) {
                topMessage.setVisibility(View.INVISIBLE);
            } else {
                topMessage.setText("Reconnecting! You missing some event");
                topMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isActiveWindow is false while the screen is paused or destroyed and true while it is
        // resumed.
        isActiveWindow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActiveWindow = true;
    }

    @Override
    protected void onDestroy() {
        isActiveWindow = false;
        // The table connection is dropped before the activity is torn down.
        presenter.disconnect();
        super.onDestroy();
    }

    @Override
    public void userSocketMessage(SocketResponse response) {
        // Dispatches on the response type matched against UserAllEvent names, and types that match
        // none are ignored.
        if (UserAllEvent.LEVEL_UP_INFO.name().equals(response.getType())) {
            ConfigLabelUpImpl configLabelUp = ObjectHelper.toObject(response.getPayload().toString(), ConfigLabelUpImpl.class);
            if (configLabelUp == null) {
                return;
            }
            // Level-up resets the next-level progress with a remain of 100, plus the new label and
            // amount, before showing the notice.
            HomeActivity.NEXT_LEVEL.setRemain(100);
            HomeActivity.NEXT_LEVEL.setLabel(configLabelUp.getLabel());
            HomeActivity.NEXT_LEVEL.setAmount(BigInteger.valueOf(configLabelUp.getAmount()));
            ViewHelper.showLevelUp(this, configLabelUp.getLabel());
        } else if (UserAllEvent.FRIEND_REQUEST.name().equals(response.getType())) {
            if (response.getPayload() != null) {
                AppUserInfo userInfo = ObjectHelper.convertValue(response.getPayload(), AppUserInfo.class);
                ViewHelper.friendRequestView(this, userInfo);
            }
        } else if (UserAllEvent.INVITATION.name().equals(response.getType())) {
            if (response.getPayload() != null) {
                GameInvite gameInvite = ObjectHelper.convertValue(response.getPayload(), GameInvite.class);
                // Throws if the payload could not be converted to a GameInvite.
                Objects.requireNonNull(gameInvite);
                ViewHelper.inviteToPlayGame(this, gameInvite, callback -> {
                    // The room id's marker picks the target screen, and the remaining text is
                    // parsed as the table id, so "ABR12" gives 12. The static table id is set
                    // before the activity starts, and a room id with none of the three markers
                    // does nothing.
                    if (gameInvite.getRoomId().contains("ABR")) {
                        GameAbrActivityPresenter.TABLE_ID = Long.valueOf(gameInvite.getRoomId().replace("ABR", ""));
                        startActivity(new Intent(getApplicationContext(), GameAbrActivity.class));
                        finish();
                    } else if (gameInvite.getRoomId().contains("PKR")) {
                        GamePokerActivity.POKER_TABLE_ID = Long.valueOf(gameInvite.getRoomId().replace("PKR", ""));
                        startActivity(new Intent(getApplicationContext(), GamePokerActivity.class));
                        finish();
                    } else if (gameInvite.getRoomId().contains("PNI")) {
                        GamePlayNowActivity.PN_TABLE_ID = Long.valueOf(gameInvite.getRoomId().replace("PNI", ""));
                        startActivity(new Intent(getApplicationContext(), GamePlayNowActivity.class));
                        finish();
                    }
                });
            }
        } else if (UserAllEvent.GO_LOBBY.name().equals(response.getType())) {
            // Going to the lobby on request follows the same path as the exit menu.
            leaving();
        } else if (UserAllEvent.LOGOUT.name().equals(response.getType())) {
            ViewHelper.logOut(this);
        }
    }

    @Override
    public void callbackYesOrNo(String tag, AnyCallback<Boolean> callback) {

    }
}
