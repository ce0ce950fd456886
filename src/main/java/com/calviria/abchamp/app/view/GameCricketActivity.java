/*
 * Drives a cricket betting screen in which the CricketCallBack methods receive results:
 * allMatchList fills the league list and selects the first match, and selectedMatch fills both
 * team panels and defaults to the left side. The slider counts bet units of minimumBalance, and
 * its upper bound comes from the user balance in updateSliderBalance. Team taps and slider moves
 * recompute bet and reward from the chosen side's multiplier. Confirming a bet passes through the
 * shared yes/no popup before presenter.save, while chalSuccess and collectItem refresh the balance
 * and the per-side counts. The static MATCHES list is reset in onCreate and onDestroy, and
 * selectedMatchId only in onDestroy.
 */
package com.calviria.abchamp.app.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.slider.Slider;
import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.AnyCallback;
import com.calviria.abchamp.app.action.interfaces.game.CricketCallBack;
import com.calviria.abchamp.app.action.libs.OnSingleClickListener;
import com.calviria.abchamp.app.action.libs.socket.SocketResponse;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.model.dto.response.CricketLeagueResponse;
import com.calviria.abchamp.app.model.dto.response.CricketMatchResponse;
import com.calviria.abchamp.app.model.dto.response.CricketMyChal;
import com.calviria.abchamp.app.model.dto.response.CricketMyChalItem;
import com.calviria.abchamp.app.model.enums.ChoseTeam;
import com.calviria.abchamp.app.presenter.GameCricketActivityPresenter;
import com.calviria.abchamp.app.view.adapter.CricketLeagueAdapter;
import com.calviria.abchamp.app.view.adapter.CricketMatchAdapter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import static com.calviria.abchamp.app.action.util.CookiesUtil.USER_INFO;
import static com.calviria.abchamp.app.action.util.ObjectHelper.round;
import static com.calviria.abchamp.app.action.util.ObjectHelper.toHumanCLK;
import static com.calviria.abchamp.app.action.util.ObjectHelper.toHumanCR;
import static com.calviria.abchamp.app.action.util.ViewHelper.fullScreenCall;
import static com.calviria.abchamp.app.action.util.ViewHelper.fullScreenCallProgressDialog;
import static com.calviria.abchamp.app.view.adapter.CricketLeagueAdapter.MATCHES;

public class GameCricketActivity extends AppCompatActivity implements CricketCallBack{

    /**
     * Value of one slider step; bets, rewards and the slider range are all multiples of it, and a
     * balance below twice this value leaves the slider unconfigured.
     */
    private final Long minimumBalance = 10000000l;
    private GameCricketActivityPresenter presenter;
    private View popUpYesNo, showAllMyCurrentChal;
    private TextView noMatchMessage, showChalCountLeft , showChalCountRight;
    private ListView myAllBetList;
    private RecyclerView tournamentRecyclerView;
    private TextView oddsViewLeft;
    private ImageView clickViewLeft;
    private Slider continuousSlider;

