/*
 * Shows one player's summary card. The player is looked up by the "player_id" argument, and the
 * team and position are then looked up by ids taken from that player record. onCreateView binds
 * every view and stores the image options, then calls setData, which needs both in place. setData
 * loads the player photo and team badge and fills in the name, team, position and stats. It also
 * colours the position label by its short code, and colours and shows the news line depending on
 * status and the chances of playing.
 */
package com.zalrelin.football.league.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.helpers.ImageOptions;
import com.zalrelin.football.league.helpers.SFJsonParse;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.models.ModelElementType;
import com.zalrelin.football.league.models.ModelPlayerInfo;
import com.zalrelin.football.league.models.ModelTeamInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Locale;

public class FragmentAPICPlayerSummary extends FragmentBase {

    ImageView fpis_iv_player, fpis_iv_badge;
    TextView fpis_tv_name, fpis_tv_team, fpis_tv_element_type, fpis_tv_news, fpis_tv_form, fpis_tv_current_points, fpis_tv_total_score,
            fpis_tv_value, fpis_tv_selected_by, fpis_tv_influence, fpis_tv_creativity, fpis_tv_threat, fpis_tv_ict_index;

    String player_id;
    DisplayImageOptions displayImageOptions;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_info_summary, container, false);

        // Defaults to an empty string when the argument is absent; setData passes it straight to
        // SFJsonParse.getPlayerInfo.
        player_id = getArguments().getString("player_id", "");

        ImageOptions imageOptions = ImageOptions.getInstance();
        displayImageOptions = imageOptions.displayImageOptions();

        fpis_iv_player = view.findViewById(R.id.fpis_iv_player);
        fpis_iv_badge = view.findViewById(R.id.fpis_iv_badge);
        fpis_tv_name = view.findViewById(R.id.fpis_tv_name);
        fpis_tv_team = view.findViewById(R.id.fpis_tv_team);
        fpis_tv_element_type = view.findViewById(R.id.fpis_tv_element_type);
        fpis_tv_news = view.findViewById(R.id.fpis_tv_news);
        fpis_tv_form = view.findViewById(R.id.fpis_tv_form);
        fpis_tv_current_points = view.findViewById(R.id.fpis_tv_current_points);
        fpis_tv_total_score = view.findViewById(R.id.fpis_tv_total_score);
        fpis_tv_value = view.findViewById(R.id.fpis_tv_value);
        fpis_tv_selected_by = view.findViewById(R.id.fpis_tv_selected_by);
        fpis_tv_influence = view.findViewById(R.id.fpis_tv_influence);
        fpis_tv_creativity = view.findViewById(R.id.fpis_tv_creativity);
        fpis_tv_threat = view.findViewById(R.id.fpis_tv_threat);
        fpis_tv_ict_index = view.findViewById(R.id.fpis_tv_ict_index);

        setData();

        return view;
    }

    /**
     * Public, but it relies on onCreateView having bound the views and set displayImageOptions
     * first. Called before that, its first view call would be made on null.
     */
    public void setData() {
        ModelPlayerInfo modelPlayerInfo = SFJsonParse.getPlayerInfo(player_id);
        // Team and position are keyed by ids read from the player record, so the player lookup has
        // to succeed before either of these can run.
        ModelTeamInfo modelTeamInfo = SFJsonParse.getTeamInfo(modelPlayerInfo.getTeam());
        ModelElementType modelElementType = SFJsonParse.getElementTypeInfo(modelPlayerInfo.getElement_type());

        imageLoader.displayImage(SFRestClient.getPlayerImage(modelPlayerInfo.getCode()), fpis_iv_player, displayImageOptions);
        imageLoader.displayImage(SFRestClient.getTeamBadge(modelTeamInfo.getCode()), fpis_iv_badge, displayImageOptions);
        fpis_tv_name.setText(String.format(Locale.ENGLISH, "%s %s", modelPlayerInfo.getFirst_name(), modelPlayerInfo.getSecond_name()));
        fpis_tv_team.setText(String.format(Locale.ENGLISH, "%s", modelTeamInfo.getName()));
        fpis_tv_element_type.setText(String.format(Locale.ENGLISH, "%s", modelElementType.getSingular_name()));

        // Only these four codes set a colour; any other code leaves the background the layout
        // gives.
        switch (modelElementType.getSingular_name_short()) {
            case "GKP":
                fpis_tv_element_type.setBackgroundColor(ContextCompat.getColor(context, R.color.app_light_orange));
                break;
            case "DEF":
                fpis_tv_element_type.setBackgroundColor(ContextCompat.getColor(context, R.color.app_light_green));
                break;
            case "MID":
                fpis_tv_element_type.setBackgroundColor(ContextCompat.getColor(context, R.color.app_orange));
                break;
            case "FWD":
                fpis_tv_element_type.setBackgroundColor(ContextCompat.getColor(context, R.color.app_pink));
                break;
        }

        // A status of "a", in any case, skips the news colouring. For any other status the lower
        // of the two chances picks the band. For example, 25 this round and 100 next gives red
        // with white text, 50 and 100 gives orange, and 75 and 100 gives light orange.
        if (!modelPlayerInfo.getStatus().equalsIgnoreCase("a")) {
            // 75 is the fallback when a chance fails to parse, for example the text "null", and it
            // falls in the lightest band. Each chance is parsed on its own, so one that fails
            // leaves the other's number.
            int chance_this = 75;
            int chance_next = 75;
            try {
                chance_this = Integer.parseInt(modelPlayerInfo.getChance_of_playing_this_round());
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            try {
                chance_next = Integer.parseInt(modelPlayerInfo.getChance_of_playing_next_round());
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            if (chance_this < 30 || chance_next < 30) {
                fpis_tv_news.setBackgroundColor(ContextCompat.getColor(context, R.color.app_red));
                fpis_tv_news.setTextColor(ContextCompat.getColor(context, R.color.app_white));
            } else if (chance_this < 60 || chance_next < 60) {
                fpis_tv_news.setBackgroundColor(ContextCompat.getColor(context, R.color.app_orange));
                fpis_tv_news.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
            } else {
                fpis_tv_news.setBackgroundColor(ContextCompat.getColor(context, R.color.app_light_orange));
                fpis_tv_news.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
            }
        }

        // News is shown only when it is neither empty nor the literal text "null". This line only
        // ever makes the view visible, so its hidden state comes from the layout, and the colours
        // set above apply even when the news stays hidden.
        if (!(modelPlayerInfo.getNews().isEmpty() || modelPlayerInfo.getNews().equals("null"))) {
            fpis_tv_news.setText(String.format(Locale.ENGLISH, "%s", modelPlayerInfo.getNews()));
            fpis_tv_news.setVisibility(View.VISIBLE);
        }

        fpis_tv_form.setText(String.format(Locale.ENGLISH, "%s", modelPlayerInfo.getForm()));
        fpis_tv_current_points.setText(String.format(Locale.ENGLISH, "%s", modelPlayerInfo.getEvent_points()));
        fpis_tv_total_score.setText(String.format(Locale.ENGLISH, "%s", modelPlayerInfo.getTotal_points()));
        // The "%%" adds a literal percent sign, so "12.3" shows as "12.3%".
        fpis_tv_selected_by.setText(String.format(Locale.ENGLISH, "%s%%", modelPlayerInfo.getSelected_by_percent()));

        // Now cost is in tenths and gets an "m" suffix. "105" becomes 10.5 and shows as the
        // euro_symbol string followed by "10.5m". A non-numeric cost throws NumberFormatException
        // here.
        fpis_tv_value.setText(String.format(Locale.ENGLISH, "%s%sm", getString(R.string.euro_symbol),
                String.valueOf(Float.parseFloat(modelPlayerInfo.getNow_cost())/10)));

        fpis_tv_influence.setText(String.format(Locale.ENGLISH, "%s", modelPlayerInfo.getInfluence()));
        fpis_tv_creativity.setText(String.format(Locale.ENGLISH, "%s", modelPlayerInfo.getCreativity()));
        fpis_tv_threat.setText(String.format(Locale.ENGLISH, "%s", modelPlayerInfo.getThreat()));
        fpis_tv_ict_index.setText(String.format(Locale.ENGLISH, "%s", modelPlayerInfo.getIct_index()));

    }

}
