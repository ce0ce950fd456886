/*
 * Runs the sic bo table screen: it wires the board, chips and menus, connects to the table through
 * GameSbActivityPresenter, and then reacts to the SbCallBack events the presenter delivers. A
 * round moves through sicboStarting, then sicboCounting, which opens betting, then sicboWin, which
 * reveals the dice. The shared isChalTime flag decides whether a tap on a board spot sends a bet.
 * Player bets flow from coinSelect, which picks a chip, to rangSelect, which sends it to a spot.
 * User-wide socket events such as level-up, invitations, lobby return and logout are handled in
 * userSocketMessage.
 */
package com.calviria.abchamp.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.game.SbCallBack;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.app.model.view.SbChalResponse;
import com.calviria.abchamp.app.model.view.TableRatioTag;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.presenter.GameSbActivityPresenter;
import com.calviria.abchamp.app.view.partial.PartialGameSbActivity;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.enums.UserAllEvent;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.ConfigLabelUpImpl;
import com.calviria.abchamp.model.response.GameHistory;
import com.calviria.abchamp.model.response.GameInvite;
import com.calviria.abchamp.model.response.sicbo.AppSicboChal;
import com.calviria.abchamp.model.response.sicbo.AppSicboConnect;
import com.calviria.abchamp.model.response.sicbo.AppSicboCounting;
import com.calviria.abchamp.model.response.sicbo.AppSicboStarting;
import com.calviria.abchamp.model.response.sicbo.AppSicboWin;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

