/*
 * Lists a player's fixtures, one row each showing date, gameweek, opponent and an fdr value. Rows
 * alternate between two background colors, and the fdr cell is colored by its integer value, from
 * 1 to 5, with white for anything else. Tapping a row reports the row view and its position to the
 * listener.
 */
package com.zalrelin.football.league.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.models.ModelFPIFixtures;

import java.util.List;

public class AdapterFPIFixtures extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerViewClickListener itemListener;
    private List<ModelFPIFixtures> modelFPIFixtures;
    private Context mContext;

    public AdapterFPIFixtures(Context context, List<ModelFPIFixtures> modelFPIFixtures,
                              RecyclerViewClickListener itemListener) {
        // The list is kept by reference; the caller's later changes show up on the next bind.
        this.modelFPIFixtures = modelFPIFixtures;
        mContext = context;
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_fpi_fixture, parent, false);
        return new FixtureListHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The adapter has a single view type, so this check passes for every holder it creates.
        if (holder instanceof FixtureListHolder) {
            ModelFPIFixtures modelFPIFixturesSingle = modelFPIFixtures.get(position);

            FixtureListHolder fixtureListHolder = (FixtureListHolder) holder;

            // Stripes by position: 0 is white, 1 uses app_background, 2 is white, and so on. Both
            // branches set a color, so recycled rows never keep a stale stripe.
            if(position % 2 != 0){
                fixtureListHolder.rff_ll_back.setBackgroundColor(ContextCompat.getColor(mContext,R.color.app_background));
            }else{
                fixtureListHolder.rff_ll_back.setBackgroundColor(ContextCompat.getColor(mContext,R.color.app_white));
            }

            fixtureListHolder.rff_tv_date.setText(modelFPIFixturesSingle.getDate());
            fixtureListHolder.rff_tv_gameweek.setText(modelFPIFixturesSingle.getGameweek());
            fixtureListHolder.rff_tv_opponent.setText(modelFPIFixturesSingle.getOpponent());
            fixtureListHolder.rff_tv_fdr.setText(modelFPIFixturesSingle.getFdr());

            // The fdr text must parse as an integer; a non-numeric or null value throws here. For
            // example, "3" gives light orange and "5" gives pink.
            switch (Integer.parseInt(modelFPIFixturesSingle.getFdr())) {
                case 1:
                    fixtureListHolder.rff_tv_fdr.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_light_green));
                    break;
                case 2:
                    fixtureListHolder.rff_tv_fdr.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_dark_green));
                    break;
                case 3:
                    fixtureListHolder.rff_tv_fdr.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_light_orange));
                    break;
                case 4:
                    fixtureListHolder.rff_tv_fdr.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_orange));
                    break;
                case 5:
                    fixtureListHolder.rff_tv_fdr.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_pink));
                    break;
                // Values outside 1 to 5, such as 0 or 6, fall back to white.
                default:
                    fixtureListHolder.rff_tv_fdr.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_white));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows.
        return (null != modelFPIFixtures && modelFPIFixtures.size() > 0) ? modelFPIFixtures.size() : 0;
    }

    private class FixtureListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView rff_tv_date;
        TextView rff_tv_gameweek;
        TextView rff_tv_opponent;
        TextView rff_tv_fdr;
        LinearLayout rff_ll_back;

        FixtureListHolder(View itemView) {
            super(itemView);
            rff_ll_back = itemView.findViewById(R.id.rff_ll_back);
            rff_tv_date = itemView.findViewById(R.id.rff_tv_date);
            rff_tv_gameweek = itemView.findViewById(R.id.rff_tv_gameweek);
            rff_tv_opponent = itemView.findViewById(R.id.rff_tv_opponent);
            rff_tv_fdr = itemView.findViewById(R.id.rff_tv_fdr);
            // The whole row is clickable, unlike the match rows in the gameweek fixture list,
            // which take clicks only on an inner layout.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the tapped row view and its current layout position.
            itemListener.onItemClickListener(v, getLayoutPosition());
        }
    }

    public interface RecyclerViewClickListener {
        void onItemClickListener(View view, int position);
    }
}
