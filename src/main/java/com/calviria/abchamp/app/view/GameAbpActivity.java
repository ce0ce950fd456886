/*
 * Drives a live Andar Bahar table screen: onCreate wires the views, then the presenter reports the
 * table's life through the callback methods in round order (connect, starting, joker, counting,
 * distribute, win). Each callback rewrites shared state inherited from the partial base class,
 * such as isChalTime, which opens and closes betting, and allChal, which holds this round's bets
 * by range. Counting starts one animation of simulated chips per countdown and is rearmed by the
 * next distribute. Win schedules a balance check that derives the round's winnings from
 * chalAllAmount1. Socket events can also move the user to another game screen or back to the
 * lobby.
 */
package com.calviria.abchamp.app.view;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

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

import com.airbnb.lottie.LottieAnimationView;
import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.game.AbCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.dto.response.AbGameHistory;
import com.calviria.abchamp.app.model.enums.DistributePlayerChal;
import com.calviria.abchamp.app.model.view.AbCallResponse;
import com.calviria.abchamp.app.presenter.GameAbActivityPresenter;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.view.partial.PartialGameAbActivity;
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
import com.nineoldandroids.animation.ValueAnimator;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Objects;

public class GameAbpActivity extends PartialGameAbActivity implements AbCallBack {

  /**
   * Set when the socket drops, so that the next connected event rejoins the table; cleared on
   * every connected event.
   */
  boolean reconnect = false;

  /**
   * Guards the chip animation in anderBaharCounting so it starts once per countdown;
   * anderBaharDistribute resets it to INITIAL for the next round.
   */
  private DistributePlayerChal distributePlayerChal = DistributePlayerChal.INITIAL;
  /**
   * True once the current round has been followed from its countdown or first dealt card;
   * anderBaharWin clears it so the next round starts fresh.
   */
  private boolean distributeStartFirstly;
  /**
   * Number of simulated chips thrown so far in the current countdown animation, compared against
   * the animator's value.
   */
  private int animationCounter;
  /**
   * Range highlight shown when a round is won; the delayed task in anderBaharWin hides it.
   */
  private LottieAnimationView lottieAnimationView;

