/*
 * Shows the user's squad of picks on a pitch-and-bench layout and lets them change it before
 * sending it back to the server. getTeamData fetches the team over REST and fills
 * modelPickPlayerInfoArrayList so that index i holds the pick at position i+1. setData then
 * renders each pick into a fixed slot and recounts keepers, defenders, midfielders and forwards.
 * Captain changes from the slot popup, drag-and-drop swaps and chip choices from
 * DialogFragmentTeamPlay all edit that list, set isChanged and re-render. The submit menu item
 * runs SubmitTeamData, which posts preparePostJson's body and replaces the list with the server's
 * reply; the drag rules, setFABIcon and preparePostJson all read the counts from the latest
 * setData run.
 */
package com.zalrelin.football.league.fragments;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.view.DragEvent;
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
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.utils.Utils;
import com.zalrelin.football.league.ActivityPlayerInfoContainer;
import com.zalrelin.football.league.R;
import com.zalrelin.football.league.dialogs.DialogFragmentTeamPlay;
import com.zalrelin.football.league.helpers.Logger;
import com.zalrelin.football.league.helpers.SFJsonParse;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.model_events.EventDialogFragmentTeamPlay;
import com.zalrelin.football.league.model_events.EventGlobal;
import com.zalrelin.football.league.models.ModelElementType;
import com.zalrelin.football.league.models.ModelPickPlayerInfo;
import com.zalrelin.football.league.models.ModelPlayerInfo;
import com.zalrelin.football.league.models.ModelTeamInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * A screen fragment holding one team in memory, built on FragmentBase, which supplies context,
 * sessionManager, imageLoader and displayImageOptions. Each slot is a LinearLayout (ft_ll_*)
 * holding a FrameLayout for badges, a shirt ImageView, a name TextView and a fixture TextView. The
 * slot suffixes are gk1, d1–d5, m1–m5, f1–f3 and the bench s1–s4. Each slot's tag carries its
 * pick's position, which links a view back to its list entry.
 */
public class FragmentADCTeam extends FragmentBase{

    private ProgressBar progressBar;
    private FloatingActionButton ft_fab_chip;
    private TextView fce_tv_error,fce_tv_retry,
            ft_tv_gk1_name,ft_tv_d1_name,ft_tv_d2_name,ft_tv_d3_name,ft_tv_d4_name,ft_tv_d5_name,
            ft_tv_m1_name,ft_tv_m2_name,ft_tv_m3_name,ft_tv_m4_name,ft_tv_m5_name,
            ft_tv_f1_name,ft_tv_f2_name,ft_tv_f3_name,ft_tv_s1_name,
            ft_tv_s2_name,ft_tv_s3_name,ft_tv_s4_name,
            ft_tv_d1_fix,ft_tv_d2_fix,ft_tv_d3_fix,ft_tv_d4_fix,ft_tv_d5_fix,
            ft_tv_m1_fix,ft_tv_m2_fix,ft_tv_m3_fix,ft_tv_m4_fix,ft_tv_m5_fix,
            ft_tv_f1_fix,ft_tv_f2_fix,ft_tv_f3_fix,ft_tv_gk1_fix,ft_tv_s1_fix,
            ft_tv_s2_fix,ft_tv_s3_fix,ft_tv_s4_fix;

    private LinearLayout ft_ll_d1, ft_ll_d2, ft_ll_d3, ft_ll_d4, ft_ll_d5, ft_ll_m1, ft_ll_m2, ft_ll_m3, ft_ll_m4, ft_ll_m5,
            ft_ll_f1, ft_ll_f2, ft_ll_f3,ft_ll_s1,ft_ll_s2,ft_ll_s3,ft_ll_s4,ft_ll_gk1;
    private FrameLayout ft_fl_d1, ft_fl_d2, ft_fl_d3, ft_fl_d4, ft_fl_d5, ft_fl_m1, ft_fl_m2, ft_fl_m3, ft_fl_m4, ft_fl_m5,
            ft_fl_f1, ft_fl_f2, ft_fl_f3,ft_fl_s1,ft_fl_s2,ft_fl_s3,ft_fl_s4,ft_fl_gk1;
    private ImageView ft_iv_d1, ft_iv_d2, ft_iv_d3, ft_iv_d4, ft_iv_d5, ft_iv_m1, ft_iv_m2, ft_iv_m3, ft_iv_m4, ft_iv_m5,
            ft_iv_f1, ft_iv_f2, ft_iv_f3, ft_iv_gk1,ft_iv_s1,ft_iv_s2,ft_iv_s3,ft_iv_s4;
    private LinearLayout ft_ll_background, ft_ll_layout_sub;
    private RelativeLayout ft_rl_root;
    ImageView ft_iv_back,ft_iv_bboost_back;
    SwipeRefreshLayout ft_srl_refresh;

    private MenuItem menuSubmit;

    /**
     * Names of chips whose status_for_entry was "played" in the last team load. They go to the
     * chip dialog; this class only fills them in.
     */
    ArrayList<String> playedChips;

    /**
     * Set to "" when a request starts; it stays empty only on success. Any other text is shown in
     * fce_tv_error together with the retry link.
     */
    private String response_error;

    /**
     * active_chip is the chip the server reports as active; selected_chip is the user's current
     * choice. Both start as "" (no chip). preparePostJson compares them to decide whether to send
     * a chip change, and inflateLayout and setFABIcon style the screen from selected_chip.
     */
    String active_chip = "", selected_chip = "";


