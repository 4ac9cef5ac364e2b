/*
 * Loads the dream team of one gameweek from the server and draws it as a pitch of fixed player
 * slots (one goalkeeper, up to five defenders, five midfielders and three forwards), plus a
 * top-player card and a points total. onCreate binds every view and starts GetDreamTeam; the swipe
 * control and the retry link start new loads. The task clears the two shared position-indexed
 * lists, fills them and the top-player fields off the main thread, then calls setData, which gives
 * each pick the next free slot of its type through setEachPlayerData. Tapping a slot opens a
 * points dialog found by the position stored in its tag.
 */
package com.zalrelin.football.league;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.asha.ChromeLikeSwipeLayout;
import com.ashokvarma.bottomnavigation.utils.Utils;
import com.zalrelin.football.league.dialogs.DialogFragmentPlayerPoints;
import com.zalrelin.football.league.helpers.AdsGenerator;
import com.zalrelin.football.league.helpers.ImageOptions;
import com.zalrelin.football.league.helpers.SFJsonParse;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.models.ModelElementType;
import com.zalrelin.football.league.models.ModelFADPointsExplain;
import com.zalrelin.football.league.models.ModelPickPlayerInfo;
import com.zalrelin.football.league.models.ModelPlayerInfo;
import com.zalrelin.football.league.models.ModelTeamInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Holds all state for one dream-team screen; the slot views, the pick lists and the top-player
 * fields are overwritten on each load rather than recreated.
 */
public class ActivityDreamTeam extends ActivityBase {

    Toolbar toolbar;

    /**
     * Top-player card values, written by GetDreamTeam in the background and read by setData on the
     * main thread after the task finishes.
     */
    private String tplayer_shirt, tplayer_name, tplayer_points, tplayer_team;

    /**
     * tpoints is the sum of every pick's points for the loaded gameweek; the three counters record
     * how many defenders, midfielders and forwards setData has placed so far, which picks the next
     * slot of that type.
     */
    private int tpoints = 0, def_count=0, mid_count = 0, fwd_count = 0;
    private ImageView adt_iv_tplayer_shirt;
    private TextView adt_tv_tplayer,adt_tv_tplayer_team, adt_tv_tpoints;

    /**
     * Slot views come in parallel sets named by type and index (gk1, d1 to d5, m1 to m5, f1 to
     * f3); the LinearLayout is the clickable container, the FrameLayout holds the shirt plus any
     * badges, and the two TextViews show the name and the points.
     */
    private LinearLayout adt_ll_gk1, adt_ll_d1, adt_ll_d2, adt_ll_d3, adt_ll_d4, adt_ll_d5, adt_ll_m1, adt_ll_m2, adt_ll_m3, adt_ll_m4, adt_ll_m5, adt_ll_f1, adt_ll_f2, adt_ll_f3;
    private FrameLayout adt_fl_gk1, adt_fl_d1, adt_fl_d2, adt_fl_d3, adt_fl_d4, adt_fl_d5, adt_fl_m1, adt_fl_m2, adt_fl_m3, adt_fl_m4, adt_fl_m5, adt_fl_f1, adt_fl_f2, adt_fl_f3;
    private ImageView adt_iv_gk1, adt_iv_d1, adt_iv_d2, adt_iv_d3, adt_iv_d4, adt_iv_d5, adt_iv_m1, adt_iv_m2, adt_iv_m3, adt_iv_m4, adt_iv_m5, adt_iv_f1, adt_iv_f2, adt_iv_f3;
    private TextView adt_tv_gk1_name, adt_tv_gk1_fix, adt_tv_d1_name, adt_tv_d1_fix, adt_tv_d2_name, adt_tv_d2_fix, adt_tv_d3_name, adt_tv_d3_fix, adt_tv_d4_name, adt_tv_d4_fix, adt_tv_d5_name, adt_tv_d5_fix, adt_tv_m1_name, adt_tv_m1_fix, adt_tv_m2_name, adt_tv_m2_fix, adt_tv_m3_name, adt_tv_m3_fix, adt_tv_m4_name, adt_tv_m4_fix, adt_tv_m5_name, adt_tv_m5_fix, adt_tv_f1_name, adt_tv_f1_fix, adt_tv_f2_name, adt_tv_f2_fix, adt_tv_f3_name, adt_tv_f3_fix;
    /**
     * Holds the most recently started load; each load creates a new task because an AsyncTask can
     * execute only once.
     */
    GetDreamTeam getDreamTeam;
    private ProgressBar progressBar;
    private TextView fce_tv_error, fce_tv_retry;
    ChromeLikeSwipeLayout adt_swipe_layout;
    /**
     * Both lists are indexed by pick position minus one, so entry 0 is the pick at position 1;
     * setData and MyOnClickListener rely on that mapping.
     */
    private ArrayList<ModelPickPlayerInfo> modelPickPlayerInfoArrayList = new ArrayList<>();
    private ArrayList<ModelFADPointsExplain> modelFADPointsExplainArrayList = new ArrayList<>();
    /**
     * Raw JSON text of the response's fixtures array, handed unparsed to the points dialog.
     */
    private String fixturesJson;
    /**
     * Empty string means the last load succeeded; any other value is shown to the user as the
     * error message.
     */
    private String response_error;