  @Override
  protected void onCreate(
    Bundle savedInstanceState
  ) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_game_abp);
    ViewHelper.fullScreenCall(this);
    // Baseline balance at screen start, against which the first round's winnings are measured in
    // anderBaharWin.
    chalAllAmount1 = CookiesUtil.USER_INFO.getBalance();
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    topMessage = findViewById(R.id.topMessage);
    rang1T5ViewText = findViewById(R.id.rang1T5ViewText);
    rang6T10ViewText = findViewById(R.id.rang6T10ViewText);
    rang11T15ViewText = findViewById(R.id.rang11T15ViewText);
    rang16T25ViewText = findViewById(R.id.rang16T25ViewText);
    rang26T30ViewText = findViewById(R.id.rang26T30ViewText);
    rang31T35ViewText = findViewById(R.id.rang31T35ViewText);
    rang36T40ViewText = findViewById(R.id.rang36T40ViewText);
    rang41TUpViewText = findViewById(R.id.rang41TUpViewText);
    jokerView = findViewById(R.id.showJoker);
    allMessage = findViewById(R.id.allMessage);
    anderCards = findViewById(R.id.anderCards);
    baharCards = findViewById(R.id.baharCards);
    viewTable = findViewById(R.id.boardTable);
    viewTableContent = findViewById(R.id.boardTableContent);
    movingChip = findViewById(R.id.movingChip0);
    userAllCoins = findViewById(R.id.userAllCoins);
    winAmountView = findViewById(R.id.winAmountView);
    winAmountView.setVisibility(INVISIBLE);
    exitingMenuView = findViewById(R.id.includeBackLobbyView);

    // The exit menu's confirm action is the only path to leaving() from the back button, since
    // onBackPressed only shows this menu.
    ViewHelper.menuView(
      b -> leaving(),
      null,
      this,
      exitingMenuView
    );

    findViewById(R.id.goToLobbyButton).setOnClickListener(view ->
      onBackPressed()
    );

    findViewById(R.id.myUserIcon).setOnClickListener(view ->
      playerProfileView(
        CookiesUtil.USER_INFO,
        countWinning,
        countTotalTable,
        winingAmountCount
      )
    );

    findViewById(R.id.infoButton).setOnClickListener(view ->
      findViewById(R.id.includeGameRules).setVisibility(VISIBLE)
    );

    // The ten chip buttons are looked up by name with indexes 1 to 10, and each hands its view to
    // coinSelect.
    for (int i = 1; i <= 10; i++) {
      ViewHelper.<View>getView(this, "addChip", i, "View").setOnClickListener(view ->
        coinSelect(view)
      );
    }

    // All six seat views start hidden; playerSetToTable fills them from the connect and starting
    // events.
    findViewById(R.id.tablePlayerView1).setVisibility(INVISIBLE);
    findViewById(R.id.tablePlayerView2).setVisibility(INVISIBLE);
    findViewById(R.id.tablePlayerView3).setVisibility(INVISIBLE);
    findViewById(R.id.tablePlayerView4).setVisibility(INVISIBLE);
    findViewById(R.id.tablePlayerView5).setVisibility(INVISIBLE);
    findViewById(R.id.tablePlayerView6).setVisibility(INVISIBLE);
    findViewById(R.id.tablePlayerView1).setVisibility(INVISIBLE);
    findViewById(R.id.tablePlayerView2).setVisibility(INVISIBLE);
    findViewById(R.id.tablePlayerView3).setVisibility(INVISIBLE);
    findViewById(R.id.tablePlayerView4).setVisibility(INVISIBLE);
    findViewById(R.id.tablePlayerView5).setVisibility(INVISIBLE);
    findViewById(R.id.tablePlayerView6).setVisibility(INVISIBLE);

    ImageView myUserImage = findViewById(R.id.userAvatar);
    ViewHelper.loadUserImage(myUserImage);
    userAllCoins.setText(ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));

    ViewHelper.setChalAmountByUserAmount(
      findViewById(R.id.bottomLayout),
      CookiesUtil.USER_INFO.getBalance()
    );

    // The ranges are loaded one second after creation rather than inline, on the main looper of
    // this activity.
    new Handler()
      .postDelayed(
        () -> {
          GameAbpActivity.this.loadRang();
        },
        1000
      );

    hideAnderBaharCard();
    presenter = new GameAbActivityPresenter(this);
    hideAllMoveChip();
    // The bet target codes are 1 to 8 for the card-count ranges, 11 for ander and 22 for bahar,
    // the same codes the simulated chips draw from in anderBaharCounting.
    rang1T5ViewText.setOnClickListener(view -> rangSelect(1));
    rang6T10ViewText.setOnClickListener(view -> rangSelect(2));
    rang11T15ViewText.setOnClickListener(view -> rangSelect(3));
    rang16T25ViewText.setOnClickListener(view -> rangSelect(4));
    rang26T30ViewText.setOnClickListener(view -> rangSelect(5));
    rang31T35ViewText.setOnClickListener(view -> rangSelect(6));
    rang36T40ViewText.setOnClickListener(view -> rangSelect(7));
    rang41TUpViewText.setOnClickListener(view -> rangSelect(8));
    findViewById(R.id.anderSection).setOnClickListener(view -> rangSelect(11));
    findViewById(R.id.baharSection).setOnClickListener(view -> rangSelect(22));
    // Joining the table happens only after the presenter exists and every bet listener is set, so
    // early table events find their views ready.
    presenter.connectToTable(this);
    allMessage.setText("Please wait for new board");

    ListView view = findViewById(R.id.gameHistoryListView);
    // Clearing the adapter on close drops the inflated history rows until the list is opened
    // again.
    findViewById(R.id.gameHistoryViewClose1).setOnClickListener(v1 -> {
        view.setAdapter(null);
        findViewById(R.id.gameHistoryView).setVisibility(GONE);
      });

    findViewById(R.id.gameHistoryViewClose2).setOnClickListener(v1 -> {
        view.setAdapter(null);
        findViewById(R.id.gameHistoryView).setVisibility(GONE);
      });

    findViewById(R.id.gameResultHistory).setOnClickListener(v -> {
        findViewById(R.id.gameHistoryView).setVisibility(VISIBLE);
        // Each tap fetches the history afresh; the rows are built from the returned array when the
        // callback arrives.
        presenter.gameHistory(
          data -> {
            view.setAdapter(
              new ArrayAdapter<GameHistory>(
                getApplicationContext(),
                android.R.layout.simple_list_item_1,
                data
              ) {

                @Override
                public View getView(
                  int position,
                  View convertView,
                  ViewGroup parent
                ) {
                  // Every call inflates a new row and ignores convertView, so no recycled row can
                  // carry old card images.
                  LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  View listItem = inflater.inflate(
                    R.layout.include_ander_bahar_history_item,
                    parent,
                    false
                  );
                  // Each entry's value is parsed into the ander bahar history type; a null result
                  // or a missing joker leaves the row as inflated, without cards or title.
                  AbGameHistory item = ObjectHelper.toObject(
                    data[position].getValue(),
                    AbGameHistory.class
                  );
                  if (item != null && item.getJoker() != null) {
                    ImageView ic = listItem.findViewById(R.id.jokerCard);
                    ic.setImageResource(
                      VarUtil.GET_CARD(item.getJoker())
                    );
                    TextView tvx = listItem.findViewById(R.id.historyViewTitle);
                    tvx.setText(item.isWinner() ? "Ander win" : "Bahar win");
                    View andarCards = listItem.findViewById(
                      R.id.anderCardHistory
                    );
                    View baharCards = listItem.findViewById(
                      R.id.baharCardHistory
                    );
                    // Both rows have 26 slots; cards fill slots from the first, and the rest are
                    // hidden. Example: 3 ander cards show slots 1 to 3 and hide slots 4 to 26,
                    // together with their card backs.
                    for (int i = 0; i < 26; i++) {
                      ImageView view = ViewHelper.getView(
                        andarCards,
                        "andarCardFlip" + (i + 1)
                      );
                      if (view != null) {
                        if (i < item.getAnder().size()) {
                          view.setImageResource(
                            VarUtil
                              .GET_CARD(item.getAnder().get(i))
                          );
                        } else {
                          view.setVisibility(View.INVISIBLE);
                          ViewHelper
                            .<View>getView(andarCards, "andarCard" + (i + 1))
                            .setVisibility(View.INVISIBLE);
                        }
                      }
                      // The bahar row reuses the same slot names, since each lookup is scoped to
                      // its own container view.
                      view =
                        ViewHelper.getView(
                          baharCards,
                          "andarCardFlip" + (i + 1)
                        );
                      if (view != null) {
                        if (i < item.getBahar().size()) {
                          view.setImageResource(
                            VarUtil
                              .GET_CARD(item.getBahar().get(i))
                          );
                        } else {
                          view.setVisibility(View.INVISIBLE);
                          ViewHelper
                            .<View>getView(baharCards, "andarCard" + (i + 1))
                            .setVisibility(View.INVISIBLE);
                        }
                      }
                    }
                  }
                  return listItem;
                }
              }
            );
          },
          GameType.ANDER_BAHAR,
          3
        );
      });

    if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
      Toast
        .makeText(
          this,
          "Your system animation is disable, Please enable for batter performance",
          Toast.LENGTH_SHORT
        )
        .show();
    }
  }

  @Override
  public void onBackPressed() {
    // Back never closes the screen directly; it only opens the exit menu.
    exitingMenuView.setVisibility(VISIBLE);
  }

  /**
   * Disconnects before leaving so the table stops sending events to a finishing screen, then opens
   * the home screen and closes this one.
   */
  private void leaving() {
    presenter.disconnect();
    findViewById(R.id.goBackEvent).setVisibility(VISIBLE);
    startActivity(new Intent(this, HomeActivity.class));
    finish();
  }

  @Override
  public void anderBaharConnect(AppAbConnect appAbConnect) {
    // A fresh connection seats the players and shows the joker if one is already drawn; a null
    // joker is ignored by anderBaharJoker.
    playerSetToTable(appAbConnect.getUsers());
    anderBaharJoker(appAbConnect.getJoker());
  }

  @Override
  public void anderBaharStaring(AppAbStarting appAbStarting) {
    // A new round closes betting, clears last round's bets and chips, and puts the dashed
    // placeholder back in the joker slot.
    isChalTime = false;
    allChal = new HashMap<>();
    hideAllMoveChip();
    jokerView.setBackgroundResource(R.drawable.bg_dashed_border_shape);
    jokerView.setImageBitmap(null);
    allMessage.setText("Game starting");
    topMessageShow("Game starting");
    playerSetToTable(appAbStarting.getUsers());
    hideAnderBaharCard();
  }

  @Override
  public void anderBaharJoker(String joker) {
    // Betting is closed even when no joker is given; only the image and sound are skipped.
    isChalTime = false;
    if (joker == null) {
      return;
    }
    jokerView.setBackground(null);
    jokerView.setImageResource(VarUtil.GET_CARD(joker));
    playSound(this, R.raw.so_joker_item);
  }

  @Override
  public void anderBaharCounting(AppAbCounting appAbCounting) {
    // Betting is open for the countdown. Marking the round as seen here makes anderBaharDistribute
    // skip its replay of earlier cards, so only a screen that joins during dealing replays them.
    isChalTime = true;
    distributeStartFirstly = true;
    int[] skinColor = {
      R.drawable.ic_ch_eggplants,
      R.drawable.ic_ch_blue,
      R.drawable.ic_ch_green,
      R.drawable.ic_ch_mati,
      R.drawable.ic_ch_orange,
      R.drawable.ic_ch_red,
    };
    // The shown count is one less than the reported second; a report of 10 reads "in 9 sec".
    allMessage.setText(
      String.format(
        "Place your chal in %d sec",
        appAbCounting.getSecond() - 1
      )
    );
    // Only the first counting event of a countdown starts the animation; later ticks see
    // DISTRIBUTING and only refresh the message.
    if (distributePlayerChal.equals(DistributePlayerChal.INITIAL)) {
      animationCounter = 0;
      distributePlayerChal = DistributePlayerChal.DISTRIBUTING;
      int[] card_loc = {
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8,
        11,
        22,
      };
      // Both branches run the same listener, with the nineoldandroids animator when animations are
      // off and the platform animator otherwise. The value runs from 0 to 40 over the whole
      // countdown, so a 10-second count spreads up to 40 chips over 10 seconds.
      if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
        ValueAnimator v = ValueAnimator
          .ofInt(0, 8 * 5)
          .setDuration(appAbCounting.getSecond() * 1000L);
        v.addUpdateListener(animation -> {
          // A frame only throws a chip when the counter differs from the animated value. The
          // counter then advances by one, so no more than 40 chips are thrown even if frames skip
          // values.
          if (animationCounter == ((int) animation.getAnimatedValue())) {
            return;
          }
          animationCounter = animationCounter + 1;
          // Each chip goes from a random seat, with index 0 to 5, to a random bet target drawn
          // from card_loc. A seat view that is not found is skipped.
          int loc = card_loc[random.nextInt(card_loc.length)];
          float[][] chipRangeV = GameAbpActivity.this.getByRange(loc);
          View r_user = ViewHelper.getView(
            this,
            "tablePlayerView",
            random.nextInt(6)
          );
          if (r_user != null) {
            moveChip(
              r_user,
              skinColor[random.nextInt(skinColor.length)],
              loc,
              chipRangeV[0],
              chipRangeV[1]
            );
          }
        });
        v.start();
      } else {
        android.animation.ValueAnimator v = android.animation.ValueAnimator
          .ofInt(0, 8 * 5)
          .setDuration(appAbCounting.getSecond() * 1000L);
        v.addUpdateListener(animation -> {
          if (animationCounter == ((int) animation.getAnimatedValue())) {
            return;
          }
          animationCounter = animationCounter + 1;
          int loc = card_loc[random.nextInt(card_loc.length)];
          float[][] chipRangeV = GameAbpActivity.this.getByRange(loc);
          View r_user = ViewHelper.getView(
            this,
            "tablePlayerView",
            random.nextInt(6)
          );
          if (r_user != null) {
            moveChip(
              r_user,
              skinColor[random.nextInt(skinColor.length)],
              loc,
              chipRangeV[0],
              chipRangeV[1]
            );
          }
        });
        v.start();
      }
      // Besides the animation, one chip is sent straight away from the first seat to the ander
      // area.
      View view = findViewById(R.id.tablePlayerView1);
      Integer skin = skinColor[random.nextInt(skinColor.length)];
      moveChip(view, skin, 0, chipRange.anderX, chipRange.anderY);
    }
    // At one second or less, the top banner announces that betting has closed.
    if (appAbCounting.getSecond() <= 1) {
      topMessageShow("Board close");
    }
  }

  @Override
  public void anderBaharDistribute(AppAbDistribute appAbDistribute) {
    isChalTime = false;
    // Dealing closes betting and rearms the counting guard, so the next countdown animates again.
    distributePlayerChal = DistributePlayerChal.INITIAL;
    allMessage.setText("Dealing cards");
    // First distribute event of a round: lay out the cards already dealt
    if (!distributeStartFirstly) {
      distributeStartFirstly = true;
      int a = 1;
      // Replays every card of both lists into its own slot: list[0] in slot 1, list[3] in slot 4.
      while (a <= appAbDistribute.getAnderCards().size()) {
        distributeCardShow(true, a, appAbDistribute.getAnderCards().get(a++ - 1));
      }
      a = 1;
      while (a <= appAbDistribute.getBaharCards().size()) {
        distributeCardShow(false, a, appAbDistribute.getBaharCards().get(a++ - 1));
      }
    }
    // The new card is placed in the slot numbered by its side's list size; with 3 ander cards it
    // goes to slot 3, the same slot the replay fills from the third entry.
    if (appAbDistribute.isAnder()) {
      distributeCardShow(true, appAbDistribute.getAnderCards().size(), appAbDistribute.getCard());
    } else {
      distributeCardShow(false, appAbDistribute.getBaharCards().size(), appAbDistribute.getCard());
    }
  }

  @Override
  public void anderBaharWin(AppAbDistribute appAbDistribute) {
    // Clearing this lets the next round's first distribute event replay dealt cards if no
    // countdown was seen.
    distributeStartFirstly = false;
    allMessage.setText(
      appAbDistribute.isAnder() ? "Ander wins" : "Bahar wins"
    );
    topMessageShow(allMessage.getText() + "");
    if (appAbDistribute.isAnder()) {
      findViewById(R.id.anderWinImage).setVisibility(VISIBLE);
      (
        (LottieAnimationView) findViewById(R.id.anderWinImage)
      ).playAnimation();
    } else {
      findViewById(R.id.baharWinImage).setVisibility(VISIBLE);
      (
        (LottieAnimationView) findViewById(R.id.baharWinImage)
      ).playAnimation();
    }
    // Every range highlight is hidden first, so only the winning range, if any, is shown.
    lottieAnimationView = null;
    findViewById(R.id.lottieViewRang1).setVisibility(INVISIBLE);
    findViewById(R.id.lottieViewRang2).setVisibility(INVISIBLE);
    findViewById(R.id.lottieViewRang3).setVisibility(INVISIBLE);
    findViewById(R.id.lottieViewRang4).setVisibility(INVISIBLE);
    findViewById(R.id.lottieViewRang5).setVisibility(INVISIBLE);
    findViewById(R.id.lottieViewRang6).setVisibility(INVISIBLE);
    findViewById(R.id.lottieViewRang7).setVisibility(INVISIBLE);
    findViewById(R.id.lottieViewRang8).setVisibility(INVISIBLE);
    // Only ranges 1 to 8 have a highlight view; any other value shows none.
    if (appAbDistribute.getRang() >= 1 && appAbDistribute.getRang() <= 8) {
      lottieAnimationView = ViewHelper.getView(
        this,
        "lottieViewRang",
        appAbDistribute.getRang()
      );
      if (lottieAnimationView != null) {
        lottieAnimationView.setVisibility(VISIBLE);
        // With animations off, the highlight shows a static image, and playAnimation is still
        // called.
        if (GlobalConfig.ANIMATION_ENABLE != null && !GlobalConfig.ANIMATION_ENABLE) {
          lottieAnimationView.setImageResource(R.drawable.bg_card_rating_3);
        }
        lottieAnimationView.playAnimation();
      }
    }
    // After 2.5 seconds the highlight is hidden and the balance is fetched again to work out the
    // round's result.
    new Handler()
      .postDelayed(
        () -> {
          allMessage.setText("New board starting soon");
          if (lottieAnimationView != null) {
            lottieAnimationView.setVisibility(INVISIBLE);
          }
          presenter.me(
            info -> {
              // The win is the new balance minus the balance saved at the end of the last winning
              // or lost round, or at screen start. Example: 1,000 saved and 1,250 now gives 250.
              BigInteger winAmount = info
                .getBalance()
                .subtract(chalAllAmount1);
              // Every fetched balance counts as one table played, whether won, lost or unchanged.
              GameAbpActivity.this.countTotalTable++;
              // A lost round counts no win; the next round's win is measured from the balance left.
              if (winAmount.compareTo(BigInteger.ZERO) < 0) {
                GameAbpActivity.this.chalAllAmount1 = info.getBalance();
              }
              // No win is counted when the difference equals the cached balance or is zero or less.
              if (
                winAmount
                  .compareTo(CookiesUtil.USER_INFO.getBalance()) !=
                0 &&
                winAmount.compareTo(BigInteger.ZERO) > 0
              ) {
                GameAbpActivity.this.winingAmountCount =
                  GameAbpActivity.this.winingAmountCount.add(winAmount);
                GameAbpActivity.this.countWinning++;
                winAmountView.setVisibility(VISIBLE);
                TextView v = winAmountView.findViewById(
                  R.id.winAmountViewValue
                );
                v.setText(ObjectHelper.toHumanCR(winAmount) + GlobalConfig.AMOUNT_SIMPLE);
                // The baseline is moved to the cached balance only after a win or a loss, so a round
                // with no change keeps the earlier baseline.
                GameAbpActivity.this.chalAllAmount1 =
                  CookiesUtil.USER_INFO.getBalance().add(BigInteger.ZERO);
                v.postDelayed(
                  () -> {
                    winAmountView.setVisibility(INVISIBLE);
                  },
                  2000
                );
                // The coin total is refreshed from the cached user info only when a win is
                // counted.
                userAllCoins.setText(
                  ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance())
                );
              }
            }
          );
        },
        2500
      );
  }

  @Override
  public void chalSuccess(AbCallResponse abCallResponse) {
    // A non-null message is shown and stops the handling, so the bet is not added to allChal.
    if (abCallResponse.getMessage() != null) {
      Toast
        .makeText(
          GameAbpActivity.this,
          abCallResponse.getMessage(),
          Toast.LENGTH_SHORT
        )
        .show();
      return;
    }
    if (allChal == null) {
      allChal = new HashMap<>();
    }
    // Bets on the same range add up: 100 and then 50 on range 3 leave 150 stored for range 3.
    if (allChal.get(abCallResponse.getRang()) != null) {
      BigInteger amount = allChal.get(abCallResponse.getRang());
      Objects.requireNonNull(amount);
      allChal.put(
        abCallResponse.getRang(),
        allChal.get(abCallResponse.getRang()).add(abCallResponse.getAmount())
      );
    } else {
      allChal.put(abCallResponse.getRang(), abCallResponse.getAmount());
    }
    // The coin label is set to the amount from this response.
    userAllCoins.setText(ObjectHelper.toHumanCR(abCallResponse.getAmount()));
  }

  @Override
  public void anderBaharMessage(String msg) {
    if (msg == null) {
      return;
    }
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void isSocketConnection(boolean isConnected) {
    // Runs on the UI thread because the socket reports from elsewhere; the banner warns that
    // events may be missed while the connection is down.
    presenter.ui(() -> {
        if (isConnected) {
          topMessage.setVisibility(INVISIBLE);
          // A table rejoin happens only after a drop was seen, so the first connection does not
          // join twice.
          if (reconnect) {
            presenter.connectToTable(this);
          }
          reconnect = false;
        } else {
          reconnect = true;
          topMessage.setText("Reconnecting! You missing some event");
          topMessage.setVisibility(VISIBLE);
        }
      });
  }

  @Override
  protected void onPause() {
    super.onPause();
    // isActiveWindow tracks whether the screen is in the foreground, set false on pause and
    // destroy and true on resume.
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
    // Disconnecting here covers every exit path, including those that call finish without
    // leaving().
    presenter.disconnect();
    super.onDestroy();
  }

  @Override
  public void userSocketMessage(SocketResponse socketResponse) {
    // A level-up event fills the shared next-level state with the new label and amount and a
    // remain of 100, then shows the level-up view; an unparsable payload is ignored.
    if (UserAllEvent.LEVEL_UP_INFO.name().equals(socketResponse.getType())) {
      ConfigLabelUpImpl c = ObjectHelper.toObject(
        socketResponse.getPayload().toString(),
        ConfigLabelUpImpl.class
      );
      if (c == null) {
        return;
      }
      HomeActivity.NEXT_LEVEL.setRemain(100);
      HomeActivity.NEXT_LEVEL.setLabel(c.getLabel());
      HomeActivity.NEXT_LEVEL.setAmount(BigInteger.valueOf(c.getAmount()));
      ViewHelper.showLevelUp(this, c.getLabel());
    } else if (UserAllEvent.FRIEND_REQUEST.name().equals(socketResponse.getType())) {
      if (socketResponse.getPayload() != null) {
        AppUserInfo appUserInfo = ObjectHelper.convertValue(
          socketResponse.getPayload(),
          AppUserInfo.class
        );
        ViewHelper.friendRequestView(this, appUserInfo);
      }
    } else if (UserAllEvent.INVITATION.name().equals(socketResponse.getType())) {
      if (socketResponse.getPayload() != null) {
        GameInvite invite = ObjectHelper.convertValue(
          socketResponse.getPayload(),
          GameInvite.class
        );
        Objects.requireNonNull(invite);
        ViewHelper.inviteToPlayGame(
          this,
          invite,
          b -> {
            // The room id's tag picks the game screen. The tag is removed and the rest is parsed
            // as the table id, which is stored in that screen's static field before it starts;
            // "ABR42" opens table 42. An id with none of the tags does nothing.
            if (invite.getRoomId().contains("ABR")) {
              GameAbrActivityPresenter.TABLE_ID =
                Long.valueOf(invite.getRoomId().replace("ABR", ""));
              startActivity(
                new Intent(
                  this.getApplicationContext(),
                  GameAbrActivity.class
                )
              );
              finish();
            } else if (invite.getRoomId().contains("PKR")) {
              GamePokerActivity.POKER_TABLE_ID =
                Long.valueOf(invite.getRoomId().replace("PKR", ""));
              startActivity(
                new Intent(
                  this.getApplicationContext(),
                  GamePokerActivity.class
                )
              );
              finish();
            } else if (invite.getRoomId().contains("PNI")) {
              GamePlayNowActivity.PN_TABLE_ID =
                Long.valueOf(invite.getRoomId().replace("PNI", ""));
              startActivity(
                new Intent(
                  this.getApplicationContext(),
                  GamePlayNowActivity.class
                )
              );
              finish();
            }
          }
        );
      }
    } else if (UserAllEvent.GO_LOBBY.name().equals(socketResponse.getType())) {
      // A lobby order from the server follows the same exit path as the menu, including the
      // disconnect.
      leaving();
    } else if (UserAllEvent.LOGOUT.name().equals(socketResponse.getType())) {
      ViewHelper.logOut(this);
    }
  }

  @Override
  public void callbackYesOrNo(String message, AnyCallback<Boolean> anyCallback) {}
}
