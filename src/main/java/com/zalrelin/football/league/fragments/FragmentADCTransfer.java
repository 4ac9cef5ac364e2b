/*
 * Shows the user's squad of up to fifteen players for the next game week in fixed pitch slots, and
 * lets the user swap players and submit the transfers to the server. getTeamTransferData loads the
 * squad into a server copy and a working copy, and setData lays the working copy out slot by slot
 * by element type. Tapping a slot opens a popup whose transfer item launches a picker activity;
 * onActivityResult records each pending swap in three parallel lists that share one index per
 * transfer. Submit first posts an unconfirmed request, shows a confirmation dialog with the
 * server's reply, then posts again as confirmed when the dialog's EventBus event arrives. A
 * confirmed success reloads the squad and broadcasts an update event.
 */
package com.zalrelin.football.league.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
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
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.utils.Utils;
import com.zalrelin.football.league.ActivityPlayerInfoContainer;
import com.zalrelin.football.league.ActivityTransferList;
import com.zalrelin.football.league.R;
import com.zalrelin.football.league.dialogs.DialogFragmentConfirmTransfer;
import com.zalrelin.football.league.helpers.Logger;
import com.zalrelin.football.league.helpers.SFJsonParse;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.helpers.SFUtilsJson;
import com.zalrelin.football.league.model_events.EventDialogConfirmTransfer;
import com.zalrelin.football.league.model_events.EventGlobal;
import com.zalrelin.football.league.models.ModelElementType;
import com.zalrelin.football.league.models.ModelPlayerInfo;
import com.zalrelin.football.league.models.ModelTeamInfo;
import com.zalrelin.football.league.models.ModelTransferPlayerInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * context, sessionManager, imageLoader and displayImageOptions are used throughout but not
 * declared here, so they are inherited from FragmentBase or its ancestors.
 */
public class FragmentADCTransfer extends FragmentBase {
    /**
     * The four summary labels (deadline, free transfers, points cost, bank) sit beside the shared
     * error label; the per-slot field groups below use the suffixes gk1..gk2, d1..d5, m1..m5 and
     * f1..f3, which gives fifteen slots in all.
     */
    private TextView fce_tv_error,fadt_tv_deadline,fadt_tv_free_transfer,fadt_tv_cost,fadt_tv_bank;
    private TextView fce_tv_retry, fadt_tv_gk1_name,fadt_tv_gk2_name,fadt_tv_d1_name,fadt_tv_d2_name,fadt_tv_d3_name,fadt_tv_d4_name,fadt_tv_d5_name,fadt_tv_m1_name,fadt_tv_m2_name,fadt_tv_m3_name,fadt_tv_m4_name,fadt_tv_m5_name,fadt_tv_f1_name,fadt_tv_f2_name,fadt_tv_f3_name;
    private TextView fadt_tv_gk1_price,fadt_tv_gk2_price,fadt_tv_d1_price,fadt_tv_d2_price,fadt_tv_d3_price,fadt_tv_d4_price,fadt_tv_d5_price,fadt_tv_m1_price,fadt_tv_m2_price,fadt_tv_m3_price,fadt_tv_m4_price,fadt_tv_m5_price,fadt_tv_f1_price,fadt_tv_f2_price,fadt_tv_f3_price;
    private ImageView fadt_iv_gk1,fadt_iv_gk2,fadt_iv_d1,fadt_iv_d2,fadt_iv_d3,fadt_iv_d4,fadt_iv_d5,fadt_iv_m1,fadt_iv_m2,fadt_iv_m3,fadt_iv_m4,fadt_iv_m5,fadt_iv_f1,fadt_iv_f2,fadt_iv_f3;
    /**
     * Each slot's LinearLayout is the clickable container; setEachPlayerData stores the slot's
     * 1-based position as its tag, and MyOnClickListener reads it back from there.
     */
    private LinearLayout fadt_ll_gk1,fadt_ll_gk2,fadt_ll_d1,fadt_ll_d2,fadt_ll_d3,fadt_ll_d4,fadt_ll_d5,fadt_ll_m1,fadt_ll_m2,fadt_ll_m3,fadt_ll_m4,fadt_ll_m5,fadt_ll_f1,fadt_ll_f2,fadt_ll_f3;
    /**
     * Each slot's FrameLayout holds the shirt as its first child; setEachPlayerData adds the
     * dream-team and injury badges on top of it.
     */
    private FrameLayout fadt_fl_gk1,fadt_fl_gk2,fadt_fl_d1,fadt_fl_d2,fadt_fl_d3,fadt_fl_d4,fadt_fl_d5,fadt_fl_m1,fadt_fl_m2,fadt_fl_m3,fadt_fl_m4,fadt_fl_m5,fadt_fl_f1,fadt_fl_f2,fadt_fl_f3;
    private LinearLayout fadt_ll_background;

    private ProgressBar progressBar;
    /**
     * Shared by the squad fetch and by SubmitTransferData: each request resets it to "", and an
     * empty value afterwards means success, while any other text is the message shown to the user.
     */
    private String response_error;
    ProgressDialog progressDialog;
    private MenuItem menuSubmit,menuCancel;

    /**
     * The squad exactly as the server returned it. Transfers never replace its entries, so it
     * keeps the selling prices of the players being transferred out.
     */
    private ArrayList<ModelTransferPlayerInfo> modelTransferPlayerInfoArrayList = new ArrayList<>();
    /**
     * Working copy, indexed by slot position minus one, whose entries onActivityResult replaces.
     * It starts with the same object references as the server list, so setPosition calls in
     * setData reach both lists until a slot is replaced.
     */
    private ArrayList<ModelTransferPlayerInfo> tempModelTransferPlayerInfoArrayList = new ArrayList<>();
    /**
     * Holds the player element id of each slot, in the same order as the working copy; it is
     * passed to the picker activity under the extra "teamIds".
     */
    private ArrayList<String> teamIdArrayList = new ArrayList<>();

    /**
     * The four type counters pick the next free slot inside setData and are reset by
     * initializeViews. free_transfers is -1 when the server reports unlimited transfers, and cost
     * is the points deduction for this week's transfers.
     */
    private int gk_count = 0,def_count = 0,mid_count=0,fwd_count=0,cost=0,free_transfers = 0;
    /**
     * Bank balance as sent by the server, in tenths of the display unit: "15" is shown as 1.5.
     */
    private String bank_value="0";
    /**
     * Zero-based index of the slot being replaced. It is set just before the picker starts and
     * read when the result comes back in onActivityResult.
     */
    int transfer_position = 0;
    /**
     * transfer_in_id, transfer_out_id and transfer_positions always change together, so index i in
     * each describes one pending transfer: the incoming id, the outgoing original id, and the slot
     * index it applies to.
     */
    ArrayList<String> transfer_in_id = new ArrayList<>();
    ArrayList<String> transfer_out_id = new ArrayList<>();
    ArrayList<Integer> transfer_positions = new ArrayList<>();
    /**
     * isUpdate controls whether onPrepareOptionsMenu shows Submit and Cancel. isWildcard comes
     * from the confirmation dialog and goes into the post body. isWildcardAvailable is passed to
     * that dialog.
     */
    boolean isUpdate = false, isWildcard = false, isWildcardAvailable = true;

