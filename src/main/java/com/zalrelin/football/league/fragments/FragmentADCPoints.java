/*
 * Shows a squad's picks and points for one gameweek in 18 player slots and lets the user page
 * between gameweeks by swiping. Each load runs through GetGameWeekPicks. It clears the two lists
 * indexed by pick position, fetches the picks and the live points for gameweek with the session's
 * cookies, and parses both into those lists. It then either calls setData or shows an error with a
 * retry link. setData resets every slot through initializeViews and fills one slot per pick via
 * setEachPlayerData, which also rebuilds the slot's badges. Slot taps, the points and transfers
 * rows and the options menu then open dialogs or an activity with data kept by the last load.
 */
package com.zalrelin.football.league.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.asha.ChromeLikeSwipeLayout;
import com.ashokvarma.bottomnavigation.utils.Utils;
import com.zalrelin.football.league.ActivityDreamTeam;
import com.zalrelin.football.league.R;
import com.zalrelin.football.league.dialogs.DialogFragmentGameWeekPoints;
import com.zalrelin.football.league.dialogs.DialogFragmentGameWeekTransfers;
import com.zalrelin.football.league.dialogs.DialogFragmentPlayerPoints;
import com.zalrelin.football.league.helpers.SFJsonParse;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.model_events.EventGlobal;
import com.zalrelin.football.league.models.ModelElementType;
import com.zalrelin.football.league.models.ModelFADPointsExplain;
import com.zalrelin.football.league.models.ModelPickPlayerInfo;
import com.zalrelin.football.league.models.ModelPlayerInfo;
import com.zalrelin.football.league.models.ModelTeamInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * The fragment keeps its whole view state and load results in fields; each load rewrites them and
 * setData redraws the screen from them.
 */
public class FragmentADCPoints extends FragmentBase {

    /**
     * There is one view per slot for 18 slots: gk1, d1 to d5, m1 to m5, f1 to f3 and s1 to s4, and
     * the s slots take pick positions 12 to 15. Each FrameLayout keeps its first child plus any
     * badges that setEachPlayerData adds.
     */
    private FrameLayout fadp_fl_gk1, fadp_fl_d1, fadp_fl_d2, fadp_fl_d3, fadp_fl_d4, fadp_fl_d5, fadp_fl_m1, fadp_fl_m2, fadp_fl_m3, fadp_fl_m4, fadp_fl_m5, fadp_fl_f1, fadp_fl_f2, fadp_fl_f3, fadp_fl_s1, fadp_fl_s2, fadp_fl_s3, fadp_fl_s4;
    /**
     * These are the clickable slot containers; setEachPlayerData makes one visible and tags it
     * with the pick position string that MyOnClickListener parses back.
     */
    private LinearLayout fadp_ll_gk1, fadp_ll_d1, fadp_ll_d2, fadp_ll_d3, fadp_ll_d4, fadp_ll_d5, fadp_ll_m1, fadp_ll_m2, fadp_ll_m3, fadp_ll_m4, fadp_ll_m5, fadp_ll_f1, fadp_ll_f2, fadp_ll_f3, fadp_ll_s1, fadp_ll_s2, fadp_ll_s3, fadp_ll_s4;

    /**
     * These hold the shirt images, loaded through imageLoader from the team code.
     */
    private ImageView fadp_iv_gk1, fadp_iv_d1, fadp_iv_d2, fadp_iv_d3, fadp_iv_d4, fadp_iv_d5, fadp_iv_m1, fadp_iv_m2, fadp_iv_m3, fadp_iv_m4, fadp_iv_m5, fadp_iv_f1, fadp_iv_f2, fadp_iv_f3, fadp_iv_s1, fadp_iv_s2, fadp_iv_s3, fadp_iv_s4;

    /**
     * These hold player names; setEachPlayerData resets their colours and then recolours them when
     * the player is not marked available.
     */
    private TextView fadp_tv_gk1_name, fadp_tv_d1_name, fadp_tv_d2_name, fadp_tv_d3_name, fadp_tv_d4_name, fadp_tv_d5_name, fadp_tv_m1_name, fadp_tv_m2_name, fadp_tv_m3_name, fadp_tv_m4_name, fadp_tv_m5_name, fadp_tv_f1_name, fadp_tv_f2_name, fadp_tv_f3_name, fadp_tv_s1_name, fadp_tv_s2_name, fadp_tv_s3_name, fadp_tv_s4_name;

    /**
     * These receive the points string that setData passes to setEachPlayerData for the pick in
     * that slot.
     */
    private TextView fadp_tv_gk1_fix, fadp_tv_d1_fix, fadp_tv_d2_fix, fadp_tv_d3_fix, fadp_tv_d4_fix, fadp_tv_d5_fix, fadp_tv_m1_fix, fadp_tv_m2_fix, fadp_tv_m3_fix, fadp_tv_m4_fix, fadp_tv_m5_fix, fadp_tv_f1_fix, fadp_tv_f2_fix, fadp_tv_f3_fix, fadp_tv_s1_fix, fadp_tv_s2_fix, fadp_tv_s3_fix, fadp_tv_s4_fix;

    /**
     * The error text and retry link are shown only after a failed load; the other three are header
     * views for the chip label, gameweek points and transfers.
     */
    private TextView fce_tv_error, fce_tv_retry, fadp_tv_chip, fadp_tv_points, fadp_tv_transfers;

    private ProgressBar progressBar;
    /**
     * Empty means the last load succeeded. onPreExecute clears it, doInBackground sets one of two
     * messages on failure, and onPostExecute checks it to choose between setData and the error
     * views.
     */
    private String response_error;