    /**
     * Gameweek being shown; the swipe actions keep it between 1 and the session's current
     * gameweek.
     */
    int gameweek = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_team);

        // A caller may pass a gameweek extra; without one the session's current gameweek is used.
        gameweek = getIntent().getIntExtra("gameweek", sessionManager.getParticularIntField("currentGameWeek"));

        toolbar = findViewById(R.id.adt_toolbar);
        toolbar.setTitle("Dream Team");
        toolbar.setSubtitle("Gameweek " + gameweek);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dream team menu item opens ActivityOverallDreamTeam; other items do nothing.
        toolbar.inflateMenu(R.menu.menu_dream_team);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.mdt_dream_team:
                        startActivity(new Intent(context,ActivityOverallDreamTeam.class));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Player-shirt image options, reused for the top player and for every slot.
        ImageOptions imageOptions = ImageOptions.getInstance();
        displayImageOptions = imageOptions.displayImageOptionsPlayerShirt();

        LinearLayout fwad_ll_ad = findViewById(R.id.fwad_ll_ad);
        AdsGenerator.GenerateAd(this, fwad_ll_ad);

        progressBar = findViewById(R.id.fw_pb_progress);
        fce_tv_error = findViewById(R.id.fce_tv_error);
        fce_tv_retry = findViewById(R.id.fce_tv_retry);
        // Retry reloads the same gameweek; the link is only made visible after a failed load.
        fce_tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDreamTeam = new GetDreamTeam();
                getDreamTeam.execute();
            }
        });
        // Progress stays hidden until GetDreamTeam's onPreExecute shows it.
        progressBar.setVisibility(View.GONE);

        adt_swipe_layout = findViewById(R.id.adt_swipe_layout);
        // Three swipe targets in order: index 0 goes back a week, 1 jumps to the current gameweek,
        // 2 goes forward. Each starts a load only when the gameweek actually changes.
        ChromeLikeSwipeLayout.makeConfig()
                .addIcon(R.drawable.ic_prev)
                .addIcon(R.drawable.ic_refresh)
                .addIcon(R.drawable.ic_next)
                .backgroundColor(ContextCompat.getColor(context, R.color.app_background))
                .circleColor(ContextCompat.getColor(context, R.color.app_row_bg_grey))
                .listenItemSelected(new ChromeLikeSwipeLayout.IOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        switch (index) {
                            case 0: // prev
                                // Stops at gameweek 1; swiping back from 1 does nothing.
                                if(gameweek > 1) {
                                    gameweek--;
                                    getDreamTeam = new GetDreamTeam();
                                    getDreamTeam.execute();
                                }
                                    break;
                            case 1: // refresh
                                // Jumps straight to the current gameweek, e.g. from 4 to 9 when
                                // the session's current gameweek is 9; no reload when already
                                // there.
                                if(gameweek != sessionManager.getParticularIntField("currentGameWeek")) {
                                    gameweek = sessionManager.getParticularIntField("currentGameWeek");
                                    getDreamTeam = new GetDreamTeam();
                                    getDreamTeam.execute();
                                }
                                    break;
                            case 2:// next
                                // Cannot move past the session's current gameweek.
                                if(gameweek < sessionManager.getParticularIntField("currentGameWeek")) {
                                    gameweek++;
                                    getDreamTeam = new GetDreamTeam();
                                    getDreamTeam.execute();
                                }
                                    break;
                        }
                        // Runs even when no load started, which just rewrites the same subtitle.
                        toolbar.setSubtitle("Gameweek " + gameweek);
                    }
                })
                .setTo(adt_swipe_layout);

        adt_iv_tplayer_shirt = findViewById(R.id.adt_iv_tplayer_shirt);
        adt_tv_tplayer = findViewById(R.id.adt_tv_tplayer);
        adt_tv_tplayer_team = findViewById(R.id.adt_tv_tplayer_team);
        adt_tv_tpoints = findViewById(R.id.adt_tv_tpoints);
        adt_ll_gk1 = findViewById(R.id.adt_ll_gk1);
        adt_ll_d1 = findViewById(R.id.adt_ll_d1);
        adt_ll_d2 = findViewById(R.id.adt_ll_d2);
        adt_ll_d3 = findViewById(R.id.adt_ll_d3);
        adt_ll_d4 = findViewById(R.id.adt_ll_d4);
        adt_ll_d5 = findViewById(R.id.adt_ll_d5);
        adt_ll_m1 = findViewById(R.id.adt_ll_m1);
        adt_ll_m2 = findViewById(R.id.adt_ll_m2);
        adt_ll_m3 = findViewById(R.id.adt_ll_m3);
        adt_ll_m4 = findViewById(R.id.adt_ll_m4);
        adt_ll_m5 = findViewById(R.id.adt_ll_m5);
        adt_ll_f1 = findViewById(R.id.adt_ll_f1);
        adt_ll_f2 = findViewById(R.id.adt_ll_f2);
        adt_ll_f3 = findViewById(R.id.adt_ll_f3);

        // Must come after the LinearLayout lookups because it only touches those containers; hides
        // every slot until data arrives.
        initializeViews();

        adt_fl_gk1 = findViewById(R.id.adt_fl_gk1);
        adt_fl_d1 = findViewById(R.id.adt_fl_d1);
        adt_fl_d2 = findViewById(R.id.adt_fl_d2);
        adt_fl_d3 = findViewById(R.id.adt_fl_d3);
        adt_fl_d4 = findViewById(R.id.adt_fl_d4);
        adt_fl_d5 = findViewById(R.id.adt_fl_d5);
        adt_fl_m1 = findViewById(R.id.adt_fl_m1);
        adt_fl_m2 = findViewById(R.id.adt_fl_m2);
        adt_fl_m3 = findViewById(R.id.adt_fl_m3);
        adt_fl_m4 = findViewById(R.id.adt_fl_m4);
        adt_fl_m5 = findViewById(R.id.adt_fl_m5);
        adt_fl_f1 = findViewById(R.id.adt_fl_f1);
        adt_fl_f2 = findViewById(R.id.adt_fl_f2);
        adt_fl_f3 = findViewById(R.id.adt_fl_f3);
        adt_iv_gk1 = findViewById(R.id.adt_iv_gk1);
        adt_iv_d1 = findViewById(R.id.adt_iv_d1);
        adt_iv_d2 = findViewById(R.id.adt_iv_d2);
        adt_iv_d3 = findViewById(R.id.adt_iv_d3);
        adt_iv_d4 = findViewById(R.id.adt_iv_d4);
        adt_iv_d5 = findViewById(R.id.adt_iv_d5);
        adt_iv_m1 = findViewById(R.id.adt_iv_m1);
        adt_iv_m2 = findViewById(R.id.adt_iv_m2);
        adt_iv_m3 = findViewById(R.id.adt_iv_m3);
        adt_iv_m4 = findViewById(R.id.adt_iv_m4);
        adt_iv_m5 = findViewById(R.id.adt_iv_m5);
        adt_iv_f1 = findViewById(R.id.adt_iv_f1);
        adt_iv_f2 = findViewById(R.id.adt_iv_f2);
        adt_iv_f3 = findViewById(R.id.adt_iv_f3);
        adt_tv_gk1_name = findViewById(R.id.adt_tv_gk1_name);
        adt_tv_d1_name = findViewById(R.id.adt_tv_d1_name);
        adt_tv_d2_name = findViewById(R.id.adt_tv_d2_name);
        adt_tv_d3_name = findViewById(R.id.adt_tv_d3_name);
        adt_tv_d4_name = findViewById(R.id.adt_tv_d4_name);
        adt_tv_d5_name = findViewById(R.id.adt_tv_d5_name);
        adt_tv_m1_name = findViewById(R.id.adt_tv_m1_name);
        adt_tv_m2_name = findViewById(R.id.adt_tv_m2_name);
        adt_tv_m3_name = findViewById(R.id.adt_tv_m3_name);
        adt_tv_m4_name = findViewById(R.id.adt_tv_m4_name);
        adt_tv_m5_name = findViewById(R.id.adt_tv_m5_name);
        adt_tv_f1_name = findViewById(R.id.adt_tv_f1_name);
        adt_tv_f2_name = findViewById(R.id.adt_tv_f2_name);
        adt_tv_f3_name = findViewById(R.id.adt_tv_f3_name);
        adt_tv_gk1_fix = findViewById(R.id.adt_tv_gk1_fix);
        adt_tv_d1_fix = findViewById(R.id.adt_tv_d1_fix);
        adt_tv_d2_fix = findViewById(R.id.adt_tv_d2_fix);
        adt_tv_d3_fix = findViewById(R.id.adt_tv_d3_fix);
        adt_tv_d4_fix = findViewById(R.id.adt_tv_d4_fix);
        adt_tv_d5_fix = findViewById(R.id.adt_tv_d5_fix);
        adt_tv_m1_fix = findViewById(R.id.adt_tv_m1_fix);
        adt_tv_m2_fix = findViewById(R.id.adt_tv_m2_fix);
        adt_tv_m3_fix = findViewById(R.id.adt_tv_m3_fix);
        adt_tv_m4_fix = findViewById(R.id.adt_tv_m4_fix);
        adt_tv_m5_fix = findViewById(R.id.adt_tv_m5_fix);
        adt_tv_f1_fix = findViewById(R.id.adt_tv_f1_fix);
        adt_tv_f2_fix = findViewById(R.id.adt_tv_f2_fix);
        adt_tv_f3_fix = findViewById(R.id.adt_tv_f3_fix);

        // One listener class serves all slots; it tells them apart by the position tag
        // setEachPlayerData stores on each container.
        adt_ll_gk1.setOnClickListener(new MyOnClickListener());
        adt_ll_d1.setOnClickListener(new MyOnClickListener());
        adt_ll_d2.setOnClickListener(new MyOnClickListener());
        adt_ll_d3.setOnClickListener(new MyOnClickListener());
        adt_ll_d4.setOnClickListener(new MyOnClickListener());
        adt_ll_d5.setOnClickListener(new MyOnClickListener());
        adt_ll_m1.setOnClickListener(new MyOnClickListener());
        adt_ll_m2.setOnClickListener(new MyOnClickListener());
        adt_ll_m3.setOnClickListener(new MyOnClickListener());
        adt_ll_m4.setOnClickListener(new MyOnClickListener());
        adt_ll_m5.setOnClickListener(new MyOnClickListener());
        adt_ll_f1.setOnClickListener(new MyOnClickListener());
        adt_ll_f2.setOnClickListener(new MyOnClickListener());
        adt_ll_f3.setOnClickListener(new MyOnClickListener());

        // First load; the hidden pitch is filled once onPostExecute calls setData.
        getDreamTeam = new GetDreamTeam();
        getDreamTeam.execute();
    }

    /**
     * Hides all fourteen slots and resets the per-type counters so a new load refills the pitch
     * from the first slot of each type; slots the new team does not use stay hidden.
     */
    void initializeViews() {
        def_count=0;
        mid_count = 0;
        fwd_count = 0;
        adt_ll_gk1.setVisibility(View.GONE);
        adt_ll_d1.setVisibility(View.GONE);
        adt_ll_d2.setVisibility(View.GONE);
        adt_ll_d3.setVisibility(View.GONE);
        adt_ll_d4.setVisibility(View.GONE);
        adt_ll_d5.setVisibility(View.GONE);
        adt_ll_m1.setVisibility(View.GONE);
        adt_ll_m2.setVisibility(View.GONE);
        adt_ll_m3.setVisibility(View.GONE);
        adt_ll_m4.setVisibility(View.GONE);
        adt_ll_m5.setVisibility(View.GONE);
        adt_ll_f1.setVisibility(View.GONE);
        adt_ll_f2.setVisibility(View.GONE);
        adt_ll_f3.setVisibility(View.GONE);
    }

    private void setData(){
        initializeViews();
        adt_tv_tplayer.setText(SFUtils.encodeToHTML("Top Player<br><font color=\"#f44336\">" + tplayer_name + "</font><br>" + tplayer_points));
        adt_tv_tplayer_team.setText(tplayer_team);
        adt_tv_tpoints.setText(SFUtils.encodeToHTML("Total Points<br><Big><b><font color=\"#f44336\">" + tpoints+ "</b></Big></font>"));
        imageLoader.displayImage(tplayer_shirt,  adt_iv_tplayer_shirt, displayImageOptions);
        // The lists are filled by position, so picks arrive in ascending position; defenders, for
        // example, fill d1, d2 and so on in the order of their positions.
        for (ModelPickPlayerInfo modelPickPlayerInfoModel : modelPickPlayerInfoArrayList){
            // Points text comes from the explain entry at the same index, e.g. the pick at
            // position 4 reads entry 3.
            String points = modelFADPointsExplainArrayList.get(Integer.parseInt(modelPickPlayerInfoModel.getPosition()) - 1).getTotal_points();
            // The goalkeeper slot takes only a GKP pick whose position is "1"; a pick that matches
            // none of these branches gets no slot.
            if(modelPickPlayerInfoModel.getPosition().equals("1") && modelPickPlayerInfoModel.getModelElementType().getSingular_name_short().equals("GKP")){
                setEachPlayerData(adt_ll_gk1,adt_fl_gk1,adt_tv_gk1_name,adt_tv_gk1_fix,adt_iv_gk1,modelPickPlayerInfoModel,points);
            }else if(modelPickPlayerInfoModel.getModelElementType().getSingular_name_short().equals("DEF")){
                // A sixth or later defender matches no branch but still bumps the counter, so it
                // is not shown; midfielders and forwards follow the same pattern with five and
                // three slots.
                if(def_count == 0){
                    setEachPlayerData(adt_ll_d1,adt_fl_d1,adt_tv_d1_name,adt_tv_d1_fix,adt_iv_d1,modelPickPlayerInfoModel,points);
                }else if(def_count == 1){
                    setEachPlayerData(adt_ll_d2,adt_fl_d2,adt_tv_d2_name,adt_tv_d2_fix,adt_iv_d2,modelPickPlayerInfoModel,points);
                }else if(def_count == 2){
                    setEachPlayerData(adt_ll_d3,adt_fl_d3,adt_tv_d3_name,adt_tv_d3_fix,adt_iv_d3,modelPickPlayerInfoModel,points);
                }else if(def_count == 3){
                    setEachPlayerData(adt_ll_d4,adt_fl_d4,adt_tv_d4_name,adt_tv_d4_fix,adt_iv_d4,modelPickPlayerInfoModel,points);
                }else if(def_count == 4){
                    setEachPlayerData(adt_ll_d5,adt_fl_d5,adt_tv_d5_name,adt_tv_d5_fix,adt_iv_d5,modelPickPlayerInfoModel,points);
                }
                def_count++;
            }else if(modelPickPlayerInfoModel.getModelElementType().getSingular_name_short().equals("MID")){
                if(mid_count == 0){
                    setEachPlayerData(adt_ll_m1,adt_fl_m1,adt_tv_m1_name,adt_tv_m1_fix,adt_iv_m1,modelPickPlayerInfoModel,points);
                }else if(mid_count == 1){
                    setEachPlayerData(adt_ll_m2,adt_fl_m2,adt_tv_m2_name,adt_tv_m2_fix,adt_iv_m2,modelPickPlayerInfoModel,points);
                }else if(mid_count == 2){
                    setEachPlayerData(adt_ll_m3,adt_fl_m3,adt_tv_m3_name,adt_tv_m3_fix,adt_iv_m3,modelPickPlayerInfoModel,points);
                }else if(mid_count == 3){
                    setEachPlayerData(adt_ll_m4,adt_fl_m4,adt_tv_m4_name,adt_tv_m4_fix,adt_iv_m4,modelPickPlayerInfoModel,points);
                }else if(mid_count == 4){
                    setEachPlayerData(adt_ll_m5,adt_fl_m5,adt_tv_m5_name,adt_tv_m5_fix,adt_iv_m5,modelPickPlayerInfoModel,points);
                }
                mid_count++;
            }else if(modelPickPlayerInfoModel.getModelElementType().getSingular_name_short().equals("FWD")){
                if(fwd_count == 0){
                    setEachPlayerData(adt_ll_f1,adt_fl_f1,adt_tv_f1_name,adt_tv_f1_fix,adt_iv_f1,modelPickPlayerInfoModel,points);
                }else if(fwd_count == 1){
                    setEachPlayerData(adt_ll_f2,adt_fl_f2,adt_tv_f2_name,adt_tv_f2_fix,adt_iv_f2,modelPickPlayerInfoModel,points);
                }else if(fwd_count == 2){
                    setEachPlayerData(adt_ll_f3,adt_fl_f3,adt_tv_f3_name,adt_tv_f3_fix,adt_iv_f3,modelPickPlayerInfoModel,points);
                }
                fwd_count++;
            }
        }
        // The pitch becomes visible only after every slot has been set.
        adt_swipe_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills one slot from a pick: shows the container, writes name and points, loads the shirt,
     * stores the position as the tag, then rebuilds the badge overlays from scratch.
     */
    private void setEachPlayerData(LinearLayout linearLayout, FrameLayout frameLayout, TextView textViewName, TextView textViewFix, ImageView imageView, ModelPickPlayerInfo modelPickPlayerInfoModel, String points) {
        linearLayout.setVisibility(View.VISIBLE);
        textViewName.setText(modelPickPlayerInfoModel.getModelPlayerInfo().getWeb_name());
        textViewFix.setText(points);
        // The second argument is false only for goalkeepers, the same rule used for the top-player
        // shirt.
        imageLoader.displayImage(SFRestClient.getPlayerShirt(modelPickPlayerInfoModel.getModelTeamInfo().getCode(),
                !modelPickPlayerInfoModel.getModelElementType().getSingular_name_short().equals("GKP")), imageView, displayImageOptions);
        // Tag holds the position as a string; MyOnClickListener parses it back to find the explain
        // entry.
        linearLayout.setTag(modelPickPlayerInfoModel.getPosition());

        // Slots are reused across loads, so badges added last time are removed first; child 0
        // stays and everything above it goes. With 4 children the loop runs 3 times, each time
        // removing the current last child.
        if (frameLayout.getChildCount() > 1) {
            int total_views = frameLayout.getChildCount();
            for (int i = 1; i < total_views; i++) {
                frameLayout.removeViewAt(frameLayout.getChildCount() - 1);
            }
        }

        // Reset to the default colours because a previous load may have left injury colours on
        // this reused view.
        textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_dark_green));
        textViewName.setTextColor(ContextCompat.getColor(context, R.color.app_white));

        if (modelPickPlayerInfoModel.is_captain()) {
            frameLayout.addView(inflateLayout(R.layout.layout_captain, true, Gravity.END | Gravity.BOTTOM));
        }

        if (modelPickPlayerInfoModel.is_vice_captain()) {
            frameLayout.addView(inflateLayout(R.layout.layout_captain, false, Gravity.END | Gravity.BOTTOM));
        }

        // The dream-team badge comes from the stats flag stored with the explain entry at this
        // position.
        if (modelFADPointsExplainArrayList.get(Integer.parseInt(modelPickPlayerInfoModel.getPosition()) - 1).isIn_dreamteam()) {
            frameLayout.addView(inflateLayout(R.layout.layout_dream_team, false, Gravity.START | Gravity.BOTTOM));
        }

        // A status other than "a", in any case, marks the player as doubtful and adds an injury
        // badge.
        if (!modelPickPlayerInfoModel.getModelPlayerInfo().getStatus().equalsIgnoreCase("a")) {
            // 75 is used when the chance fields do not parse, including a null value, which
            // Integer.parseInt also rejects with NumberFormatException.
            int chance_next = 75;
            try {
                // This parse's result is discarded; if it throws, the next-round parse is skipped
                // and chance_next stays 75.
                Integer.parseInt(modelPickPlayerInfoModel.getModelPlayerInfo().getChance_of_playing_this_round());
                chance_next = Integer.parseInt(modelPickPlayerInfoModel.getModelPlayerInfo().getChance_of_playing_next_round());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Same bands as inflateInjuryLayout: below 30 red, 30 to 59 orange, 60 and above light
            // orange; e.g. 50 gives orange.
            if (chance_next < 30) {
                textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_red));
                textViewName.setTextColor(ContextCompat.getColor(context, R.color.app_white));
            } else if (chance_next < 60) {
                textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_orange));
                textViewName.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
            } else {
                textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_light_orange));
                textViewName.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
            }
            // The badge is added last, so it sits above the shirt and any captain or dream-team
            // badge.
            frameLayout.addView(inflateInjuryLayout(chance_next));
        }
    }

    /**
     * Builds a 16dp square badge at the given corner. isCaptain only matters for the captain
     * layout: true shows "C", false shows "V". The dream team layout ignores it.
     */
    private View inflateLayout(int layout, boolean isCaptain, int align) {
        // Inflated without a parent, so the layout params set below are what size and place it
        // inside the FrameLayout.
        View view = LayoutInflater.from(context).inflate(layout, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.dp2px(context, 16), Utils.dp2px(context, 16));
        lp.gravity = align;
        view.setLayoutParams(lp);
        if (layout == R.layout.layout_captain) {
            TextView text = view.findViewById(R.id.ft_tv_captain);
            text.setGravity(Gravity.CENTER);
            text.setText(isCaptain ? "C" : "V");
        }
        return view;
    }

    /**
     * Builds the 20dp top-end injury badge that shows the chance number, coloured with the same
     * three bands as the name label.
     */
    private View inflateInjuryLayout(int chance) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_player_injury, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.dp2px(context, 20), Utils.dp2px(context, 20));
        lp.gravity = Gravity.END | Gravity.TOP;
        view.setLayoutParams(lp);
        TextView injuryText = view.findViewById(R.id.ft_tv_injury);
        injuryText.setGravity(Gravity.CENTER);
        // E.g. chance 25 shows "25" on the high-injury background with white text.
        injuryText.setText(String.valueOf(chance));
        if (chance < 30) {
            injuryText.setBackgroundResource(R.drawable.ic_injury_high);
            injuryText.setTextColor(ContextCompat.getColor(context, R.color.app_white));
        } else if (chance < 60) {
            injuryText.setBackgroundResource(R.drawable.ic_injury_medium);
            injuryText.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        } else {
            injuryText.setBackgroundResource(R.drawable.ic_injury_light);
            injuryText.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }
        return view;
    }

    /**
     * Loads one gameweek: onPreExecute resets the screen and the lists on the main thread,
     * doInBackground fetches and parses into the fields, and onPostExecute either draws the team
     * or shows the error.
     */
    private class GetDreamTeam extends AsyncTask<String,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hiding the pitch and the retry link during the load stops those two controls from
            // starting an overlapping load.
            adt_swipe_layout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            response_error = "";
            fce_tv_error.setVisibility(View.GONE);
            fce_tv_retry.setVisibility(View.GONE);
            // Cleared here, before the background work starts, so doInBackground fills empty
            // lists.
            modelFADPointsExplainArrayList.clear();
            modelPickPlayerInfoArrayList.clear();
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {
                // GET with a 10 second timeout and the session cookies; ignoreHttpErrors returns
                // error responses too, so a non-JSON error body surfaces as a JSONException below.
                Connection.Response response = Jsoup.connect(SFRestClient.BASE_URL + "dream-team/" + gameweek)
                        .timeout(10000).followRedirects(true).ignoreContentType(true)
                        .ignoreHttpErrors(true).cookies(sessionManager.getUserCookies())
                        .method(Connection.Method.GET).execute();
                try {
                    JSONObject responseObject = new JSONObject(response.body());
                    // A missing "team", "fixtures" or "top_player" key throws JSONException and
                    // ends the whole parse with the error message.
                    JSONArray jsonArray = responseObject.getJSONArray("team");
                    // Kept as text for the dialog; it is not parsed here.
                    fixturesJson = responseObject.getJSONArray("fixtures").toString();
                    // top_player supplies only an id and points; name, team and type come from
                    // SFJsonParse lookups by that id.
                    ModelPlayerInfo tplayer = SFJsonParse.getPlayerInfo(responseObject.getJSONObject("top_player").getString("id"));
                    ModelTeamInfo tplayer_team_info = SFJsonParse.getTeamInfo(tplayer.getTeam());
                    ModelElementType tplayer_ele_type = SFJsonParse.getElementTypeInfo(tplayer.getElement_type());
                    // Goalkeepers get the shirt variant requested with false as the second
                    // argument.
                    tplayer_shirt = SFRestClient.getPlayerShirt(tplayer_team_info.getCode(), !tplayer_ele_type.getSingular_name_short().equals("GKP"));
                    tplayer_name = tplayer.getWeb_name();
                    tplayer_team = tplayer_team_info.getShort_name();
                    // E.g. points "12" becomes "12 points".
                    tplayer_points = responseObject.getJSONObject("top_player").getString("points") + " points";
                    // Reset so a reload sums from zero; e.g. picks worth 2, 10 and 6 give 18.
                    tpoints = 0;
                    // Pre-filled with n references to one shared placeholder so set(position - 1)
                    // can write in any order; a position outside 1..n throws
                    // IndexOutOfBoundsException, which the outer catch turns into the error
                    // message.
                    modelPickPlayerInfoArrayList.addAll(Collections.nCopies(jsonArray.length(), new ModelPickPlayerInfo()));
                    modelFADPointsExplainArrayList.addAll(Collections.nCopies(jsonArray.length(), new ModelFADPointsExplain()));
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        ModelPlayerInfo player = SFJsonParse.getPlayerInfo(jsonObj.getString("element"));
                        ModelTeamInfo team = SFJsonParse.getTeamInfo(player.getTeam());
                        ModelElementType ele_type = SFJsonParse.getElementTypeInfo(player.getElement_type());
                        // Builds the pick from the player, team and type looked up by the element
                        // id, keeping the JSON position string for slot placement and tags.
                        ModelPickPlayerInfo model = new ModelPickPlayerInfo(player.getNow_cost(), "1" ,jsonObj.getString("position"),
                                jsonObj.getString("element"), false,false, false, false, false, false,
                                player, team, ele_type);
                        modelPickPlayerInfoArrayList.set(jsonObj.getInt("position") - 1, model);
                        // Points are read twice: tpoints adds them, and total_points keeps them
                        // for this pick's explain entry.
                        tpoints = tpoints + jsonObj.getInt("points");
                        int total_points = jsonObj.getInt("points");

                        ArrayList<String> fixtures = new ArrayList<>();
                        HashMap<String,ArrayList<String>> nameList = new HashMap<>();
                        HashMap<String,ArrayList<String>> pointsList = new HashMap<>();
                        HashMap<String,ArrayList<String>> valuesList = new HashMap<>();

                        // Each explain entry is a two-item array: index 0 is an object of stat
                        // objects keyed by stat, index 1 is the fixture key used for the maps
                        // below.
                        JSONArray explainJsonArray = jsonObj.getJSONArray("explain");
                        // With an empty explain array no ModelFADPointsExplain is built, and this
                        // position keeps the placeholder from nCopies.
                        if(explainJsonArray.length() > 0) {
                            for (int j = 0; j < explainJsonArray.length(); j++) {
                                JSONArray explainEntry = explainJsonArray.getJSONArray(j);
                                JSONObject jObject = explainEntry.getJSONObject(0);
                                fixtures.add(explainEntry.getString(1));
                                Iterator<String> iter = jObject.keys();
                                ArrayList<String> names = new ArrayList<>();
                                ArrayList<String> values = new ArrayList<>();
                                ArrayList<String> points = new ArrayList<>();
                                // Names, points and values are appended in the same loop, so index
                                // k in each list refers to the same stat.
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    JSONObject statJsonObject = jObject.getJSONObject(key);
                                    names.add(statJsonObject.getString("name"));
                                    points.add(statJsonObject.getString("points"));
                                    values.add(statJsonObject.getString("value"));
                                }
                                // Keyed by the fixture value; two explain entries with the same
                                // value leave only the later one's lists in the maps, while
                                // fixtures keeps both.
                                nameList.put(explainEntry.getString(1), names);
                                pointsList.put(explainEntry.getString(1), points);
                                valuesList.put(explainEntry.getString(1), values);
                            }
                            // total_points is the pick's points for the gameweek, stored as a
                            // string; in_dreamteam from the stats object drives the dream-team
                            // badge.
                            ModelFADPointsExplain modelFADPoints = new ModelFADPointsExplain(jsonObj.getString("element"),
                                    String.valueOf(total_points), fixtures, nameList, valuesList, pointsList, jsonObj.getJSONObject("stats").getBoolean("in_dreamteam"));
                            modelFADPointsExplainArrayList.set(jsonObj.getInt("position") - 1, modelFADPoints);

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Picks parsed before the failure stay in the lists, but onPostExecute does
                    // not draw them because response_error is set.
                    response_error = "Unable to get player data";
                }

            }catch (Exception e){
                // Catches network failures and anything else thrown, e.g. a bad position index.
                e.printStackTrace();
                response_error = "Unable to get player data";
            }

            // Results travel through the activity's fields, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // Draws only when no error was recorded; otherwise the pitch stays hidden and the
            // error and retry link show.
            if(response_error.isEmpty()) {
                setData();
            } else {
                fce_tv_error.setText(response_error);
                fce_tv_error.setVisibility(View.VISIBLE);
                fce_tv_retry.setVisibility(View.VISIBLE);
            }
        }
    }

    private class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Tag set by setEachPlayerData, e.g. "7" gives index 6 into the explain list.
            int position = Integer.parseInt(view.getTag().toString()) - 1;
            DialogFragmentPlayerPoints dialogFragmentPlayerPoints = new DialogFragmentPlayerPoints();

            Bundle args = new Bundle();
            // Passes the explain entry and the raw fixtures JSON; putSerializable requires
            // ModelFADPointsExplain to be Serializable.
            args.putSerializable("modelData", modelFADPointsExplainArrayList.get(position));
            args.putString("fixture", fixturesJson);
            dialogFragmentPlayerPoints.setArguments(args);
            FragmentManager fm = getSupportFragmentManager();
            dialogFragmentPlayerPoints.show(fm, "dialogFragmentPlayerPoints");
        }
    }
}