    SwipeRefreshLayout fadt_srl_refresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ad_transfer,container,false);
        progressBar = rootView.findViewById(R.id.fw_pb_progress);
        fce_tv_error = rootView.findViewById(R.id.fce_tv_error);
        fce_tv_retry = rootView.findViewById(R.id.fce_tv_retry);
        // Retry drops any pending transfers and hides the menu before fetching again; the fetch's
        // onStart then clears the lists it refills.
        fce_tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializeValues();
                getTeamTransferData();
            }
        });
        fadt_ll_background = rootView.findViewById(R.id.fadt_ll_background);
        fadt_tv_deadline = rootView.findViewById(R.id.fadt_tv_deadline);
        fadt_tv_free_transfer = rootView.findViewById(R.id.fadt_tv_free_transfer);
        fadt_tv_cost = rootView.findViewById(R.id.fadt_tv_cost);
        fadt_tv_bank = rootView.findViewById(R.id.fadt_tv_bank);

        fadt_srl_refresh = rootView.findViewById(R.id.fadt_srl_refresh);
        // Swipe-to-refresh behaves like retry. Its own spinner is turned off as soon as the
        // request starts, so the progress bar is the only loading indicator.
        fadt_srl_refresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(context, R.color.app_white));
        fadt_srl_refresh.setColorSchemeColors(ContextCompat.getColor(context,R.color.app_primary));
        fadt_srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initializeValues();
                getTeamTransferData();
            }
        });

        fadt_ll_gk1 = rootView.findViewById(R.id.fadt_ll_gk1);
        fadt_ll_gk2 = rootView.findViewById(R.id.fadt_ll_gk2);
        fadt_ll_d1 = rootView.findViewById(R.id.fadt_ll_d1);
        fadt_ll_d2 = rootView.findViewById(R.id.fadt_ll_d2);
        fadt_ll_d3 = rootView.findViewById(R.id.fadt_ll_d3);
        fadt_ll_d4 = rootView.findViewById(R.id.fadt_ll_d4);
        fadt_ll_d5 = rootView.findViewById(R.id.fadt_ll_d5);
        fadt_ll_m1 = rootView.findViewById(R.id.fadt_ll_m1);
        fadt_ll_m2 = rootView.findViewById(R.id.fadt_ll_m2);
        fadt_ll_m3 = rootView.findViewById(R.id.fadt_ll_m3);
        fadt_ll_m4 = rootView.findViewById(R.id.fadt_ll_m4);
        fadt_ll_m5 = rootView.findViewById(R.id.fadt_ll_m5);
        fadt_ll_f1 = rootView.findViewById(R.id.fadt_ll_f1);
        fadt_ll_f2 = rootView.findViewById(R.id.fadt_ll_f2);
        fadt_ll_f3 = rootView.findViewById(R.id.fadt_ll_f3);

        fadt_fl_gk1 = rootView.findViewById(R.id.fadt_fl_gk1);
        fadt_fl_gk2 = rootView.findViewById(R.id.fadt_fl_gk2);
        fadt_fl_d1 = rootView.findViewById(R.id.fadt_fl_d1);
        fadt_fl_d2 = rootView.findViewById(R.id.fadt_fl_d2);
        fadt_fl_d3 = rootView.findViewById(R.id.fadt_fl_d3);
        fadt_fl_d4 = rootView.findViewById(R.id.fadt_fl_d4);
        fadt_fl_d5 = rootView.findViewById(R.id.fadt_fl_d5);
        fadt_fl_m1 = rootView.findViewById(R.id.fadt_fl_m1);
        fadt_fl_m2 = rootView.findViewById(R.id.fadt_fl_m2);
        fadt_fl_m3 = rootView.findViewById(R.id.fadt_fl_m3);
        fadt_fl_m4 = rootView.findViewById(R.id.fadt_fl_m4);
        fadt_fl_m5 = rootView.findViewById(R.id.fadt_fl_m5);
        fadt_fl_f1 = rootView.findViewById(R.id.fadt_fl_f1);
        fadt_fl_f2 = rootView.findViewById(R.id.fadt_fl_f2);
        fadt_fl_f3 = rootView.findViewById(R.id.fadt_fl_f3);

        fadt_iv_gk1 = rootView.findViewById(R.id.fadt_iv_gk1);
        fadt_iv_gk2 = rootView.findViewById(R.id.fadt_iv_gk2);
        fadt_iv_d1 = rootView.findViewById(R.id.fadt_iv_d1);
        fadt_iv_d2 = rootView.findViewById(R.id.fadt_iv_d2);
        fadt_iv_d3 = rootView.findViewById(R.id.fadt_iv_d3);
        fadt_iv_d4 = rootView.findViewById(R.id.fadt_iv_d4);
        fadt_iv_d5 = rootView.findViewById(R.id.fadt_iv_d5);
        fadt_iv_m1 = rootView.findViewById(R.id.fadt_iv_m1);
        fadt_iv_m2 = rootView.findViewById(R.id.fadt_iv_m2);
        fadt_iv_m3 = rootView.findViewById(R.id.fadt_iv_m3);
        fadt_iv_m4 = rootView.findViewById(R.id.fadt_iv_m4);
        fadt_iv_m5 = rootView.findViewById(R.id.fadt_iv_m5);
        fadt_iv_f1 = rootView.findViewById(R.id.fadt_iv_f1);
        fadt_iv_f2 = rootView.findViewById(R.id.fadt_iv_f2);
        fadt_iv_f3 = rootView.findViewById(R.id.fadt_iv_f3);


        fadt_tv_gk1_name = rootView.findViewById(R.id.fadt_tv_gk1_name);
        fadt_tv_gk2_name = rootView.findViewById(R.id.fadt_tv_gk2_name);
        fadt_tv_d1_name = rootView.findViewById(R.id.fadt_tv_d1_name);
        fadt_tv_d2_name = rootView.findViewById(R.id.fadt_tv_d2_name);
        fadt_tv_d3_name = rootView.findViewById(R.id.fadt_tv_d3_name);
        fadt_tv_d4_name = rootView.findViewById(R.id.fadt_tv_d4_name);
        fadt_tv_d5_name = rootView.findViewById(R.id.fadt_tv_d5_name);
        fadt_tv_m1_name = rootView.findViewById(R.id.fadt_tv_m1_name);
        fadt_tv_m2_name = rootView.findViewById(R.id.fadt_tv_m2_name);
        fadt_tv_m3_name = rootView.findViewById(R.id.fadt_tv_m3_name);
        fadt_tv_m4_name = rootView.findViewById(R.id.fadt_tv_m4_name);
        fadt_tv_m5_name = rootView.findViewById(R.id.fadt_tv_m5_name);
        fadt_tv_f1_name = rootView.findViewById(R.id.fadt_tv_f1_name);
        fadt_tv_f2_name = rootView.findViewById(R.id.fadt_tv_f2_name);
        fadt_tv_f3_name = rootView.findViewById(R.id.fadt_tv_f3_name);

        fadt_tv_gk1_price = rootView.findViewById(R.id.fadt_tv_gk1_price);
        fadt_tv_gk2_price = rootView.findViewById(R.id.fadt_tv_gk2_price);
        fadt_tv_d1_price = rootView.findViewById(R.id.fadt_tv_d1_price);
        fadt_tv_d2_price = rootView.findViewById(R.id.fadt_tv_d2_price);
        fadt_tv_d3_price = rootView.findViewById(R.id.fadt_tv_d3_price);
        fadt_tv_d4_price = rootView.findViewById(R.id.fadt_tv_d4_price);
        fadt_tv_d5_price = rootView.findViewById(R.id.fadt_tv_d5_price);
        fadt_tv_m1_price = rootView.findViewById(R.id.fadt_tv_m1_price);
        fadt_tv_m2_price = rootView.findViewById(R.id.fadt_tv_m2_price);
        fadt_tv_m3_price = rootView.findViewById(R.id.fadt_tv_m3_price);
        fadt_tv_m4_price = rootView.findViewById(R.id.fadt_tv_m4_price);
        fadt_tv_m5_price = rootView.findViewById(R.id.fadt_tv_m5_price);
        fadt_tv_f1_price = rootView.findViewById(R.id.fadt_tv_f1_price);
        fadt_tv_f2_price = rootView.findViewById(R.id.fadt_tv_f2_price);
        fadt_tv_f3_price = rootView.findViewById(R.id.fadt_tv_f3_price);

        // Without this the fragment would not receive onCreateOptionsMenu and the Submit and
        // Cancel items would never exist.
        setHasOptionsMenu(true);

        // Hides every slot so that none is visible before data arrives.
        initializeViews();


        // Every slot gets its own listener instance, but the listener works out which slot was
        // tapped only from the view's tag, not from which instance it is.
        fadt_ll_gk1.setOnClickListener(new MyOnClickListener());
        fadt_ll_gk2.setOnClickListener(new MyOnClickListener());
        fadt_ll_d1.setOnClickListener(new MyOnClickListener());
        fadt_ll_d2.setOnClickListener(new MyOnClickListener());
        fadt_ll_d3.setOnClickListener(new MyOnClickListener());
        fadt_ll_d4.setOnClickListener(new MyOnClickListener());
        fadt_ll_d5.setOnClickListener(new MyOnClickListener());
        fadt_ll_m1.setOnClickListener(new MyOnClickListener());
        fadt_ll_m2.setOnClickListener(new MyOnClickListener());
        fadt_ll_m3.setOnClickListener(new MyOnClickListener());
        fadt_ll_m4.setOnClickListener(new MyOnClickListener());
        fadt_ll_m5.setOnClickListener(new MyOnClickListener());
        fadt_ll_f1.setOnClickListener(new MyOnClickListener());
        fadt_ll_f2.setOnClickListener(new MyOnClickListener());
        fadt_ll_f3.setOnClickListener(new MyOnClickListener());

        // The squad is fetched each time the view is created, so recreating the view discards any
        // pending transfers.
        getTeamTransferData();
        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_transfers,menu);
        // References to the two items are kept so that initializeValues and onActivityResult can
        // toggle them without waiting for a menu refresh.
        menuSubmit = menu.findItem(R.id.mtr_submit);
        menuCancel = menu.findItem(R.id.mtr_cancel);
        menuSubmit.setVisible(false);
        menuCancel.setVisible(false);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Submit and Cancel are shown only while at least one transfer is pending.
        if (isUpdate){
            menuSubmit.setVisible(true);
            menuCancel.setVisible(true);
        }else{
            menuSubmit.setVisible(false);
            menuCancel.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.mtr_cancel:
                // Cancel needs no network call: it restores the working copy from the server list
                // and redraws.
                initializeValues();
                setData();
                break;
            case R.id.mtr_submit:
                // The bank check runs before the three-per-team check, and only when both pass is
                // the preview request sent. "0" makes preparePostJson send confirmed=false, so the
                // server replies with a summary rather than applying the transfers.
                if (calculateBankValue() < 0){
                    SFUtils.showToast(context,"You don't have enough balance for transfers");
                }else if (!isSelectionTeamValid()){
                    SFUtils.showToast(context,"Maximum of 3 players from a single team can be selected");
                }else {
                    new SubmitTransferData().execute("0");
                }
                break;
        }
        // Returns true for every item, including ones that this switch does not handle.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means dialog events are delivered
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onTransferConfirmResponse(EventDialogConfirmTransfer event) {
        isWildcard = event.isWildcard;
        new SubmitTransferData().execute(event.isConfirm ? "1" : "0");
    }

    /**
     * Resets the working copy to the server squad and drops every pending transfer; callers follow
     * it with setData or a fresh fetch to redraw.
     */
    void initializeValues(){
        tempModelTransferPlayerInfoArrayList.clear();
        tempModelTransferPlayerInfoArrayList.addAll(modelTransferPlayerInfoArrayList);

        transfer_in_id.clear();
        transfer_out_id.clear();
        transfer_positions.clear();
        teamIdArrayList.clear();

        // Rebuilds the per-slot ids from the server list so they line up with the reset working
        // copy.
        for (ModelTransferPlayerInfo modelTransferPlayerInfo:modelTransferPlayerInfoArrayList){
            teamIdArrayList.add(modelTransferPlayerInfo.getElement());
        }

        isUpdate = false;
        // The menu items are null until onCreateOptionsMenu has run, which can come after the
        // first calls here.
        if (menuSubmit!=null && menuCancel!=null){
            menuSubmit.setVisible(false);
            menuCancel.setVisible(false);
        }
    }

    void initializeViews(){
        // The counters must start at zero, otherwise setData would place players past the first
        // free slot of each type.
        gk_count = 0;
        def_count = 0;
        mid_count = 0;
        fwd_count = 0;

        // Every slot is hidden first, so slots that receive no player in setData stay hidden.
        fadt_ll_gk1.setVisibility(View.GONE);
        fadt_ll_gk2.setVisibility(View.GONE);
        fadt_ll_d1.setVisibility(View.GONE);
        fadt_ll_d2.setVisibility(View.GONE);
        fadt_ll_d3.setVisibility(View.GONE);
        fadt_ll_d4.setVisibility(View.GONE);
        fadt_ll_d5.setVisibility(View.GONE);
        fadt_ll_m1.setVisibility(View.GONE);
        fadt_ll_m2.setVisibility(View.GONE);
        fadt_ll_m3.setVisibility(View.GONE);
        fadt_ll_m4.setVisibility(View.GONE);
        fadt_ll_m5.setVisibility(View.GONE);
        fadt_ll_f1.setVisibility(View.GONE);
        fadt_ll_f2.setVisibility(View.GONE);
        fadt_ll_f3.setVisibility(View.GONE);
    }

    void getTeamTransferData() {
        // Joins the session cookies into one header value such as "a=1;b=2" for the GET request.
        Set<Map.Entry<String, String>> set = sessionManager.getUserCookies().entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();

        String cookies = "";
        int count = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, String> mentry = iterator.next();
            SFUtils.log(mentry.getKey());
            // count++ == 0 is true only for the first entry, which gets no leading separator.
            if (count++ == 0) {
                cookies = mentry.getKey() + "=" + mentry.getValue();
            } else {
                cookies += ";" + mentry.getKey() + "=" + mentry.getValue();
            }
        }

        RequestParams requestParams = new RequestParams();
        // Asynchronous GET of the "transfers" endpoint; the handler callbacks update the views.
        SFRestClient.get("transfers", cookies, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
                // Cleared here so that onSuccess can tell whether parsing set an error.
                response_error = "";
                fadt_srl_refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        fadt_srl_refresh.setRefreshing(false);
                    }
                });
                fce_tv_error.setVisibility(View.GONE);
                fce_tv_retry.setVisibility(View.GONE);
                fadt_ll_background.setVisibility(View.GONE);
                // Both squad lists and the id list are cleared so that the response rebuilds them
                // from scratch and does not append to the old squad.
                modelTransferPlayerInfoArrayList.clear();
                tempModelTransferPlayerInfoArrayList.clear();
                teamIdArrayList.clear();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Logger.log(response.toString());
                try {
                    // A response without "picks" is treated as a failure even with a success
                    // status.
                    if (!response.has("picks")){
                        response_error = "Unable to get team data";
                    }else{
                        JSONObject transferStateJsonObject = SFUtilsJson.ensureNonNullJObj(response.getJSONObject("helper"),"transfers_state");
                        // The status is compared without regard to case; "unlimited" is stored as
                        // -1, which setData shows as "Unlimited", and any other status reads the
                        // numeric "free" count.
                        if (transferStateJsonObject.getString("status").equalsIgnoreCase("unlimited")){
                            free_transfers = -1;
                        }else{
                            free_transfers = SFUtilsJson.ensureNonNullInt(transferStateJsonObject,"free");
                        }


                        // The bank is kept as its raw string; setData and calculateBankValue parse
                        // it each time they need it.
                        bank_value = response.getJSONObject("helper").getString("bank");
                        cost = response.getJSONObject("entry").getInt("event_transfers_cost");
                        // The wildcard counts as available only when the status equals "available"
                        // exactly, including case.
                        isWildcardAvailable = SFUtilsJson.ensureNonNullString(response.getJSONObject("helper"),"wildcard_status").equals("available");

                        JSONArray pickedJsonArray = response.getJSONArray("picks");
                        // For each pick, the player, team and element type are looked up by id,
                        // and one model object is added to both lists, so they share it. Its
                        // element id goes into the id list at the same index.
                        for (int i =0;i<pickedJsonArray.length();i++){
                            JSONObject jsonObject = pickedJsonArray.getJSONObject(i);
                            ModelPlayerInfo modelPlayerInfo = SFJsonParse.getPlayerInfo(jsonObject.getString("element"));
                            ModelTeamInfo modelTeamInfo = SFJsonParse.getTeamInfo(modelPlayerInfo.getTeam());
                            ModelElementType modelElementType = SFJsonParse.getElementTypeInfo(modelPlayerInfo.getElement_type());
                            ModelTransferPlayerInfo modelTransferPlayerInfo = new ModelTransferPlayerInfo(jsonObject.getString("selling_price"),
                                    jsonObject.getString("multiplier"),
                                    jsonObject.getString("purchase_price"),
                                    jsonObject.getString("position"),
                                    jsonObject.getString("element"),
                                    jsonObject.getBoolean("is_captain"),
                                    jsonObject.getBoolean("is_vice_captain"),
                                    modelPlayerInfo,modelTeamInfo,modelElementType);
                            modelTransferPlayerInfoArrayList.add(modelTransferPlayerInfo);
                            tempModelTransferPlayerInfoArrayList.add(modelTransferPlayerInfo);
                            teamIdArrayList.add(jsonObject.getString("element"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    response_error = getString(R.string.unable_to_read);
                }
                // The squad is drawn only when no error was recorded; otherwise the error and
                // retry labels replace the pitch.
                if (response_error!=null && response_error.isEmpty()){
                    setData();
                }else{
                    fce_tv_error.setText(response_error);
                    fce_tv_error.setVisibility(View.VISIBLE);
                    fce_tv_retry.setVisibility(View.VISIBLE);
                    fadt_ll_background.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // HTTP or network failures show a status-based message and the retry label; the
                // progress bar is hidden by onFinish.
                fce_tv_error.setText(SFRestClient.getGenericErrorMessage(statusCode));
                fce_tv_error.setVisibility(View.VISIBLE);
                fce_tv_retry.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                fce_tv_error.setText(SFRestClient.getGenericErrorMessage(statusCode));
                fce_tv_error.setVisibility(View.VISIBLE);
                fce_tv_retry.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either success or failure, so the progress bar is always
                // hidden once the request ends.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void setData(){
        // Request callbacks can arrive after the fragment has been detached; getString and the
        // views need it attached, so nothing is drawn in that case.
        if (isAdded()){
            initializeViews();
            String date_time = "";

            try {
                // The deadline of the next game week is converted from the server's UTC timestamp
                // pattern to "dd MMM HH:mm"; if it fails to parse, the label shows an empty time.
                date_time = SFUtils.formatDate(SFJsonParse.getEventInfo(String.valueOf(sessionManager.getParticularIntField("nextGameWeek"))).getDeadline_time(),"yyyy-MM-dd'T'HH:mm:ss'Z'","dd MMM HH:mm");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            fadt_tv_deadline.setText(String.format(Locale.ENGLISH,"GW %d Deadline %s",sessionManager.getParticularIntField("nextGameWeek"),date_time));

            String free = String.valueOf(free_transfers);
            // -1 is the marker for unlimited transfers set during the fetch.
            if (free_transfers<0) free = "Unlimited";
            fadt_tv_free_transfer.setText(SFUtils.encodeToHTML(String.format(Locale.ENGLISH,"Free Transfer<br><b>%s</b>",free)));

            String costString;
            // A zero cost is shown in one colour and any non-zero cost in another.
            if (cost==0){
                costString = "<font color=\"#007539\">" + String.valueOf(cost) + " pts</font>";
            }else{
                costString = "<font color=\"#c0020d\">" + String.valueOf(cost) + " pts</font>";
            }
            fadt_tv_cost.setText(SFUtils.encodeToHTML(String.format(Locale.ENGLISH,"Cost<br><b>%s</b>",costString)));

            String bank;
            // The bank is in tenths: "15" becomes £1.5 in the first colour, and "-5" becomes £-0.5
            // in the second.
            if (Float.parseFloat(bank_value)>=0.0F){
                bank = "<font color=\"#007539\">" + "\u00A3"+String.valueOf(Float.parseFloat(bank_value)/10) + "</font>";
            }else{
                bank = "<font color=\"#c0020d\">" + "\u00A3"+String.valueOf(Float.parseFloat(bank_value)/10) + "</font>";
            }
            fadt_tv_bank.setText(SFUtils.encodeToHTML(String.format(Locale.ENGLISH,"Bank<br><b>%s</b>",bank)));

            // Walks the working copy in list order; each player fills the next free slot of its
            // element type.
            for (ModelTransferPlayerInfo modelTransferPlayerInfo : tempModelTransferPlayerInfoArrayList) {
                // Selling price in tenths: "65" is shown as "£6.5m".
                String price = String.format(Locale.ENGLISH,"%s","\u00A3"+String.valueOf(Float.parseFloat(modelTransferPlayerInfo.getSelling_price())/10)+"m");
                int pp = Integer.parseInt(modelTransferPlayerInfo.getPurchase_price());
                int sp = Integer.parseInt(modelTransferPlayerInfo.getSelling_price());
                // Compared as integers: a selling price above the purchase price adds an up arrow,
                // a lower one adds a down arrow, and equal prices add none.
                if (sp > pp){
                    price = "<font color=\"#007539\">" + getString(R.string.up_arrow) + "</font> "+price;
                }else if (sp < pp){
                    price = "<font color=\"#c0020d\">" + getString(R.string.down_arrow) + "</font> "+price;
                }
                // Each type fills its slots in order and setPosition stores the 1-based slot
                // number. For example, the third defender met has def_count 2, goes to slot d3 and
                // gets position "5". Players beyond a type's slot count only raise the counter,
                // and unknown type names are skipped.
                switch (modelTransferPlayerInfo.getModelElementType().getSingular_name_short()){
                    case "GKP":
                        if (gk_count==0){
                            modelTransferPlayerInfo.setPosition("1");
                            setEachPlayerData(fadt_ll_gk1,fadt_fl_gk1,fadt_tv_gk1_name,fadt_tv_gk1_price,fadt_iv_gk1,modelTransferPlayerInfo,price);
                        }else if (gk_count==1){
                            modelTransferPlayerInfo.setPosition("2");
                            setEachPlayerData(fadt_ll_gk2,fadt_fl_gk2,fadt_tv_gk2_name,fadt_tv_gk2_price,fadt_iv_gk2,modelTransferPlayerInfo,price);
                        }
                        gk_count++;
                        break;
                    case "DEF":
                        if (def_count==0){
                            modelTransferPlayerInfo.setPosition("3");
                            setEachPlayerData(fadt_ll_d1,fadt_fl_d1,fadt_tv_d1_name,fadt_tv_d1_price,fadt_iv_d1,modelTransferPlayerInfo,price);
                        }else if (def_count==1){
                            modelTransferPlayerInfo.setPosition("4");
                            setEachPlayerData(fadt_ll_d2,fadt_fl_d2,fadt_tv_d2_name,fadt_tv_d2_price,fadt_iv_d2,modelTransferPlayerInfo,price);
                        }else if (def_count==2){
                            modelTransferPlayerInfo.setPosition("5");
                            setEachPlayerData(fadt_ll_d3,fadt_fl_d3,fadt_tv_d3_name,fadt_tv_d3_price,fadt_iv_d3,modelTransferPlayerInfo,price);
                        }else if (def_count==3){
                            modelTransferPlayerInfo.setPosition("6");
                            setEachPlayerData(fadt_ll_d4,fadt_fl_d4,fadt_tv_d4_name,fadt_tv_d4_price,fadt_iv_d4,modelTransferPlayerInfo,price);
                        }else if (def_count==4){
                            modelTransferPlayerInfo.setPosition("7");
                            setEachPlayerData(fadt_ll_d5,fadt_fl_d5,fadt_tv_d5_name,fadt_tv_d5_price,fadt_iv_d5,modelTransferPlayerInfo,price);
                        }
                        def_count++;
                        break;
                    case "MID":
                        if (mid_count==0){
                            modelTransferPlayerInfo.setPosition("8");
                            setEachPlayerData(fadt_ll_m1,fadt_fl_m1,fadt_tv_m1_name,fadt_tv_m1_price,fadt_iv_m1,modelTransferPlayerInfo,price);
                        }else if (mid_count==1){
                            modelTransferPlayerInfo.setPosition("9");
                            setEachPlayerData(fadt_ll_m2,fadt_fl_m2,fadt_tv_m2_name,fadt_tv_m2_price,fadt_iv_m2,modelTransferPlayerInfo,price);
                        }else if (mid_count==2){
                            modelTransferPlayerInfo.setPosition("10");
                            setEachPlayerData(fadt_ll_m3,fadt_fl_m3,fadt_tv_m3_name,fadt_tv_m3_price,fadt_iv_m3,modelTransferPlayerInfo,price);
                        }else if (mid_count==3){
                            modelTransferPlayerInfo.setPosition("11");
                            setEachPlayerData(fadt_ll_m4,fadt_fl_m4,fadt_tv_m4_name,fadt_tv_m4_price,fadt_iv_m4,modelTransferPlayerInfo,price);
                        }else if (mid_count==4){
                            modelTransferPlayerInfo.setPosition("12");
                            setEachPlayerData(fadt_ll_m5,fadt_fl_m5,fadt_tv_m5_name,fadt_tv_m5_price,fadt_iv_m5,modelTransferPlayerInfo,price);
                        }
                        mid_count++;
                        break;
                    case "FWD":
                        if (fwd_count==0){
                            modelTransferPlayerInfo.setPosition("13");
                            setEachPlayerData(fadt_ll_f1,fadt_fl_f1,fadt_tv_f1_name,fadt_tv_f1_price,fadt_iv_f1,modelTransferPlayerInfo,price);
                        }else if (fwd_count==1){
                            modelTransferPlayerInfo.setPosition("14");
                            setEachPlayerData(fadt_ll_f2,fadt_fl_f2,fadt_tv_f2_name,fadt_tv_f2_price,fadt_iv_f2,modelTransferPlayerInfo,price);
                        }else if (fwd_count==2){
                            modelTransferPlayerInfo.setPosition("15");
                            setEachPlayerData(fadt_ll_f3,fadt_fl_f3,fadt_tv_f3_name,fadt_tv_f3_price,fadt_iv_f3,modelTransferPlayerInfo,price);
                        }
                        fwd_count++;
                        break;
                }
            }
            // The pitch is shown only after every slot has been filled.
            fadt_ll_background.setVisibility(View.VISIBLE);
        }
    }

    private void setEachPlayerData(LinearLayout linearLayout, FrameLayout frameLayout,TextView textViewName,TextView textViewPrice,ImageView imageView,ModelTransferPlayerInfo modelTransferPlayerInfo,String price){
        linearLayout.setVisibility(View.VISIBLE);
        textViewName.setText(modelTransferPlayerInfo.getModelPlayerInfo().getWeb_name());

        textViewPrice.setText(SFUtils.encodeToHTML(price));
        // A player brought in by the picker with istemp set gets a different price background from
        // an original squad member.
        if (modelTransferPlayerInfo.istemp()){
            textViewPrice.setBackgroundColor(ContextCompat.getColor(context,R.color.app_orange));
        }else{
            textViewPrice.setBackgroundColor(ContextCompat.getColor(context,R.color.app_light_green));
        }

        // The second argument is true for every type except goalkeepers, so the shirt request
        // differs for goalkeepers.
        imageLoader.displayImage(SFRestClient.getPlayerShirt(modelTransferPlayerInfo.getModelTeamInfo().getCode(),
                !modelTransferPlayerInfo.getModelElementType().getSingular_name_short().equals("GKP")),
                imageView,displayImageOptions);

        // The click listener reads this tag and subtracts one to find the player in the working
        // copy.
        linearLayout.setTag(modelTransferPlayerInfo.getPosition());

        // Removes every child except the first (the shirt) from the end, so redrawing does not
        // stack badges. With three children, the loop removes index 2 and then index 1.
        if (frameLayout.getChildCount()>1){
            int total_views = frameLayout.getChildCount();
            for (int i = 1; i < total_views; i++) {
                frameLayout.removeViewAt(frameLayout.getChildCount()-1);
            }
        }

        // Default name colours, which the availability check below may override.
        textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_dark_green));
        textViewName.setTextColor(ContextCompat.getColor(context, R.color.app_white));

        if (modelTransferPlayerInfo.getModelPlayerInfo().isIn_dreamteam()){
            frameLayout.addView(inflateLayout(R.layout.layout_dream_team, false, Gravity.BOTTOM | Gravity.START));
        }

        // Any status other than "a", ignoring case, gets a coloured name and an injury badge.
        if (!modelTransferPlayerInfo.getModelPlayerInfo().getStatus().equalsIgnoreCase("a")){
            // 75 stays in place for whichever chance fails to parse, for example a null or
            // non-numeric string, since Integer.parseInt throws NumberFormatException for both.
            int chance_this = 75;
            int chance_next = 75;

            try {
                chance_this = Integer.parseInt(modelTransferPlayerInfo.getModelPlayerInfo().getChance_of_playing_this_round());
                chance_next = Integer.parseInt(modelTransferPlayerInfo.getModelPlayerInfo().getChance_of_playing_next_round());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Both chances at 60 or more give light orange, both at 30 or more give orange, and
            // anything lower gives red. For example, 50 and 75 give orange.
            if (chance_this>= 30 && chance_next>=30){
                if (chance_this >= 60 && chance_next >= 60){
                    textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_light_orange));
                    textViewName.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                }else{
                    textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_orange));
                    textViewName.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                }
            }else{
                textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_red));
                textViewName.setTextColor(ContextCompat.getColor(context, R.color.app_white));
            }
            // The badge shows the lower of the two chances: 50 and 75 show 50.
            if (chance_this <= chance_next){
                chance_next = chance_this;
            }
            frameLayout.addView(inflateInjuryLayout(chance_next));
        }
    }

    /**
     * Builds a 16dp square badge at the given gravity inside the slot's FrameLayout. Only the
     * captain layout gets a letter, "C" when isCaptain is set and "V" otherwise.
     */
    private View inflateLayout(int layoutId, boolean isCaptain, int gravity) {
        // Inflated without a parent, so the FrameLayout params must be set explicitly for the size
        // and gravity to apply.
        View rootView = LayoutInflater.from(context).inflate(layoutId, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dp2px(context, 16), Utils.dp2px(context, 16));
        params.gravity = gravity;
        rootView.setLayoutParams(params);
        if (layoutId == R.layout.layout_captain) {
            TextView fadt_tv_captain = rootView.findViewById(R.id.ft_tv_captain);
            fadt_tv_captain.setGravity(Gravity.CENTER);
            fadt_tv_captain.setText((isCaptain) ? "C" : "V");
        }
        return rootView;
    }

    /**
     * Builds a 20dp badge in the top-end corner showing the chance number. Below 30 uses the high
     * drawable, below 60 the medium one, and anything else the light one, so 50 gets medium.
     */
    private View inflateInjuryLayout(int injury) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_player_injury, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dp2px(context, 20), Utils.dp2px(context, 20));
        params.gravity = Gravity.TOP | Gravity.END;
        rootView.setLayoutParams(params);
        TextView fadt_tv_injury = rootView.findViewById(R.id.ft_tv_injury);
        fadt_tv_injury.setGravity(Gravity.CENTER);
        fadt_tv_injury.setText(String.valueOf(injury));
        if (injury < 30){
            fadt_tv_injury.setBackgroundResource(R.drawable.ic_injury_high);
            fadt_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.app_white));
        }else if (injury < 60){
            fadt_tv_injury.setBackgroundResource(R.drawable.ic_injury_medium);
            fadt_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }else{
            fadt_tv_injury.setBackgroundResource(R.drawable.ic_injury_light);
            fadt_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used when the slot popup launches the picker; transfer_id is
        // the id of the player picked there.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data !=null){
            String transfer_id = data.getStringExtra("transfer_id");

            // The player now in the slot being replaced, who may be an earlier incoming pick
            // rather than an original.
            String transfer_out = tempModelTransferPlayerInfoArrayList.get(transfer_position).getElement();
            boolean istemp = true;
            // The picked player X was transferred out earlier from slot p, and record i holds the
            // player Y who went in there.
            if (transfer_out_id.contains(transfer_id)){
                int index = transfer_out_id.indexOf(transfer_id);
                // When Y is not the player in this slot s, Y moves into s replacing player Z,
                // record i becomes Z out and Y in at s, and transfer_position switches to p so
                // that X is rebuilt there below.
                if (!transfer_in_id.get(index).equalsIgnoreCase(transfer_out)){
                    // The chosen player was transferred out earlier: swap the two slots
                    ModelTransferPlayerInfo modelTransferPlayerInfo = tempModelTransferPlayerInfoArrayList.get(transfer_positions.get(index));
                    transfer_out_id.set(index,transfer_out);
                    int position = transfer_position;
                    teamIdArrayList.set(position,modelTransferPlayerInfo.getElement());
                    tempModelTransferPlayerInfoArrayList.set(position, modelTransferPlayerInfo);
                    transfer_position = transfer_positions.get(index);
                    transfer_positions.set(index,position);
                    istemp = false;
                }else{
                    // When Y is the player in this slot, picking X puts the original back, so the
                    // record is removed from all three lists. For example, A is replaced by B and
                    // then B by A, leaving no records.
                    transfer_out_id.remove(index);
                    transfer_in_id.remove(index);
                    transfer_positions.remove(index);
                    istemp = false;
                }
            }else{
                // The pick is a new player. If the slot already held an earlier incoming pick,
                // only that record's incoming id changes and the original outgoing player is kept.
                // For example, A replaced by B gives in [B] out [A], and then C for the same slot
                // gives in [C] out [A].
                if (transfer_in_id.contains(transfer_out)){
                    transfer_in_id.set(transfer_in_id.indexOf(transfer_out),transfer_id);
                }else{
                    transfer_in_id.add(transfer_id);
                    transfer_out_id.add(transfer_out);
                    transfer_positions.add(transfer_position);
                }
            }
            for (int i=0;i<transfer_in_id.size();i++){
                SFUtils.log("transfer_in_id: "+transfer_in_id.get(i) + "&& transfer_out_id: "+transfer_out_id.get(i));
            }
            // The new model uses the current cost as both selling and purchase price, multiplier
            // "1", a 1-based position and no captaincy. istemp marks it as a pending pick unless
            // the branches above restored an original.
            ModelPlayerInfo modelPlayerInfo = SFJsonParse.getPlayerInfo(transfer_id);

            ModelTransferPlayerInfo modelTransferPlayerInfo = new ModelTransferPlayerInfo(modelPlayerInfo.getNow_cost(),
                    "1",
                    modelPlayerInfo.getNow_cost(),
                    String.valueOf(transfer_position+1),
                    modelPlayerInfo.getId(),
                    false,
                    false,
                    modelPlayerInfo,SFJsonParse.getTeamInfo(modelPlayerInfo.getTeam()),
                    SFJsonParse.getElementTypeInfo(modelPlayerInfo.getElement_type()),istemp);
            // transfer_position may have been changed by the swap branch, so the player lands in
            // the slot that X left.
            teamIdArrayList.set(transfer_position,modelPlayerInfo.getId());
            tempModelTransferPlayerInfoArrayList.set(transfer_position, modelTransferPlayerInfo);

            // setData draws the server bank, so the label is redrawn straight after with the bank
            // adjusted for pending transfers, in tenths as before.
            setData();
            Float value = calculateBankValue();
            String bank;
            if (value>=0.0F){
                bank = "<font color=\"#007539\">" + getString(R.string.euro_symbol)+String.valueOf(value/10) + "</font>";
            }else{
                bank = "<font color=\"#c0020d\">" + getString(R.string.euro_symbol)+String.valueOf(value/10) + "</font>";
            }
            fadt_tv_bank.setText(SFUtils.encodeToHTML(String.format(Locale.ENGLISH,"Bank<br><b>%s</b>",bank)));

            // Submit and Cancel are shown exactly when at least one transfer is still pending
            // after this change.
            if (transfer_out_id.size()>0){
                isUpdate = true;
                menuCancel.setVisible(true);
                menuSubmit.setVisible(true);
            }else{
                isUpdate = false;
                menuCancel.setVisible(false);
                menuSubmit.setVisible(false);
            }
        }
    }

    /**
     * For each pending transfer, adds the original player's selling price from the server list at
     * the stored slot and subtracts the current player's purchase price from the working copy at
     * that slot. Starting from bank 15, selling 60 and buying 70 gives 5, which is 0.5 displayed.
     */
    Float calculateBankValue(){
        Float value = Float.parseFloat(bank_value);

        for (int i=0;i<transfer_in_id.size();i++){
            Float out_value = Float.parseFloat(modelTransferPlayerInfoArrayList.get(transfer_positions.get(i)).getSelling_price());
            Float in_value = Float.parseFloat(tempModelTransferPlayerInfoArrayList.get(transfer_positions.get(i)).getPurchase_price());
            value = value + out_value - in_value;
        }
        return value;
    }

    /**
     * Counts players per team id across the working copy and returns false as soon as a fourth
     * player from one team is found. An empty squad passes.
     */
    boolean isSelectionTeamValid(){
        ArrayList<String> unique_teams = new ArrayList<>();
        ArrayList<Integer> unique_teams_count = new ArrayList<>();
        for (ModelTransferPlayerInfo modelTransferPlayerInfo:tempModelTransferPlayerInfoArrayList){
            int index = unique_teams.indexOf(modelTransferPlayerInfo.getModelTeamInfo().getId());
            if (index<0){
                unique_teams.add(modelTransferPlayerInfo.getModelTeamInfo().getId());
                unique_teams_count.add(1);
            }else{
                if (unique_teams_count.get(index)+1>3){
                    return false;
                }else{
                    unique_teams_count.set(index,unique_teams_count.get(index)+1);
                }
            }
        }
        return true;
    }

    /**
     * Shows a popup menu for the tapped slot with two items: open player info, or choose a
     * replacement.
     */
    private class MyOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            PopupMenu popup = new PopupMenu(context, view);
            popup.getMenuInflater().inflate(R.menu.popup_menu_transfer, popup.getMenu());

            // The tag is the 1-based position set by setEachPlayerData; minus one it indexes the
            // working copy.
            final String position = view.getTag().toString();
            final ModelTransferPlayerInfo modelTransferPlayerInfo = tempModelTransferPlayerInfoArrayList.get(Integer.parseInt(position)-1);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()){
                        case R.id.pmt_info:
                            startActivity(new Intent(context, ActivityPlayerInfoContainer.class).putExtra("player_id",modelTransferPlayerInfo.getElement()));
                            break;
                        case R.id.pmt_transfer:
                            // Stored before the picker starts because onActivityResult has no
                            // other way to know which slot to replace.
                            transfer_position = Integer.parseInt(position)-1;
                            // The picker receives the current slot ids, the full element type name
                            // and the money available: (adjusted bank + this player's selling
                            // price) / 10. For example, bank 5 and selling 60 give 6.5.
                            startActivityForResult(new Intent(context,ActivityTransferList.class)
                                    .putExtra("teamIds", teamIdArrayList)
                                    .putExtra("element_type",modelTransferPlayerInfo.getModelElementType().getSingular_name())
                                    .putExtra("bank",((calculateBankValue() + Float.parseFloat(modelTransferPlayerInfo.getSelling_price())) / 10)), 1001);
                            break;
                    }
                    return true;
                }
            });

            popup.show();
        }
    }

    /**
     * Posts the pending transfers. The single parameter "1" sends confirmed=true and applies them;
     * "0" sends a preview whose JSON reply is passed to the confirmation dialog.
     */
    private class SubmitTransferData extends AsyncTask<String, Void , String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits for the post to finish;
            // onPostExecute always dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            response_error = "";
        }

        @Override
        protected String doInBackground(String... params) {
            // The "csrftoken" cookie, matched without regard to case, is copied into the
            // X-CSRFToken header. The request itself attaches the session cookie map directly.
            String cookies = "";
            String csrf_token = "";
            int count = 0;
            for (Map.Entry<String, String> entry : sessionManager.getUserCookies().entrySet()) {
                SFUtils.log(entry.getKey());
                if (entry.getKey().equalsIgnoreCase("csrftoken")){
                    csrf_token = entry.getValue();
                }

                if (count++ == 0) {
                    cookies = entry.getKey() + "=" + entry.getValue();
                } else {
                    cookies += ";" + entry.getKey() + "=" + entry.getValue();
                }
            }

            org.jsoup.Connection.Response response;
            JSONObject jsonObject;

            try {
                // ignoreHttpErrors lets error responses through, so their bodies are still read; a
                // body that is not JSON throws JSONException and becomes the read error.
                response = Jsoup
                        .connect(SFRestClient.BASE_URL + "transfers")
                        .followRedirects(true)
                        .ignoreContentType(true)
                        .header("Content-Type","application/json")
                        .header("X-Requested-With","XMLHttpRequest")
                        .header("X-CSRFToken",csrf_token)
                        .referrer("https://fantasy.premierleague.com/a/squad/transfers")
                        .ignoreHttpErrors(true)
                        .cookies(sessionManager.getUserCookies())
                        .requestBody(preparePostJson(params[0].equals("1")))
                        .method(org.jsoup.Connection.Method.POST)
                        .execute();

                SFUtils.log(response.body());
                jsonObject = new JSONObject(response.body());
                // A confirmed post counts as successful as soon as the body parses as JSON,
                // whatever it contains. A preview must contain "transfers", and its whole JSON is
                // returned for the dialog.
                if (params[0].equals("1")){
                    return "1";
                }else{
                    if (jsonObject.has("transfers")){
                        return jsonObject.toString();
                    }else{
                        response_error = getString(R.string.unable_to_read);
                    }
                }
            } catch (JSONException | IOException | IllegalArgumentException e1) {
                e1.printStackTrace();
                response_error = getString(R.string.unable_to_read);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // result is non-null here, because every path in doInBackground that returns
            // null also sets response_error.
            if (response_error!= null && response_error.isEmpty()){
                // A confirmed success clears pending state, reloads the squad and posts an
                // EventGlobal marked updated for any other subscribers.
                if (result.equals("1")){
                    SFUtils.showToast(context, "Player transfer successful");
                    initializeValues();
                    getTeamTransferData();
                    EventGlobal eventGlobal = new EventGlobal();
                    eventGlobal.setUpdated(true);
                    EventBus.getDefault().post(eventGlobal);
                }else{
                    // The dialog gets the preview JSON and wildcard availability. Its answer comes
                    // back as an EventDialogConfirmTransfer to onTransferConfirmResponse.
                    DialogFragmentConfirmTransfer dialogFragmentConfirmTransfer = new DialogFragmentConfirmTransfer();
                    Bundle bundle = new Bundle();
                    bundle.putString("responseJson",result);
                    bundle.putBoolean("isWildcardAvailable",isWildcardAvailable);
                    dialogFragmentConfirmTransfer.setArguments(bundle);
                    dialogFragmentConfirmTransfer.show(getFragmentManager(),"dialogFragmentConfirmTransfer");
                }
            }else{
                SFUtils.showToast(context,response_error);
            }
            // Dismissed on every path, success or error.
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the POST body: the confirmed flag, the entry id, the next game week as the event, the
     * wildcard flag and one object per pending transfer. If building fails with JSONException, it
     * returns an empty string.
     */
    String preparePostJson(boolean isConfirm){
        String s ;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("confirmed",isConfirm);
            jsonObject.put("entry",sessionManager.getParticularField("entryId"));
            jsonObject.put("event",sessionManager.getParticularIntField("nextGameWeek"));
            jsonObject.put("wildcard",isWildcard);
            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<transfer_out_id.size(); i++){
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("element_in",transfer_in_id.get(i));
                jsonObject1.put("element_out",transfer_out_id.get(i));
                // Purchase price comes from the current player in the working copy and selling
                // price from the original player in the server list, both taken at the transfer's
                // stored slot and sent as integers.
                jsonObject1.put("purchase_price",Integer.parseInt(tempModelTransferPlayerInfoArrayList.get(transfer_positions.get(i)).getPurchase_price()));
                jsonObject1.put("selling_price",Integer.parseInt(modelTransferPlayerInfoArrayList.get(transfer_positions.get(i)).getSelling_price()));
                jsonArray.put(i,jsonObject1);
            }
            jsonObject.put("transfers",jsonArray);

            SFUtils.log(jsonObject.toString());

            s =  jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }
}