    private TextView teamNameViewLeft;
    private TextView oddsViewRight;
    private ImageView clickViewRight;
    private TextView teamNameViewRight;
    private TextView rangStartValue;
    private TextView rangEndValue;
    private TextView rewardAmountView;
    /**
     * Match shown in the team panels; null until selectedMatch runs, and the team-tap and confirm
     * handlers read it without a null check, so they assume a match has been chosen.
     */
    private CricketMatchResponse selectedMatch;
    /**
     * Three states: null means no side chosen (selectedMatch resets it to null), true means left,
     * false means right; the slider listener computes nothing while it is null.
     */
    private Boolean selectedLeftItem;
    private TextView betAmountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_cricket);
        fullScreenCall(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        presenter = new GameCricketActivityPresenter(this);

        findViewById(R.id.infoButton).setOnClickListener(view -> findViewById(R.id.includeGameRules).setVisibility(View.VISIBLE));
        findViewById(R.id.includeGameRules).findViewById(R.id.closeButton1).setOnClickListener(view -> findViewById(R.id.includeGameRules).setVisibility(View.INVISIBLE));
        findViewById(R.id.includeGameRules).findViewById(R.id.closeButton2).setOnClickListener(view -> findViewById(R.id.includeGameRules).setVisibility(View.INVISIBLE));

        // The callback ignores appUserInfo and sizes the slider from the balance held in
        // USER_INFO.
        presenter.me(appUserInfo -> this.updateSliderBalance(USER_INFO.getBalance()));


        popUpYesNo = findViewById(R.id.popUpYesNo);
        showAllMyCurrentChal = findViewById(R.id.showAllMyCurrentChal);
        noMatchMessage = findViewById(R.id.noMatchMessage);
        tournamentRecyclerView = findViewById(R.id.showAllTournament);

        // Both popups start hidden; popUpYesNo is shown only by callbackYesOrNo, and the bet list
        // only by the history button.
        showAllMyCurrentChal.setVisibility(View.GONE);
        popUpYesNo.setVisibility(View.GONE);

        // Clears the shared match list before loading, so chal counts left by an earlier instance
        // are not matched by id in selectedMatch or chalSuccess.
        CricketLeagueAdapter.MATCHES = new ArrayList<>();

        showChalCountLeft = findViewById(R.id.showChalCountLeft);
        showChalCountRight = findViewById(R.id.showChalCountRight);

        // Counters stay hidden until a selected match has a positive chal count on that side.
        showChalCountLeft.setVisibility(View.INVISIBLE);
        showChalCountRight.setVisibility(View.INVISIBLE);

        myAllBetList = findViewById(R.id.myAllBetList);

        oddsViewLeft = findViewById(R.id.oddsViewLeft);
        clickViewLeft = findViewById(R.id.clickViewLeft);

        continuousSlider = findViewById(R.id.continuousSlider);

        teamNameViewLeft = findViewById(R.id.teamNameViewLeft);
        oddsViewRight = findViewById(R.id.oddsViewRight);
        clickViewRight = findViewById(R.id.clickViewRight);
        teamNameViewRight = findViewById(R.id.teamNameViewRight);
        rangStartValue = findViewById(R.id.rangStartValue);
        rangEndValue = findViewById(R.id.rangEndValue);
        rewardAmountView = findViewById(R.id.rewardAmountView);
        betAmountView = findViewById(R.id.betAmountView);


        // Team panels stay hidden until allMatchList finds at least one match; the slider area is
        // also shown by updateSliderBalance once the balance is large enough.
        findViewById(R.id.leftAndRightTeamView).setVisibility(View.INVISIBLE);
        findViewById(R.id.contentSliderPreview).setVisibility(View.INVISIBLE);

        findViewById(R.id.goToLobbyButton).setOnClickListener(view -> onBackPressed());

        showAllMyCurrentChal.findViewById(R.id.cancelPopUpButton1).setOnClickListener(view -> showAllMyCurrentChal.setVisibility(View.GONE));
        showAllMyCurrentChal.findViewById(R.id.cancelPopUpButton2).setOnClickListener(view -> showAllMyCurrentChal.setVisibility(View.GONE));


        tournamentRecyclerView.setHasFixedSize(true);
        tournamentRecyclerView.setNestedScrollingEnabled(false);
        tournamentRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The recycler view needs its layout manager set above before allMatchList installs an
        // adapter on it.
        presenter.loadMatches();


        // Picking a side clears both click markers, makes the chosen panel glow and recomputes the
        // reward at the current slider value; e.g. left multiply "1.8" with slider 3 gives 1.8 × 3
        // × minimumBalance = 54,000,000. Only the reward text changes here, since the bet text is
        // written by the slider listener.
        findViewById(R.id.leftTeamView).setOnClickListener(view -> {
            selectedLeftItem = true;

            clickViewLeft.setImageDrawable(null);
            clickViewRight.setImageDrawable(null);

            continuousSlider.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.selectedTeamName)).setText(selectedMatch.getLeftTeam());
            findViewById(R.id.leftTeamView).setBackgroundResource(R.drawable.ic_team_selection_glow_effect);
            findViewById(R.id.rightTeamView).setBackgroundResource(R.drawable.bg_cricket_element_team_rot);

            double reward = Double.parseDouble(selectedMatch.getLeftMultiply()) * continuousSlider.getValue() * minimumBalance;
            rewardAmountView.setText(toHumanCR((long) reward));
        });

        // Mirrors the left handler with the right team's name and multiplier; selectedLeftItem
        // false makes the slider listener and the confirm button use the right side.
        findViewById(R.id.rightTeamView).setOnClickListener(view -> {
            selectedLeftItem = false;

            clickViewLeft.setImageDrawable(null);
            clickViewRight.setImageDrawable(null);

            continuousSlider.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.selectedTeamName)).setText(selectedMatch.getRightTeam());
            findViewById(R.id.leftTeamView).setBackgroundResource(R.drawable.bg_cricket_element_team_rot);
            findViewById(R.id.rightTeamView).setBackgroundResource(R.drawable.ic_team_selection_glow_effect);


            double reward = Double.parseDouble(selectedMatch.getRightMultiply()) * continuousSlider.getValue() * minimumBalance;
            rewardAmountView.setText(toHumanCR((long) reward));
        });

        continuousSlider.setVisibility(View.INVISIBLE);
        continuousSlider.setVisibility(View.INVISIBLE);
        // Runs on user drags and also on setValue from the plus/minus buttons and allMatchList,
        // because fromUser is ignored; nothing is computed until both a match and a side are
        // chosen.
        continuousSlider.addOnChangeListener((slider, value, fromUser) -> {
            Log.d(this.getClass().getName(), value + "");
            if (selectedMatch != null && selectedLeftItem != null) {
                // each slider step is worth one minimumBalance unit
                long bet = (long) value * minimumBalance;


                // The slider value is truncated to whole steps before multiplying (2.7 becomes 2),
                // and the reward is that bet times the chosen side's multiplier string parsed as a
                // double; e.g. slider 4 and multiply "2.5" give bet 40,000,000 and reward
                // 100,000,000.
                double reward = bet * Double.parseDouble((selectedLeftItem ? selectedMatch.getLeftMultiply() : selectedMatch.getRightMultiply()));
                betAmountView.setText(toHumanCR(bet));
                rewardAmountView.setText(toHumanCR((long) reward));
            }
        });

        findViewById(R.id.confirmBet).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The amount comes straight from the float slider value without the listener's
                // truncation, and is cast to long only when shown and sent.
                float bet = continuousSlider.getValue() * minimumBalance;
                // A match whose isBet() is false is refused with a toast before any confirmation
                // popup appears.
                if (!selectedMatch.isBet()) {
                    Toast.makeText(GameCricketActivity.this, "Bet close", Toast.LENGTH_SHORT).show();
                    return;
                }
                callbackYesOrNo("Are you want to bet " + toHumanCR((long) bet) + "?", confirm -> {
                    if (confirm) {
                        // The blocking progress dialog is dismissed in the save callback whatever
                        // the outcome; only a non-null error opens popUpFailed with its message,
                        // and its close buttons are rebound on each failure.
                        ProgressDialog searchDialog = ProgressDialog.show(GameCricketActivity.this, "", "Betting....", true);
                        searchDialog.show();
                        ViewHelper.fullScreenCallProgressDialog(searchDialog);
                        // The side sent follows selectedLeftItem, which a team tap or
                        // selectedMatch's performClick has set to true or false.
                        presenter.save(selectedMatch.getId(), (long) bet, selectedLeftItem ? ChoseTeam.LEFT : ChoseTeam.RIGHT, error -> {

                            searchDialog.dismiss();

                            if (error != null) {
                                findViewById(R.id.popUpFailed).setVisibility(View.VISIBLE);
                                findViewById(R.id.popUpFailed).findViewById(R.id.popUpCancel1).setOnClickListener(v -> findViewById(R.id.popUpFailed).setVisibility(View.INVISIBLE));
                                findViewById(R.id.popUpFailed).findViewById(R.id.popUpCancel2).setOnClickListener(v -> findViewById(R.id.popUpFailed).setVisibility(View.INVISIBLE));
                                ((TextView) findViewById(R.id.popUpFailed).findViewById(R.id.errorMessageShow)).setText(error);
                            }
                        });
                    }
                });
            }
        });

        // Opens the history popup first, then requests the chal list, whose rows allChal builds.
        findViewById(R.id.gameResultHistory).setOnClickListener(view -> {
            showAllMyCurrentChal.setVisibility(View.VISIBLE);
            presenter.loadMyChal();
        });

        // Minus stops at 1, so the smallest bet is one minimumBalance; each change shows the
        // active icon for 200 ms before restoring the normal one, and setValue fires the change
        // listener, which updates bet and reward.
        findViewById(R.id.sliderMinus).setOnClickListener(view -> {
            float cValue = continuousSlider.getValue();
            if (cValue > 1f) {
                continuousSlider.setValue(cValue - 1f);
                ((ImageView) view).setImageResource(R.drawable.ic_minus_new_active);
                view.postDelayed(() -> ((ImageView) view).setImageResource(R.drawable.ic_minus_new), 200);
            }
        });
        // Plus stops at valueTo, the step count that updateSliderBalance derived from the balance.
        findViewById(R.id.sliderPlus).setOnClickListener(view -> {
            float cValue = continuousSlider.getValue();
            if (cValue < continuousSlider.getValueTo()) {
                continuousSlider.setValue(cValue + 1f);
                ((ImageView) view).setImageResource(R.drawable.ic_plus_new_active);
                view.postDelayed(() -> ((ImageView) view).setImageResource(R.drawable.ic_plus_new), 200);
            }
        });

    }


    /**
     * The callback ignores its Boolean because callbackYesOrNo only invokes it with true from the
     * Yes button; No or close leaves the user on this screen.
     */
    @Override
    public void onBackPressed() {
        callbackYesOrNo("Are you want go to lobby", confirm -> this.leaving());
    }

    /**
     * Opens HomeActivity and finishes this activity so it is not left under the new one.
     */
    private void leaving() {
        Intent call = new Intent(GameCricketActivity.this, HomeActivity.class);
        startActivity(call);
        finish();
    }

    /**
     * Shows the full balance, then sets the slider range from the balance capped at 1,000,000,000,
     * in whole minimumBalance steps. E.g. 255,000,000 gives valueTo 25 because long division
     * floors; 2,000,000,000 caps to 100 steps; 15,000,000 is under two steps, so only the balance
     * text changes.
     */
    private void updateSliderBalance(BigInteger balanceBigInt) {
        long balance = balanceBigInt.longValue();

        // the slider range is capped at 1000000000
        if (balanceBigInt.longValue() >= 1000000000) {
            balance = 1000000000;
        } else {
            balance = balanceBigInt.longValue();
        }

        ((TextView) findViewById(R.id.userCurrentBalance)).setText(toHumanCR(balanceBigInt.longValue()));


        // Balances below two steps return here, leaving the range labels, the slider bounds and
        // the visibility of contentSliderPreview as they were.
        if (balanceBigInt.longValue() < minimumBalance * 2) {
            return;
        }
        rangStartValue.setText("1Cr");
        rangEndValue.setText(toHumanCR(balance));
        // The value is clamped to the new step count before valueTo is lowered, so it never sits
        // above the upper bound; after a bet lowers the balance, this clamp can also shrink the
        // current stake.
        continuousSlider.setValue(Math.min(continuousSlider.getValue(), balance / minimumBalance));
        continuousSlider.setValueTo(balance / minimumBalance);
        findViewById(R.id.contentSliderPreview).setVisibility(View.VISIBLE);
    }

    /**
     * One popup serves every confirmation: each call replaces the message and all listeners, so
     * only the latest confirm callback can fire. Yes hides the popup and passes true, while No and
     * both close buttons only hide it and never call the callback.
     */
    @Override
    public void callbackYesOrNo(String template, AnyCallback<Boolean> confirm) {
        popUpYesNo.setVisibility(View.VISIBLE);
        ((TextView) popUpYesNo.findViewById(R.id.commonMessageTextView)).setText(template);
        popUpYesNo.findViewById(R.id.buttonNo).setOnClickListener(view -> popUpYesNo.setVisibility(View.INVISIBLE));
        popUpYesNo.findViewById(R.id.popUpYesNoClose1).setOnClickListener(view -> popUpYesNo.setVisibility(View.INVISIBLE));
        popUpYesNo.findViewById(R.id.popUpYesNoClose2).setOnClickListener(view -> popUpYesNo.setVisibility(View.INVISIBLE));

        popUpYesNo.findViewById(R.id.buttonYes).setOnClickListener(view -> {
            popUpYesNo.setVisibility(View.INVISIBLE);
            confirm.get(true);
        });
    }


    @Override
    public void userSocketMessage(SocketResponse socketResponse) {

    }

    /**
     * Installs a new league adapter on each call. When the first league has matches, its first
     * match is selected and the slider is reset to one step; otherwise both panels are hidden and
     * noMatchMessage is shown. Any exception, such as a multiplier that Double.parseDouble
     * rejects, is only printed.
     */
    @Override
    public void allMatchList(CricketLeagueResponse[] matches) {

        try {
            CricketLeagueAdapter adapter = new CricketLeagueAdapter(this, matches);

            tournamentRecyclerView.setAdapter(adapter);


            if (matches.length > 0 && matches[0].getMatches().size() > 0) {
                findViewById(R.id.leftAndRightTeamView).setVisibility(View.VISIBLE);
                findViewById(R.id.contentSliderPreview).setVisibility(View.VISIBLE);

                selectedMatch(matches[0].getMatches().get(0));
                noMatchMessage.setVisibility(View.INVISIBLE);
                // setValue runs after selectedMatch has picked the left side, so the listener can
                // refresh the bet; the reward line below is the same one-step value, e.g. multiply
                // "1.8" gives 18,000,000.
                continuousSlider.setValue(1f);
                double reward = Double.parseDouble(matches[0].getMatches().get(0).getLeftMultiply()) * minimumBalance;
                rewardAmountView.setText(toHumanCR((long) reward));
            } else {
                findViewById(R.id.leftAndRightTeamView).setVisibility(View.INVISIBLE);
                findViewById(R.id.contentSliderPreview).setVisibility(View.INVISIBLE);

                noMatchMessage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads a match into both panels and defaults to the left side through performClick, which
     * runs the left handler after selectedMatch is already assigned. The chal counters come from
     * the MATCHES entry with the same id, compared through longValue because == on Long objects
     * compares references. With no such entry, both counters stay hidden.
     */
    @Override
    public void selectedMatch(CricketMatchResponse cricketMatchResponse) {
        this.selectedMatch = cricketMatchResponse;
        selectedLeftItem = null;

        clickViewLeft.setImageDrawable(null);
        oddsViewLeft.setText("Odds " + cricketMatchResponse.getLeftMultiply());
        teamNameViewLeft.setText(cricketMatchResponse.getLeftTeam());


        clickViewRight.setImageDrawable(null);
        teamNameViewRight.setText(cricketMatchResponse.getRightTeam());
        oddsViewRight.setText("Odds " + cricketMatchResponse.getRightMultiply());

        findViewById(R.id.leftTeamView).performClick();

        showChalCountLeft.setVisibility(View.INVISIBLE);
        showChalCountRight.setVisibility(View.INVISIBLE);

        for (CricketMatchResponse match : MATCHES) {
            if (match.getId().longValue() == cricketMatchResponse.getId().longValue()) {
                if (match.getLeftChalCount() > 0) {
                    showChalCountLeft.setVisibility(View.VISIBLE);
                    showChalCountLeft.setText(String.valueOf(match.getLeftChalCount()));
                }
                if (match.getRightChalCount() > 0) {
                    showChalCountRight.setVisibility(View.VISIBLE);
                    showChalCountRight.setText(String.valueOf(match.getRightChalCount()));
                }
                break;
            }
        }

        // Glide falls back to a side-specific default drawable both while loading and on failure.
        Glide.with(this).load(cricketMatchResponse.getLeftTeamIcon()).placeholder(R.drawable.ic_team_left).error(R.drawable.ic_team_left).into((ImageView) findViewById(R.id.leftTeamIcon));
        Glide.with(this).load(cricketMatchResponse.getRightTeamIcon()).placeholder(R.drawable.ic_team_right).error(R.drawable.ic_team_right).into((ImageView) findViewById(R.id.rightTeamIcon));

        // Only the collect popup's close buttons are bound here; collectItem is what shows the
        // popup.
        findViewById(R.id.popUpCollect).findViewById(R.id.popUpCancel1).setOnClickListener(view -> findViewById(R.id.popUpCollect).setVisibility(View.INVISIBLE));
        findViewById(R.id.popUpCollect).findViewById(R.id.popUpCancel2).setOnClickListener(view -> findViewById(R.id.popUpCollect).setVisibility(View.INVISIBLE));

    }

    /**
     * Refreshes the slider from the USER_INFO balance and shows the success popup, whose
     * show-my-bet button reuses the history button's click handler. It then adds one to the chal
     * count for the bet side on the matching MATCHES entry. A team that is neither LEFT nor RIGHT
     * changes no count.
     */
    @Override
    public void chalSuccess(ChoseTeam team, Long choseMatchId) {

        updateSliderBalance(USER_INFO.getBalance());

        findViewById(R.id.popUpSuccess).setVisibility(View.VISIBLE);
        findViewById(R.id.popUpSuccess).findViewById(R.id.popUpCancel1).setOnClickListener(view -> findViewById(R.id.popUpSuccess).setVisibility(View.INVISIBLE));
        findViewById(R.id.popUpSuccess).findViewById(R.id.popUpCancel2).setOnClickListener(view -> findViewById(R.id.popUpSuccess).setVisibility(View.INVISIBLE));
        findViewById(R.id.popUpSuccess).findViewById(R.id.showMyBetButton).setOnClickListener(view -> {
            findViewById(R.id.gameResultHistory).performClick();
            findViewById(R.id.popUpSuccess).setVisibility(View.INVISIBLE);
        });


        for (CricketMatchResponse match : MATCHES) {


            if (choseMatchId.longValue() == match.getId().longValue()) {
                if (ChoseTeam.LEFT.equals(team)) {
                    match.setLeftChalCount(match.getLeftChalCount() + 1);
                    showChalCountLeft.setVisibility(View.VISIBLE);
                    showChalCountLeft.setText(String.valueOf(match.getLeftChalCount()));
                } else if (ChoseTeam.RIGHT.equals(team)) {
                    match.setRightChalCount(match.getRightChalCount() + 1);
                    showChalCountRight.setVisibility(View.VISIBLE);
                    showChalCountRight.setText(String.valueOf(match.getRightChalCount()));
                }
            }

        }


    }

    /**
     * On success shows the collect popup and fetches the user again, so the balance text and
     * slider range reflect the collected amount; on failure the error string is shown in a short
     * toast.
     */
    @Override
    public void collectItem(boolean success, Long chalId, String error) {
        if (success) {
            findViewById(R.id.popUpCollect).setVisibility(View.VISIBLE);
            presenter.me(appUserInfo -> this.updateSliderBalance(USER_INFO.getBalance()));
        } else {
            Toast.makeText(GameCricketActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the history list, where each chal row holds a nested bet list that starts collapsed
     * and is toggled by tapping the row's title.
     */
    @Override
    public void allChal(CricketMyChal[] values) {
        // The dialog is dismissed at once and kept for reuse: the collect buttons in the rows show
        // it again and dismiss it in the collect callback.
        ProgressDialog searchDialog = ProgressDialog.show(GameCricketActivity.this, "", "Collecting....", true);
        searchDialog.dismiss();
        myAllBetList.setAdapter(new ArrayAdapter<CricketMyChal>(getApplicationContext(), android.R.layout.simple_list_item_1, values) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CricketMyChal chal = values[position];
                View itemLayout = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_cricket_bet_item, parent, false);
                TextView chalTitle = itemLayout.findViewById(R.id.chalTitle);
                ListView cricketBetSubItem = itemLayout.findViewById(R.id.cricketBetSubItem);
                // The child list mixes types: the String marker becomes the header row, each bet
                // becomes a bet row, and the Integer marker becomes the summary row with the
                // collect button, added only for collectable chals. E.g. two bets on a collectable
                // chal give four children: header, bet, bet, summary.
                List<Object> childItem = new ArrayList<>();
                childItem.add("TITLE");
                childItem.addAll(chal.getBets());
                if(chal.isCollect()){
                    childItem.add(1);
                }
                cricketBetSubItem.setAdapter(new ArrayAdapter<Object>(getApplicationContext(), android.R.layout.simple_list_item_1, childItem) {
                    // Chooses the layout by the child's runtime type, so the markers must stay a
                    // String and an Integer, and every other child must be a CricketMyChalItem or
                    // the cast fails.
                    @Override
                    public View getView(int subPosition, View subConvertView, ViewGroup viewGroup) {
                        Object itemObject = childItem.get(subPosition);
                        if (itemObject instanceof String) {
                            return ((LayoutInflater) cricketBetSubItem.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_cricket_bet_item_sub_title, parent, false);
                        } else if (itemObject instanceof Integer) {
                            View subItemTitle = ((LayoutInflater) cricketBetSubItem.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_cricket_bet_item_sub_collect, parent, false);

                            subItemTitle.findViewById(R.id.collectButton).setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    searchDialog.show();
                                    fullScreenCallProgressDialog(searchDialog);
                                    // A successful collect hides only this summary row and does
                                    // not rebuild the adapter's data.
                                    presenter.collect(chal.getId(), success -> {
                                        searchDialog.dismiss();
                                        if(success){
                                            subItemTitle.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });

                            TextView totalLossTextview = subItemTitle.findViewById(R.id.totalLossTextview);
                            TextView totalWinTextview = subItemTitle.findViewById(R.id.totalWinTextview);
                            TextView totalRewardTextview = subItemTitle.findViewById(R.id.totalRewardTextview);
                            TextView collectButtonAmount = subItemTitle.findViewById(R.id.collectButtonAmount);
                            // The win and loss lines each pair a toHumanCR amount with a
                            // toHumanCLK bonus; the total line adds the win amount and both
                            // bonuses, while the button shows getCollectAmount on its own.
                            totalWinTextview.setText("Win: " + toHumanCR(chal.getWinAmount()) + "\nBonus 3%: " + toHumanCLK(chal.getWinAmountPer()));
                            totalLossTextview.setText("Loss: " + toHumanCR(chal.getLossAmount()) + "\nBonus 3%: " + toHumanCLK(chal.getLossAmountPer()));
                            totalRewardTextview.setText("Total reward amount\n" + toHumanCR(chal.getWinAmount()) + "+" + toHumanCLK(chal.getWinAmountPer()) + "+" + toHumanCLK(chal.getLossAmountPer()));
                            collectButtonAmount.setText("Collect " + toHumanCR(chal.getCollectAmount()));
                            return subItemTitle;
                        } else {
                            CricketMyChalItem betItem = (CricketMyChalItem) itemObject;

                            View subItemTitle = ((LayoutInflater) cricketBetSubItem.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_cricket_bet_item_sub, parent, false);
                            TextView teamName = subItemTitle.findViewById(R.id.teamName);
                            TextView oddsValue = subItemTitle.findViewById(R.id.oddsValue);
                            TextView chalAmount = subItemTitle.findViewById(R.id.chalAmount);
                            TextView gameStatus = subItemTitle.findViewById(R.id.gameStatus);

                            teamName.setText(betItem.getTeam());
                            gameStatus.setText(betItem.getStatus());

                            oddsValue.setText("" + round(betItem.getMultiply().doubleValue(), 3));
                            chalAmount.setText( toHumanCR(betItem.getAmount()));
                            return subItemTitle;
                        }
                    }
                });


                ImageView showBetGameExtend = itemLayout.findViewById(R.id.showBetGameExtend);
                chalTitle.setText(chal.getTitle());

                // Each row starts collapsed; a title tap flips visibility, rotates the arrow to
                // 180 degrees or back to 0, and swaps the row background, with bg_my_bet_chal_team
                // for the collapsed state.
                cricketBetSubItem.setVisibility(View.GONE);
                chalTitle.setOnClickListener(view -> {
                    if (cricketBetSubItem.getVisibility() == View.VISIBLE) {
                        showBetGameExtend.setRotation(0);
                        cricketBetSubItem.setVisibility(View.GONE);
                        itemLayout.findViewById(R.id.itemCricketBet).setBackgroundResource(R.drawable.bg_my_bet_chal_team);
                    } else {
                        showBetGameExtend.setRotation(180);
                        cricketBetSubItem.setVisibility(View.VISIBLE);
                        itemLayout.findViewById(R.id.itemCricketBet).setBackgroundResource(R.drawable.bg_by_bet_item);
                    }
                });
                return itemLayout;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared static state is reset so a later instance starts with no matches and
        // selectedMatchId set to null.
        CricketLeagueAdapter.MATCHES = new ArrayList<>();
        CricketMatchAdapter.selectedMatchId = null;
    }
}