public class GameSbActivity extends PartialGameSbActivity implements SbCallBack {
    /**
     * The 29 tappable bet spots: low, center and high, the six ratio spots, totals 4 to 17, and
     * single numbers 1 to 6. sicboStarting walks them to hide their highlight views, and the
     * countdown picks random targets from them.
     */
    private final int[] dices = {R.id.boardValueLow, R.id.boardValueCenter, R.id.boardValueHigh, R.id.boardValueRatio1, R.id.boardValueRatio2,
            R.id.boardValueRatio3, R.id.boardValueRatio4, R.id.boardValueRatio5, R.id.boardValueRatio6, R.id.boardValue4, R.id.boardValue5,
            R.id.boardValue6, R.id.boardValue7, R.id.boardValue8, R.id.boardValue9, R.id.boardValue10, R.id.boardValue11,
            R.id.boardValue12, R.id.boardValue13, R.id.boardValue14, R.id.boardValue15, R.id.boardValue16, R.id.boardValue17,
            R.id.diceNumber1, R.id.diceNumber2, R.id.diceNumber3, R.id.diceNumber4, R.id.diceNumber5, R.id.diceNumber6};
    /**
     * The chip the user has highlighted. While it is null, rangSelect ignores taps on the board.
     */
    private View chipSelect = null;
    /**
     * Lets isSocketConnection skip its first report, so the initial connect shows no reconnect
     * message.
     */
    private boolean isFirstCall = true;
    private boolean isCounting;
    // The betting countdown, cancelled when the screen is destroyed.
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_sb);
        ViewHelper.fullScreenCall(this);
        chalAllAmount1 = CookiesUtil.USER_INFO.getBalance();
        exitingMenuView = findViewById(R.id.includeBackLobbyView);
        ViewHelper.menuView(b -> leaving(), null, this, exitingMenuView);

        // The presenter must exist before connectToTable and showHistory below, since both go
        // through it.
        presenter = new GameSbActivityPresenter(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        userAllCoins = findViewById(R.id.userAllCoins);
        movingChip0 = findViewById(R.id.movingChip0);
        diceView = findViewById(R.id.diceView);
        sicboDiceCover = findViewById(R.id.sicboDiceCover);
        topMessage = findViewById(R.id.topMessage);
        countTimer = findViewById(R.id.countTimer);
        winAmountView = findViewById(R.id.winAmountView);
        winAmountView.setVisibility(View.INVISIBLE);

        findViewById(R.id.goToLobbyButton).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.myUserIcon).setOnClickListener(v -> playerProfileView(CookiesUtil.USER_INFO, countWinning, countTotalTable, winingAmountCount));
        findViewById(R.id.infoButton).setOnClickListener(view -> findViewById(R.id.includeGameRules).setVisibility(View.VISIBLE));//rules view
        // The button's tag stores the toggle state. A null tag means the history lists are
        // showing, so the first tap sets it and hides both lists, and the next tap clears it and
        // shows them again.
        findViewById(R.id.gameResultHistory).setOnClickListener(view -> {
            if (view.getTag() == null) {
                view.setTag(true);
                findViewById(R.id.gameHistoryView).setVisibility(View.GONE);
                findViewById(R.id.gameHistoryView10).setVisibility(View.GONE);
            } else {
                view.setTag(null);
                findViewById(R.id.gameHistoryView).setVisibility(View.VISIBLE);
                findViewById(R.id.gameHistoryView10).setVisibility(View.VISIBLE);
            }
        });//result History View

        ViewHelper.loadUserImage(findViewById(R.id.userAvatar));
        ViewHelper.setChalAmountByUserAmount(findViewById(R.id.bottomLayout), CookiesUtil.USER_INFO.getBalance());
        userAllCoins.setText(ObjectHelper.toHumanCR(CookiesUtil.USER_INFO.getBalance()));
        ((TextView) findViewById(R.id.userMeInfoName)).setText(CookiesUtil.USER_INFO.getName());

        // Looks up the ten chip views by index 1 to 10 through ViewHelper and sends each tap to
        // coinSelect.
        for (int i = 1; i <= 10; i++) {
            ViewHelper.getView(this, "addChip", i, "View").setOnClickListener(this::coinSelect);
        }
        // The dice and the three other-player seats stay hidden until table events arrive.
        diceView.setVisibility(View.INVISIBLE);
        findViewById(R.id.tablePlayerView1).setVisibility(View.INVISIBLE);
        findViewById(R.id.tablePlayerView2).setVisibility(View.INVISIBLE);
        findViewById(R.id.tablePlayerView3).setVisibility(View.INVISIBLE);

        // All 29 spots share one handler. rangSelect tells them apart through each view's
        // TableRatioTag tag, not its id.
        findViewById(R.id.boardValueLow).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValueCenter).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValueHigh).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValueRatio1).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValueRatio2).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValueRatio3).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValueRatio4).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValueRatio5).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValueRatio6).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue4).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue5).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue6).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue7).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue8).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue9).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue10).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue11).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue12).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue13).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue14).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue15).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue16).setOnClickListener(this::rangSelect);
        findViewById(R.id.boardValue17).setOnClickListener(this::rangSelect);
        findViewById(R.id.diceNumber1).setOnClickListener(this::rangSelect);
        findViewById(R.id.diceNumber2).setOnClickListener(this::rangSelect);
        findViewById(R.id.diceNumber3).setOnClickListener(this::rangSelect);
        findViewById(R.id.diceNumber4).setOnClickListener(this::rangSelect);
        findViewById(R.id.diceNumber5).setOnClickListener(this::rangSelect);
        findViewById(R.id.diceNumber6).setOnClickListener(this::rangSelect);

        // Connecting only after every listener is set means no incoming event can reach a
        // half-built screen.
        presenter.connectToTable();
        chalAllAmount1 = CookiesUtil.USER_INFO.getBalance();
        showHistory();
        // Boolean.FALSE.equals treats a null flag as not disabled, so the toast appears only when
        // the flag is explicitly false.
        if (Boolean.FALSE.equals(GlobalConfig.ANIMATION_ENABLE)) {
            Toast.makeText(this, "Your system animation is disable, Please enable for batter performance", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        exitingMenuView.setVisibility(View.VISIBLE);
    }

    /**
     * Disconnects before starting HomeActivity and finishing, so no table event arrives for a
     * closing screen. A GO_LOBBY user event also comes through here.
     */
    private void leaving() {
        presenter.disconnect();
        findViewById(R.id.goBackEvent).setVisibility(View.VISIBLE);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void sicboMessage(String message) {
        // A null message is dropped without showing a toast.
        if (message == null) return;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sicboConnect(AppSicboConnect connect) {
        chalAllAmount1 = CookiesUtil.USER_INFO.getBalance();
        isChalTime = false;
        diceView.setVisibility(View.INVISIBLE);
        playerSetToTable(connect.getUsers());
    }

    @Override
    public void sicboStarting(AppSicboStarting starting) {
        isChalTime = false;
        topMessageShow(starting.getMessage());
        diceView.setVisibility(View.INVISIBLE);
        hideAllCoin();
        playerSetToTable(starting.getUsers());
        TableRatioTag.MAP = new HashMap<>();
        // Each spot's tag key K resolves the view id named K + "Anim" through ViewHelper.getResId,
        // and that view is hidden.
        for (int dice : dices) {//table item animation hide
            findViewById(ViewHelper.getResId(new TableRatioTag(findViewById(dice).getTag()).getKey().concat("Anim"), R.id.class)).setVisibility(View.GONE);
        }
        showHistory();
    }

    /**
     * Each counting event refreshes the seconds label. Only the first event of a betting phase
     * starts the timer, because isChalTime is already true for the later ones.
     */
    @Override
    public void sicboCounting(AppSicboCounting counting) {
        topMessage.setVisibility(View.INVISIBLE);
        countTimer.setText(counting.getSecond() + "");
        if (isChalTime) return;
        isChalTime = true;
        Random random = new Random();
        // The length is seconds times 1000 and it ticks once per second, so a 15-second count runs
        // 15000 ms with one tick per second.
        countDownTimer = new CountDownTimer(counting.getSecond() * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Moves six chips per tick, two from each seat: i 0 and 1 go to seat view 1, i 2
                // and 3 to view 2, and i 4 and 5 to view 3, each toward a randomly chosen board
                // spot.
                for (int i = 0; i < 6; i++) {
                    int viewIndex = 3;
                    if (i == 0 || i == 1) {
                        viewIndex = 1;
                    } else if (i == 2 || i == 3) {
                        viewIndex = 2;
                    }
                    final int finalViewIndex = viewIndex;
                    presenter.ui(() -> {
                        final View coin = ViewHelper.getView(getRoot(), "tablePlayerView", finalViewIndex);
                        if (coin != null) {
                            float[] xy = TableRatioTag.getXY(getRoot(), findViewById(dices[random.nextInt(dices.length - 1)]));
                            GameSbActivity.this.moveChip(coin, xy, false);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                countTimer.setText("");
                isChalTime = false;
            }
        }.start();
    }

    @Override
    public void sicboWin(AppSicboWin win) {
        isChalTime = false;
        diceView.setVisibility(View.VISIBLE);
        // A zero width means the cover's starting position has not been recorded yet. Once
        // captured, the same Y and width are restored each round, undoing the previous round's
        // cover animation.
        if (coverWidth == 0) {
            coverY = sicboDiceCover.getY();
            coverWidth = sicboDiceCover.getWidth();
        }
        sicboDiceCover.setY(coverY);
        ViewGroup.LayoutParams layoutParams = sicboDiceCover.getLayoutParams();
        layoutParams.width = coverWidth;
        sicboDiceCover.setLayoutParams(layoutParams);
        diceView.setVisibility(View.VISIBLE);
        // Waits 1000 ms after showing the dice before shaking them to the server's result.
        new Handler().postDelayed(() -> shakeDices(win.getDices()), 1000);
    }

    @Override
    public void sicboChal(AppSicboChal chal) {
        // A null bet result is ignored. Otherwise the balance label shows the amount the server
        // reports.
        if (chal == null) return;
        userAllCoins.setText(ObjectHelper.toHumanCR(chal.getUserAmount()));
        if (chal.getData() != null && chal.getData() instanceof SbChalResponse) {
            SbChalResponse data = (SbChalResponse) chal.getData();
        }
    }

    //on reconnect show a message at the top
    @Override
    public void isSocketConnection(boolean isConnection) {
        // Only the first report is swallowed. After that, a lost connection shows the reconnect
        // notice and a restored one hides it.
        if (isFirstCall) {
            isFirstCall = false;
            return;
        }
        presenter.ui(() -> {
            if (isConnection) {
                topMessage.setVisibility(View.INVISIBLE);
            } else {
                topMessage.setText("Reconnecting! You missing some event");
                topMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Tapping the highlighted chip again clears the highlight and the selection. Tapping another
     * chip moves the highlight to it.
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
        view.setBackgroundResource(com.facebook.login.R.drawable.com_facebook_button_background);
    }

    /**
     * Turns a tap on a board spot into a bet with the selected chip. Outside the betting phase the
     * tap is silently ignored.
     */
    private void rangSelect(View view) {
        final View coinView = this.chipSelect;
        if (coinView == null) return;
        // The chip view is expected to be a RelativeLayout holding an ImageView at child 0 and a
        // TextView at child 1. The TextView's tag holds the chip amount.
        ImageView imageView = (ImageView) ((RelativeLayout) coinView).getChildAt(0);
        TextView textView = (TextView) ((RelativeLayout) coinView).getChildAt(1);
        TableRatioTag tag = new TableRatioTag(view.getTag());
        // Packs the target's screen coordinates, its view id and the chip image for the
        // presenter's bet request.
        SbChalResponse response = new SbChalResponse();/*move chip & chal*/
        response.setRangXY(TableRatioTag.getXY(GameSbActivity.this.getRoot(), view));
        response.setToView(view.getId());
        response.setDrawable(imageView.getDrawable());
        final String amount = textView.getTag().toString();
        if (isChalTime) {
            // The spot's tag supplies the payout ratio and the bet value. The chip animation runs
            // from the user's chip view to the spot's coordinates.
            presenter.chal(response, tag.getRatio(), amount, tag.getValue());
            playSound(this, R.raw.so_coin_pass);
            moveChip(findViewById(R.id.userChipView), response.getRangXY(), true);
        }
    }

    /**
     * Requests the last 10 sic bo results and shows them in gameHistoryView.
     */
    private void showHistory() {
        presenter.gameHistory(data -> ((ListView) findViewById(R.id.gameHistoryView)).setAdapter(new ArrayAdapter<GameHistory>(getApplicationContext(), android.R.layout.simple_list_item_1, data) {
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.listview_sb_item, parent, false);
                // Each history value is split on commas into three dice fields. For example,
                // "2,5,6" gives split[0]="2", split[1]="5" and split[2]="6", and each is mapped to
                // a dice image.
                String[] split = data[position].getValue().split(",");
                ((ImageView) rowView.findViewById(R.id.ic_sicbo_dice1)).setImageResource(VarUtil.GET_SICBO_HISTORY_DICE(split[0]));
                ((ImageView) rowView.findViewById(R.id.ic_sicbo_dice2)).setImageResource(VarUtil.GET_SICBO_HISTORY_DICE(split[1]));
                ((ImageView) rowView.findViewById(R.id.ic_sicbo_dice3)).setImageResource(VarUtil.GET_SICBO_HISTORY_DICE(split[2]));
                return rowView;
            }
        }), GameType.SIC_BO, 10);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isActiveWindow tracks whether the screen is in the foreground. onResume sets it back to
        // true.
        isActiveWindow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isActiveWindow = true;
    }

    @Override
    protected void onDestroy() {
        this.isActiveWindow = false;
        // Stops the betting countdown so its ticks do not keep moving chips after the screen is
        // gone, then leaves the table.
        if (countDownTimer != null) countDownTimer.cancel();
        presenter.disconnect();
        super.onDestroy();
    }

    @Override
    public void userSocketMessage(SocketResponse response) {
        // Dispatches by comparing the payload type with UserAllEvent names. A type matching none
        // of them does nothing.
        if (UserAllEvent.LEVEL_UP_INFO.name().equals(response.getType())) {
            ConfigLabelUpImpl configLabelUp = ObjectHelper.toObject(response.getPayload().toString(), ConfigLabelUpImpl.class);
            // A payload that fails to parse is ignored. Otherwise the shared next-level record is
            // reset with remain 100 and the new label and amount.
            if (configLabelUp == null) return;
            HomeActivity.NEXT_LEVEL.setRemain(100);
            HomeActivity.NEXT_LEVEL.setLabel(configLabelUp.getLabel());
            HomeActivity.NEXT_LEVEL.setAmount(BigInteger.valueOf(configLabelUp.getAmount()));
            ViewHelper.showLevelUp(this, configLabelUp.getLabel());
        } else if (UserAllEvent.FRIEND_REQUEST.name().equals(response.getType())) {
            if (response.getPayload() == null) return;
            ViewHelper.friendRequestView(this, ObjectHelper.convertValue(response.getPayload(), AppUserInfo.class));
        } else if (UserAllEvent.INVITATION.name().equals(response.getType())) {
            if (response.getPayload() == null) return;
            // requireNonNull throws if the payload cannot be converted to a GameInvite.
            GameInvite invitation = Objects.requireNonNull(ObjectHelper.convertValue(response.getPayload(), GameInvite.class));
            ViewHelper.inviteToPlayGame(this, invitation, a -> {
                // The room id's marker picks the game screen. For example, "ABR42" has "ABR"
                // removed, is parsed to 42 and stored as the static table id before that screen
                // starts. Ids with none of the three markers do nothing.
                if (invitation.getRoomId().contains("ABR")) {
                    GameAbrActivityPresenter.TABLE_ID = Long.valueOf(invitation.getRoomId().replace("ABR", ""));
                    startActivity(new Intent(getApplicationContext(), GameAbrActivity.class));
                    finish();
                } else if (invitation.getRoomId().contains("PKR")) {
                    GamePokerActivity.POKER_TABLE_ID = Long.valueOf(invitation.getRoomId().replace("PKR", ""));
                    startActivity(new Intent(getApplicationContext(), GamePokerActivity.class));
                    finish();
                } else if (invitation.getRoomId().contains("PNI")) {
                    GamePlayNowActivity.PN_TABLE_ID = Long.valueOf(invitation.getRoomId().replace("PNI", ""));
                    startActivity(new Intent(getApplicationContext(), GamePlayNowActivity.class));
                    finish();
                }
            });
        } else if (UserAllEvent.GO_LOBBY.name().equals(response.getType())) {
            leaving();
        } else if (UserAllEvent.LOGOUT.name().equals(response.getType())) {
            ViewHelper.logOut(this);
        }
    }

    @Override
    public void callbackYesOrNo(String message, AnyCallback<Boolean> resultCallBack) {/*do nothing*/}
}