    /**
     * Finds every view, wires the listeners and starts the first team load. Each pitch and bench
     * slot gets the same three listeners: a click popup, a long-press drag start and a drag
     * receiver. ft_ll_background only receives drags, so a drop outside any slot still reaches
     * MyDragListener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ad_team, container, false);

        ft_fab_chip = rootView.findViewById(R.id.ft_fab_chip);

        progressBar = rootView.findViewById(R.id.fw_pb_progress);
        fce_tv_error = rootView.findViewById(R.id.fce_tv_error);
        fce_tv_retry = rootView.findViewById(R.id.fce_tv_retry);
        // Retry discards local edits. The submit item is hidden and isChanged cleared before the
        // reload, so the reloaded team starts unchanged; menuSubmit must already have been set by
        // onCreateOptionsMenu.
        fce_tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSubmit.setVisible(false);
                isChanged = false;
                getTeamData();
            }
        });

        ft_rl_root = rootView.findViewById(R.id.ft_rl_root);
        ft_ll_background = rootView.findViewById(R.id.ft_ll_background);
        ft_ll_layout_sub = rootView.findViewById(R.id.ft_ll_layout_sub);
        ft_iv_back = rootView.findViewById(R.id.ft_iv_back);
        ft_iv_bboost_back = rootView.findViewById(R.id.ft_iv_bboost_back);

        ft_srl_refresh = rootView.findViewById(R.id.ft_srl_refresh);
        // The spinner's colours only; the request itself hides the swipe spinner and shows
        // progressBar instead.
        ft_srl_refresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(context,R.color.app_white));
        ft_srl_refresh.setColorSchemeColors(ContextCompat.getColor(context,R.color.app_primary));
        // Pull-to-refresh behaves exactly like retry: local edits are dropped and the team is
        // fetched again.
        ft_srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                menuSubmit.setVisible(false);
                isChanged = false;
                getTeamData();
            }
        });

        ft_ll_gk1 = rootView.findViewById(R.id.ft_ll_gk1);
        ft_ll_d1 = rootView.findViewById(R.id.ft_ll_d1);
        ft_ll_d2 = rootView.findViewById(R.id.ft_ll_d2);
        ft_ll_d3 = rootView.findViewById(R.id.ft_ll_d3);
        ft_ll_d4 = rootView.findViewById(R.id.ft_ll_d4);
        ft_ll_d5 = rootView.findViewById(R.id.ft_ll_d5);
        ft_ll_m1 = rootView.findViewById(R.id.ft_ll_m1);
        ft_ll_m2 = rootView.findViewById(R.id.ft_ll_m2);
        ft_ll_m3 = rootView.findViewById(R.id.ft_ll_m3);
        ft_ll_m4 = rootView.findViewById(R.id.ft_ll_m4);
        ft_ll_m5 = rootView.findViewById(R.id.ft_ll_m5);
        ft_ll_f1 = rootView.findViewById(R.id.ft_ll_f1);
        ft_ll_f2 = rootView.findViewById(R.id.ft_ll_f2);
        ft_ll_f3 = rootView.findViewById(R.id.ft_ll_f3);
        ft_ll_s1 = rootView.findViewById(R.id.ft_ll_s1);
        ft_ll_s2 = rootView.findViewById(R.id.ft_ll_s2);
        ft_ll_s3 = rootView.findViewById(R.id.ft_ll_s3);
        ft_ll_s4 = rootView.findViewById(R.id.ft_ll_s4);

        // initializeViews touches only the ft_ll_ slots and the counters, so it can run here,
        // before the frame, image and text views are looked up.
        initializeViews();

        ft_fl_gk1 = rootView.findViewById(R.id.ft_fl_gk1);
        ft_fl_d1 = rootView.findViewById(R.id.ft_fl_d1);
        ft_fl_d2 = rootView.findViewById(R.id.ft_fl_d2);
        ft_fl_d3 = rootView.findViewById(R.id.ft_fl_d3);
        ft_fl_d4 = rootView.findViewById(R.id.ft_fl_d4);
        ft_fl_d5 = rootView.findViewById(R.id.ft_fl_d5);
        ft_fl_m1 = rootView.findViewById(R.id.ft_fl_m1);
        ft_fl_m2 = rootView.findViewById(R.id.ft_fl_m2);
        ft_fl_m3 = rootView.findViewById(R.id.ft_fl_m3);
        ft_fl_m4 = rootView.findViewById(R.id.ft_fl_m4);
        ft_fl_m5 = rootView.findViewById(R.id.ft_fl_m5);
        ft_fl_f1 = rootView.findViewById(R.id.ft_fl_f1);
        ft_fl_f2 = rootView.findViewById(R.id.ft_fl_f2);
        ft_fl_f3 = rootView.findViewById(R.id.ft_fl_f3);
        ft_fl_s1 = rootView.findViewById(R.id.ft_fl_s1);
        ft_fl_s2 = rootView.findViewById(R.id.ft_fl_s2);
        ft_fl_s3 = rootView.findViewById(R.id.ft_fl_s3);
        ft_fl_s4 = rootView.findViewById(R.id.ft_fl_s4);

        ft_iv_gk1 = rootView.findViewById(R.id.ft_iv_gk1);
        ft_iv_d1 = rootView.findViewById(R.id.ft_iv_d1);
        ft_iv_d2 = rootView.findViewById(R.id.ft_iv_d2);
        ft_iv_d3 = rootView.findViewById(R.id.ft_iv_d3);
        ft_iv_d4 = rootView.findViewById(R.id.ft_iv_d4);
        ft_iv_d5 = rootView.findViewById(R.id.ft_iv_d5);
        ft_iv_m1 = rootView.findViewById(R.id.ft_iv_m1);
        ft_iv_m2 = rootView.findViewById(R.id.ft_iv_m2);
        ft_iv_m3 = rootView.findViewById(R.id.ft_iv_m3);
        ft_iv_m4 = rootView.findViewById(R.id.ft_iv_m4);
        ft_iv_m5 = rootView.findViewById(R.id.ft_iv_m5);
        ft_iv_f1 = rootView.findViewById(R.id.ft_iv_f1);
        ft_iv_f2 = rootView.findViewById(R.id.ft_iv_f2);
        ft_iv_f3 = rootView.findViewById(R.id.ft_iv_f3);
        ft_iv_s1 = rootView.findViewById(R.id.ft_iv_s1);
        ft_iv_s2 = rootView.findViewById(R.id.ft_iv_s2);
        ft_iv_s3 = rootView.findViewById(R.id.ft_iv_s3);
        ft_iv_s4 = rootView.findViewById(R.id.ft_iv_s4);

        ft_tv_gk1_name = rootView.findViewById(R.id.ft_tv_gk1_name);
        ft_tv_d1_name = rootView.findViewById(R.id.ft_tv_d1_name);
        ft_tv_d2_name = rootView.findViewById(R.id.ft_tv_d2_name);
        ft_tv_d3_name = rootView.findViewById(R.id.ft_tv_d3_name);
        ft_tv_d4_name = rootView.findViewById(R.id.ft_tv_d4_name);
        ft_tv_d5_name = rootView.findViewById(R.id.ft_tv_d5_name);
        ft_tv_m1_name = rootView.findViewById(R.id.ft_tv_m1_name);
        ft_tv_m2_name = rootView.findViewById(R.id.ft_tv_m2_name);
        ft_tv_m3_name = rootView.findViewById(R.id.ft_tv_m3_name);
        ft_tv_m4_name = rootView.findViewById(R.id.ft_tv_m4_name);
        ft_tv_m5_name = rootView.findViewById(R.id.ft_tv_m5_name);
        ft_tv_f1_name = rootView.findViewById(R.id.ft_tv_f1_name);
        ft_tv_f2_name = rootView.findViewById(R.id.ft_tv_f2_name);
        ft_tv_f3_name = rootView.findViewById(R.id.ft_tv_f3_name);
        ft_tv_s1_name = rootView.findViewById(R.id.ft_tv_s1_name);
        ft_tv_s2_name = rootView.findViewById(R.id.ft_tv_s2_name);
        ft_tv_s3_name = rootView.findViewById(R.id.ft_tv_s3_name);
        ft_tv_s4_name = rootView.findViewById(R.id.ft_tv_s4_name);

        ft_tv_gk1_fix = rootView.findViewById(R.id.ft_tv_gk1_fix);
        ft_tv_d1_fix = rootView.findViewById(R.id.ft_tv_d1_fix);
        ft_tv_d2_fix = rootView.findViewById(R.id.ft_tv_d2_fix);
        ft_tv_d3_fix = rootView.findViewById(R.id.ft_tv_d3_fix);
        ft_tv_d4_fix = rootView.findViewById(R.id.ft_tv_d4_fix);
        ft_tv_d5_fix = rootView.findViewById(R.id.ft_tv_d5_fix);
        ft_tv_m1_fix = rootView.findViewById(R.id.ft_tv_m1_fix);
        ft_tv_m2_fix = rootView.findViewById(R.id.ft_tv_m2_fix);
        ft_tv_m3_fix = rootView.findViewById(R.id.ft_tv_m3_fix);
        ft_tv_m4_fix = rootView.findViewById(R.id.ft_tv_m4_fix);
        ft_tv_m5_fix = rootView.findViewById(R.id.ft_tv_m5_fix);
        ft_tv_f1_fix = rootView.findViewById(R.id.ft_tv_f1_fix);
        ft_tv_f2_fix = rootView.findViewById(R.id.ft_tv_f2_fix);
        ft_tv_f3_fix = rootView.findViewById(R.id.ft_tv_f3_fix);
        ft_tv_s1_fix = rootView.findViewById(R.id.ft_tv_s1_fix);
        ft_tv_s2_fix = rootView.findViewById(R.id.ft_tv_s2_fix);
        ft_tv_s3_fix = rootView.findViewById(R.id.ft_tv_s3_fix);
        ft_tv_s4_fix = rootView.findViewById(R.id.ft_tv_s4_fix);


        // Opens the chip dialog with the current selection and the chips already played. The
        // choice comes back as an EventDialogFragmentTeamPlay, handled by onChipSelectedEvent.
        ft_fab_chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragmentTeamPlay dialogFragmentTeamPlay = new DialogFragmentTeamPlay();
                Bundle bundle = new Bundle();
                bundle.putString("chip", selected_chip);
                bundle.putStringArrayList("playedChips", playedChips);
                dialogFragmentTeamPlay.setArguments(bundle);
                dialogFragmentTeamPlay.show(getFragmentManager(), "dialogFragmentTeamPlay");
            }
        });

        // Each slot gets its own listener instance; the listener finds the pick through the
        // clicked view's tag, so one shared instance would behave the same.
        ft_ll_gk1.setOnClickListener(new MyOnClickListener());
        ft_ll_d1.setOnClickListener(new MyOnClickListener());
        ft_ll_d2.setOnClickListener(new MyOnClickListener());
        ft_ll_d3.setOnClickListener(new MyOnClickListener());
        ft_ll_d4.setOnClickListener(new MyOnClickListener());
        ft_ll_d5.setOnClickListener(new MyOnClickListener());
        ft_ll_m1.setOnClickListener(new MyOnClickListener());
        ft_ll_m2.setOnClickListener(new MyOnClickListener());
        ft_ll_m3.setOnClickListener(new MyOnClickListener());
        ft_ll_m4.setOnClickListener(new MyOnClickListener());
        ft_ll_m5.setOnClickListener(new MyOnClickListener());
        ft_ll_f1.setOnClickListener(new MyOnClickListener());
        ft_ll_f2.setOnClickListener(new MyOnClickListener());
        ft_ll_f3.setOnClickListener(new MyOnClickListener());
        ft_ll_s1.setOnClickListener(new MyOnClickListener());
        ft_ll_s2.setOnClickListener(new MyOnClickListener());
        ft_ll_s3.setOnClickListener(new MyOnClickListener());
        ft_ll_s4.setOnClickListener(new MyOnClickListener());


        // A long press starts a drag with the slot itself as local state; MyDragListener reads it
        // back with getLocalState.
        ft_ll_gk1.setOnLongClickListener(new MyLongClickListner());
        ft_ll_d1.setOnLongClickListener(new MyLongClickListner());
        ft_ll_d2.setOnLongClickListener(new MyLongClickListner());
        ft_ll_d3.setOnLongClickListener(new MyLongClickListner());
        ft_ll_d4.setOnLongClickListener(new MyLongClickListner());
        ft_ll_d5.setOnLongClickListener(new MyLongClickListner());
        ft_ll_m1.setOnLongClickListener(new MyLongClickListner());
        ft_ll_m2.setOnLongClickListener(new MyLongClickListner());
        ft_ll_m3.setOnLongClickListener(new MyLongClickListner());
        ft_ll_m4.setOnLongClickListener(new MyLongClickListner());
        ft_ll_m5.setOnLongClickListener(new MyLongClickListner());
        ft_ll_f1.setOnLongClickListener(new MyLongClickListner());
        ft_ll_f2.setOnLongClickListener(new MyLongClickListner());
        ft_ll_f3.setOnLongClickListener(new MyLongClickListner());
        ft_ll_s1.setOnLongClickListener(new MyLongClickListner());
        ft_ll_s2.setOnLongClickListener(new MyLongClickListner());
        ft_ll_s3.setOnLongClickListener(new MyLongClickListner());
        ft_ll_s4.setOnLongClickListener(new MyLongClickListner());


        // The background is registered as a drop target so that a release between slots is handled
        // and refused, rather than being lost.
        ft_ll_background.setOnDragListener(new MyDragListener());
        ft_ll_gk1.setOnDragListener(new MyDragListener());
        ft_ll_d1.setOnDragListener(new MyDragListener());
        ft_ll_d2.setOnDragListener(new MyDragListener());
        ft_ll_d3.setOnDragListener(new MyDragListener());
        ft_ll_d4.setOnDragListener(new MyDragListener());
        ft_ll_d5.setOnDragListener(new MyDragListener());
        ft_ll_m1.setOnDragListener(new MyDragListener());
        ft_ll_m2.setOnDragListener(new MyDragListener());
        ft_ll_m3.setOnDragListener(new MyDragListener());
        ft_ll_m4.setOnDragListener(new MyDragListener());
        ft_ll_m5.setOnDragListener(new MyDragListener());
        ft_ll_f1.setOnDragListener(new MyDragListener());
        ft_ll_f2.setOnDragListener(new MyDragListener());
        ft_ll_f3.setOnDragListener(new MyDragListener());
        ft_ll_s1.setOnDragListener(new MyDragListener());
        ft_ll_s2.setOnDragListener(new MyDragListener());
        ft_ll_s3.setOnDragListener(new MyDragListener());
        ft_ll_s4.setOnDragListener(new MyDragListener());

        // The load is asynchronous; slots stay hidden and the background white until a reply
        // arrives.
        getTeamData();

        // Asks the host to build the options menu, which is where menuSubmit is assigned.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_team,menu);
        // The submit item starts hidden and appears only once something is changed.
        menuSubmit = menu.findItem(R.id.mt_submit); menuSubmit.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * When the menu is rebuilt after edits, the submit item is shown again if isChanged is still
     * set, so pending changes stay submittable.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(isChanged)
            menuSubmit.setVisible(true);
    }

    /**
     * Only the submit item has an action, but true is returned for any item, marking it as handled
     * here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.mt_submit:
                new SubmitTeamData().execute();
                break;
        }
        return true;
    }

    /**
     * Events are received only between onStart and onStop. Chip choices and transfer updates
     * posted while the fragment is stopped are not delivered.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A chip choice is a local change until submit. The FAB icon and background follow the new
     * chip, and setFABIcon re-renders. For "attack", setAllOutAttackData then moves players into
     * the all-out shape: two defenders on the pitch, the others on the bench.
     */
    @Subscribe
    public void onChipSelectedEvent(EventDialogFragmentTeamPlay event){
        selected_chip = event.selectedChip;
        isChanged = true;
        menuSubmit.setVisible(true);
        setFABIcon(selected_chip);
        if(selected_chip.equals("attack")){
            setAllOutAttackData();
        }
    }

