/*
 * Shows cricket leagues as a vertical list where each row carries the league name and type and a
 * nested list of its matches driven by CricketMatchAdapter. The constructor copies every league's
 * matches into the shared static MATCHES list, and each bind builds a fresh match adapter for that
 * row. Tapping a row's header toggles its match list and flips the arrow, while the static
 * boundCount makes only the first row bound after construction start open. The hosting Context
 * must implement CricketCallBack, since both adapters cast it.
 */
package com.calviria.abchamp.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.game.CricketCallBack;
import com.calviria.abchamp.app.model.dto.response.CricketLeagueResponse;
import com.calviria.abchamp.app.model.dto.response.CricketMatchResponse;

import java.util.ArrayList;
import java.util.List;

public class CricketLeagueAdapter extends RecyclerView.Adapter<CricketLeagueAdapter.ViewHolder> {
    final CricketLeagueResponse[] leagueResponses;
    final CricketCallBack cricketCallBack;
    final Context context;
    /**
     * Static and only ever appended to here, so it holds the matches of every league adapter built
     * so far, not just this one's.
     */
    public static List<CricketMatchResponse> MATCHES = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView leagueName, leagueType;
        public RecyclerView showAllTitleGame;
        public ImageView showAllTitleGameExtend;
        public View showAllTitleGameExtendRoot;

        public ViewHolder(View view) {
            super(view);
            // Holders opt out of recycling, so each row keeps its own expanded state and nested
            // adapter instead of passing them to another position.
            setIsRecyclable(false);
            leagueName = view.findViewById(R.id.leagueName);
            leagueType = view.findViewById(R.id.leagueType);
            showAllTitleGame = view.findViewById(R.id.showAllTitleGame);
            showAllTitleGameExtend = view.findViewById(R.id.showAllTitleGameExtend);
            showAllTitleGameExtendRoot = view.findViewById(R.id.showAllTitleGameExtendRoot);
            // The nested list is laid out in full inside the outer one, so its own scrolling is
            // off and the outer list does all the scrolling.
            showAllTitleGame.setHasFixedSize(true);
            showAllTitleGame.setNestedScrollingEnabled(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(showAllTitleGame.getContext());
            showAllTitleGame.setLayoutManager(linearLayoutManager);
        }
    }

    public CricketLeagueAdapter(Context context, CricketLeagueResponse[] leagueResponses) {
        // boundCount is static, so this reset affects every adapter; the first row bound after any
        // construction is the one that starts expanded.
        this.boundCount = 0;
        this.context = context;
        this.leagueResponses = leagueResponses;
        // Throws ClassCastException unless the context implements CricketCallBack.
        this.cricketCallBack = (CricketCallBack) context;
        for (CricketLeagueResponse item : leagueResponses) {
            // Leagues with a null or empty match list add nothing.
            if (item.getMatches() != null && item.getMatches().size() > 0) {
                MATCHES.addAll(item.getMatches());
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_cricket_tournament, parent, false);
        return new ViewHolder(view);
    }

    // Counts bound leagues so that only the first one starts expanded.
    private static int boundCount = 0;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CricketLeagueResponse leagueResponse = leagueResponses[position];
        holder.setIsRecyclable(false);
        // The toggle reads the current visibility: GONE opens the list and turns the arrow to 180
        // degrees, and anything else closes it and sets the arrow back to 0.
        holder.showAllTitleGameExtendRoot.setOnClickListener(v -> {
            if (holder.showAllTitleGame.getVisibility() == View.GONE) {
                holder.showAllTitleGameExtend.setRotation(180);
                holder.showAllTitleGame.setVisibility(View.VISIBLE);
            } else {
                holder.showAllTitleGameExtend.setRotation(0);
                holder.showAllTitleGame.setVisibility(View.GONE);
            }
        });
        // Every row starts collapsed, then the check below opens it only while boundCount is still
        // 0; for example, binding positions 0, 1 and 2 after construction sees counts 0, 1 and 2,
        // so only position 0 opens, and a later rebind of position 0 sees a nonzero count and
        // stays closed.
        holder.showAllTitleGameExtend.setRotation(0);
        holder.showAllTitleGame.setVisibility(View.GONE);
        if (boundCount == 0) {
            holder.showAllTitleGameExtend.setRotation(180);
            holder.showAllTitleGame.setVisibility(View.VISIBLE);
        }
        boundCount++;
        holder.leagueName.setText(leagueResponse.getLeague());
        holder.leagueType.setText(leagueResponse.getLeagueType());
        // A new match adapter is made on each bind with the same context, so match taps reach the
        // same CricketCallBack.
        CricketMatchAdapter cricketMatchAdapter = new CricketMatchAdapter(this.context, leagueResponse.getMatches());
        holder.showAllTitleGame.setAdapter(cricketMatchAdapter);
    }

    @Override
    public int getItemCount() {
        return leagueResponses.length;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type and the single layout inflated in onCreateViewHolder.
        return 1;
    }
}
