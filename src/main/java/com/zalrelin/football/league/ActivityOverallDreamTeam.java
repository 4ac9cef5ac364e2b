/*
 * Loads a dream team from the server's "dream-team" endpoint and lays it out on a pitch of fixed
 * slots: one goalkeeper, five defenders, five midfielders and three forwards, with a header for
 * the top player and the summed points. onCreate binds every view, hides all slots through
 * initializeViews and starts a GetDreamTeam task. The task clears the shared lists, fills them off
 * the UI thread indexed by each pick's position, then either calls setData or shows an error with
 * a retry link that runs a fresh task. setData routes each pick to the next free slot of its type
 * through setEachPlayerData, which also stores the pick's position as the slot's tag so the
 * long-press listener can open that player's details.
 */
package com.zalrelin.football.league;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.utils.Utils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class ActivityOverallDreamTeam extends ActivityBase {

    Toolbar toolbar;

    private ImageView aodt_iv_tplayer_shirt;
    private TextView aodt_tv_tplayer;
    private TextView aodt_tv_tpoints;

    private ProgressBar progressBar;
    private TextView fce_tv_error;
    private TextView fce_tv_retry;

    private LinearLayout aodt_ll_background;

    private LinearLayout aodt_ll_gk1;

    private LinearLayout aodt_ll_d1;
    private LinearLayout aodt_ll_d2;
    private LinearLayout aodt_ll_d3;
    private LinearLayout aodt_ll_d4;
    private LinearLayout aodt_ll_d5;

    private LinearLayout aodt_ll_m1;
    private LinearLayout aodt_ll_m2;
    private LinearLayout aodt_ll_m3;
    private LinearLayout aodt_ll_m4;
    private LinearLayout aodt_ll_m5;

    private LinearLayout aodt_ll_f1;
    private LinearLayout aodt_ll_f2;
    private LinearLayout aodt_ll_f3;

    private FrameLayout aodt_fl_gk1;

    private FrameLayout aodt_fl_d1;
    private FrameLayout aodt_fl_d2;
    private FrameLayout aodt_fl_d3;
    private FrameLayout aodt_fl_d4;
    private FrameLayout aodt_fl_d5;

    private FrameLayout aodt_fl_m1;
    private FrameLayout aodt_fl_m2;
    private FrameLayout aodt_fl_m3;
    private FrameLayout aodt_fl_m4;
    private FrameLayout aodt_fl_m5;

    private FrameLayout aodt_fl_f1;
    private FrameLayout aodt_fl_f2;
    private FrameLayout aodt_fl_f3;

    private ImageView aodt_iv_gk1;

    private ImageView aodt_iv_d1;
    private ImageView aodt_iv_d2;
    private ImageView aodt_iv_d3;
    private ImageView aodt_iv_d4;
    private ImageView aodt_iv_d5;

    private ImageView aodt_iv_m1;
    private ImageView aodt_iv_m2;
    private ImageView aodt_iv_m3;
    private ImageView aodt_iv_m4;
    private ImageView aodt_iv_m5;

    private ImageView aodt_iv_f1;
    private ImageView aodt_iv_f2;
    private ImageView aodt_iv_f3;

    private TextView aodt_tv_gk1_name;

    private TextView aodt_tv_d1_name;
    private TextView aodt_tv_d2_name;
    private TextView aodt_tv_d3_name;
    private TextView aodt_tv_d4_name;
    private TextView aodt_tv_d5_name;

    private TextView aodt_tv_m1_name;
    private TextView aodt_tv_m2_name;
    private TextView aodt_tv_m3_name;
    private TextView aodt_tv_m4_name;
    private TextView aodt_tv_m5_name;

    private TextView aodt_tv_f1_name;
    private TextView aodt_tv_f2_name;
    private TextView aodt_tv_f3_name;

    private TextView aodt_tv_gk1_fix;

    private TextView aodt_tv_d1_fix;
    private TextView aodt_tv_d2_fix;
    private TextView aodt_tv_d3_fix;
    private TextView aodt_tv_d4_fix;
    private TextView aodt_tv_d5_fix;

    private TextView aodt_tv_m1_fix;
    private TextView aodt_tv_m2_fix;
    private TextView aodt_tv_m3_fix;
    private TextView aodt_tv_m4_fix;
    private TextView aodt_tv_m5_fix;

    private TextView aodt_tv_f1_fix;
    private TextView aodt_tv_f2_fix;
    private TextView aodt_tv_f3_fix;

    /**
     * The three top-player strings are built in doInBackground and only read later by setData on
     * the UI thread.
     */
    private String tplayer_shirt;
    private String tplayer_name;
    private String tplayer_points;

    /**
     * Cleared in onPreExecute and set to a message by either catch block; onPostExecute uses
     * isEmpty() to choose between drawing the team and showing the error.
     */
    private String response_error;

    /**
     * Both lists are indexed by a pick's 1-based position minus one, so index 0 holds position 1;
     * setData, setEachPlayerData and the long-press listener all rely on that same mapping.
     */
    private ArrayList<ModelPickPlayerInfo> modelPickPlayerInfoArrayList = new ArrayList<>();
    private ArrayList<ModelFADPointsExplain> modelFADPointsExplainArrayList = new ArrayList<>();

    /**
     * Sum of every team entry's "points"; for example entries worth 8, 12 and 5 give 25, which
     * setData prints as the total.
     */
    private int tpoints = 0;

    /**
     * Per-type slot counters: initializeViews sets them to zero and setData increments them so the
     * first defender goes to d1, the second to d2, and so on.
     */
    private int def_count = 0;
    private int mid_count = 0;
    private int fwd_count = 0;


    /**
     * Views must be bound before initializeViews and the listeners touch them, and the task is
     * started last so its results find every field ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overall_dream_team);

        //Toolbar
        toolbar = findViewById(R.id.aodt_toolbar);
        toolbar.setTitle("Dream Team");
        toolbar.setSubtitle("Overall");
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The shirt image options set here are reused for the top player and for every slot's
        // shirt.
        ImageOptions imageOptions = ImageOptions.getInstance();
        displayImageOptions = imageOptions.displayImageOptionsPlayerShirt();

        LinearLayout fwad_ll_ad = findViewById(R.id.fwad_ll_ad);
        AdsGenerator.GenerateAd(ActivityOverallDreamTeam.this, fwad_ll_ad);

        progressBar = findViewById(R.id.fw_pb_progress);
        fce_tv_error = findViewById(R.id.fce_tv_error);
        fce_tv_retry = findViewById(R.id.fce_tv_retry);
        // Retry builds a new task because an AsyncTask instance can be executed only once.
        fce_tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDreamTeam = new GetDreamTeam();
                getDreamTeam.execute();
            }
        });

        // Hidden until onPreExecute shows it for the duration of a load.
        progressBar.setVisibility(View.GONE);

        //Views
        aodt_iv_tplayer_shirt = findViewById(R.id.aodt_iv_tplayer_shirt);
        aodt_tv_tplayer = findViewById(R.id.aodt_tv_tplayer);
        aodt_tv_tpoints = findViewById(R.id.aodt_tv_tpoints);

        aodt_ll_background = findViewById(R.id.aodt_ll_background);

        aodt_ll_gk1 = findViewById(R.id.aodt_ll_gk1);

        aodt_ll_d1 = findViewById(R.id.aodt_ll_d1);
        aodt_ll_d2 = findViewById(R.id.aodt_ll_d2);
        aodt_ll_d3 = findViewById(R.id.aodt_ll_d3);
        aodt_ll_d4 = findViewById(R.id.aodt_ll_d4);
        aodt_ll_d5 = findViewById(R.id.aodt_ll_d5);

        aodt_ll_m1 = findViewById(R.id.aodt_ll_m1);
        aodt_ll_m2 = findViewById(R.id.aodt_ll_m2);
        aodt_ll_m3 = findViewById(R.id.aodt_ll_m3);
        aodt_ll_m4 = findViewById(R.id.aodt_ll_m4);
        aodt_ll_m5 = findViewById(R.id.aodt_ll_m5);

        aodt_ll_f1 = findViewById(R.id.aodt_ll_f1);
        aodt_ll_f2 = findViewById(R.id.aodt_ll_f2);
        aodt_ll_f3 = findViewById(R.id.aodt_ll_f3);

        aodt_fl_gk1 = findViewById(R.id.aodt_fl_gk1);

        aodt_fl_d1 = findViewById(R.id.aodt_fl_d1);
        aodt_fl_d2 = findViewById(R.id.aodt_fl_d2);
        aodt_fl_d3 = findViewById(R.id.aodt_fl_d3);
        aodt_fl_d4 = findViewById(R.id.aodt_fl_d4);
        aodt_fl_d5 = findViewById(R.id.aodt_fl_d5);

        aodt_fl_m1 = findViewById(R.id.aodt_fl_m1);
        aodt_fl_m2 = findViewById(R.id.aodt_fl_m2);
        aodt_fl_m3 = findViewById(R.id.aodt_fl_m3);
        aodt_fl_m4 = findViewById(R.id.aodt_fl_m4);
        aodt_fl_m5 = findViewById(R.id.aodt_fl_m5);

        aodt_fl_f1 = findViewById(R.id.aodt_fl_f1);
        aodt_fl_f2 = findViewById(R.id.aodt_fl_f2);
        aodt_fl_f3 = findViewById(R.id.aodt_fl_f3);

        aodt_iv_gk1 = findViewById(R.id.aodt_iv_gk1);

        aodt_iv_d1 = findViewById(R.id.aodt_iv_d1);
        aodt_iv_d2 = findViewById(R.id.aodt_iv_d2);
        aodt_iv_d3 = findViewById(R.id.aodt_iv_d3);
        aodt_iv_d4 = findViewById(R.id.aodt_iv_d4);
        aodt_iv_d5 = findViewById(R.id.aodt_iv_d5);

        aodt_iv_m1 = findViewById(R.id.aodt_iv_m1);
        aodt_iv_m2 = findViewById(R.id.aodt_iv_m2);
        aodt_iv_m3 = findViewById(R.id.aodt_iv_m3);
        aodt_iv_m4 = findViewById(R.id.aodt_iv_m4);
        aodt_iv_m5 = findViewById(R.id.aodt_iv_m5);

        aodt_iv_f1 = findViewById(R.id.aodt_iv_f1);
        aodt_iv_f2 = findViewById(R.id.aodt_iv_f2);
        aodt_iv_f3 = findViewById(R.id.aodt_iv_f3);

        aodt_tv_gk1_name = findViewById(R.id.aodt_tv_gk1_name);

        aodt_tv_d1_name = findViewById(R.id.aodt_tv_d1_name);
        aodt_tv_d2_name = findViewById(R.id.aodt_tv_d2_name);
        aodt_tv_d3_name = findViewById(R.id.aodt_tv_d3_name);
        aodt_tv_d4_name = findViewById(R.id.aodt_tv_d4_name);
        aodt_tv_d5_name = findViewById(R.id.aodt_tv_d5_name);

        aodt_tv_m1_name = findViewById(R.id.aodt_tv_m1_name);
        aodt_tv_m2_name = findViewById(R.id.aodt_tv_m2_name);
        aodt_tv_m3_name = findViewById(R.id.aodt_tv_m3_name);
        aodt_tv_m4_name = findViewById(R.id.aodt_tv_m4_name);
        aodt_tv_m5_name = findViewById(R.id.aodt_tv_m5_name);

        aodt_tv_f1_name = findViewById(R.id.aodt_tv_f1_name);
        aodt_tv_f2_name = findViewById(R.id.aodt_tv_f2_name);
        aodt_tv_f3_name = findViewById(R.id.aodt_tv_f3_name);

        aodt_tv_gk1_fix = findViewById(R.id.aodt_tv_gk1_fix);

        aodt_tv_d1_fix = findViewById(R.id.aodt_tv_d1_fix);
        aodt_tv_d2_fix = findViewById(R.id.aodt_tv_d2_fix);
        aodt_tv_d3_fix = findViewById(R.id.aodt_tv_d3_fix);
        aodt_tv_d4_fix = findViewById(R.id.aodt_tv_d4_fix);
        aodt_tv_d5_fix = findViewById(R.id.aodt_tv_d5_fix);

        aodt_tv_m1_fix = findViewById(R.id.aodt_tv_m1_fix);
        aodt_tv_m2_fix = findViewById(R.id.aodt_tv_m2_fix);
        aodt_tv_m3_fix = findViewById(R.id.aodt_tv_m3_fix);
        aodt_tv_m4_fix = findViewById(R.id.aodt_tv_m4_fix);
        aodt_tv_m5_fix = findViewById(R.id.aodt_tv_m5_fix);

        aodt_tv_f1_fix = findViewById(R.id.aodt_tv_f1_fix);
        aodt_tv_f2_fix = findViewById(R.id.aodt_tv_f2_fix);
        aodt_tv_f3_fix = findViewById(R.id.aodt_tv_f3_fix);

        // Hides every slot so the pitch shows nothing until setData makes the filled slots
        // visible.
        initializeViews();

        //LongPress
        aodt_ll_gk1.setOnLongClickListener(new MyLongClickListner());

        aodt_ll_d1.setOnLongClickListener(new MyLongClickListner());
        aodt_ll_d2.setOnLongClickListener(new MyLongClickListner());
        aodt_ll_d3.setOnLongClickListener(new MyLongClickListner());
        aodt_ll_d4.setOnLongClickListener(new MyLongClickListner());
        aodt_ll_d5.setOnLongClickListener(new MyLongClickListner());

        aodt_ll_m1.setOnLongClickListener(new MyLongClickListner());
        aodt_ll_m2.setOnLongClickListener(new MyLongClickListner());
        aodt_ll_m3.setOnLongClickListener(new MyLongClickListner());
        aodt_ll_m4.setOnLongClickListener(new MyLongClickListner());
        aodt_ll_m5.setOnLongClickListener(new MyLongClickListner());

        aodt_ll_f1.setOnLongClickListener(new MyLongClickListner());
        aodt_ll_f2.setOnLongClickListener(new MyLongClickListner());
        aodt_ll_f3.setOnLongClickListener(new MyLongClickListner());


        getDreamTeam = new GetDreamTeam();
        getDreamTeam.execute();
    }

    /**
     * Holds the most recent task; each retry replaces it with a new instance.
     */
    GetDreamTeam getDreamTeam;

    /**
     * Fetches and parses the team in the background; its callbacks before and after run on the UI
     * thread and are the only places that change the progress and error views.
     */
    private class GetDreamTeam extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

            response_error = "";

            fce_tv_error.setVisibility(View.GONE);
            fce_tv_retry.setVisibility(View.GONE);

            modelFADPointsExplainArrayList.clear();
            modelPickPlayerInfoArrayList.clear();
            aodt_ll_background.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... urls) {

            try {
                // HTTP errors are ignored, so an error response's body still reaches the JSON
                // parser; if it isn't the expected JSON, the JSONException branch sets the error
                // message.
                Connection.Response response = Jsoup.connect(SFRestClient.BASE_URL + "dream-team").
                        timeout(10000).followRedirects(true).ignoreContentType(true).ignoreHttpErrors(true).cookies(sessionManager.getUserCookies()).method(Connection.Method.GET).execute();

                try {
                    JSONObject responseObject = new JSONObject(response.body());

                    JSONArray teamJsonArray = responseObject.getJSONArray("team");

                    // Resolves the top player's id to player, team and element-type records
                    // through SFJsonParse, the same lookup each team entry goes through below.
                    ModelPlayerInfo modelTopPlayerInfo = SFJsonParse.getPlayerInfo(responseObject.getJSONObject("top_player").getString("id"));
                    ModelTeamInfo modelTopTeamInfo = SFJsonParse.getTeamInfo(modelTopPlayerInfo.getTeam());
                    ModelElementType modelTopElementType = SFJsonParse.getElementTypeInfo(modelTopPlayerInfo.getElement_type());

                    // The second argument is false only when the player's element type is "GKP",
                    // so goalkeepers get a different shirt variant from outfield players.
                    tplayer_shirt = SFRestClient.getPlayerShirt(modelTopTeamInfo.getCode(), !modelTopElementType.getSingular_name_short().equals("GKP")  );
                    tplayer_name = modelTopPlayerInfo.getWeb_name() + " (" + modelTopTeamInfo.getShort_name() + ")";
                    // For example a "points" value of "120" becomes "120 points".
                    tplayer_points = responseObject.getJSONObject("top_player").getString("points") + " points";

                    tpoints = 0;

                    // nCopies fills each list with n references to a single placeholder so that
                    // set() can place entries in any order. Positions are expected to run from 1
                    // to n: a position above n throws and is caught below, and a repeated position
                    // overwrites the earlier entry.
                    modelPickPlayerInfoArrayList.addAll(Collections.nCopies(teamJsonArray.length(), new ModelPickPlayerInfo()));
                    modelFADPointsExplainArrayList.addAll(Collections.nCopies(teamJsonArray.length(), new ModelFADPointsExplain()));

                    for (int i = 0; i < teamJsonArray.length(); i++) {
                        JSONObject jsonObject = teamJsonArray.getJSONObject(i);

                        ModelPlayerInfo modelPlayerInfo = SFJsonParse.getPlayerInfo(jsonObject.getString("element"));
                        ModelTeamInfo modelTeamInfo = SFJsonParse.getTeamInfo(modelPlayerInfo.getTeam());
                        ModelElementType modelElementType = SFJsonParse.getElementTypeInfo(modelPlayerInfo.getElement_type());


                        ModelPickPlayerInfo modelPickPlayerInfo = new ModelPickPlayerInfo(modelPlayerInfo.getNow_cost()
                                , "1", jsonObject.getString("position"), jsonObject.getString("element"), false,
                                false, false, false, false, false, modelPlayerInfo, modelTeamInfo, modelElementType);

                        // Position 3, for example, is stored at index 2.
                        modelPickPlayerInfoArrayList.set(jsonObject.getInt("position")-1, modelPickPlayerInfo);

                        tpoints = tpoints + jsonObject.getInt("points");

                        // The same points that fed tpoints also become this player's label under
                        // the name.
                        int total_points = jsonObject.getInt("points");

                        // Only total points and the in_dreamteam flag are read from this object by
                        // this screen, so the fixtures list and the three maps are passed empty.
                        ArrayList<String> fixtures = new ArrayList<>();

                        HashMap<String, ArrayList<String>> nameList = new HashMap<>();
                        HashMap<String, ArrayList<String>> pointsList = new HashMap<>();
                        HashMap<String, ArrayList<String>> valuesList = new HashMap<>();

                        ModelFADPointsExplain modelFADPointsExplain = new ModelFADPointsExplain(jsonObject.getString("element"), String.valueOf(total_points)
                                , fixtures, nameList, valuesList, pointsList, jsonObject.getJSONObject("stats").getBoolean("in_dreamteam"));

                        modelFADPointsExplainArrayList.set(jsonObject.getInt("position")-1, modelFADPointsExplain);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    response_error = "Unable to get player data";
                }

            } catch (Exception e) {
                e.printStackTrace();
                response_error = "Unable to get player data";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);

            if (response_error.isEmpty()) {
                setData();
            } else {
                fce_tv_error.setText(response_error);
                fce_tv_error.setVisibility(View.VISIBLE);
                fce_tv_retry.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must run before each fill: without the reset the counters would continue from a previous
     * fill and slots from an earlier team would stay visible.
     */
    void initializeViews(){

        def_count = 0;
        mid_count = 0;
        fwd_count = 0;

        aodt_ll_gk1.setVisibility(View.GONE);

        aodt_ll_d1.setVisibility(View.GONE);
        aodt_ll_d2.setVisibility(View.GONE);
        aodt_ll_d3.setVisibility(View.GONE);
        aodt_ll_d4.setVisibility(View.GONE);
        aodt_ll_d5.setVisibility(View.GONE);

        aodt_ll_m1.setVisibility(View.GONE);
        aodt_ll_m2.setVisibility(View.GONE);
        aodt_ll_m3.setVisibility(View.GONE);
        aodt_ll_m4.setVisibility(View.GONE);
        aodt_ll_m5.setVisibility(View.GONE);

        aodt_ll_f1.setVisibility(View.GONE);
        aodt_ll_f2.setVisibility(View.GONE);
        aodt_ll_f3.setVisibility(View.GONE);

    }

    /**
     * Walks the picks in list order, that is by position, and fills slots in that order. For picks
     * at positions 1 GKP, 2 DEF, 3 DEF, 4 MID, the defenders take d1 and d2 and the midfielder
     * takes m1. A sixth defender or a fourth forward only raises its counter and is not shown.
     */
    private void setData(){

        initializeViews();

        // The text is HTML markup, with the player name in red between line breaks, and it is
        // passed through SFUtils.encodeToHTML before display.
        aodt_tv_tplayer.setText(SFUtils.encodeToHTML( "Top Player<br><font color=\"#f44336\">" + tplayer_name + "</font><br>" + tplayer_points));
        imageLoader.displayImage(tplayer_shirt, aodt_iv_tplayer_shirt, displayImageOptions);
        aodt_tv_tpoints.setText(SFUtils.encodeToHTML("Total Points<br><Big><b><font color=\"#f44336\">" + tpoints + "</b></Big></font>"));

        for (ModelPickPlayerInfo modelPickPlayerInfo : modelPickPlayerInfoArrayList) {
            // The player's points for this team, taken from the explain entry at the same 1-based
            // position. They are shown under the player's name.
            String points = modelFADPointsExplainArrayList.get(Integer.parseInt(modelPickPlayerInfo.getPosition())-1).getTotal_points();

            // The goalkeeper slot is used only when the pick is both at position "1" and of type
            // "GKP"; a "GKP" at any other position matches none of the branches and gets no slot.
            if (modelPickPlayerInfo.getPosition().equals("1") && modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("GKP")) {
                setEachPlayerData(aodt_ll_gk1, aodt_fl_gk1, aodt_tv_gk1_name, aodt_tv_gk1_fix, aodt_iv_gk1, modelPickPlayerInfo, points);
                continue;
            }

            if (modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("DEF")) {
                if (def_count == 0) {
                    setEachPlayerData(aodt_ll_d1, aodt_fl_d1, aodt_tv_d1_name, aodt_tv_d1_fix, aodt_iv_d1, modelPickPlayerInfo, points);
                } else if (def_count == 1) {
                    setEachPlayerData(aodt_ll_d2, aodt_fl_d2, aodt_tv_d2_name, aodt_tv_d2_fix, aodt_iv_d2, modelPickPlayerInfo, points);
                } else if (def_count == 2) {
                    setEachPlayerData(aodt_ll_d3, aodt_fl_d3, aodt_tv_d3_name, aodt_tv_d3_fix, aodt_iv_d3, modelPickPlayerInfo, points);
                } else if (def_count == 3) {
                    setEachPlayerData(aodt_ll_d4, aodt_fl_d4, aodt_tv_d4_name, aodt_tv_d4_fix, aodt_iv_d4, modelPickPlayerInfo, points);
                } else if (def_count == 4) {
                    setEachPlayerData(aodt_ll_d5, aodt_fl_d5, aodt_tv_d5_name, aodt_tv_d5_fix, aodt_iv_d5, modelPickPlayerInfo, points);
                }

                def_count++;
                continue;
            }

            if (modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("MID")) {
                if (mid_count == 0) {
                    setEachPlayerData(aodt_ll_m1, aodt_fl_m1, aodt_tv_m1_name, aodt_tv_m1_fix, aodt_iv_m1, modelPickPlayerInfo, points);
                } else if (mid_count == 1) {
                    setEachPlayerData(aodt_ll_m2, aodt_fl_m2, aodt_tv_m2_name, aodt_tv_m2_fix, aodt_iv_m2, modelPickPlayerInfo, points);
                } else if (mid_count == 2) {
                    setEachPlayerData(aodt_ll_m3, aodt_fl_m3, aodt_tv_m3_name, aodt_tv_m3_fix, aodt_iv_m3, modelPickPlayerInfo, points);
                } else if (mid_count == 3) {
                    setEachPlayerData(aodt_ll_m4, aodt_fl_m4, aodt_tv_m4_name, aodt_tv_m4_fix, aodt_iv_m4, modelPickPlayerInfo, points);
                } else if (mid_count == 4) {
                    setEachPlayerData(aodt_ll_m5, aodt_fl_m5, aodt_tv_m5_name, aodt_tv_m5_fix, aodt_iv_m5, modelPickPlayerInfo, points);
                }

                mid_count++;
                continue;
            }

            if (modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("FWD")) {
                if (fwd_count == 0) {
                    setEachPlayerData(aodt_ll_f1, aodt_fl_f1, aodt_tv_f1_name, aodt_tv_f1_fix, aodt_iv_f1, modelPickPlayerInfo, points);
                } else if (fwd_count == 1) {
                    setEachPlayerData(aodt_ll_f2, aodt_fl_f2, aodt_tv_f2_name, aodt_tv_f2_fix, aodt_iv_f2, modelPickPlayerInfo, points);
                } else if (fwd_count == 2) {
                    setEachPlayerData(aodt_ll_f3, aodt_fl_f3, aodt_tv_f3_name, aodt_tv_f3_fix, aodt_iv_f3, modelPickPlayerInfo, points);
                }

                fwd_count++;
            }
        }

        // The pitch is shown only after every slot has been filled or left hidden.
        aodt_ll_background.setVisibility(View.VISIBLE);
    }

    /**
     * Shows one slot and decorates it: name, points, shirt, tag, then badges for captain,
     * vice-captain, dream-team membership and availability. The slot's FrameLayout keeps its first
     * child as the base view, and every badge is added after it.
     */
    private void setEachPlayerData(LinearLayout aodt_ll_player_position, FrameLayout aodt_fl_player_position, TextView aodt_tv_player_name
            , TextView aodt_tv_player_fix, ImageView aodt_iv_player_shirt
            , ModelPickPlayerInfo modelPickPlayerInfo, String points) {

        aodt_ll_player_position.setVisibility(View.VISIBLE);

        aodt_tv_player_name.setText(modelPickPlayerInfo.getModelPlayerInfo().getWeb_name());
        aodt_tv_player_fix.setText(points);

        imageLoader.displayImage(SFRestClient.getPlayerShirt(modelPickPlayerInfo.getModelTeamInfo().getCode(), !modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("GKP")), aodt_iv_player_shirt, displayImageOptions);

        // The long-press listener reads this tag to find the pick again in
        // modelPickPlayerInfoArrayList.
        aodt_ll_player_position.setTag(modelPickPlayerInfo.getPosition());

        // Removes badges left by an earlier fill so they don't stack. The child count is read
        // once: with 4 children the loop removes the last child 3 times, leaving only index 0.
        if (aodt_fl_player_position.getChildCount() > 1){
            int total_views = aodt_fl_player_position.getChildCount();

            for (int i = 1; i < total_views; i++){
                aodt_fl_player_position.removeViewAt(aodt_fl_player_position.getChildCount() - 1);
            }
        }

        // Resets the name colours to green on white, because an earlier fill may have coloured
        // this label for an unavailable player.
        aodt_tv_player_name.setBackgroundColor(ContextCompat.getColor(context, R.color.app_dark_green));
        aodt_tv_player_name.setTextColor(ContextCompat.getColor(context, R.color.app_white));

        if (modelPickPlayerInfo.is_captain())
            aodt_fl_player_position.addView(inflateLayout(R.layout.layout_captain, true, Gravity.END | Gravity.BOTTOM));

        if (modelPickPlayerInfo.is_vice_captain())
            aodt_fl_player_position.addView(inflateLayout(R.layout.layout_captain, false, Gravity.END | Gravity.BOTTOM));

        // The dream-team badge goes bottom-left, while the captain badges go bottom-right.
        if (modelFADPointsExplainArrayList.get(Integer.parseInt(modelPickPlayerInfo.getPosition())-1).isIn_dreamteam())
            aodt_fl_player_position.addView(inflateLayout(R.layout.layout_dream_team, false, Gravity.START | Gravity.BOTTOM));

        // Any status other than "a" (in any case) gets the availability treatment: coloured name
        // and an injury badge.
        if (!modelPickPlayerInfo.getModelPlayerInfo().getStatus().equalsIgnoreCase("a")) {

            // Stays 75 when either chance value fails to parse, null included, since
            // Integer.parseInt throws NumberFormatException for both.
            int chance_next_gw = 75;

            try {
                // The next-round value is only read if this-round parses as a number
                Integer.parseInt(modelPickPlayerInfo.getModelPlayerInfo().getChance_of_playing_this_round());
                chance_next_gw = Integer.parseInt(modelPickPlayerInfo.getModelPlayerInfo().getChance_of_playing_next_round());

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


            // For example a next-round chance of 25 gives red, 50 gives orange and 75 gives light
            // orange; inflateInjuryLayout uses the same 30 and 60 thresholds for its icon.
            if (chance_next_gw < 30) {
                aodt_tv_player_name.setBackgroundColor(ContextCompat.getColor(context, R.color.app_red));
                aodt_tv_player_name.setTextColor(ContextCompat.getColor(context, R.color.app_white));
            } else if (chance_next_gw < 60) {
                aodt_tv_player_name.setBackgroundColor(ContextCompat.getColor(context, R.color.app_orange));
                aodt_tv_player_name.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
            } else {
                aodt_tv_player_name.setBackgroundColor(ContextCompat.getColor(context, R.color.app_light_orange));
                aodt_tv_player_name.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
            }

            aodt_fl_player_position.addView(inflateInjuryLayout(chance_next_gw));
        }
    }

    /**
     * Inflates a 16dp square badge with no parent and sets its FrameLayout params explicitly, so
     * that gravity places it in a corner of the slot. The captain flag only affects
     * R.layout.layout_captain, where it picks "C" over "V"; for other layouts it is ignored.
     */
    private View inflateLayout(int layout_id, boolean is_captain, int gravity) {

        View rootView = LayoutInflater.from(context).inflate(layout_id, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utils.dp2px(context, 16), Utils.dp2px(context, 16));
        layoutParams.gravity = gravity;

        rootView.setLayoutParams(layoutParams);

        if (layout_id == R.layout.layout_captain) {
            TextView aodt_tv_captain = rootView.findViewById(R.id.ft_tv_captain);
            aodt_tv_captain.setGravity(Gravity.CENTER);
            aodt_tv_captain.setText(is_captain ? "C" : "V");
        }

        return rootView;
    }

    /**
     * Builds a 20dp badge for the top-right corner showing the chance number; for example 20 gives
     * the high icon with white text, and 60 or more gives the light icon.
     */
    private View inflateInjuryLayout(int prob_of_play) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_player_injury, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utils.dp2px(context, 20), Utils.dp2px(context, 20));
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        rootView.setLayoutParams(layoutParams);

        TextView aodt_tv_injury = rootView.findViewById(R.id.ft_tv_injury);
        aodt_tv_injury.setGravity(Gravity.CENTER);
        aodt_tv_injury.setText(String.valueOf(prob_of_play));

        if (prob_of_play < 30) {
            aodt_tv_injury.setBackgroundResource(R.drawable.ic_injury_high);
            aodt_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.app_white));
        } else if (prob_of_play < 60) {
            aodt_tv_injury.setBackgroundResource(R.drawable.ic_injury_medium);
            aodt_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        } else {
            aodt_tv_injury.setBackgroundResource(R.drawable.ic_injury_light);
            aodt_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }

        return rootView;
    }

    /**
     * Shared by all fourteen slots: the tag set in setEachPlayerData tells which pick was pressed.
     */
    private class MyLongClickListner implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {

            // For example a tag of "7" selects index 6, and that pick's element id is sent as
            // "player_id".
            String position = v.getTag().toString();

            ModelPickPlayerInfo modelPickPlayerInfo = modelPickPlayerInfoArrayList.get(Integer.parseInt(position)-1);

            startActivity(new Intent(context, ActivityPlayerInfoContainer.class).putExtra("player_id", modelPickPlayerInfo.getElement()));

            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