    /**
     * Both lists are indexed by pick position minus one and filled in doInBackground. They are
     * read on the UI thread by setData, setEachPlayerData and MyOnClickListener.
     */
    private ArrayList<ModelPickPlayerInfo> modelPickPlayerInfoArrayList = new ArrayList<>();
    private ArrayList<ModelFADPointsExplain> modelFADPointsExplainArrayList = new ArrayList<>();

    /**
     * These count the picks of each type placed so far in one setData pass and choose the next d,
     * m or f slot. They must start at zero, which initializeViews ensures.
     */
    private int gk_count = 0, def_count = 0, mid_count = 0, fwd_count = 0;
    /**
     * The gameweek shown starts at the session's currentGameWeek; the swipe handler keeps it
     * between joinedGameWeek and currentGameWeek.
     */
    int gameweek = 1;
    /**
     * This is the latest load task. The swipe handler reads its status, so it must be non-null
     * before the first swipe, which the load at the end of onCreateView ensures.
     */
    GetGameWeekPicks getGameWeekPicks;
    /**
     * These are header values from the last parsed picks response. active_chip starts empty, which
     * hides the chip label, and each load that reaches the parse overwrites it.
     */
    String gw_transfers, gw_points, active_chip = "";
    /**
     * pointsJson holds the raw body of the picks response, which both header dialogs receive.
     * fixturesJson holds the fixtures array of the live points response and goes to the player
     * dialog.
     */
    String fixturesJson, pointsJson;
    /**
     * This is the container of the loaded content, hidden during a load and shown again at the end
     * of setData.
     */
    RelativeLayout fadp_rl_background;
    ChromeLikeSwipeLayout fadp_swipe_layout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ad_points, container, false);

        progressBar = rootView.findViewById(R.id.fw_pb_progress);
        fce_tv_error = rootView.findViewById(R.id.fce_tv_error);
        fce_tv_retry = rootView.findViewById(R.id.fce_tv_retry);
        // Retry builds a new task because an AsyncTask instance can be executed only once.
        fce_tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGameWeekPicks = new GetGameWeekPicks();
                getGameWeekPicks.execute();
            }
        });

        fadp_tv_points = rootView.findViewById(R.id.fadp_tv_points);
        fadp_tv_chip = rootView.findViewById(R.id.fadp_tv_chip);
        fadp_tv_transfers = rootView.findViewById(R.id.fadp_tv_transfers);
        fadp_rl_background = rootView.findViewById(R.id.fadp_rl_background);
        fadp_swipe_layout = rootView.findViewById(R.id.fadp_swipe_layout);


        // Swipe icons: previous gameweek, current gameweek, next gameweek
        ChromeLikeSwipeLayout.makeConfig()
                .addIcon(R.drawable.ic_prev)
                .addIcon(R.drawable.ic_refresh)
                .addIcon(R.drawable.ic_next)
                .backgroundColor(ContextCompat.getColor(context, R.color.app_background))
                .circleColor(ContextCompat.getColor(context, R.color.app_row_bg_grey))
                .listenItemSelected(new ChromeLikeSwipeLayout.IOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        // A swipe while a gameweek is still loading is ignored, since a second
                        // load would clear and refill the lists the first one is filling.
                        if (getGameWeekPicks.getStatus() != AsyncTask.Status.FINISHED)
                            return;
                        // The index follows the order in which the icons were added: 0 is
                        // previous, 1 is current and 2 is next.
                        switch (index) {
                            case 0:
                                // Earlier weeks stop at joinedGameWeek. With joinedGameWeek 3, a
                                // swipe at gameweek 3 does nothing, while at gameweek 4 it loads
                                // week 3.
                                if (gameweek > sessionManager.getParticularIntField("joinedGameWeek")) {
                                    gameweek--;
                                    getGameWeekPicks = new GetGameWeekPicks();
                                    getGameWeekPicks.execute();
                                }
                                break;
                            case 1:
                                // This jumps back to the current gameweek and skips the load when
                                // that week is already shown.
                                if (gameweek != sessionManager.getParticularIntField("currentGameWeek")) {
                                    gameweek = sessionManager.getParticularIntField("currentGameWeek");
                                    getGameWeekPicks = new GetGameWeekPicks();
                                    getGameWeekPicks.execute();
                                }
                                break;
                            case 2:
                                // Later weeks stop at currentGameWeek, so paging forward never
                                // goes past the current week.
                                if (gameweek < sessionManager.getParticularIntField("currentGameWeek")) {
                                    gameweek++;
                                    getGameWeekPicks = new GetGameWeekPicks();
                                    getGameWeekPicks.execute();
                                }
                                break;
                        }
                        // The title event is posted after every swipe taken, even when the week
                        // did not change, so the subtitle always matches gameweek.
                        EventGlobal eventGlobal = new EventGlobal();
                        eventGlobal.setTitle("Points");
                        eventGlobal.setSubTitle("Gameweek " + gameweek);
                        EventBus.getDefault().post(eventGlobal);

                    }
                }).setTo(fadp_swipe_layout);
        // These header rows open the points and transfers dialogs; they are local because nothing
        // else touches them.
        LinearLayout fadp_ll_points = rootView.findViewById(R.id.fadp_ll_points);
        LinearLayout fadp_ll_transfers = rootView.findViewById(R.id.fadp_ll_transfers);


        // The slot containers must be found before initializeViews runs, because it hides them
        // through these fields and would throw on null ones.
        fadp_ll_gk1 = rootView.findViewById(R.id.fadp_ll_gk1);
        fadp_ll_d1 = rootView.findViewById(R.id.fadp_ll_d1);
        fadp_ll_d2 = rootView.findViewById(R.id.fadp_ll_d2);
        fadp_ll_d3 = rootView.findViewById(R.id.fadp_ll_d3);
        fadp_ll_d4 = rootView.findViewById(R.id.fadp_ll_d4);
        fadp_ll_d5 = rootView.findViewById(R.id.fadp_ll_d5);
        fadp_ll_m1 = rootView.findViewById(R.id.fadp_ll_m1);
        fadp_ll_m2 = rootView.findViewById(R.id.fadp_ll_m2);
        fadp_ll_m3 = rootView.findViewById(R.id.fadp_ll_m3);
        fadp_ll_m4 = rootView.findViewById(R.id.fadp_ll_m4);
        fadp_ll_m5 = rootView.findViewById(R.id.fadp_ll_m5);
        fadp_ll_f1 = rootView.findViewById(R.id.fadp_ll_f1);
        fadp_ll_f2 = rootView.findViewById(R.id.fadp_ll_f2);
        fadp_ll_f3 = rootView.findViewById(R.id.fadp_ll_f3);
        fadp_ll_s1 = rootView.findViewById(R.id.fadp_ll_s1);
        fadp_ll_s2 = rootView.findViewById(R.id.fadp_ll_s2);
        fadp_ll_s3 = rootView.findViewById(R.id.fadp_ll_s3);
        fadp_ll_s4 = rootView.findViewById(R.id.fadp_ll_s4);

        // This hides all slots and zeroes the counters before any data arrives; it only touches
        // the fadp_ll_ fields assigned just above.
        initializeViews();
        fadp_fl_gk1 = rootView.findViewById(R.id.fadp_fl_gk1);
        fadp_fl_d1 = rootView.findViewById(R.id.fadp_fl_d1);
        fadp_fl_d2 = rootView.findViewById(R.id.fadp_fl_d2);
        fadp_fl_d3 = rootView.findViewById(R.id.fadp_fl_d3);
        fadp_fl_d4 = rootView.findViewById(R.id.fadp_fl_d4);
        fadp_fl_d5 = rootView.findViewById(R.id.fadp_fl_d5);
        fadp_fl_m1 = rootView.findViewById(R.id.fadp_fl_m1);
        fadp_fl_m2 = rootView.findViewById(R.id.fadp_fl_m2);
        fadp_fl_m3 = rootView.findViewById(R.id.fadp_fl_m3);
        fadp_fl_m4 = rootView.findViewById(R.id.fadp_fl_m4);
        fadp_fl_m5 = rootView.findViewById(R.id.fadp_fl_m5);
        fadp_fl_f1 = rootView.findViewById(R.id.fadp_fl_f1);
        fadp_fl_f2 = rootView.findViewById(R.id.fadp_fl_f2);
        fadp_fl_f3 = rootView.findViewById(R.id.fadp_fl_f3);
        fadp_fl_s1 = rootView.findViewById(R.id.fadp_fl_s1);
        fadp_fl_s2 = rootView.findViewById(R.id.fadp_fl_s2);
        fadp_fl_s3 = rootView.findViewById(R.id.fadp_fl_s3);
        fadp_fl_s4 = rootView.findViewById(R.id.fadp_fl_s4);

        fadp_iv_gk1 = rootView.findViewById(R.id.fadp_iv_gk1);
        fadp_iv_d1 = rootView.findViewById(R.id.fadp_iv_d1);
        fadp_iv_d2 = rootView.findViewById(R.id.fadp_iv_d2);
        fadp_iv_d3 = rootView.findViewById(R.id.fadp_iv_d3);
        fadp_iv_d4 = rootView.findViewById(R.id.fadp_iv_d4);
        fadp_iv_d5 = rootView.findViewById(R.id.fadp_iv_d5);
        fadp_iv_m1 = rootView.findViewById(R.id.fadp_iv_m1);
        fadp_iv_m2 = rootView.findViewById(R.id.fadp_iv_m2);
        fadp_iv_m3 = rootView.findViewById(R.id.fadp_iv_m3);
        fadp_iv_m4 = rootView.findViewById(R.id.fadp_iv_m4);
        fadp_iv_m5 = rootView.findViewById(R.id.fadp_iv_m5);
        fadp_iv_f1 = rootView.findViewById(R.id.fadp_iv_f1);
        fadp_iv_f2 = rootView.findViewById(R.id.fadp_iv_f2);
        fadp_iv_f3 = rootView.findViewById(R.id.fadp_iv_f3);
        fadp_iv_s1 = rootView.findViewById(R.id.fadp_iv_s1);
        fadp_iv_s2 = rootView.findViewById(R.id.fadp_iv_s2);
        fadp_iv_s3 = rootView.findViewById(R.id.fadp_iv_s3);
        fadp_iv_s4 = rootView.findViewById(R.id.fadp_iv_s4);

        fadp_tv_gk1_name = rootView.findViewById(R.id.fadp_tv_gk1_name);
        fadp_tv_d1_name = rootView.findViewById(R.id.fadp_tv_d1_name);
        fadp_tv_d2_name = rootView.findViewById(R.id.fadp_tv_d2_name);
        fadp_tv_d3_name = rootView.findViewById(R.id.fadp_tv_d3_name);
        fadp_tv_d4_name = rootView.findViewById(R.id.fadp_tv_d4_name);
        fadp_tv_d5_name = rootView.findViewById(R.id.fadp_tv_d5_name);
        fadp_tv_m1_name = rootView.findViewById(R.id.fadp_tv_m1_name);
        fadp_tv_m2_name = rootView.findViewById(R.id.fadp_tv_m2_name);
        fadp_tv_m3_name = rootView.findViewById(R.id.fadp_tv_m3_name);
        fadp_tv_m4_name = rootView.findViewById(R.id.fadp_tv_m4_name);
        fadp_tv_m5_name = rootView.findViewById(R.id.fadp_tv_m5_name);
        fadp_tv_f1_name = rootView.findViewById(R.id.fadp_tv_f1_name);
        fadp_tv_f2_name = rootView.findViewById(R.id.fadp_tv_f2_name);
        fadp_tv_f3_name = rootView.findViewById(R.id.fadp_tv_f3_name);
        fadp_tv_s1_name = rootView.findViewById(R.id.fadp_tv_s1_name);
        fadp_tv_s2_name = rootView.findViewById(R.id.fadp_tv_s2_name);
        fadp_tv_s3_name = rootView.findViewById(R.id.fadp_tv_s3_name);
        fadp_tv_s4_name = rootView.findViewById(R.id.fadp_tv_s4_name);

        fadp_tv_gk1_fix = rootView.findViewById(R.id.fadp_tv_gk1_fix);
        fadp_tv_d1_fix = rootView.findViewById(R.id.fadp_tv_d1_fix);
        fadp_tv_d2_fix = rootView.findViewById(R.id.fadp_tv_d2_fix);
        fadp_tv_d3_fix = rootView.findViewById(R.id.fadp_tv_d3_fix);
        fadp_tv_d4_fix = rootView.findViewById(R.id.fadp_tv_d4_fix);
        fadp_tv_d5_fix = rootView.findViewById(R.id.fadp_tv_d5_fix);
        fadp_tv_m1_fix = rootView.findViewById(R.id.fadp_tv_m1_fix);
        fadp_tv_m2_fix = rootView.findViewById(R.id.fadp_tv_m2_fix);
        fadp_tv_m3_fix = rootView.findViewById(R.id.fadp_tv_m3_fix);
        fadp_tv_m4_fix = rootView.findViewById(R.id.fadp_tv_m4_fix);
        fadp_tv_m5_fix = rootView.findViewById(R.id.fadp_tv_m5_fix);
        fadp_tv_f1_fix = rootView.findViewById(R.id.fadp_tv_f1_fix);
        fadp_tv_f2_fix = rootView.findViewById(R.id.fadp_tv_f2_fix);
        fadp_tv_f3_fix = rootView.findViewById(R.id.fadp_tv_f3_fix);
        fadp_tv_s1_fix = rootView.findViewById(R.id.fadp_tv_s1_fix);
        fadp_tv_s2_fix = rootView.findViewById(R.id.fadp_tv_s2_fix);
        fadp_tv_s3_fix = rootView.findViewById(R.id.fadp_tv_s3_fix);
        fadp_tv_s4_fix = rootView.findViewById(R.id.fadp_tv_s4_fix);

        fadp_ll_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragmentGameWeekPoints dialogFragmentGameWeekPoints = new DialogFragmentGameWeekPoints();
                Bundle bundle = new Bundle();
                // The dialog gets whatever pointsJson the latest load assigned, which is still
                // null if no picks response has arrived yet.
                bundle.putString("jsonString", pointsJson);
                dialogFragmentGameWeekPoints.setArguments(bundle);
                dialogFragmentGameWeekPoints.show(getFragmentManager(), "dialogFragmentGameWeekPoints");
            }
        });

        fadp_ll_transfers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragmentGameWeekTransfers dialogFragmentGameWeekTransfers = new DialogFragmentGameWeekTransfers();
                Bundle bundle = new Bundle();
                // The transfers dialog receives the same raw picks body as the points dialog and
                // parses its own part from it.
                bundle.putString("jsonString", pointsJson);
                dialogFragmentGameWeekTransfers.setArguments(bundle);
                dialogFragmentGameWeekTransfers.show(getFragmentManager(), "dialogFragmentGameWeekPoints");
            }
        });


        // Every slot uses the same listener class, which finds its pick through the view's tag
        // rather than through the slot field.
        fadp_ll_gk1.setOnClickListener(new MyOnClickListener());
        fadp_ll_d1.setOnClickListener(new MyOnClickListener());
        fadp_ll_d2.setOnClickListener(new MyOnClickListener());
        fadp_ll_d3.setOnClickListener(new MyOnClickListener());
        fadp_ll_d4.setOnClickListener(new MyOnClickListener());
        fadp_ll_d5.setOnClickListener(new MyOnClickListener());
        fadp_ll_m1.setOnClickListener(new MyOnClickListener());
        fadp_ll_m2.setOnClickListener(new MyOnClickListener());
        fadp_ll_m3.setOnClickListener(new MyOnClickListener());
        fadp_ll_m4.setOnClickListener(new MyOnClickListener());
        fadp_ll_m5.setOnClickListener(new MyOnClickListener());
        fadp_ll_f1.setOnClickListener(new MyOnClickListener());
        fadp_ll_f2.setOnClickListener(new MyOnClickListener());
        fadp_ll_f3.setOnClickListener(new MyOnClickListener());
        fadp_ll_s1.setOnClickListener(new MyOnClickListener());
        fadp_ll_s2.setOnClickListener(new MyOnClickListener());
        fadp_ll_s3.setOnClickListener(new MyOnClickListener());
        fadp_ll_s4.setOnClickListener(new MyOnClickListener());


        // This enables onCreateOptionsMenu, which adds the dream team entry.
        setHasOptionsMenu(true);

        // The first load runs last, after every view that onPreExecute and setData touch has been
        // found.
        gameweek = sessionManager.getParticularIntField("currentGameWeek");
        getGameWeekPicks = new GetGameWeekPicks();
        getGameWeekPicks.execute();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_points, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the dream team item has an action, and the method returns true for every item, so
        // each selection counts as handled here.
        switch (item.getItemId()) {
            case R.id.mp_dream_team:
                // The dream team screen receives the gameweek currently shown, not necessarily the
                // current one.
                startActivity(new Intent(context, ActivityDreamTeam.class).putExtra("gameweek", gameweek));
                break;
        }
        return true;
    }

    /**
     * Draws the results of the last successful load and is called only from onPostExecute when
     * response_error is empty.
     */
    private void setData() {
        // Slots are reused across loads, so they are hidden and the counters zeroed first;
        // otherwise a week with fewer picks of a type would leave last week's slot showing.
        initializeViews();

        if (active_chip.isEmpty()) {
            fadp_tv_chip.setVisibility(View.GONE);
        } else {
            // A chip code other than these three leaves the label's previous text in place but
            // still makes the label visible.
            switch (active_chip) {
                case "attack":
                    fadp_tv_chip.setText("All Out Attack");
                    break;
                case "3xc":
                    fadp_tv_chip.setText("Triple Captain");
                    break;
                case "bboost":
                    fadp_tv_chip.setText("Bench Boost");
                    break;
            }
            fadp_tv_chip.setVisibility(View.VISIBLE);
        }

        fadp_tv_points.setText(gw_points);
        fadp_tv_transfers.setText(gw_transfers);

        // Picks are walked in list order, which is position order because the list is indexed by
        // position minus one. Positions 12 to 15 go to s1 to s4 by number, and the rest are placed
        // by element type in the order met.
        for (ModelPickPlayerInfo modelPickPlayerInfo : modelPickPlayerInfoArrayList) {
            // The pick's points total from the explain list, shown in the slot's value view.
            // Position "12" reads index 11.
            String points = modelFADPointsExplainArrayList.get(Integer.parseInt(modelPickPlayerInfo.getPosition()) - 1).getTotal_points();
            // The bench positions are tested before the type branches, so a goalkeeper at 12 to 15
            // goes to the bench slot and never to gk1.
            if (modelPickPlayerInfo.getPosition().equals("15")) {
                setEachPlayerData(fadp_ll_s4, fadp_fl_s4, fadp_tv_s4_name, fadp_tv_s4_fix, fadp_iv_s4, modelPickPlayerInfo, points);
            } else if (modelPickPlayerInfo.getPosition().equals("14")) {
                setEachPlayerData(fadp_ll_s3, fadp_fl_s3, fadp_tv_s3_name, fadp_tv_s3_fix, fadp_iv_s3, modelPickPlayerInfo, points);
            } else if (modelPickPlayerInfo.getPosition().equals("13")) {
                setEachPlayerData(fadp_ll_s2, fadp_fl_s2, fadp_tv_s2_name, fadp_tv_s2_fix, fadp_iv_s2, modelPickPlayerInfo, points);
            } else if (modelPickPlayerInfo.getPosition().equals("12")) {
                setEachPlayerData(fadp_ll_s1, fadp_fl_s1, fadp_tv_s1_name, fadp_tv_s1_fix, fadp_iv_s1, modelPickPlayerInfo, points);

            } else if (modelPickPlayerInfo.getPosition().equals("1") && modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("GKP")) {
                setEachPlayerData(fadp_ll_gk1, fadp_fl_gk1, fadp_tv_gk1_name, fadp_tv_gk1_fix, fadp_iv_gk1, modelPickPlayerInfo, points);
                gk_count++;
            } else if (modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("DEF")) {
                if (def_count == 0) {
                    setEachPlayerData(fadp_ll_d1, fadp_fl_d1, fadp_tv_d1_name, fadp_tv_d1_fix, fadp_iv_d1, modelPickPlayerInfo, points);
                } else if (def_count == 1) {
                    setEachPlayerData(fadp_ll_d2, fadp_fl_d2, fadp_tv_d2_name, fadp_tv_d2_fix, fadp_iv_d2, modelPickPlayerInfo, points);
                } else if (def_count == 2) {
                    setEachPlayerData(fadp_ll_d3, fadp_fl_d3, fadp_tv_d3_name, fadp_tv_d3_fix, fadp_iv_d3, modelPickPlayerInfo, points);
                } else if (def_count == 3) {
                    setEachPlayerData(fadp_ll_d4, fadp_fl_d4, fadp_tv_d4_name, fadp_tv_d4_fix, fadp_iv_d4, modelPickPlayerInfo, points);
                } else if (def_count == 4) {
                    setEachPlayerData(fadp_ll_d5, fadp_fl_d5, fadp_tv_d5_name, fadp_tv_d5_fix, fadp_iv_d5, modelPickPlayerInfo, points);
                }
                def_count++;
            } else if (modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("MID")) {
                if (mid_count == 0) {
                    setEachPlayerData(fadp_ll_m1, fadp_fl_m1, fadp_tv_m1_name, fadp_tv_m1_fix, fadp_iv_m1, modelPickPlayerInfo, points);
                } else if (mid_count == 1) {
                    setEachPlayerData(fadp_ll_m2, fadp_fl_m2, fadp_tv_m2_name, fadp_tv_m2_fix, fadp_iv_m2, modelPickPlayerInfo, points);
                } else if (mid_count == 2) {
                    setEachPlayerData(fadp_ll_m3, fadp_fl_m3, fadp_tv_m3_name, fadp_tv_m3_fix, fadp_iv_m3, modelPickPlayerInfo, points);
                } else if (mid_count == 3) {
                    setEachPlayerData(fadp_ll_m4, fadp_fl_m4, fadp_tv_m4_name, fadp_tv_m4_fix, fadp_iv_m4, modelPickPlayerInfo, points);
                } else if (mid_count == 4) {
                    setEachPlayerData(fadp_ll_m5, fadp_fl_m5, fadp_tv_m5_name, fadp_tv_m5_fix, fadp_iv_m5, modelPickPlayerInfo, points);
                }
                mid_count++;
            } else if (modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("FWD")) {
                if (fwd_count == 0) {
                    setEachPlayerData(fadp_ll_f1, fadp_fl_f1, fadp_tv_f1_name, fadp_tv_f1_fix, fadp_iv_f1, modelPickPlayerInfo, points);
                } else if (fwd_count == 1) {
                    setEachPlayerData(fadp_ll_f2, fadp_fl_f2, fadp_tv_f2_name, fadp_tv_f2_fix, fadp_iv_f2, modelPickPlayerInfo, points);
                } else if (fwd_count == 2) {
                    setEachPlayerData(fadp_ll_f3, fadp_fl_f3, fadp_tv_f3_name, fadp_tv_f3_fix, fadp_iv_f3, modelPickPlayerInfo, points);
                }
                fwd_count++;
            }
        }
        // The content is shown only after every slot is filled, so a half-drawn squad is never
        // visible.
        fadp_rl_background.setVisibility(View.VISIBLE);
    }

    /**
     * Fills one slot from a pick: visibility, name, points text, shirt and tag, then rebuilds its
     * badges and availability colours. Because slots are reused, every property set here is either
     * reset first or overwritten on each call.
     */
    private void setEachPlayerData(LinearLayout linearLayout, FrameLayout frameLayout, TextView textViewName, TextView textViewFix, ImageView imageView, ModelPickPlayerInfo modelPickPlayerInfo, String points) {
        linearLayout.setVisibility(View.VISIBLE);
        textViewName.setText(modelPickPlayerInfo.getModelPlayerInfo().getWeb_name());
        textViewFix.setText(points);
        // The shirt URL is built from the team code, and the boolean passed is false only for
        // goalkeepers.
        imageLoader.displayImage(SFRestClient.getPlayerShirt(modelPickPlayerInfo.getModelTeamInfo().getCode(), !modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("GKP")), imageView, displayImageOptions);
        // MyOnClickListener parses this tag into the list index, so it must be the position
        // string; for example, "7" becomes index 6.
        linearLayout.setTag(modelPickPlayerInfo.getPosition());

        // Remove badges added earlier, keeping only the first child
        if (frameLayout.getChildCount() > 1) {
            // The loop count is fixed before any removal, and each pass removes the current last
            // child. With 4 children, total_views is 4, three removals happen, and child 0 stays.
            for (int i = 1, total_views = frameLayout.getChildCount(); i < total_views; i++) {
                frameLayout.removeViewAt(frameLayout.getChildCount() - 1);
            }
        }
        // The default colours are restored because a pick that earlier used this slot may have
        // been recoloured by the availability branch below.
        textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_dark_green));
        textViewName.setTextColor(ContextCompat.getColor(context, R.color.app_white));

        // Captain and vice-captain use one layout; the boolean decides whether the badge reads C
        // or V.
        if (modelPickPlayerInfo.is_captain())
            frameLayout.addView(inflateLayout(R.layout.layout_captain, true, Gravity.END | Gravity.BOTTOM));
        if (modelPickPlayerInfo.is_vice_captain())
            frameLayout.addView(inflateLayout(R.layout.layout_captain, false, Gravity.END | Gravity.BOTTOM));
        // The dream team flag is read from the explain entry at the same index as the points shown
        // in this slot.
        if (modelFADPointsExplainArrayList.get(Integer.parseInt(modelPickPlayerInfo.getPosition()) - 1).isIn_dreamteam())
            frameLayout.addView(inflateLayout(R.layout.layout_dream_team, false, Gravity.START | Gravity.BOTTOM));
        // Any status other than "a", compared case-insensitively, gets a coloured name and a
        // chance badge.
        if (!modelPickPlayerInfo.getModelPlayerInfo().getStatus().equalsIgnoreCase("a")) {
            // 75 is used when the next-round chance fails to parse.
            int chance_next = 75;
            try {
                // The next-round value is read first, so a non-numeric this-round value, whose
                // result is discarded, does not keep chance_next at 75.
                chance_next = Integer.parseInt(modelPickPlayerInfo.getModelPlayerInfo().getChance_of_playing_next_round());
                Integer.parseInt(modelPickPlayerInfo.getModelPlayerInfo().getChance_of_playing_this_round());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The thresholds match inflateInjuryLayout: 25 gives red, 50 gives orange, and 75 or
            // more gives light orange.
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
            // The chance badge is added after any captain and dream team badges, so the removal
            // loop above clears it on the next fill.
            frameLayout.addView(inflateInjuryLayout(chance_next));
        }
    }

    /**
     * Builds a 16dp square badge placed at the given gravity. isCaptain matters only for the
     * captain layout, where it picks C or V; the dream team layout ignores it.
     */
    private View inflateLayout(int layoutId, boolean isCaptain, int gravity) {
        // The view is inflated without a parent, so its FrameLayout params are set explicitly
        // before it is added to the slot.
        View rootView = LayoutInflater.from(context).inflate(layoutId, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dp2px(context, 16), Utils.dp2px(context, 16));
        params.gravity = gravity;
        rootView.setLayoutParams(params);

        if (layoutId == R.layout.layout_captain) {
            TextView fadp_tv_captain = rootView.findViewById(R.id.ft_tv_captain);
            fadp_tv_captain.setGravity(Gravity.CENTER);
            fadp_tv_captain.setText(isCaptain ? "C" : "V");
            // The cast below needs this text view's background to be a GradientDrawable; any other
            // drawable type throws ClassCastException.
            Drawable drawable = fadp_tv_captain.getBackground();
            fadp_tv_captain.setTextColor(ContextCompat.getColor(context, R.color.app_white));
            ((GradientDrawable) drawable).setColor(ContextCompat.getColor(context, R.color.primary_text));

            // With the "3xc" chip the colours are swapped to dark text on a white fill, which
            // marks the tripled captain.
            if (active_chip.equals("3xc")) {
                fadp_tv_captain.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                ((GradientDrawable) drawable).setColor(ContextCompat.getColor(context, R.color.app_white));
            }
        }
        return rootView;
    }

    /**
     * Builds the 20dp top-end badge that shows the chance number. injury is the value chosen in
     * setEachPlayerData, which is 75 when the next-round chance could not be parsed.
     */
    private View inflateInjuryLayout(int injury) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_player_injury, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dp2px(context, 20), Utils.dp2px(context, 20));
        params.gravity = Gravity.END | Gravity.TOP;
        rootView.setLayoutParams(params);

        TextView fadp_tv_injury = rootView.findViewById(R.id.ft_tv_injury);
        fadp_tv_injury.setGravity(Gravity.CENTER);
        fadp_tv_injury.setText(String.valueOf(injury));

        // For example, 25 gives the high drawable with white text, 50 the medium one and 75 the
        // light one, both with dark text.
        if (injury < 30) {
            fadp_tv_injury.setBackgroundResource(R.drawable.ic_injury_high);
            fadp_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.app_white));
        } else if (injury < 60) {
            fadp_tv_injury.setBackgroundResource(R.drawable.ic_injury_medium);
            fadp_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        } else {
            fadp_tv_injury.setBackgroundResource(R.drawable.ic_injury_light);
            fadp_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }
        return rootView;
    }

    /**
     * Resets the slot assignment state by zeroing the per-type counters and hiding all 18 slot
     * containers. It needs the fadp_ll_ fields bound, so it cannot run before onCreateView finds
     * them.
     */
    void initializeViews() {
        gk_count = 0;
        def_count = 0;
        mid_count = 0;
        fwd_count = 0;

        fadp_ll_gk1.setVisibility(View.GONE);
        fadp_ll_d1.setVisibility(View.GONE);
        fadp_ll_d2.setVisibility(View.GONE);
        fadp_ll_d3.setVisibility(View.GONE);
        fadp_ll_d4.setVisibility(View.GONE);
        fadp_ll_d5.setVisibility(View.GONE);
        fadp_ll_m1.setVisibility(View.GONE);
        fadp_ll_m2.setVisibility(View.GONE);
        fadp_ll_m3.setVisibility(View.GONE);
        fadp_ll_m4.setVisibility(View.GONE);
        fadp_ll_m5.setVisibility(View.GONE);
        fadp_ll_f1.setVisibility(View.GONE);
        fadp_ll_f2.setVisibility(View.GONE);
        fadp_ll_f3.setVisibility(View.GONE);
        fadp_ll_s1.setVisibility(View.GONE);
        fadp_ll_s2.setVisibility(View.GONE);
        fadp_ll_s3.setVisibility(View.GONE);
        fadp_ll_s4.setVisibility(View.GONE);
    }

    /**
     * Loads the shown gameweek once; each instance runs only once, so every caller creates a new
     * one. The gameweek field is read in the background when the URLs are built.
     */
    private class GetGameWeekPicks extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fadp_rl_background.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            response_error = "";
            fce_tv_error.setVisibility(View.GONE);
            fce_tv_retry.setVisibility(View.GONE);
            modelFADPointsExplainArrayList.clear();
            modelPickPlayerInfoArrayList.clear();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // Fetches the picks for the stored event id and gameweek. With ignoreHttpErrors an
                // error status still returns its body, and a non-JSON body then fails in the inner
                // try, giving the "no points" message instead of the network one.
                Connection.Response pickResponse = Jsoup.connect(SFRestClient.BASE_URL + SFRestClient.getPickUrl(sessionManager.getParticularField("eventId"), gameweek))
                        .timeout(10000)
                        .followRedirects(true)
                        .ignoreContentType(true)
                        .ignoreHttpErrors(true)
                        .cookies(sessionManager.getUserCookies())
                        .method(Connection.Method.GET)
                        .execute();
                // Fetches the live points for the same gameweek. Both requests finish before any
                // parsing, and a timeout or connection failure in either one lands in the outer
                // catch.
                Connection.Response pointsResponse = Jsoup.connect(SFRestClient.BASE_URL + SFRestClient.getWeekLiveUrl(gameweek))
                        .timeout(10000)
                        .followRedirects(true)
                        .ignoreContentType(true)
                        .ignoreHttpErrors(true)
                        .cookies(sessionManager.getUserCookies())
                        .method(Connection.Method.GET)
                        .execute();
                try {
                    // The body is stored before parsing, so a body that later fails to parse still
                    // replaces the previous week's dialog data.
                    pointsJson = pickResponse.body();
                    JSONObject pickResponseObject = new JSONObject(pickResponse.body());
                    active_chip = pickResponseObject.getString("active_chip");

                    JSONObject entryHistoryJsonObject = pickResponseObject.getJSONObject("entry_history");

                    gw_points = entryHistoryJsonObject.getString("points");
                    // For example, 2 transfers with a cost of 4 give "2(-4pts)", and a cost of 0
                    // gives just "2".
                    gw_transfers = entryHistoryJsonObject.getString("event_transfers") +
                            (entryHistoryJsonObject.getInt("event_transfers_cost") != 0 ? "(" + (entryHistoryJsonObject.getInt("event_transfers_cost") * -1) + "pts)" : "");
                    JSONArray pickedJsonArray = pickResponseObject.getJSONArray("picks");
                    // The elements object is keyed by player id string, and each pick's element
                    // value is looked up in it below.
                    JSONObject pointsJsonObject = new JSONObject(pointsResponse.body()).getJSONObject("elements");
                    fixturesJson = new JSONObject(pointsResponse.body()).getJSONArray("fixtures").toString();

                    // Pre-fill so entries can be set by pick position
                    modelPickPlayerInfoArrayList.addAll(Collections.nCopies(pickedJsonArray.length(), new ModelPickPlayerInfo()));
                    // nCopies repeats one shared placeholder instance. Indexes never set keep that
                    // placeholder, so get never returns null in setData.
                    modelFADPointsExplainArrayList.addAll(Collections.nCopies(pickedJsonArray.length(), new ModelFADPointsExplain()));
                    for (int i = 0; i < pickedJsonArray.length(); i++) {
                        JSONObject jsonObject = pickedJsonArray.getJSONObject(i);

                        ModelPlayerInfo modelPlayerInfo = SFJsonParse.getPlayerInfo(jsonObject.getString("element"));
                        ModelTeamInfo modelTeamInfo = SFJsonParse.getTeamInfo(modelPlayerInfo.getTeam());
                        ModelElementType modelElementType = SFJsonParse.getElementTypeInfo(modelPlayerInfo.getElement_type());
                        ModelPickPlayerInfo modelPickPlayerInfo = new ModelPickPlayerInfo(modelPlayerInfo.getNow_cost(), jsonObject.getString("multiplier"), jsonObject.getString("position"), jsonObject.getString("element"), false, false, false, false, jsonObject.getBoolean("is_captain"), jsonObject.getBoolean("is_vice_captain"), modelPlayerInfo, modelTeamInfo, modelElementType);
                        // A position outside 1 to the pick count throws IndexOutOfBoundsException,
                        // which is not a JSONException, so it reaches the outer catch and gives
                        // "Unable to get points."
                        modelPickPlayerInfoArrayList.set(jsonObject.getInt("position") - 1, modelPickPlayerInfo);

                        // A pick id missing from elements throws JSONException, and the whole load
                        // then fails with the "no points" message.
                        JSONObject jsonObject1 = pointsJsonObject.getJSONObject(jsonObject.getString("element"));
                        int total_points = jsonObject1.getJSONObject("stats").getInt("total_points");
                        ArrayList<String> fixtures = new ArrayList<>();
                        HashMap<String,ArrayList<String>> nameList = new HashMap<>();
                        HashMap<String,ArrayList<String>> pointsList = new HashMap<>();
                        HashMap<String,ArrayList<String>> valuesList = new HashMap<>();

                        // Each explain item is an array: index 0 is an object of stat entries,
                        // each with name, points and value, and index 1 is the fixture key.
                        JSONArray jsonArray = jsonObject1.getJSONArray("explain");
                        if (jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONArray jsonArray1 = jsonArray.getJSONArray(j);
                                JSONObject jObject = jsonArray1.getJSONObject(0);
                                fixtures.add(jsonArray1.getString(1));

                                Iterator<?> iter = jObject.keys();
                                ArrayList<String> names = new ArrayList<>();
                                ArrayList<String> values = new ArrayList<>();
                                ArrayList<String> points = new ArrayList<>();
                                while (iter.hasNext()) {
                                    String key = (String) iter.next();
                                    JSONObject value = jObject.getJSONObject(key);
                                    names.add(value.getString("name"));
                                    points.add(value.getString("points"));
                                    values.add(value.getString("value"));
                                }
                                // The three maps are keyed by fixture. A repeated fixture key
                                // replaces the earlier lists, while fixtures keeps both entries.
                                nameList.put(jsonArray1.getString(1),names);
                                pointsList.put(jsonArray1.getString(1),points);
                                valuesList.put(jsonArray1.getString(1),values);
                            }
                            // The stored total is multiplier times total_points; for example, a
                            // multiplier of 2 and 6 points give "12". A pick with an empty explain
                            // array keeps the placeholder entry at its index.
                            ModelFADPointsExplain modelFADPointsExplain = new ModelFADPointsExplain(jsonObject.getString("element"), String.valueOf(jsonObject.getInt("multiplier") * total_points), fixtures, nameList, valuesList, pointsList, jsonObject1.getJSONObject("stats").getBoolean("in_dreamteam"));
                            modelFADPointsExplainArrayList.set(jsonObject.getInt("position") - 1, modelFADPointsExplain);
                        }

                    }

                } catch (JSONException e) {
                    // Any parse failure, including a missing key, ends here with the lists
                    // possibly half filled. onPostExecute then shows the error and skips setData,
                    // and the next load clears the lists.
                    e.printStackTrace();
                    response_error = "You haven't earned any points yet.";
                }
            } catch (Exception e) {
                // Network failures and index errors from bad positions end up here with the
                // generic message.
                e.printStackTrace();
                response_error = "Unable to get points.";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // An empty response_error is the only success signal; the lists themselves are not
            // checked here.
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
     * Opens the per-player points breakdown for the tapped slot, using the tag that
     * setEachPlayerData stored.
     */
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Tag "12" gives index 11. Only visible slots can be tapped, and each visible slot was
            // tagged during the current setData.
            int position = Integer.parseInt(view.getTag().toString()) - 1;
            // Entries built in doInBackground always have at least one fixture; an empty list
            // shows the toast instead of the dialog.
            if (modelFADPointsExplainArrayList.get(position).getFixtureArrayList().size() > 0) {
                DialogFragmentPlayerPoints dialogFragmentPlayerPoints = new DialogFragmentPlayerPoints();
                Bundle bundle = new Bundle();
                // The dialog gets the explain entry for this pick and the fixtures array from the
                // same load.
                bundle.putSerializable("modelData", modelFADPointsExplainArrayList.get(position));
                bundle.putString("fixture", fixturesJson);
                dialogFragmentPlayerPoints.setArguments(bundle);
                dialogFragmentPlayerPoints.show(getFragmentManager(), "dialogFragmentPlayerPoints");
            } else {
                SFUtils.showToast(context, "Not played any match");
            }

        }
    }
}
