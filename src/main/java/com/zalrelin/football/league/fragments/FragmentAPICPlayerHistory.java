/*
 * Builds a player's match-by-match history table and, when there is data, a past-seasons table,
 * from two serialized lists passed in the fragment arguments. onCreateView reads both lists, binds
 * four LinearLayout containers, then fills them in a fixed order. First come the round labels and
 * per-match stat rows for the current list. Then, only if the past list is non-empty, come the
 * season labels and per-season stat rows. Each filler adds one grey header row followed by one row
 * per list entry, striped by index, so a label column and its stat column stay aligned row for row
 * because both walk the same list.
 */
package com.zalrelin.football.league.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.helpers.SFJsonParse;
import com.zalrelin.football.league.models.ModelFPIHistory;
import com.zalrelin.football.league.models.ModelFPIHistoryPast;
import com.zalrelin.football.league.models.ModelTeamInfo;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentAPICPlayerHistory extends FragmentBase {

    /**
     * The empty lists made in the constructor are only what these fields hold before onCreateView,
     * which replaces both with the argument lists before any row is built.
     */
    ArrayList<ModelFPIHistory> modelFPIHistoryArrayList;
    ArrayList<ModelFPIHistoryPast> modelFPIHistoryPastArrayList;

    /**
     * fpih_ll_gameweeks and fpih_ll_data are the label and stat columns for the current list;
     * fpih_ll_seasons and fpih_ll_prev_data are the same pair for past seasons.
     */
    LinearLayout fpih_ll_gameweeks, fpih_ll_data, fpih_ll_seasons, fpih_ll_prev_data;
    TextView fpih_tv_prev;

    public FragmentAPICPlayerHistory() {
        modelFPIHistoryArrayList = new ArrayList<>();
        modelFPIHistoryPastArrayList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_info_history, container, false);

        // Both keys must hold serialized lists of the right element type, because the casts are
        // unchecked. A missing key yields null here, which then fails at the first size() call in
        // the fillers or below.
        modelFPIHistoryArrayList = (ArrayList<ModelFPIHistory>) getArguments().getSerializable("modelData");
        modelFPIHistoryPastArrayList = (ArrayList<ModelFPIHistoryPast>) getArguments().getSerializable("modelHistoryPast");

        fpih_tv_prev = view.findViewById(R.id.fpih_tv_prev);
        fpih_ll_gameweeks = view.findViewById(R.id.fpih_ll_gameweeks);
        fpih_ll_data = view.findViewById(R.id.fpih_ll_data);
        fpih_ll_seasons = view.findViewById(R.id.fpih_ll_seasons);
        fpih_ll_prev_data = view.findViewById(R.id.fpih_ll_prev_data);

        // Each filler appends to its own container without clearing it, so calling one a second
        // time would add a second header and a second copy of every row.
        inflateLeftHeader();

        inflateThisSeason();

        // Hidden first so the past-seasons heading appears only when there is at least one past
        // season. With an empty past list, the two past containers get no rows at all, not even a
        // header.
        fpih_tv_prev.setVisibility(View.GONE);
        if (modelFPIHistoryPastArrayList.size() > 0) {
            fpih_tv_prev.setVisibility(View.VISIBLE);
            inflatePastLeftHeader();
            inflatePrevSeason();
        }

        return view;
    }

    /**
     * Fills the left column with a header row and then one round label per entry. The striping
     * gives index 0 app_white, index 1 app_background, index 2 app_white, and so on.
     * inflateThisSeason applies the same rule to the same list after a single header row of its
     * own, so label row k sits beside stat row k; filtering or reordering one loop without the
     * other would shift the columns apart.
     */
    void inflateLeftHeader() {

        // The header row reuses the per-round row layout with its text left as inflated, told
        // apart only by the grey background.
        View rootV = LayoutInflater.from(context).inflate(R.layout.row_fpi_history_left_header, null);
        LinearLayout linearLayout = rootV.findViewById(R.id.rfhlh_ll_back);
        linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.app_row_bg_grey));
        fpih_ll_gameweeks.addView(rootV);

        for (int i=0; i<modelFPIHistoryArrayList.size(); i++) {

            View rootView = LayoutInflater.from(context).inflate(R.layout.row_fpi_history_left_header, null);
            TextView rfhlh_tv_gw = rootView.findViewById(R.id.rfhlh_tv_gw);
            LinearLayout rfhlh_ll_back = rootView.findViewById(R.id.rfhlh_ll_back);

            rfhlh_tv_gw.setText(modelFPIHistoryArrayList.get(i).getRound());
            if (i%2 != 0)
                rfhlh_ll_back.setBackgroundColor(ContextCompat.getColor(context, R.color.app_background));
            else
                rfhlh_ll_back.setBackgroundColor(ContextCompat.getColor(context, R.color.app_white));

            fpih_ll_gameweeks.addView(rootView);
        }
    }

    /**
     * Adds a grey header row and then one stat row per entry to fpih_ll_data, in list order, so
     * the rows match the round labels from inflateLeftHeader.
     */
    void inflateThisSeason() {

        View rootV = LayoutInflater.from(context).inflate(R.layout.row_fpi_history_this_season, null);
        LinearLayout linearLayout = rootV.findViewById(R.id.rfhts_ll_back);
        linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.app_row_bg_grey));
        fpih_ll_data.addView(rootV);

        for (int i=0; i<modelFPIHistoryArrayList.size(); i++) {
            ModelFPIHistory modelFPIHistory = modelFPIHistoryArrayList.get(i);

            View rootView = LayoutInflater.from(context).inflate(R.layout.row_fpi_history_this_season, null);
            LinearLayout rfhts_ll_back = rootView.findViewById(R.id.rfhts_ll_back);
            TextView rfhts_tv_opp, rfhts_tv_p, rfhts_tv_mp, rfhts_tv_gs, rfhts_tv_a, rfhts_tv_cs, rfhts_tv_gc, rfhts_tv_og, rfhts_tv_ps,
                    rfhts_tv_pm, rfhts_tv_yc, rfhts_tv_rc, rfhts_tv_s, rfhts_tv_b, rfhts_tv_bps, rfhts_tv_i, rfhts_tv_c, rfhts_tv_t,
                    rfhts_tv_ii, rfhts_tv_nt, rfhts_tv_sb, rfhts_tv_v;
            rfhts_tv_opp = rootView.findViewById(R.id.rfhts_tv_opp);
            rfhts_tv_p = rootView.findViewById(R.id.rfhts_tv_p);
            rfhts_tv_mp = rootView.findViewById(R.id.rfhts_tv_mp);
            rfhts_tv_gs = rootView.findViewById(R.id.rfhts_tv_gs);
            rfhts_tv_a = rootView.findViewById(R.id.rfhts_tv_a);
            rfhts_tv_cs = rootView.findViewById(R.id.rfhts_tv_cs);
            rfhts_tv_gc = rootView.findViewById(R.id.rfhts_tv_gc);
            rfhts_tv_og = rootView.findViewById(R.id.rfhts_tv_og);
            rfhts_tv_ps = rootView.findViewById(R.id.rfhts_tv_ps);
            rfhts_tv_pm = rootView.findViewById(R.id.rfhts_tv_pm);
            rfhts_tv_yc = rootView.findViewById(R.id.rfhts_tv_yc);
            rfhts_tv_rc = rootView.findViewById(R.id.rfhts_tv_rc);
            rfhts_tv_s = rootView.findViewById(R.id.rfhts_tv_s);
            rfhts_tv_b = rootView.findViewById(R.id.rfhts_tv_b);
            rfhts_tv_bps = rootView.findViewById(R.id.rfhts_tv_bps);
            rfhts_tv_i = rootView.findViewById(R.id.rfhts_tv_i);
            rfhts_tv_c = rootView.findViewById(R.id.rfhts_tv_c);
            rfhts_tv_t = rootView.findViewById(R.id.rfhts_tv_t);
            rfhts_tv_ii = rootView.findViewById(R.id.rfhts_tv_ii);
            rfhts_tv_nt = rootView.findViewById(R.id.rfhts_tv_nt);
            rfhts_tv_sb = rootView.findViewById(R.id.rfhts_tv_sb);
            rfhts_tv_v = rootView.findViewById(R.id.rfhts_tv_v);

            // Same index striping as the left column, so both halves of a row share one background
            // colour.
            if (i%2 != 0)
                rfhts_ll_back.setBackgroundColor(ContextCompat.getColor(context, R.color.app_background));
            else
                rfhts_ll_back.setBackgroundColor(ContextCompat.getColor(context, R.color.app_white));

            // The opponent cell is the team's short name, then H or A from was_home, then the home
            // score before the away score no matter which side the player was on. For example, an
            // away match that ended 2-1 to the home side against team "ABC" shows "ABC (A) 2 - 1".
            ModelTeamInfo modelTeamInfo = SFJsonParse.getTeamInfo(modelFPIHistory.getOpponent_team());
            String opp = modelTeamInfo.getShort_name() + " (" +
                    (modelFPIHistory.isWas_home() ? "H" : "A") + ") " +
                    modelFPIHistory.getTeam_h_score() + " - " +
                    modelFPIHistory.getTeam_a_score();

            rfhts_tv_opp.setText(opp);
            rfhts_tv_p.setText(modelFPIHistory.getTotal_points());
            rfhts_tv_mp.setText(modelFPIHistory.getMinutes());
            rfhts_tv_gs.setText(modelFPIHistory.getGoals_scored());
            rfhts_tv_a.setText(modelFPIHistory.getAssists());
            rfhts_tv_cs.setText(modelFPIHistory.getClean_sheets());
            rfhts_tv_gc.setText(modelFPIHistory.getGoals_conceded());
            rfhts_tv_og.setText(modelFPIHistory.getOwn_goals());
            rfhts_tv_ps.setText(modelFPIHistory.getPenalties_saved());
            rfhts_tv_pm.setText(modelFPIHistory.getPenalties_missed());
            rfhts_tv_yc.setText(modelFPIHistory.getYellow_cards());
            rfhts_tv_rc.setText(modelFPIHistory.getRed_cards());
            rfhts_tv_s.setText(modelFPIHistory.getSaves());
            rfhts_tv_b.setText(modelFPIHistory.getBonus());
            rfhts_tv_bps.setText(modelFPIHistory.getBps());
            rfhts_tv_i.setText(modelFPIHistory.getInfluence());
            rfhts_tv_c.setText(modelFPIHistory.getCreativity());
            rfhts_tv_t.setText(modelFPIHistory.getThreat());
            rfhts_tv_ii.setText(modelFPIHistory.getIct_index());
            rfhts_tv_nt.setText(modelFPIHistory.getTransfers_balance());
            rfhts_tv_sb.setText(modelFPIHistory.getSelected());
            // Value is stored in tenths. "55" parses to 55.0 and divides to 5.5, so the cell shows
            // the euro_symbol string followed by "5.5"; "60" shows "6.0", since the float keeps
            // its decimal. A value that is not a number throws NumberFormatException, which
            // nothing in this method catches. The "%s" format only passes the joined string
            // through.
            rfhts_tv_v.setText(String.format(Locale.ENGLISH, "%s", getString(R.string.euro_symbol) + (Float.parseFloat(modelFPIHistory.getValue())/10)));

            fpih_ll_data.addView(rootView);
        }

    }

    /**
     * Same pattern as inflateLeftHeader, but it writes season names into fpih_ll_seasons. It is
     * called only when the past list is non-empty, and it is paired row for row with
     * inflatePrevSeason.
     */
    void inflatePastLeftHeader() {

        View rootV = LayoutInflater.from(context).inflate(R.layout.row_fpi_history_prev_left_header, null);
        LinearLayout linearLayout = rootV.findViewById(R.id.rfhplh_ll_back);
        linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.app_row_bg_grey));
        fpih_ll_seasons.addView(rootV);

        for (int i=0; i<modelFPIHistoryPastArrayList.size(); i++) {

            View rootView = LayoutInflater.from(context).inflate(R.layout.row_fpi_history_prev_left_header, null);
            TextView rfhplh_tv_season = rootView.findViewById(R.id.rfhplh_tv_season);
            LinearLayout rfhplh_ll_back = rootView.findViewById(R.id.rfhplh_ll_back);

            rfhplh_tv_season.setText(modelFPIHistoryPastArrayList.get(i).getSeason_name());
            if (i%2 != 0)
                rfhplh_ll_back.setBackgroundColor(ContextCompat.getColor(context, R.color.app_background));
            else
                rfhplh_ll_back.setBackgroundColor(ContextCompat.getColor(context, R.color.app_white));

            fpih_ll_seasons.addView(rootView);
        }
    }

    /**
     * Same pattern as inflateThisSeason for past seasons, with no opponent, transfers or selection
     * columns. Its rows line up with the season labels because both loops walk the same list after
     * one header row each.
     */
    void inflatePrevSeason() {

        View rootV = LayoutInflater.from(context).inflate(R.layout.row_fpi_history_prev_season, null);
        LinearLayout linearLayout = rootV.findViewById(R.id.rfhps_ll_back);
        linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.app_row_bg_grey));
        fpih_ll_prev_data.addView(rootV);

        for (int i=0; i<modelFPIHistoryPastArrayList.size(); i++) {
            ModelFPIHistoryPast modelFPIHistoryPast = modelFPIHistoryPastArrayList.get(i);

            View rootView = LayoutInflater.from(context).inflate(R.layout.row_fpi_history_prev_season, null);
            LinearLayout rfhps_ll_back = rootView.findViewById(R.id.rfhps_ll_back);
            TextView rfhps_tv_p, rfhps_tv_mp, rfhps_tv_gs, rfhps_tv_a, rfhps_tv_cs, rfhps_tv_gc, rfhps_tv_og, rfhps_tv_ps,
                    rfhps_tv_pm, rfhps_tv_yc, rfhps_tv_rc, rfhps_tv_s, rfhps_tv_b, rfhps_tv_bps, rfhps_tv_i, rfhps_tv_c, rfhps_tv_t,
                    rfhps_tv_ii, rfhps_tv_v;
            rfhps_tv_p = rootView.findViewById(R.id.rfhps_tv_p);
            rfhps_tv_mp = rootView.findViewById(R.id.rfhps_tv_mp);
            rfhps_tv_gs = rootView.findViewById(R.id.rfhps_tv_gs);
            rfhps_tv_a = rootView.findViewById(R.id.rfhps_tv_a);
            rfhps_tv_cs = rootView.findViewById(R.id.rfhps_tv_cs);
            rfhps_tv_gc = rootView.findViewById(R.id.rfhps_tv_gc);
            rfhps_tv_og = rootView.findViewById(R.id.rfhps_tv_og);
            rfhps_tv_ps = rootView.findViewById(R.id.rfhps_tv_ps);
            rfhps_tv_pm = rootView.findViewById(R.id.rfhps_tv_pm);
            rfhps_tv_yc = rootView.findViewById(R.id.rfhps_tv_yc);
            rfhps_tv_rc = rootView.findViewById(R.id.rfhps_tv_rc);
            rfhps_tv_s = rootView.findViewById(R.id.rfhps_tv_s);
            rfhps_tv_b = rootView.findViewById(R.id.rfhps_tv_b);
            rfhps_tv_bps = rootView.findViewById(R.id.rfhps_tv_bps);
            rfhps_tv_i = rootView.findViewById(R.id.rfhps_tv_i);
            rfhps_tv_c = rootView.findViewById(R.id.rfhps_tv_c);
            rfhps_tv_t = rootView.findViewById(R.id.rfhps_tv_t);
            rfhps_tv_ii = rootView.findViewById(R.id.rfhps_tv_ii);
            rfhps_tv_v = rootView.findViewById(R.id.rfhps_tv_v);

            if (i%2 != 0)
                rfhps_ll_back.setBackgroundColor(ContextCompat.getColor(context, R.color.app_background));
            else
                rfhps_ll_back.setBackgroundColor(ContextCompat.getColor(context, R.color.app_white));

            rfhps_tv_p.setText(modelFPIHistoryPast.getTotal_points());
            rfhps_tv_mp.setText(modelFPIHistoryPast.getMinutes());
            rfhps_tv_gs.setText(modelFPIHistoryPast.getGoals_scored());
            rfhps_tv_a.setText(modelFPIHistoryPast.getAssists());
            rfhps_tv_cs.setText(modelFPIHistoryPast.getClean_sheets());
            rfhps_tv_gc.setText(modelFPIHistoryPast.getGoals_conceded());
            rfhps_tv_og.setText(modelFPIHistoryPast.getOwn_goals());
            rfhps_tv_ps.setText(modelFPIHistoryPast.getPenalties_saved());
            rfhps_tv_pm.setText(modelFPIHistoryPast.getPenalties_missed());
            rfhps_tv_yc.setText(modelFPIHistoryPast.getYellow_cards());
            rfhps_tv_rc.setText(modelFPIHistoryPast.getRed_cards());
            rfhps_tv_s.setText(modelFPIHistoryPast.getSaves());
            rfhps_tv_b.setText(modelFPIHistoryPast.getBonus());
            rfhps_tv_bps.setText(modelFPIHistoryPast.getBps());
            rfhps_tv_i.setText(modelFPIHistoryPast.getInfluence());
            rfhps_tv_c.setText(modelFPIHistoryPast.getCreativity());
            rfhps_tv_t.setText(modelFPIHistoryPast.getThreat());
            rfhps_tv_ii.setText(modelFPIHistoryPast.getIct_index());
            // End cost is also in tenths and is divided by 10f, so "80" shows as the euro_symbol
            // string followed by "8.0". A non-numeric end cost throws NumberFormatException here
            // as well.
            rfhps_tv_v.setText(String.format(Locale.ENGLISH, "%s", getString(R.string.euro_symbol) + (Float.parseFloat(modelFPIHistoryPast.getEnd_cost())/10f)));

            fpih_ll_prev_data.addView(rootView);
        }

    }


}