    /**
     * A transfer elsewhere makes the shown squad stale. Local edits are discarded and the team is
     * reloaded, but only when the event reports an update.
     */
    @Subscribe
    public void onTransferUpdates(EventGlobal event){
        if(event.isUpdated()){
            menuSubmit.setVisible(false);
            isChanged = false;
            getTeamData();
        }
    }

    /**
     * Fetches the team for the stored eventId and rebuilds the list from the reply. The handler
     * callbacks (onStart, then onSuccess or onFailure, then onFinish) run on the UI thread, so
     * they touch views directly.
     */
    void getTeamData(){
        String cookies = "";
        int count=0;

        // Joins the stored cookies into one header value such as "a=1;b=2". count only makes sure
        // the first pair gets no leading separator; with no cookies, "" is sent.
        for (Map.Entry<String, String> entry : sessionManager.getUserCookies().entrySet()) {
            SFUtils.log(entry.getKey());
            if(count == 0){
                count++;
                cookies = entry.getKey() + "=" + entry.getValue();
            }
            else
                cookies = cookies + ";" + entry.getKey() + "=" + entry.getValue();
        }

        ft_rl_root.setBackgroundColor(ContextCompat.getColor(context,R.color.app_white));

        RequestParams params = new RequestParams();

        // Relative path "my-team/<eventId>"; SFRestClient supplies the base address and sends the
        // cookie string with the request.
        SFRestClient.get("my-team/"+sessionManager.getParticularField("eventId"),cookies,params,new JsonHttpResponseHandler(){

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
                response_error = "";
                // Posted to the view's queue, so the swipe spinner is stopped even when the
                // refresh gesture is still settling; progressBar replaces it as the busy sign.
                ft_srl_refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        ft_srl_refresh.setRefreshing(false);
                    }
                });
                fce_tv_error.setVisibility(View.GONE);
                fce_tv_retry.setVisibility(View.GONE);
                ft_ll_background.setVisibility(View.GONE);
                // The list stays empty until a successful reply. The pitch is hidden meanwhile, so
                // no slot can be clicked. The defender count of the last render goes with it, so
                // setFABIcon does not undo an all-out layout that the fresh team does not have.
                modelPickPlayerInfoArrayList.clear();
                def_count = 0;
            }

            // A 2xx reply with a JSON object. It is either a team with "picks" and "chips", or an
            // error object carrying "detail". A missing "detail" or any malformed field ends in
            // the unable_to_read message.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Logger.log(response.toString());

                try {

                    if (!response.has("picks"))
                        response_error =  response.getString("detail");
                    else{
                        JSONArray pickedJsonArray = response.getJSONArray("picks");
                        JSONArray chipsJsonArray = response.getJSONArray("chips");

                        // Chip state is rebuilt from scratch, so a chip that was active last time
                        // but is not active now no longer shows. If several chips report "active",
                        // the last one in the array wins.
                        playedChips = new ArrayList<>();
                        active_chip = "";
                        selected_chip = "";
                        for(int i=0;i<chipsJsonArray.length();i++){
                            JSONObject jsonObject = chipsJsonArray.getJSONObject(i);
                            if(jsonObject.getString("status_for_entry").equals("played"))
                                playedChips.add(jsonObject.getString("name"));
                            if(jsonObject.getString("status_for_entry").equals("active")) {
                                active_chip = jsonObject.getString("name");
                                selected_chip = jsonObject.getString("name");
                            }
                        }

                        // Pre-sizes the list with placeholders (one shared empty instance) so each
                        // pick can be stored at its server position whatever the array order.
                        // Positions must run from 1 to the number of picks, each once; a position
                        // outside that range throws.
                        modelPickPlayerInfoArrayList.addAll(Collections.nCopies(pickedJsonArray.length(),new ModelPickPlayerInfo()));

                        for(int i=0;i<pickedJsonArray.length();i++){
                            JSONObject jsonObject = pickedJsonArray.getJSONObject(i);
                            ModelPlayerInfo modelPlayerInfo = SFJsonParse.getPlayerInfo(jsonObject.getString("element"));
                            ModelTeamInfo modelTeamInfo = SFJsonParse.getTeamInfo(modelPlayerInfo.getTeam());
                            ModelElementType modelElementType = SFJsonParse.getElementTypeInfo(modelPlayerInfo.getElement_type());
                            ModelPickPlayerInfo modelPickPlayerInfo = new ModelPickPlayerInfo(
                                    jsonObject.getString("selling_price"),
                                    jsonObject.getString("multiplier"),
                                    jsonObject.getString("position"),
                                    jsonObject.getString("element"),
                                    jsonObject.getBoolean("can_sub"),
                                    jsonObject.getBoolean("has_played"),
                                    jsonObject.getBoolean("is_sub"),
                                    jsonObject.getBoolean("can_captain"),
                                    jsonObject.getBoolean("is_captain"),
                                    jsonObject.getBoolean("is_vice_captain"),
                                    modelPlayerInfo,
                                    modelTeamInfo,
                                    modelElementType
                            );
                            // A pick with "position" 3 lands at index 2. This is the invariant
                            // index = position − 1 that the click, drag and swap code relies on.
                            modelPickPlayerInfoArrayList.set(jsonObject.getInt("position")-1,modelPickPlayerInfo);
                        }
                    }

                }catch (JSONException e){
                    // A JSON failure can leave the list partly filled; the error text below hides
                    // that state, because setData is not reached.
                    e.printStackTrace();
                    response_error = getString(R.string.unable_to_read);
                }

                // Success is an empty response_error: the team is drawn and the chip icon set.
                // Otherwise the message and retry link are shown and the pitch stays hidden.
                if(response_error==null || !response_error.isEmpty()){
                    fce_tv_error.setText(response_error);
                    fce_tv_error.setVisibility(View.VISIBLE);
                    fce_tv_retry.setVisibility(View.VISIBLE);
                }else{
                    // setFABIcon runs first and already calls setData. def_count is still 0 from
                    // onStart at this point, so the chip switch never calls disableAllOut on a
                    // fresh team.
                    setFABIcon(active_chip);
                    setData();
                }
            }

            // The text-body variant, for replies that are not JSON. Both failure overloads show a
            // generic message chosen by status code, plus the retry link.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                fce_tv_error.setText(SFRestClient.getGenericErrorMessage(statusCode));
                fce_tv_error.setVisibility(View.VISIBLE);
                fce_tv_retry.setVisibility(View.VISIBLE);
            }

            // The JSON-body variant; errorResponse is ignored and only the status code picks the
            // message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                fce_tv_error.setText(SFRestClient.getGenericErrorMessage(statusCode));
                fce_tv_error.setVisibility(View.VISIBLE);
                fce_tv_retry.setVisibility(View.VISIBLE);
            }

            // Runs after success and failure alike, so the progress bar is always hidden once the
            // request ends.
            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Redraws every slot from the list, in list order, and recomputes gk_count, def_count,
     * mid_count and fwd_count from zero via initializeViews. Call it after any change to the list,
     * because the drag rules, setFABIcon and preparePostJson read those counts. Slots without a
     * pick stay hidden.
     */
    private void setData(){
        initializeViews();
        ft_rl_root.setBackgroundColor(ContextCompat.getColor(context,R.color.app_purple));
        for(ModelPickPlayerInfo modelPickPlayerInfo: modelPickPlayerInfoArrayList){
            // "N/A" stays when the team has no next fixture or its fixture text is not valid JSON.
            String next_fix = "N/A";
            try {
                // Only the first upcoming fixture is used. An opponent with short name "XYZ" at
                // home gives "XYZ(H)", and away gives "XYZ(A)".
                JSONArray nextFixJsonArray = new JSONArray(modelPickPlayerInfo.getModelTeamInfo().getNext_event_fixture());
                if (nextFixJsonArray.length() > 0) {
                    JSONObject jsonObject = nextFixJsonArray.getJSONObject(0);
                    boolean isHome = jsonObject.getBoolean("is_home");
                    next_fix = SFJsonParse.getTeamInfo(jsonObject.getString("opponent")).getShort_name();
                    next_fix = String.format(Locale.ENGLISH,"%s(%s)",next_fix,isHome ? "H" : "A");
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
                // Positions 12 to 15 always go to bench slots s1–s4, whatever the player's type.
                // Position 1 goes to the keeper slot only when the player is a GKP, and only that
                // case counts in gk_count. Every other pick is placed by type, in list order, into
                // the next free defender, midfielder or forward slot.
                if(modelPickPlayerInfo.getPosition().equals("15")){
                    setEachPlayerData(ft_ll_s4,ft_fl_s4,ft_tv_s4_name,ft_tv_s4_fix,ft_iv_s4, modelPickPlayerInfo,next_fix);
                }
                else if(modelPickPlayerInfo.getPosition().equals("14")){
                    setEachPlayerData(ft_ll_s3,ft_fl_s3,ft_tv_s3_name,ft_tv_s3_fix,ft_iv_s3, modelPickPlayerInfo,next_fix);
                }
                else if(modelPickPlayerInfo.getPosition().equals("13")){
                    setEachPlayerData(ft_ll_s2,ft_fl_s2,ft_tv_s2_name,ft_tv_s2_fix,ft_iv_s2, modelPickPlayerInfo,next_fix);
                }
                else if(modelPickPlayerInfo.getPosition().equals("12")){
                    setEachPlayerData(ft_ll_s1,ft_fl_s1,ft_tv_s1_name,ft_tv_s1_fix,ft_iv_s1, modelPickPlayerInfo,next_fix);
                }
                else if(modelPickPlayerInfo.getPosition().equals("1") &&
                        modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("GKP")){
                    setEachPlayerData(ft_ll_gk1,ft_fl_gk1,ft_tv_gk1_name,ft_tv_gk1_fix,ft_iv_gk1, modelPickPlayerInfo,next_fix);
                    gk_count++;
                }

                else if(modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("DEF")){
                    // The first DEF met goes to d1, the second to d2, and so on. A sixth or later
                    // DEF has no slot and is not shown, but still raises def_count.
                    if(def_count==0)
                        setEachPlayerData(ft_ll_d1,ft_fl_d1,ft_tv_d1_name,ft_tv_d1_fix,ft_iv_d1, modelPickPlayerInfo,next_fix);
                    else if(def_count==1)
                        setEachPlayerData(ft_ll_d2,ft_fl_d2,ft_tv_d2_name,ft_tv_d2_fix,ft_iv_d2, modelPickPlayerInfo,next_fix);
                    else if(def_count==2)
                        setEachPlayerData(ft_ll_d3,ft_fl_d3,ft_tv_d3_name,ft_tv_d3_fix,ft_iv_d3, modelPickPlayerInfo,next_fix);
                    else if(def_count==3)
                        setEachPlayerData(ft_ll_d4,ft_fl_d4,ft_tv_d4_name,ft_tv_d4_fix,ft_iv_d4, modelPickPlayerInfo,next_fix);
                    else if(def_count==4)
                        setEachPlayerData(ft_ll_d5,ft_fl_d5,ft_tv_d5_name,ft_tv_d5_fix,ft_iv_d5, modelPickPlayerInfo,next_fix);
                    // After the loop, def_count is the number of pitch defenders, for example 3
                    // for a 3-5-2 layout; bench picks never reach this branch.
                    def_count++;
                }
                else if(modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("MID")){
                    if(mid_count==0)
                        setEachPlayerData(ft_ll_m1,ft_fl_m1,ft_tv_m1_name,ft_tv_m1_fix,ft_iv_m1, modelPickPlayerInfo,next_fix);
                    else if(mid_count==1)
                        setEachPlayerData(ft_ll_m2,ft_fl_m2,ft_tv_m2_name,ft_tv_m2_fix,ft_iv_m2, modelPickPlayerInfo,next_fix);
                    else if(mid_count==2)
                        setEachPlayerData(ft_ll_m3,ft_fl_m3,ft_tv_m3_name,ft_tv_m3_fix,ft_iv_m3, modelPickPlayerInfo,next_fix);
                    else if(mid_count==3)
                        setEachPlayerData(ft_ll_m4,ft_fl_m4,ft_tv_m4_name,ft_tv_m4_fix,ft_iv_m4, modelPickPlayerInfo,next_fix);
                    else if(mid_count==4)
                        setEachPlayerData(ft_ll_m5,ft_fl_m5,ft_tv_m5_name,ft_tv_m5_fix,ft_iv_m5, modelPickPlayerInfo,next_fix);
                    mid_count++;
                }
                else if(modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("FWD")){
                    if(fwd_count==0)
                        setEachPlayerData(ft_ll_f1,ft_fl_f1,ft_tv_f1_name,ft_tv_f1_fix,ft_iv_f1, modelPickPlayerInfo,next_fix);
                    else if(fwd_count==1)
                        setEachPlayerData(ft_ll_f2,ft_fl_f2,ft_tv_f2_name,ft_tv_f2_fix,ft_iv_f2, modelPickPlayerInfo,next_fix);
                    else if(fwd_count==2)
                        setEachPlayerData(ft_ll_f3,ft_fl_f3,ft_tv_f3_name,ft_tv_f3_fix,ft_iv_f3, modelPickPlayerInfo,next_fix);
                    fwd_count++;
                }
            }
        // The pitch is shown only after every slot is filled, so a half-drawn team is never
        // visible.
        ft_ll_background.setVisibility(View.VISIBLE);
    }

    /**
     * Fills one slot: name, fixture, shirt, and the badges in the frame. The slot's tag is set to
     * the pick's position string, which is how clicks and drags find the pick again.
     */
    private void setEachPlayerData(LinearLayout linearLayout, FrameLayout frameLayout, TextView textViewName, TextView textViewFix, ImageView imageView
     , ModelPickPlayerInfo modelPickPlayerInfo, String fixture){

        linearLayout.setVisibility(View.VISIBLE);
        textViewName.setText(modelPickPlayerInfo.getModelPlayerInfo().getWeb_name());
        textViewFix.setText(fixture);
        // The second argument is false only for goalkeepers, so keepers are asked for a different
        // shirt image.
        imageLoader.displayImage(SFRestClient.getPlayerShirt(modelPickPlayerInfo.getModelTeamInfo().getCode(), !modelPickPlayerInfo.getModelElementType().getSingular_name_short().equals("GKP")),
                imageView, displayImageOptions);
        // The tag is rewritten on every render, so after a swap the same slot view points at the
        // pick now in that position.
        linearLayout.setTag(modelPickPlayerInfo.getPosition());

        // Keeps only the frame's first child and removes the badges added by the last render. With
        // 4 children, the last child is removed 3 times; without this, badges would pile up on
        // each setData.
        if(frameLayout.getChildCount()>1){
            int total_views = frameLayout.getChildCount();
            for(int i=1;i<total_views;i++){
                frameLayout.removeViewAt(frameLayout.getChildCount()-1);
            }
        }

        // Default name colours for an available player; the status block below may override them.
        textViewName.setBackgroundColor(ContextCompat.getColor(context,R.color.app_dark_green));
        textViewName.setTextColor(ContextCompat.getColor(context,R.color.app_white));

        // Captain and vice-captain badges share the bottom-end corner; inflateLayout labels them
        // "C" or "V".
        if (modelPickPlayerInfo.is_captain()) {
            frameLayout.addView(inflateLayout(R.layout.layout_captain, true, Gravity.END | Gravity.BOTTOM));
        }

        if (modelPickPlayerInfo.is_vice_captain()) {
            frameLayout.addView(inflateLayout(R.layout.layout_captain, false, Gravity.END |
                    Gravity.BOTTOM));
        }

        // The dream-team badge goes to the opposite, bottom-start corner, so it never covers the
        // captain badge.
        if (modelPickPlayerInfo.getModelPlayerInfo().isIn_dreamteam()) {
            frameLayout.addView(inflateLayout(R.layout.layout_dream_team, false, Gravity.START |
                    Gravity.BOTTOM));
        }

        // Any status other than "a" (case-insensitive) gets the chance-based colouring and the
        // injury badge.
        if (!modelPickPlayerInfo.getModelPlayerInfo().getStatus().equalsIgnoreCase("a")) {
            // 75 is used when a chance value does not parse as an integer. Both values are parsed
            // in one try, so a failure on the first leaves the second at 75 as well.
            int chance_this = 75;
            int chance_next = 75;
            try {
                chance_this = Integer.parseInt(modelPickPlayerInfo.getModelPlayerInfo()
                        .getChance_of_playing_this_round());
                chance_next = Integer.parseInt(modelPickPlayerInfo.getModelPlayerInfo()
                        .getChance_of_playing_next_round());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Colour comes from the worse of the two chances. For this=80 and next=70, both are 60
            // or more, so light orange. For 80 and 50 it is orange, and any value below 30 gives
            // red with white text.
            if (chance_this >= 30 && chance_next >= 30) {
                if (chance_this >= 60 && chance_next >= 60) {
                    textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color
                            .app_light_orange));
                    textViewName.setTextColor(ContextCompat.getColor(context, R.color
                            .primary_text));
                } else {
                    // orange
                    textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color
                            .app_orange));
                    textViewName.setTextColor(ContextCompat.getColor(context, R.color
                            .primary_text));
                }
            } else {
                // red
                textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_red));
                textViewName.setTextColor(ContextCompat.getColor(context, R.color
                        .app_white));
            }

            // The badge shows the lower of the two chances. For this=50 and next=100, the badge
            // reads 50.
            if (chance_next > chance_this)
                chance_next = chance_this;

            frameLayout.addView(inflateInjuryLayout(chance_next));
        }

    }

    /**
     * Builds a 16dp badge placed at the given corner of the slot's FrameLayout. Only the captain
     * layout gets text and colours; other layouts are returned as inflated.
     */
    private View inflateLayout(int layout,boolean isCaptain, int gravity){
        View view = LayoutInflater.from(context).inflate(layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dp2px(context,16),Utils.dp2px(context,16));
        params.gravity = gravity;
        view.setLayoutParams(params);
        if(layout == R.layout.layout_captain){
            TextView ft_tv_captain = view.findViewById(R.id.ft_tv_captain);
            ft_tv_captain.setGravity(Gravity.CENTER);
            // isCaptain chooses the letter only. The caller adds a separate badge for captain and
            // vice-captain, each with the right flag.
            ft_tv_captain.setText(isCaptain?"C":"V");
            Drawable drawable = ft_tv_captain.getBackground();
            ft_tv_captain.setTextColor(ContextCompat.getColor(context,R.color.app_white));
            ((GradientDrawable) drawable).setColor(ContextCompat.getColor(context,R.color.primary_text));
            // With the "3xc" chip selected, the colours are inverted (white fill, dark text) to
            // mark the tripled captain.
            if(selected_chip.equals("3xc")){
                ft_tv_captain.setTextColor(ContextCompat.getColor(context,R.color.primary_text));
                ((GradientDrawable) drawable).setColor(ContextCompat.getColor(context,R.color.app_white));
            }
        }
        return view;
    }
    /**
     * Builds the 20dp chance badge for the top-end corner. Below 30 it uses the high-injury
     * drawable with white text, below 60 the medium one, otherwise the light one. For example 25 →
     * high, 50 → medium, 75 → light.
     */
    private View inflateInjuryLayout(int injury) {
        View view = LayoutInflater.from(context).inflate(R.layout
                .layout_player_injury,
                null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dp2px(context, 20),
                Utils.dp2px(context, 20));
        params.gravity = Gravity.END | Gravity.TOP;
        view.setLayoutParams(params);
        TextView ft_tv_injury = view.findViewById(R.id.ft_tv_injury);
        ft_tv_injury.setGravity(Gravity.CENTER);
        ft_tv_injury.setText(String.valueOf(injury));
        if (injury < 30) {
            ft_tv_injury.setBackgroundResource(R.drawable.ic_injury_high);
            ft_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.app_white));
        } else if (injury < 60) {
            ft_tv_injury.setBackgroundResource(R.drawable.ic_injury_medium);
            ft_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        } else {
            ft_tv_injury.setBackgroundResource(R.drawable.ic_injury_light);
            ft_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }
        return view;
    }

    /**
     * The team in memory, ordered so that index i holds the pick whose position is i+1. All edits
     * keep that order by calling serializeModelListWithPosition or swapping entries together with
     * their positions.
     */
    private ArrayList<ModelPickPlayerInfo> modelPickPlayerInfoArrayList = new ArrayList<>();
    /**
     * Filled only by setData, from the last render. gk_count counts a GKP at position 1, and the
     * others count pitch players by type.
     */
    private int gk_count=0,def_count=0,mid_count=0,fwd_count=0;

    /**
     * Resets the counters and hides every slot, so that setData can re-show only those that still
     * have a pick.
     */
    void initializeViews(){
        gk_count=0;def_count=0;mid_count=0;fwd_count=0;
        ft_ll_gk1.setVisibility(View.GONE);
        ft_ll_d1.setVisibility(View.GONE);
        ft_ll_d2.setVisibility(View.GONE);
        ft_ll_d3.setVisibility(View.GONE);
        ft_ll_d4.setVisibility(View.GONE);
        ft_ll_d5.setVisibility(View.GONE);
        ft_ll_m1.setVisibility(View.GONE);
        ft_ll_m2.setVisibility(View.GONE);
        ft_ll_m3.setVisibility(View.GONE);
        ft_ll_m4.setVisibility(View.GONE);
        ft_ll_m5.setVisibility(View.GONE);
        ft_ll_f1.setVisibility(View.GONE);
        ft_ll_f2.setVisibility(View.GONE);
        ft_ll_f3.setVisibility(View.GONE);
        ft_ll_s1.setVisibility(View.GONE);
        ft_ll_s2.setVisibility(View.GONE);
        ft_ll_s3.setVisibility(View.GONE);
        ft_ll_s4.setVisibility(View.GONE);
    }

    /**
     * Builds the JSON body for the team POST. It has a "chips" object when the chip changed and a
     * "picks" array with element, captain flags and position for each pick. It returns "" if
     * building the JSON fails.
     */
    String preparePostJson(){

        JSONObject jsonObject = new JSONObject();
        JSONArray picksJsonArray = new JSONArray();
        // gk stays 1, so any keeper among the first eleven is sent as position 1; the other
        // counters number players within their line.
        int gk=1,mid=1,def=1,fwd=1,sub=1;

        try {

            // A chip change is sent only when the active and selected chips differ. Active "" and
            // selected "3xc" gives {"play":"3xc"}. Active "bboost" and selected "" gives
            // {"delete":"bboost"}. A switch between two chips sends both keys.
            if(!active_chip.isEmpty() || !selected_chip.isEmpty()){
                if(!active_chip.equals(selected_chip)){
                    JSONObject chipsJsonObject = new JSONObject();
                    if(!active_chip.isEmpty())
                        chipsJsonObject.put("delete",active_chip.toLowerCase());
                    if(!selected_chip.isEmpty())
                        chipsJsonObject.put("play",selected_chip.toLowerCase());

                    jsonObject.put("chips",chipsJsonObject);
                }
            }

            for(int i=0;i<modelPickPlayerInfoArrayList.size();i++){
                ModelPickPlayerInfo modelPickPlayerInfo = modelPickPlayerInfoArrayList.get(i);
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("element",Integer.parseInt(modelPickPlayerInfo.getElement()));
                jsonObject1.put("is_captain",modelPickPlayerInfo.is_captain());
                jsonObject1.put("is_vice_captain",modelPickPlayerInfo.is_vice_captain());

                // Entries from index 11 on (the bench) keep their list position, i+1. Earlier
                // entries are renumbered by type, using the counts from the last setData.
                if(i>10)
                    jsonObject1.put("position",i+1);
                else
                    switch (modelPickPlayerInfo.getModelElementType().getSingular_name_short()){
                        case "GKP":
                            jsonObject1.put("position", gk);
                            break;

                        case "DEF":
                            // Defenders follow the keeper, midfielders the defenders, forwards the
                            // midfielders. With gk_count=1, def_count=4 and mid_count=4, DEFs get
                            // 2–5, MIDs 6–9 and FWDs 10 and up. The order inside a line follows
                            // list order.
                            jsonObject1.put("position",gk_count+def);
                            def++;
                            break;

                        case "MID":
                            jsonObject1.put("position",gk_count+def_count+mid);
                            mid++;
                            break;

                        case "FWD":
                            jsonObject1.put("position",gk_count+def_count+mid_count+fwd);
                            fwd++;
                            break;

                        case "SUB":
                            jsonObject1.put("position",gk_count+def_count+mid_count+fwd_count+sub);
                            sub++;
                            break;
                    }
                picksJsonArray.put(jsonObject1);
            }

            // Every pick is sent, the bench included; the server receives the whole squad in one
            // request.
            jsonObject.put("picks",picksJsonArray);

            System.out.println(jsonObject.toString());

        }catch (JSONException e){
            e.printStackTrace();
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * Posts the edited team on a background thread and, on success, swaps in the team the server
     * returns. onPreExecute and onPostExecute run on the UI thread, and doInBackground must not
     * touch views.
     */
    private class SubmitTeamData extends AsyncTask<String,Void,Void>{
        /**
         * The reply's squad, kept apart from the shown list until onPostExecute accepts it.
         */
        ArrayList<ModelPickPlayerInfo> picks = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
            response_error = "";
            fce_tv_error.setVisibility(View.GONE);
            fce_tv_retry.setVisibility(View.GONE);

        }

        /**
         * Sends the POST with the session cookies and parses the reply the same way getTeamData
         * does, but into picks. Any failure only sets response_error, which onPostExecute shows.
         */
        @Override
        protected Void doInBackground(String... strings) {

            String cookies = "";
            String csrftoken = "";
            int count=0;

            for (Map.Entry<String, String> entry : sessionManager.getUserCookies().entrySet()) {
                SFUtils.log(entry.getKey());

                // The csrftoken cookie value is echoed in the X-CSRFToken header. It is matched
                // case-insensitively, and if several match the last one wins.
                if(entry.getKey().equalsIgnoreCase("csrftoken")){
                    csrftoken = entry.getValue();
                }

                if(count == 0){
                    count++;
                    cookies = entry.getKey() + "=" + entry.getValue();
                }
                else
                    cookies = cookies + ";" + entry.getKey() + "=" + entry.getValue();

            }

            try {
                // Status errors are not thrown (ignoreHttpErrors), so an error reply's JSON body,
                // with its "detail" text, still reaches the parsing below. The body is
                // preparePostJson's output, sent as application/json.
                Connection.Response response1 = Jsoup.connect(SFRestClient.BASE_URL + "my-team/"+sessionManager.getParticularField("eventId")+"/")
                        .followRedirects(true)
                        .ignoreContentType(true)
                        .header("Content-Type", "application/json")
                        .header("X-Requested-With", "XMLHttpRequest")
                        .header("X-CSRFToken", csrftoken)
                        .referrer("https://fantasy.premierleague.com/a/team/my")
                        .ignoreHttpErrors(true)
                        .cookies(sessionManager.getUserCookies())
                        .requestBody(preparePostJson())
                        .method(Connection.Method.POST)
                        .execute();

                SFUtils.log(response1.body());
                // A body that is not a JSON object throws JSONException and ends in the
                // unable_to_read message.
                JSONObject response = new JSONObject(response1.body());

                if (!response.has("picks"))
                    response_error = response.getString("detail");
                else {
                    // The reply's picks are built in this task's own list, and replace the shown
                    // team only in onPostExecute, on the UI thread. A rejected or unreadable reply
                    // keeps the local edits and isChanged, so the user can submit again.
                    JSONArray pickedJsonArray = response.getJSONArray("picks");
                    JSONArray chipsJsonArray = response.getJSONArray("chips");
                    // Unlike the GET handler, a "wildcard" marked active is skipped here.
                    // selected_chip is only overwritten when some other chip is active; otherwise
                    // it keeps the user's last choice.
                    active_chip = "";
                    for (int i = 0; i < chipsJsonArray.length(); i++) {
                        JSONObject jsonObject = chipsJsonArray.getJSONObject(i);
                        if (!jsonObject.getString("name").equals("wildcard") && jsonObject.getString("status_for_entry").equals("active")) {
                            active_chip = jsonObject.getString("name");
                            selected_chip = jsonObject.getString("name");
                        }
                    }

                    // Same placeholder scheme as getTeamData. Each pick is stored at index
                    // position − 1 of this task's own list.
                    picks.addAll(Collections.nCopies(pickedJsonArray.length(), new ModelPickPlayerInfo()));

                    for (int i = 0; i < pickedJsonArray.length(); i++) {
                        JSONObject jsonObject = pickedJsonArray.getJSONObject(i);
                        ModelPlayerInfo modelPlayerInfo = SFJsonParse.getPlayerInfo(jsonObject.getString("element"));
                        ModelTeamInfo modelTeamInfo = SFJsonParse.getTeamInfo(modelPlayerInfo.getTeam());
                        ModelElementType modelElementType = SFJsonParse.getElementTypeInfo(modelPlayerInfo.getElement_type());
                        ModelPickPlayerInfo modelPickPlayerInfo = new ModelPickPlayerInfo(
                                jsonObject.getString("selling_price"),
                                jsonObject.getString("multiplier"),
                                jsonObject.getString("position"),
                                jsonObject.getString("element"),
                                jsonObject.getBoolean("can_sub"),
                                jsonObject.getBoolean("has_played"),
                                jsonObject.getBoolean("is_sub"),
                                jsonObject.getBoolean("can_captain"),
                                jsonObject.getBoolean("is_captain"),
                                jsonObject.getBoolean("is_vice_captain"),
                                modelPlayerInfo,
                                modelTeamInfo,
                                modelElementType
                        );
                        picks.set(jsonObject.getInt("position") - 1, modelPickPlayerInfo);
                    }
                }
            }catch (JSONException| IOException |IllegalArgumentException e){
                e.printStackTrace();
                // Also reached on network errors (IOException) and on invalid request arguments
                // (IllegalArgumentException).
                response_error = getString(R.string.unable_to_read);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Same success test as getTeamData: empty text means the team was accepted.
            if(response_error==null || !response_error.isEmpty()){
                fce_tv_error.setText(response_error);
                fce_tv_error.setVisibility(View.VISIBLE);
                fce_tv_retry.setVisibility(View.VISIBLE);
            }else{
                // On success, local edits are now saved: the submit item is hidden, isChanged
                // cleared, and the list replaced by the server's version before the redraw.
                menuSubmit.setVisible(false);
                isChanged = false;
                Toast.makeText(context, "Team updated successfully", Toast.LENGTH_SHORT).show();
                modelPickPlayerInfoArrayList.clear();
                modelPickPlayerInfoArrayList.addAll(picks);
                setFABIcon(active_chip);
                setData();
            }
            // Always hidden here, after success or failure, since this is the last step of the
            // task.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a player popup for the clicked slot. The pick is found through the slot's tag, so this
     * only works after setData has tagged the slot.
     */
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {

            PopupMenu popup = new PopupMenu(context, view);
            popup.getMenuInflater().inflate(R.menu.menu_player, popup.getMenu());

            String position = view.getTag().toString();

            // Tag "7" gives index 6, relying on index = position − 1 in the list.
            final ModelPickPlayerInfo modelPickPlayerInfo = modelPickPlayerInfoArrayList.get(Integer.parseInt(position) - 1);

            // Bench players get neither armband option. The captain cannot be made captain again
            // and the vice-captain cannot be made vice again; anyone else sees both.
            if(modelPickPlayerInfo.is_sub()){
                popup.getMenu().findItem(R.id.mp_captain).setVisible(false);
                popup.getMenu().findItem(R.id.mp_vice_captain).setVisible(false);
            }
            else if(modelPickPlayerInfo.is_captain()){
                popup.getMenu().findItem(R.id.mp_captain).setVisible(false);
            }
            else if(modelPickPlayerInfo.is_vice_captain()){
                popup.getMenu().findItem(R.id.mp_vice_captain).setVisible(false);
            }
            else{
                popup.getMenu().findItem(R.id.mp_captain).setVisible(true);
                popup.getMenu().findItem(R.id.mp_vice_captain).setVisible(true);
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.mp_info:
                            // Opens the player details screen with the pick's element id as
                            // "player_id".
                            startActivity(new Intent(context, ActivityPlayerInfoContainer.class).putExtra("player_id", modelPickPlayerInfo.getElement()));
                            break;
                        case R.id.mp_captain:
                            // The tag is read again when the item is chosen and passed as a
                            // 1-based position to the swap methods.
                            swapCaptain(Integer.parseInt(view.getTag().toString()));
                            break;
                        case R.id.mp_vice_captain:
                            swapViceCaptain(Integer.parseInt(view.getTag().toString()));
                            break;
                    }
                    return true;
                }
            });

            popup.show();

        }
    }

    /**
     * isChanged tracks unsubmitted edits and drives the submit item. isAllOutAttack is set only by
     * setFABIcon, for the "attack" chip, and switches on the stricter drag rules.
     */
    boolean isChanged = false,isAllOutAttack = false;

    /**
     * Makes the pick at the 1-based position captain while keeping exactly one captain. If that
     * pick was vice-captain, the old captain becomes vice-captain, so the two swap roles.
     * Otherwise every other pick loses captaincy and the vice-captain stays. Then it marks the
     * edit and re-renders.
     */
    void swapCaptain(int position) {
        ModelPickPlayerInfo modelSelectedPlayerInfo = modelPickPlayerInfoArrayList.get(position - 1);

        for (int i = 0; i < modelPickPlayerInfoArrayList.size(); i++) {
            ModelPickPlayerInfo modelPickPlayerInfo = modelPickPlayerInfoArrayList.get(i);
            // Say A is captain and B vice: choosing B makes A vice and B captain. Choosing C, who
            // has neither role, clears A, leaves B as vice and makes C captain.
            if (modelSelectedPlayerInfo.is_vice_captain()) {
                if (modelPickPlayerInfo.is_captain()) {
                    modelPickPlayerInfo.setIs_vice_captain(true);
                    modelPickPlayerInfo.setIs_captain(false);
                } else {
                    if (i != position - 1)
                        modelPickPlayerInfo.setIs_captain(false);
                }
            } else {
                if (i != position - 1)
                    modelPickPlayerInfo.setIs_captain(false);
            }
        }

        // Set last, after the loop, so the chosen pick ends as captain and not vice whatever the
        // loop did to it.
        modelPickPlayerInfoArrayList.get(position - 1).setIs_captain(true);
        modelPickPlayerInfoArrayList.get(position - 1).setIs_vice_captain(false);

        menuSubmit.setVisible(true);
        isChanged = true;
        setData();
    }

    /**
     * Mirror of swapCaptain for the vice role. If the chosen pick was captain, the old
     * vice-captain takes the armband; otherwise every other pick just loses vice-captaincy. The
     * chosen pick ends as vice and not captain.
     */
    void swapViceCaptain(int position) {
        ModelPickPlayerInfo modelSelectedPlayerInfo = modelPickPlayerInfoArrayList.get(position - 1);

        for (int i = 0; i < modelPickPlayerInfoArrayList.size(); i++) {
            ModelPickPlayerInfo modelPickPlayerInfo = modelPickPlayerInfoArrayList.get(i);
            if (modelSelectedPlayerInfo.is_captain()) {
                if (modelPickPlayerInfo.is_vice_captain()) {
                    modelPickPlayerInfo.setIs_captain(true);
                    modelPickPlayerInfo.setIs_vice_captain(false);
                } else {
                    if (i != position - 1)
                        modelPickPlayerInfo.setIs_vice_captain(false);
                }
            } else {
                if (i != position - 1)
                    modelPickPlayerInfo.setIs_vice_captain(false);
            }
        }

        modelPickPlayerInfoArrayList.get(position - 1).setIs_vice_captain(true);
        modelPickPlayerInfoArrayList.get(position - 1).setIs_captain(false);

        menuSubmit.setVisible(true);
        isChanged = true;
        setData();
    }

    /**
     * Starts a drag on long press and hides the slot while it is dragged. MyDragListener shows it
     * again when the drag ends.
     */
    private class MyLongClickListner implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {

            // The clip data is empty; the drop logic uses only the local state, which is the
            // dragged slot view.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

            // startDragAndDrop exists from API 24; older versions use startDrag with the same
            // arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.startDragAndDrop(data,shadowBuilder,view,0);
            } else {
                view.startDrag(data,shadowBuilder,view,0);
            }
            view.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    /**
     * Reorders the list so index i holds the pick whose position is i+1. Positions must be a
     * permutation of 1 to the list size; a gap leaves the shared placeholder at that index.
     */
    void serializeModelListWithPosition(){
        ArrayList<ModelPickPlayerInfo> newModelPickPlayerInfoArrayList = new ArrayList<>();
        // Placeholders are needed so set() can write to any index in any order.
        newModelPickPlayerInfoArrayList.addAll(Collections.nCopies(modelPickPlayerInfoArrayList.size(),new ModelPickPlayerInfo()));

        for(int i=0;i<modelPickPlayerInfoArrayList.size();i++){
            String pos = modelPickPlayerInfoArrayList.get(i).getPosition();
            // A pick with position "13" is written to index 12, wherever it was in the list
            // before.
            newModelPickPlayerInfoArrayList.set(Integer.parseInt(pos)-1,modelPickPlayerInfoArrayList.get(i));
        }

        // Copied back element by element, so the same list object, which other code holds, stays
        // in use.
        for(int i=0;i<newModelPickPlayerInfoArrayList.size();i++)
            modelPickPlayerInfoArrayList.set(i,newModelPickPlayerInfoArrayList.get(i));
}

    /**
     * Receives drags on every slot and on the background, and decides whether a drop swaps two
     * picks. The same rule set is checked both for the highlight when a drag enters and for the
     * drop itself.
     */
    class MyDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {

            // The dragged slot, passed as local state by MyLongClickListner. Its parent is the row
            // the slot sits in.
            View selectedView = (View) event.getLocalState();
            ViewGroup selectedViewParent = (ViewGroup)selectedView.getParent();
            // Every view this listener is registered on is a LinearLayout, so the cast holds. Rows
            // are identified by their parents' ids.
            LinearLayout replacedView= (LinearLayout) v;
            ViewGroup replacedViewParent=(ViewGroup)replacedView.getParent();

            switch(event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // highlight only targets that the drop below would accept
                    if(selectedViewParent.getId()!=replacedViewParent.getId() &&
                            replacedView.getId()!=R.id.ft_ll_background &&
                            selectedViewParent.getParent()!=replacedViewParent.getParent() &&
                            (selectedView.getId()!=R.id.ft_ll_gk1 || replacedView.getId()==R.id.ft_ll_s1) &&
                            (selectedView.getId()!=R.id.ft_ll_s1 || replacedView.getId()==R.id.ft_ll_gk1) &&
                            (selectedView.getId()==R.id.ft_ll_gk1 || replacedView.getId()!=R.id.ft_ll_s1) &&
                            (selectedView.getId()==R.id.ft_ll_s1 || replacedView.getId()!=R.id.ft_ll_gk1) &&
                            (selectedView.getId()==R.id.ft_ll_s1 &&
                                    selectedView.getId()==R.id.ft_ll_s2 &&
                                    selectedView.getId()==R.id.ft_ll_s3 &&
                                    selectedView.getId()==R.id.ft_ll_s4 ||
                                    replacedViewParent.getId()!=R.id.ft_ll_layout_players) &&
                            (!isAllOutAttack ||
                                    (selectedViewParent.getId()!=R.id.ft_ll_defense ||
                                            replacedViewParent.getId()==R.id.ft_ll_layout_sub) &&
                                    selectedViewParent.getId()!=R.id.ft_ll_forward &&
                                    selectedViewParent.getId()!=R.id.ft_ll_midfielder &&
                                    (selectedViewParent.getId()!=R.id.ft_ll_layout_sub ||
                                            selectedView.getId()==R.id.ft_ll_s1 ||
                                            replacedViewParent.getId()==R.id.ft_ll_defense)) &&
                            (def_count!=3 || isAllOutAttack ||
                                    (!getPlayerElementType(selectedView.getTag().toString()).equals("DEF") ||
                                            getPlayerElementType(replacedView.getTag().toString()).equals("DEF") ||
                                            selectedViewParent.getId()!=R.id.ft_ll_defense) &&
                                    (getPlayerElementType(selectedView.getTag().toString()).equals("DEF") ||
                                            !getPlayerElementType(replacedView.getTag().toString()).equals("DEF") ||
                                            replacedViewParent.getId()!=R.id.ft_ll_defense)) &&
                            (fwd_count!=1 ||
                                    (!getPlayerElementType(selectedView.getTag().toString()).equals("FWD") ||
                                            getPlayerElementType(replacedView.getTag().toString()).equals("FWD") ||
                                            selectedViewParent.getId()!=R.id.ft_ll_forward) &&
                                    (getPlayerElementType(selectedView.getTag().toString()).equals("FWD") ||
                                            !getPlayerElementType(replacedView.getTag().toString()).equals("FWD") ||
                                            replacedViewParent.getId()!=R.id.ft_ll_forward)))
                        v.setBackgroundResource(R.drawable.drag_shape_drop_target);
                    break;
                // Clears the highlight when the drag leaves a slot; the background keeps its own
                // look.
                case DragEvent.ACTION_DRAG_EXITED:
                    if(replacedView.getId()!=R.id.ft_ll_background)
                    v.setBackgroundResource(R.drawable.drag_shape);
                    break;

                // Checks the rules in order and stops at the first that refuses the drop; a
                // refused drop only shows the dragged slot again. Only when every check passes are
                // the two picks swapped.
                case DragEvent.ACTION_DROP:

                    // Refused when both slots share a row, when dropped on the background, or when
                    // the two rows sit in the same container. These checks come first so that the
                    // later tag reads never touch the background. Next, the keeper slot gk1 may
                    // swap only with bench slot s1, and s1 only with gk1.
                    if(selectedViewParent.getId()==replacedViewParent.getId() ||
                            replacedView.getId()==R.id.ft_ll_background ||
                            selectedViewParent.getParent()==replacedViewParent.getParent()){     selectedView.setVisibility(View.VISIBLE);     }

                    else if((selectedView.getId()==R.id.ft_ll_gk1 && replacedView.getId()!=R.id.ft_ll_s1) ||
                            (selectedView.getId()==R.id.ft_ll_s1 && replacedView.getId()!=R.id.ft_ll_gk1) ||
                            (selectedView.getId()!=R.id.ft_ll_gk1 && replacedView.getId()==R.id.ft_ll_s1) ||
                            (selectedView.getId()!=R.id.ft_ll_s1 && replacedView.getId()==R.id.ft_ll_gk1)
                    ){    selectedView.setVisibility(View.VISIBLE);    }

                    else if(isAllOutAttack && (
                            selectedViewParent.getId()==R.id.ft_ll_defense &&
                                    replacedViewParent.getId()!=R.id.ft_ll_layout_sub ||
                            selectedViewParent.getId()==R.id.ft_ll_forward ||
                            selectedViewParent.getId()==R.id.ft_ll_midfielder ||
                            selectedViewParent.getId()==R.id.ft_ll_layout_sub &&
                                    selectedView.getId()!=R.id.ft_ll_s1 &&
                                    replacedViewParent.getId()!=R.id.ft_ll_defense)
                            ){
                        // With the all-out chip, a defender may go only to the bench. Midfield and
                        // forward rows are locked, and a bench player other than s1 may only come
                        // into the defence row.
                        selectedView.setVisibility(View.VISIBLE);
                    }

                    else if(def_count==3 && !isAllOutAttack && (
                            (getPlayerElementType(selectedView.getTag().toString()).equals("DEF") &&
                            !getPlayerElementType(replacedView.getTag().toString()).equals("DEF") &&
                                    selectedViewParent.getId()==R.id.ft_ll_defense) ||
                                    !getPlayerElementType(selectedView.getTag().toString()).equals("DEF") &&
                                            getPlayerElementType(replacedView.getTag().toString()).equals("DEF") &&
                                            replacedViewParent.getId()==R.id.ft_ll_defense)
                            ){
                        // With exactly three defenders and no all-out chip, a DEF cannot leave the
                        // defence row for a non-DEF, and a non-DEF cannot replace a DEF there. The
                        // pitch therefore never drops below three defenders.
                        selectedView.setVisibility(View.VISIBLE);
                    }

                    else if(fwd_count==1 && (
                            (getPlayerElementType(selectedView.getTag().toString()).equals("FWD") &&
                                    !getPlayerElementType(replacedView.getTag().toString()).equals("FWD") &&
                                    selectedViewParent.getId()==R.id.ft_ll_forward) ||
                                    !getPlayerElementType(selectedView.getTag().toString()).equals("FWD") &&
                                            getPlayerElementType(replacedView.getTag().toString()).equals("FWD") &&
                                            replacedViewParent.getId()==R.id.ft_ll_forward)
                            ){
                        // With a single forward, the same rule keeps that FWD on the pitch: it can
                        // be swapped only with another FWD.
                        selectedView.setVisibility(View.VISIBLE);
                    }

                    else{
                        // Tags hold 1-based positions, matching list index + 1.
                        String selected_position = selectedView.getTag().toString();
                        String replaced_position = replacedView.getTag().toString();

                        int selected_pos = Integer.parseInt(selected_position);
                        int replaced_pos = Integer.parseInt(replaced_position);

                        // Captain flags and bench status are taken from both picks before any
                        // write, because the swap writes crosswise and would otherwise read values
                        // already changed.
                        boolean selected_isCaptain = modelPickPlayerInfoArrayList.get(selected_pos - 1).is_captain();
                        boolean selected_isVCaptain = modelPickPlayerInfoArrayList.get(selected_pos - 1).is_vice_captain();

                        boolean replaced_isCaptain = modelPickPlayerInfoArrayList.get(replaced_pos - 1).is_captain();
                        boolean replaced_isVCaptain = modelPickPlayerInfoArrayList.get(replaced_pos - 1).is_vice_captain();

                        boolean selected_is_sub = modelPickPlayerInfoArrayList.get(selected_pos - 1).is_sub();
                        boolean replaced_is_sub = modelPickPlayerInfoArrayList.get(replaced_pos - 1).is_sub();

                        // Armbands stay with the slot, not the player. Dragging the captain at
                        // position 5 onto bench position 14 makes the incoming player captain.
                        modelPickPlayerInfoArrayList.get(selected_pos - 1).setIs_captain(replaced_isCaptain);
                        modelPickPlayerInfoArrayList.get(selected_pos - 1).setIs_vice_captain(replaced_isVCaptain);

                        modelPickPlayerInfoArrayList.get(replaced_pos - 1).setIs_captain(selected_isCaptain);
                        modelPickPlayerInfoArrayList.get(replaced_pos - 1).setIs_vice_captain(selected_isVCaptain);

                        // Positions are exchanged too. A DEF at 5 dropped on a MID at 14 gives the
                        // MID position 5 with is_sub false, and the DEF position 14 with is_sub
                        // true.
                        modelPickPlayerInfoArrayList.get(selected_pos - 1).setPosition(String.valueOf(replaced_pos));
                        modelPickPlayerInfoArrayList.get(replaced_pos - 1).setPosition(String.valueOf(selected_pos));

                        modelPickPlayerInfoArrayList.get(selected_pos -1 ).setIs_sub(replaced_is_sub);
                        modelPickPlayerInfoArrayList.get(replaced_pos -1 ).setIs_sub(selected_is_sub);

                        // Moves both entries to match their new positions, keeping index =
                        // position − 1.
                        Collections.swap(modelPickPlayerInfoArrayList, (selected_pos - 1), (replaced_pos - 1));

                        selectedView.setVisibility(View.VISIBLE);

                        isChanged = true;
                        menuSubmit.setVisible(true);

                        // Re-sorts the whole list by position before the redraw, which also
                        // recounts the lines used by the next drag.
                        serializeModelListWithPosition();

                        setData();
                    }
                    break;
                // Every registered view receives this, so each one clears its own highlight. The
                // background is left alone. The dragged slot is shown again, also when it was
                // released where no slot takes the drop; that is posted, because showing it now
                // would change the set of drag receivers the platform is still going through.
                case DragEvent.ACTION_DRAG_ENDED:
                    if(replacedView.getId()!=R.id.ft_ll_background)
                        v.setBackgroundResource(R.drawable.drag_shape);
                    selectedView.post(new Runnable() {
                        @Override
                        public void run() {
                            selectedView.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                default: break;
            }
            // True for every event, so the view keeps receiving the rest of the drag, ENDED
            // included.
            return true;
        }
    }

    /**
     * Returns the short type name ("GKP", "DEF", "MID", "FWD") of the pick at a 1-based position
     * string such as a slot tag.
     */
    String getPlayerElementType(String position){
        ModelPickPlayerInfo modelPickPlayerInfo = modelPickPlayerInfoArrayList.get(Integer.parseInt(position)-1);
        return modelPickPlayerInfo.getModelElementType().getSingular_name_short();
    }

    /**
     * Applies a chip's look (pitch background image, bench background, FAB icon) and then
     * re-renders. "" or any unknown name gets the plain look with the add icon.
     */
    void setFABIcon(String name){
        // Cleared first, so only the "attack" case leaves the all-out drag rules on.
        isAllOutAttack = false;
        switch (name){
            case "attack":
                ft_iv_back.setVisibility(View.VISIBLE);
                ft_iv_bboost_back.setVisibility(View.GONE);
                ft_ll_layout_sub.setBackgroundColor(ContextCompat.getColor(context,R.color.app_sub_back));
                ft_fab_chip.setImageResource(R.drawable.ic_all_out_w);
                isAllOutAttack = true;
                break;
            case "3xc":
                ft_iv_back.setVisibility(View.VISIBLE);
                ft_iv_bboost_back.setVisibility(View.GONE);
                ft_ll_layout_sub.setBackgroundColor(ContextCompat.getColor(context,R.color.app_sub_back));
                ft_fab_chip.setImageResource(R.drawable.ic_triple_captain_w);
                // def_count is 2 only in the all-out layout. Choosing any other chip with that
                // layout still showing moves a third defender back onto the pitch before the
                // redraw.
                if(def_count==2)
                    disableAllOut();
                break;
            case "bboost":
                ft_iv_back.setVisibility(View.GONE);
                // Bench boost uses its own background image and a transparent bench strip.
                ft_ll_layout_sub.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent));
                ft_iv_bboost_back.setVisibility(View.VISIBLE);
                ft_fab_chip.setImageResource(R.drawable.ic_bench_boost_w);
                if(def_count==2)
                    disableAllOut();
                break;
            default:
                ft_iv_back.setVisibility(View.VISIBLE);
                ft_iv_bboost_back.setVisibility(View.GONE);
                ft_ll_layout_sub.setBackgroundColor(ContextCompat.getColor(context,R.color.app_sub_back));
                ft_fab_chip.setImageResource(R.drawable.ic_add);
                if(def_count==2)
                    disableAllOut();
                break;
        }
        // setData runs for every chip, so any layout change made above, by disableAllOut for
        // example, is drawn at once.
        setData();
    }

    /**
     * Undoes the all-out shape by swapping the picks at positions 4 and 13. In that shape, 4 is
     * the first midfielder and 13 the first benched defender, so the defender returns to the pitch
     * and the midfielder goes to the bench. Captain flags and is_sub are swapped like a manual
     * drop.
     */
    void disableAllOut(){
        int selected_position=0,replaced_position=0;
        for(int i=0;i<modelPickPlayerInfoArrayList.size();i++){
            // Looks up list indexes by stored position string, not by index, so the swap still
            // works if the list is out of order.
            if(modelPickPlayerInfoArrayList.get(i).getPosition().equals("4")){
                selected_position =i;
            }else if(modelPickPlayerInfoArrayList.get(i).getPosition().equals("13"))
                replaced_position=i;
        }
        // Returns without a change when either position is missing, or when the matching pick sits
        // at index 0.
        if(selected_position==0 || replaced_position==0)
            return;

        boolean selected_isCaptain = modelPickPlayerInfoArrayList.get(selected_position).is_captain();
        boolean selected_isVCaptain = modelPickPlayerInfoArrayList.get(selected_position).is_vice_captain();

        boolean replaced_isCaptain = modelPickPlayerInfoArrayList.get(replaced_position).is_captain();
        boolean replaced_isVCaptain = modelPickPlayerInfoArrayList.get(replaced_position).is_vice_captain();

        boolean selected_is_sub = modelPickPlayerInfoArrayList.get(selected_position).is_sub();
        boolean replaced_is_sub = modelPickPlayerInfoArrayList.get(replaced_position).is_sub();

        modelPickPlayerInfoArrayList.get(selected_position).setIs_captain(replaced_isCaptain);
        modelPickPlayerInfoArrayList.get(selected_position).setIs_vice_captain(replaced_isVCaptain);

        modelPickPlayerInfoArrayList.get(replaced_position).setIs_captain(selected_isCaptain);
        modelPickPlayerInfoArrayList.get(replaced_position).setIs_vice_captain(selected_isVCaptain);

        // The new positions are set before the entries are swapped, so each ends at index =
        // position − 1.
        modelPickPlayerInfoArrayList.get(selected_position).setPosition("13");
        modelPickPlayerInfoArrayList.get(replaced_position).setPosition("4");

        modelPickPlayerInfoArrayList.get(selected_position).setIs_sub(replaced_is_sub);
        modelPickPlayerInfoArrayList.get(replaced_position).setIs_sub(selected_is_sub);

        Collections.swap(modelPickPlayerInfoArrayList, selected_position, replaced_position);
    }

    /**
     * Rearranges the squad into the all-out shape: keeper, two defenders, five midfielders and
     * three forwards on the pitch, and the other defenders on the bench. A benched defender's
     * captain or vice role moves to a midfielder. Ends with a re-sort and redraw.
     */
    private void setAllOutAttackData(){
        boolean canCaptainSelected = false;
        boolean canVCaptainSelected = false;
        int gk=1,mid=1,def=1,fwd=1;
        for(int i=0;i<modelPickPlayerInfoArrayList.size();i++){
            ModelPickPlayerInfo modelPickPlayerInfo = modelPickPlayerInfoArrayList.get(i);
            // The pick at position 12, bench slot s1, stays where it is and keeps its position.
            if(modelPickPlayerInfo.getPosition().equals("12")){
                continue;
            }
            switch (modelPickPlayerInfo.getModelElementType().getSingular_name_short()){
                case "GKP":
                    modelPickPlayerInfo.setPosition(String.valueOf(gk));
                    break;
                case "DEF":
                    // The first two defenders in list order stay on the pitch. With gk_count=1
                    // they get positions 2 and 3, and any pending captain hand-over is cancelled
                    // if one of them holds the role.
                    if(def<3){
                        if(modelPickPlayerInfo.is_captain())
                            canCaptainSelected = false;
                        else if(modelPickPlayerInfo.is_vice_captain())
                            canVCaptainSelected = false;

                        // gk_count comes from the last setData; with no keeper at position 1 it is
                        // 0 and every number here shifts down by one.
                        modelPickPlayerInfo.setPosition(String.valueOf(gk_count+def));
                        modelPickPlayerInfo.setIs_sub(false);
                    }
                    else{
                        if(modelPickPlayerInfo.is_captain())
                            canCaptainSelected = true;
                        else if(modelPickPlayerInfo.is_vice_captain())
                            canVCaptainSelected = true;

                        // Later defenders go to the bench at gk_count + 11 + (def − 2). With
                        // gk_count=1 the third, fourth and fifth get 13, 14 and 15, and they lose
                        // any captain role.
                        modelPickPlayerInfo.setPosition(String.valueOf(gk_count+2+5+3+1+(def-2)));
                        modelPickPlayerInfo.setIs_sub(true);
                        modelPickPlayerInfo.setIs_vice_captain(false);
                        modelPickPlayerInfo.setIs_captain(false);
                    }
                    def++;
                    break;
                case "MID":

                    // A midfielder without a role takes a pending captaincy first, then a pending
                    // vice-captaincy. Only a midfielder met after the benched defender, in list
                    // order, can take it.
                    if(!modelPickPlayerInfo.is_captain() && !modelPickPlayerInfo.is_vice_captain()) {
                        if (canCaptainSelected){
                            modelPickPlayerInfo.setIs_captain(true);
                            canCaptainSelected = false;
                        }else if(canVCaptainSelected){
                            modelPickPlayerInfo.setIs_vice_captain(true);
                            canVCaptainSelected = false;
                        }
                    }
                    // Midfielders get gk_count + 2 + n. With gk_count=1 the five take 4 to 8,
                    // right after the two defenders.
                    modelPickPlayerInfo.setPosition(String.valueOf(gk_count+2+mid));
                    modelPickPlayerInfo.setIs_sub(false);
                    mid++;
                    break;
                case "FWD":
                    // Forwards follow the midfielders: with gk_count=1 they take 9, 10 and 11.
                    modelPickPlayerInfo.setPosition(String.valueOf(gk_count+2+5+fwd));
                    modelPickPlayerInfo.setIs_sub(false);
                    fwd++;
                    break;
            }
        }

        // Positions were changed in place, so the list is re-sorted to restore index = position −
        // 1 before setData draws it.
        serializeModelListWithPosition();
        setData();
    }
}
