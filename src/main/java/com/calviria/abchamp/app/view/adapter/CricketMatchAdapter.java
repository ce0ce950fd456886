/*
 * Lists one league's matches, showing each match's name and start time and highlighting the
 * selected one. The selection lives in the static selectedMatchId, which every instance shares, so
 * a match picked in one league's list is seen by the other lists when they bind. A tap records the
 * id, reports the match through the CricketCallBack that the context must implement, and asks this
 * adapter to rebind its rows.
 */
package com.calviria.abchamp.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.game.CricketCallBack;
import com.calviria.abchamp.app.model.dto.response.CricketMatchResponse;

import java.util.List;

public class CricketMatchAdapter extends RecyclerView.Adapter<CricketMatchAdapter.ViewHolder> {
    final Context context;
    final List<CricketMatchResponse> matches;
    final CricketCallBack cricketCallBack;
    /**
     * Null means nothing is selected yet, and the next bind claims the selection.
     */
    public static Long selectedMatchId = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView gameTitle, gameStart;
        public View bgCricketMatchGlow;

        public ViewHolder(View view) {
            super(view);
            gameTitle = view.findViewById(R.id.gameTitle);
            gameStart = view.findViewById(R.id.gameStart);
            bgCricketMatchGlow = view.findViewById(R.id.bgCricketMatchGlow);
        }
    }

    public CricketMatchAdapter(Context context, List<CricketMatchResponse> items) {
        this.matches = items;
        this.context = context;
        // Throws ClassCastException unless the context implements CricketCallBack.
        this.cricketCallBack = (CricketCallBack) context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_cricket_tournament_game, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CricketMatchResponse item = matches.get(position);
        holder.setIsRecyclable(false);
        holder.gameStart.setText(item.getMatchStart());
        holder.gameTitle.setText(item.getName());
        // The id is stored before the callback runs, so callback code that reads selectedMatchId
        // sees the new value; notifyDataSetChanged then reruns binding for this adapter's rows
        // only.
        holder.itemView.setOnClickListener(v -> {
            selectedMatchId = item.getId();
            this.cricketCallBack.selectedMatch(item);
            holder.bgCricketMatchGlow.setBackgroundResource(R.drawable.bg_cricket_match_glow);
            this.notifyDataSetChanged();
        });
        // With no selection yet, the first bound match becomes the selected one.
        if (selectedMatchId == null || selectedMatchId.equals(item.getId())) {
            selectedMatchId = item.getId();
            holder.bgCricketMatchGlow.setBackgroundResource(R.drawable.bg_cricket_match_glow);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }
}
