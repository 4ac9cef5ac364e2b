/*
 * Shows one gameweek's fixtures as a flat list of three row kinds. Position 0 is a header with the
 * gameweek, a date, and prev/next controls. Items with an empty id become date separator rows, and
 * all others become match rows. A match row shows both team badges through the Universal Image
 * Loader and a score or kick-off cell colored by match state. It also has a stats panel that is
 * rebuilt from the model's stats list whenever the model is flagged expanded. Taps on a match row
 * report the clicked view and position. Prev/next taps report no position, and the caller updates
 * the list and flags, then rebinds.
 */
package com.zalrelin.football.league.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.helpers.ImageOptions;
import com.zalrelin.football.league.models.ModelFADFixtureStats;
import com.zalrelin.football.league.models.ModelFADFixtures;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class AdapterFADFixtures extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerViewClickListener itemListener;
    private List<ModelFADFixtures> modelFADFixturesList;
    private Context mContext;
    private DisplayImageOptions displayImageOptions;
    /**
     * The loader's shared instance, used for both badges on every match row.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public AdapterFADFixtures(Context context, List<ModelFADFixtures> modelFADFixturesList,
                              RecyclerViewClickListener itemListener) {
        this.modelFADFixturesList = modelFADFixturesList;
        mContext = context;
        this.itemListener = itemListener;

        // Badge options are fetched once here and reused for every bind.
        ImageOptions imageOptions = ImageOptions.getInstance();
        displayImageOptions = imageOptions.displayImageOptionsTeamBadge();
    }

    /**
     * Values returned by getItemViewType. onCreateViewHolder treats any type other than VIEW_DATE
     * and VIEW_HEADER as a match row.
     */
    private static final int VIEW_DATE = 0;
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_HEADER = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_DATE) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.row_fad_match_date, parent, false);
            return new DateViewHolder(view);
        } else if (viewType == VIEW_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.row_fad_match_week_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.row_fad_match_title, parent, false);
            return new EventListHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The model is read for every row kind, so the first list element supplies the header's
        // gameweek and date.
        ModelFADFixtures modelFADFixturesSingle = modelFADFixturesList.get(position);

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            // For a gameweek value of "7" the header reads "Gameweek 7".
            headerViewHolder.rfmwh_tv_gw.setText(String.format(Locale.ENGLISH, "Gameweek %s", modelFADFixturesSingle.getGame_week()));

            // The date is made visible before the empty check, because a recycled header may still
            // be hidden from an earlier bind.
            headerViewHolder.rfmwh_tv_date.setVisibility(View.VISIBLE);
            headerViewHolder.rfmwh_tv_date.setText(modelFADFixturesSingle.getStart_date());

            if (modelFADFixturesSingle.getStart_date().isEmpty()) {
                headerViewHolder.rfmwh_tv_date.setVisibility(View.GONE);
            }

        } else if (holder instanceof EventListHolder) {
            EventListHolder eventListHolder = (EventListHolder) holder;

            eventListHolder.rfmt_tv_teama.setText(modelFADFixturesSingle.getTeam_a());
            eventListHolder.rfmt_tv_teamh.setText(modelFADFixturesSingle.getTeam_h());

            imageLoader.displayImage(modelFADFixturesSingle.getTeam_a_badge(), eventListHolder.rfmt_iv_teama, displayImageOptions);
            imageLoader.displayImage(modelFADFixturesSingle.getTeam_h_badge(), eventListHolder.rfmt_iv_teamh, displayImageOptions);

            // Assumes the score view's background is a GradientDrawable; its fill color is then
            // set per match state below.
            GradientDrawable bgShape = (GradientDrawable) eventListHolder.rfmt_tv_score.getBackground();

            // Three states are handled. Started but not finished shows the live score on the
            // primary color. Started and finished shows the final score on purple. Anything else
            // shows the start time on grey. Scores are home first: home 2 and away 1 give "2 - 1".
            if (modelFADFixturesSingle.isStarted() && !modelFADFixturesSingle.isFinished()) {
                eventListHolder.rfmt_tv_score.setText(String.format(Locale.ENGLISH, "%s - %s", modelFADFixturesSingle.getTeam_h_score(), modelFADFixturesSingle.getTeam_a_score()));

                bgShape.setColor(ContextCompat.getColor(mContext, R.color.app_primary));
                eventListHolder.rfmt_tv_score.setTextColor(ContextCompat.getColor(mContext, R.color.app_white));
            } else if (modelFADFixturesSingle.isStarted() && modelFADFixturesSingle.isFinished()) {
                eventListHolder.rfmt_tv_score.setText(String.format(Locale.ENGLISH, "%s - %s", modelFADFixturesSingle.getTeam_h_score(), modelFADFixturesSingle.getTeam_a_score()));

                bgShape.setColor(ContextCompat.getColor(mContext, R.color.app_purple));
                eventListHolder.rfmt_tv_score.setTextColor(ContextCompat.getColor(mContext, R.color.app_white));
            } else {
                eventListHolder.rfmt_tv_score.setText(String.format(Locale.ENGLISH, "%s", modelFADFixturesSingle.getStart_time()));

                bgShape.setColor(ContextCompat.getColor(mContext, R.color.app_row_bg_grey));
                eventListHolder.rfmt_tv_score.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text));
            }

            // When expanded, the panel is emptied first so rebinding does not duplicate rows. Each
            // stat then becomes one inflated row with its title and home and away values. Finally
            // the panel fades from alpha 0 to 1 over 2000 ms while moving down by the height it
            // reports at that moment.
            if (modelFADFixturesSingle.isExpanded()) {
                eventListHolder.rfmt_ll_stats.setVisibility(View.GONE);
                eventListHolder.rfmt_ll_stats.removeAllViews();

                for (int i = 0; i < modelFADFixturesSingle.getModelFADFixtureStatsArrayList().size(); i++) {
                    ModelFADFixtureStats modelFADFixtureStats = modelFADFixturesSingle.getModelFADFixtureStatsArrayList().get(i);

                    // Inflated without a parent, so addView gives the row the LinearLayout's
                    // default layout params.
                    View statRowView = LayoutInflater.from(mContext).inflate(R.layout.row_fad_match_stats, null);

                    TextView rfms_tv_title = statRowView.findViewById(R.id.rfms_tv_title);
                    TextView rfms_tv_teamh = statRowView.findViewById(R.id.rfms_tv_teamh);
                    TextView rfms_tv_teama = statRowView.findViewById(R.id.rfms_tv_teama);

                    rfms_tv_title.setText(modelFADFixtureStats.getStatTitle());
                    rfms_tv_teamh.setText(modelFADFixtureStats.getStat_team_h());
                    rfms_tv_teama.setText(modelFADFixtureStats.getStat_team_a());

                    eventListHolder.rfmt_ll_stats.addView(statRowView);

                    modelFADFixturesSingle.setExpanded(true);
                }
                eventListHolder.rfmt_ll_stats.setVisibility(View.VISIBLE);
                eventListHolder.rfmt_ll_stats.setAlpha(0.0f);
                eventListHolder.rfmt_ll_stats.
                        animate().
                        translationY(eventListHolder.rfmt_ll_stats.getHeight()).
                        setDuration(2000).
                        alpha(1.0f);
            } else {
                // When collapsed, the panel is hidden, its translation is animated back to 0, the
                // flag is cleared, and its stat rows are dropped.
                eventListHolder.rfmt_ll_stats.setVisibility(View.GONE);
                eventListHolder.rfmt_ll_stats.
                        animate().
                        translationY(0f).
                        setDuration(2000);
                modelFADFixturesSingle.setExpanded(false);
                eventListHolder.rfmt_ll_stats.removeAllViews();
            }

        } else {
            // Only date separator rows reach this branch; they show just the start date.
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            dateViewHolder.rfms_tv_date.setText(modelFADFixturesSingle.getStart_date());
        }
    }

    @Override
    public int getItemCount() {
        return (null != modelFADFixturesList && modelFADFixturesList.size() > 0) ? modelFADFixturesList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is always the header whatever its id, so the first element is never drawn as
        // a match or date row. After that, an empty id such as "" gives VIEW_DATE, and any other
        // id gives VIEW_ITEM. A null id would throw.
        if (position == 0) {
            return VIEW_HEADER;
        }
        return modelFADFixturesList.get(position).getId().isEmpty() ? VIEW_DATE : VIEW_ITEM;
    }

    private class EventListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView rfmt_tv_teamh;
        TextView rfmt_tv_teama;
        TextView rfmt_tv_score;
        ImageView rfmt_iv_teamh;
        ImageView rfmt_iv_teama;
        LinearLayout rfmt_ll_layout;
        LinearLayout rfmt_ll_stats;

        EventListHolder(View itemView) {
            super(itemView);
            rfmt_tv_teamh = itemView.findViewById(R.id.rfmt_tv_teamh);
            rfmt_tv_teama = itemView.findViewById(R.id.rfmt_tv_teama);
            rfmt_tv_score = itemView.findViewById(R.id.rfmt_tv_score);
            rfmt_iv_teamh = itemView.findViewById(R.id.rfmt_iv_teamh);
            rfmt_iv_teama = itemView.findViewById(R.id.rfmt_iv_teama);
            rfmt_ll_layout = itemView.findViewById(R.id.rfmt_ll_layout);
            rfmt_ll_stats = itemView.findViewById(R.id.rfmt_ll_stats);
            // Only the rfmt_ll_layout area takes clicks, and that view is what the listener
            // receives.
            rfmt_ll_layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is the row's layout position, so it indexes the same list this adapter
            // binds from.
            itemListener.onItemClickListener(v, getLayoutPosition());
        }
    }

    private class DateViewHolder extends RecyclerView.ViewHolder {
        TextView rfms_tv_date;

        DateViewHolder(View view) {
            super(view);
            rfms_tv_date = view.findViewById(R.id.rfms_tv_date);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView rfmwh_tv_prev;
        TextView rfmwh_tv_next;
        TextView rfmwh_tv_gw;
        TextView rfmwh_tv_date;

        HeaderViewHolder(View view) {
            super(view);
            rfmwh_tv_prev = view.findViewById(R.id.rfmwh_tv_prev);
            rfmwh_tv_next = view.findViewById(R.id.rfmwh_tv_next);
            rfmwh_tv_gw = view.findViewById(R.id.rfmwh_tv_gw);
            rfmwh_tv_date = view.findViewById(R.id.rfmwh_tv_date);

            // Prev and next carry no position; the listener alone decides which gameweek to load
            // next.
            rfmwh_tv_prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onPrevClickListner();
                }
            });

            rfmwh_tv_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onNextClickListner();
                }
            });
        }
    }

    public interface RecyclerViewClickListener {
        void onItemClickListener(View view, int position);

        void onPrevClickListner();

        void onNextClickListner();
    }
}
