/*
 * Lets the user build a fifteen-player squad slot by slot, then posts it to the server as the
 * team's squad selection. Slots live in one list whose fixed order (two goalkeepers, five
 * defenders, five midfielders, three forwards) maps to on-screen positions 1 to 15. resetView
 * builds that list, and setData draws it and tags each slot row with its position. Tapping a row
 * opens a popup whose transfer item launches a player picker for a result, and onActivityResult
 * then replaces that slot and redraws. Submitting checks count, budget, per-team limit and name,
 * runs SubmitSquadData in the background and, on success, starts a fresh login with the stored
 * credentials.
 */
package com.zalrelin.football.league;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.utils.Utils;
import com.zalrelin.football.league.helpers.ImageOptions;
import com.zalrelin.football.league.helpers.SFJsonParse;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SFUserLoginData;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.model_events.EventGlobal;
import com.zalrelin.football.league.models.ModelElementType;
import com.zalrelin.football.league.models.ModelPlayerInfo;
import com.zalrelin.football.league.models.ModelTransferPlayerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * The SFUserLoginDataIFace methods at the end open the dashboard or the welcome screen, depending
 * on the outcome they are given.
 */
public class ActivitySelectSquad extends ActivityBase implements SFUserLoginData.SFUserLoginDataIFace {

    Toolbar toolbar;
    private TextView ass_tv_bank;
    private TextView ass_tv_selected;
    private EditText ass_et_team_name;
    private LinearLayout ass_ll_gk1, ass_ll_gk2, ass_ll_d1, ass_ll_d2, ass_ll_d3, ass_ll_d4, ass_ll_d5, ass_ll_m1, ass_ll_m2, ass_ll_m3, ass_ll_m4, ass_ll_m5, ass_ll_f1, ass_ll_f2, ass_ll_f3;
    private FrameLayout ass_fl_gk1, ass_fl_gk2, ass_fl_d1, ass_fl_d2, ass_fl_d3, ass_fl_d4, ass_fl_d5, ass_fl_m1, ass_fl_m2, ass_fl_m3, ass_fl_m4, ass_fl_m5, ass_fl_f1, ass_fl_f2, ass_fl_f3;
    private ImageView ass_iv_gk1, ass_iv_gk2, ass_iv_d1, ass_iv_d2, ass_iv_d3, ass_iv_d4, ass_iv_d5, ass_iv_m1, ass_iv_m2, ass_iv_m3, ass_iv_m4, ass_iv_m5, ass_iv_f1, ass_iv_f2, ass_iv_f3;
    private TextView ass_tv_gk1_name, ass_tv_gk2_name, ass_tv_d1_name, ass_tv_d2_name, ass_tv_d3_name, ass_tv_d4_name, ass_tv_d5_name, ass_tv_m1_name, ass_tv_m2_name, ass_tv_m3_name, ass_tv_m4_name, ass_tv_m5_name, ass_tv_f1_name, ass_tv_f2_name, ass_tv_f3_name;
    private TextView ass_tv_gk1_price, ass_tv_gk2_price, ass_tv_d1_price, ass_tv_d2_price, ass_tv_d3_price, ass_tv_d4_price, ass_tv_d5_price, ass_tv_m1_price, ass_tv_m2_price, ass_tv_m3_price, ass_tv_m4_price, ass_tv_m5_price, ass_tv_f1_price, ass_tv_f2_price, ass_tv_f3_price;

    /**
     * Fifteen slots in position order, where index i holds screen position i+1, and a slot whose
     * element id is empty is unfilled. Only resetView clears and rebuilds the list;
     * onActivityResult replaces single entries in place, so the size stays at fifteen.
     */
    ArrayList<ModelTransferPlayerInfo> modelTransferPlayerInfoArrayList = new ArrayList<>();

    /**
     * Running tallies per position type, zeroed by initializeViews. setData reads each one to pick
     * which of that type's slot views the next entry is drawn into, so they must be zero at the
     * start of every redraw.
     */
    private int gk_count = 0;
    private int def_count = 0;
    private int mid_count = 0;
    private int fwd_count = 0;
    /**
     * Starting budget in tenths, kept as a string and parsed at each use, so "1000" is shown as
     * 100.0. Purchase prices use the same tenths, so calculateBankValue can subtract them
     * directly.
     */
    private String bank_value = "1000";
    ProgressDialog progressDialog;
    /**
     * An empty string means the last submit succeeded. SubmitSquadData clears it before the
     * request and sets a message on any failure.
     */
    String response_error;
    /**
     * Zero-based list index of the slot being replaced. It is stored when the picker is launched
     * and read back in onActivityResult, because only the chosen player id is read from the
     * result.
     */
    int transfer_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_squad);

        toolbar = findViewById(R.id.ass_toolbar);
        toolbar.setTitle("Select Squad");
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.menu_transfers);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Read for both menu items, though only the submit branch uses it.
                String team_name = ass_et_team_name.getText().toString().trim();
                switch (item.getItemId()) {
                    // Cancel rebuilds all fifteen slots as empty and redraws them. bank_value
                    // itself never changes, so the bank label goes back to the full budget.
                    case R.id.mtr_cancel:
                        resetView();
                        setData();
                        break;
                    case R.id.mtr_submit:
                        // The checks run in this order. Once all fifteen slots are filled, each
                        // one holds a picked player with prices and team info, and the bank and
                        // per-team checks then read those.
                        if (getTeamIdArrayList().size() < 15) {
                            SFUtils.showToast(context, "Squad must contain 15 players");
                        } else if (calculateBankValue() < 0) {
                            SFUtils.showToast(context, "You don't have enough balance for transfers");
                        } else if (!isSelectionTeamValid()) {
                            SFUtils.showToast(context, "Maximum of 3 players from a single team can be selected");
                        } else if (team_name.isEmpty()) {
                            SFUtils.showToast(context, "Team name can't be empty");
                        } else {
                            // The trimmed name is the task's only argument and reaches
                            // doInBackground as strings[0].
                            new SubmitSquadData().execute(team_name);
                        }
                        break;
                }
                return false;
            }
        });

        ImageOptions imageOptions = ImageOptions.getInstance();
        displayImageOptions = imageOptions.displayImageOptionsPlayerShirt();
        new SFJsonParse(context);

        ass_tv_bank = findViewById(R.id.ass_tv_bank);
        ass_tv_selected = findViewById(R.id.ass_tv_selected);

        ass_et_team_name = findViewById(R.id.ass_et_team_name);

        ass_ll_gk1 = findViewById(R.id.ass_ll_gk1);
        ass_ll_gk2 = findViewById(R.id.ass_ll_gk2);
        ass_ll_d1 = findViewById(R.id.ass_ll_d1);
        ass_ll_d2 = findViewById(R.id.ass_ll_d2);
        ass_ll_d3 = findViewById(R.id.ass_ll_d3);
        ass_ll_d4 = findViewById(R.id.ass_ll_d4);
        ass_ll_d5 = findViewById(R.id.ass_ll_d5);
        ass_ll_m1 = findViewById(R.id.ass_ll_m1);
        ass_ll_m2 = findViewById(R.id.ass_ll_m2);
        ass_ll_m3 = findViewById(R.id.ass_ll_m3);
        ass_ll_m4 = findViewById(R.id.ass_ll_m4);
        ass_ll_m5 = findViewById(R.id.ass_ll_m5);
        ass_ll_f1 = findViewById(R.id.ass_ll_f1);
        ass_ll_f2 = findViewById(R.id.ass_ll_f2);
        ass_ll_f3 = findViewById(R.id.ass_ll_f3);

        ass_fl_gk1 = findViewById(R.id.ass_fl_gk1);
        ass_fl_gk2 = findViewById(R.id.ass_fl_gk2);
        ass_fl_d1 = findViewById(R.id.ass_fl_d1);
        ass_fl_d2 = findViewById(R.id.ass_fl_d2);
        ass_fl_d3 = findViewById(R.id.ass_fl_d3);
        ass_fl_d4 = findViewById(R.id.ass_fl_d4);
        ass_fl_d5 = findViewById(R.id.ass_fl_d5);
        ass_fl_m1 = findViewById(R.id.ass_fl_m1);
        ass_fl_m2 = findViewById(R.id.ass_fl_m2);
        ass_fl_m3 = findViewById(R.id.ass_fl_m3);
        ass_fl_m4 = findViewById(R.id.ass_fl_m4);
        ass_fl_m5 = findViewById(R.id.ass_fl_m5);
        ass_fl_f1 = findViewById(R.id.ass_fl_f1);
        ass_fl_f2 = findViewById(R.id.ass_fl_f2);
        ass_fl_f3 = findViewById(R.id.ass_fl_f3);

        ass_iv_gk1 = findViewById(R.id.ass_iv_gk1);
        ass_iv_gk2 = findViewById(R.id.ass_iv_gk2);
        ass_iv_d1 = findViewById(R.id.ass_iv_d1);
        ass_iv_d2 = findViewById(R.id.ass_iv_d2);
        ass_iv_d3 = findViewById(R.id.ass_iv_d3);
        ass_iv_d4 = findViewById(R.id.ass_iv_d4);
        ass_iv_d5 = findViewById(R.id.ass_iv_d5);
        ass_iv_m1 = findViewById(R.id.ass_iv_m1);
        ass_iv_m2 = findViewById(R.id.ass_iv_m2);
        ass_iv_m3 = findViewById(R.id.ass_iv_m3);
        ass_iv_m4 = findViewById(R.id.ass_iv_m4);
        ass_iv_m5 = findViewById(R.id.ass_iv_m5);
        ass_iv_f1 = findViewById(R.id.ass_iv_f1);
        ass_iv_f2 = findViewById(R.id.ass_iv_f2);
        ass_iv_f3 = findViewById(R.id.ass_iv_f3);

        ass_tv_gk1_name = findViewById(R.id.ass_tv_gk1_name);
        ass_tv_gk2_name = findViewById(R.id.ass_tv_gk2_name);
        ass_tv_d1_name = findViewById(R.id.ass_tv_d1_name);
        ass_tv_d2_name = findViewById(R.id.ass_tv_d2_name);
        ass_tv_d3_name = findViewById(R.id.ass_tv_d3_name);
        ass_tv_d4_name = findViewById(R.id.ass_tv_d4_name);
        ass_tv_d5_name = findViewById(R.id.ass_tv_d5_name);
        ass_tv_m1_name = findViewById(R.id.ass_tv_m1_name);
        ass_tv_m2_name = findViewById(R.id.ass_tv_m2_name);
        ass_tv_m3_name = findViewById(R.id.ass_tv_m3_name);
        ass_tv_m4_name = findViewById(R.id.ass_tv_m4_name);
        ass_tv_m5_name = findViewById(R.id.ass_tv_m5_name);
        ass_tv_f1_name = findViewById(R.id.ass_tv_f1_name);
        ass_tv_f2_name = findViewById(R.id.ass_tv_f2_name);
        ass_tv_f3_name = findViewById(R.id.ass_tv_f3_name);

        ass_tv_gk1_price = findViewById(R.id.ass_tv_gk1_price);
        ass_tv_gk2_price = findViewById(R.id.ass_tv_gk2_price);
        ass_tv_d1_price = findViewById(R.id.ass_tv_d1_price);
        ass_tv_d2_price = findViewById(R.id.ass_tv_d2_price);
        ass_tv_d3_price = findViewById(R.id.ass_tv_d3_price);
        ass_tv_d4_price = findViewById(R.id.ass_tv_d4_price);
        ass_tv_d5_price = findViewById(R.id.ass_tv_d5_price);
        ass_tv_m1_price = findViewById(R.id.ass_tv_m1_price);
        ass_tv_m2_price = findViewById(R.id.ass_tv_m2_price);
        ass_tv_m3_price = findViewById(R.id.ass_tv_m3_price);
        ass_tv_m4_price = findViewById(R.id.ass_tv_m4_price);
        ass_tv_m5_price = findViewById(R.id.ass_tv_m5_price);
        ass_tv_f1_price = findViewById(R.id.ass_tv_f1_price);
        ass_tv_f2_price = findViewById(R.id.ass_tv_f2_price);
        ass_tv_f3_price = findViewById(R.id.ass_tv_f3_price);

        // Each row gets its own listener, which finds its slot from the row's tag. setData sets
        // those tags, so it must run before any tap.
        ass_ll_gk1.setOnClickListener(new MyOnClickListener());
        ass_ll_gk2.setOnClickListener(new MyOnClickListener());
        ass_ll_d1.setOnClickListener(new MyOnClickListener());
        ass_ll_d2.setOnClickListener(new MyOnClickListener());
        ass_ll_d3.setOnClickListener(new MyOnClickListener());
        ass_ll_d4.setOnClickListener(new MyOnClickListener());
        ass_ll_d5.setOnClickListener(new MyOnClickListener());
        ass_ll_m1.setOnClickListener(new MyOnClickListener());
        ass_ll_m2.setOnClickListener(new MyOnClickListener());
        ass_ll_m3.setOnClickListener(new MyOnClickListener());
        ass_ll_m4.setOnClickListener(new MyOnClickListener());
        ass_ll_m5.setOnClickListener(new MyOnClickListener());
        ass_ll_f1.setOnClickListener(new MyOnClickListener());
        ass_ll_f2.setOnClickListener(new MyOnClickListener());
        ass_ll_f3.setOnClickListener(new MyOnClickListener());

        // resetView has to come first, because setData walks the slot list and would draw nothing
        // without the fifteen typed placeholders.
        resetView();
        setData();
    }

    /**
     * Collects the element ids of filled slots only, so the list's size is the number of picked
     * players. The same list goes to the transfer picker under the teamIds key.
     */
    ArrayList<String> getTeamIdArrayList() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (ModelTransferPlayerInfo modelTransferPlayerInfo : modelTransferPlayerInfoArrayList) {
            if (!modelTransferPlayerInfo.getElement().isEmpty()) {
                arrayList.add(modelTransferPlayerInfo.getElement());
            }
        }
        return arrayList;
    }

    /**
     * Zeroes the per-type tallies so the next setData pass starts again from each type's first
     * slot. The label shows 0/15 until setData replaces it.
     */
    void initializeViews() {
        gk_count = 0;
        def_count = 0;
        mid_count = 0;
        fwd_count = 0;
        ass_tv_selected.setText(SFUtils.encodeToHTML("Player Selected<font color=\"#c0020d\"><br><b>0/15</b></font>"));
    }

    /**
     * Placeholder types follow the fixed layout: indices 0-1 are goalkeepers, 2-6 defenders, 7-11
     * midfielders and 12-14 forwards. setData relies on this order to hand out positions 1 to 15.
     */
    void resetView() {
        initializeViews();
        modelTransferPlayerInfoArrayList.clear();
        for (int i = 0; i < 15; i++) {
            ModelTransferPlayerInfo modelTransferPlayerInfo = new ModelTransferPlayerInfo();
            if (i < 2) {
                modelTransferPlayerInfo.setModelElementType(new ModelElementType("Goalkeeper", "GKP"));
            } else if (i < 7) {
                modelTransferPlayerInfo.setModelElementType(new ModelElementType("Defender", "DEF"));
            } else if (i < 12) {
                modelTransferPlayerInfo.setModelElementType(new ModelElementType("Midfielder", "MID"));
            } else {
                modelTransferPlayerInfo.setModelElementType(new ModelElementType("Forward", "FWD"));
            }
            modelTransferPlayerInfoArrayList.add(modelTransferPlayerInfo);
        }
    }

    /**
     * Redraws the bank, the selected count and every slot. Each entry is routed by its type's
     * short name to the next free view of that type, and its position string is set along the way,
     * so the position matches the list index while the types keep resetView's order.
     */
    private void setData() {
        initializeViews();
        String bank;
        // This label uses bank_value rather than calculateBankValue, so right after this call it
        // shows the full budget. onActivityResult overwrites it afterwards with the remaining
        // amount.
        if (Float.parseFloat(bank_value) >= 0) {
            bank = "<font color=\"#007539\">£" + String.valueOf(Float.parseFloat(bank_value) / 10) + "</font>";
        } else {
            bank = "<font color=\"#c0020d\">£" + String.valueOf(Float.parseFloat(bank_value) / 10) + "</font>";
        }
        ass_tv_bank.setText(SFUtils.encodeToHTML(String.format(Locale.ENGLISH, "Bank<br><b>%s</b>", bank)));


        // The second font colour is used only when all 15 slots are filled.
        int total_count = getSelectedPlayersCount();
        String selected = "<font color=\"#c0020d\">" + total_count + "/15</font>";

        if (total_count == 15) {
            selected = "<font color=\"#007539\">" + total_count + "/15</font>";
        }
        ass_tv_selected.setText(SFUtils.encodeToHTML(String.format(Locale.ENGLISH, "Player Selected<br><b>%s</b>", selected)));

        for (ModelTransferPlayerInfo modelTransferPlayerInfo : modelTransferPlayerInfoArrayList) {
            // Prices are stored in tenths, so a selling price of "55" is shown as £5.5m.
            String price = String.format(Locale.ENGLISH, "%s", "£" + String.valueOf(Float.parseFloat(modelTransferPlayerInfo.getSelling_price()) / 10) + "m");

            // Comparing the selling price with the purchase price adds an up or a down arrow, and
            // equal prices get none. Both values must parse as integers, or this line throws.
            int pp = Integer.parseInt(modelTransferPlayerInfo.getPurchase_price());
            int sp = Integer.parseInt(modelTransferPlayerInfo.getSelling_price());
            if (sp > pp) {
                price = "<font color=\"#007539\">" + getString(R.string.up_arrow) + "</font> " + price;
            } else if (sp < pp) {
                price = "<font color=\"#c0020d\">" + getString(R.string.down_arrow) + "</font> " + price;
            }

            switch (modelTransferPlayerInfo.getModelElementType().getSingular_name_short()) {
                case "GKP":
                    // Only the first two goalkeepers get a view; a third would still raise
                    // gk_count but would be drawn nowhere. The other types follow the same pattern
                    // with five, five and three views.
                    if (gk_count == 0) {
                        modelTransferPlayerInfo.setPosition(1 + "");
                        setEachPlayerData(ass_ll_gk1, ass_fl_gk1, ass_tv_gk1_name, ass_tv_gk1_price, ass_iv_gk1, modelTransferPlayerInfo, price);
                    } else if (gk_count == 1) {
                        modelTransferPlayerInfo.setPosition(2 + "");
                        setEachPlayerData(ass_ll_gk2, ass_fl_gk2, ass_tv_gk2_name, ass_tv_gk2_price, ass_iv_gk2, modelTransferPlayerInfo, price);
                    }
                    gk_count++;
                    break;
                case "DEF":
                    if (def_count == 0) {
                        modelTransferPlayerInfo.setPosition(3 + "");
                        setEachPlayerData(ass_ll_d1, ass_fl_d1, ass_tv_d1_name, ass_tv_d1_price, ass_iv_d1, modelTransferPlayerInfo, price);
                    } else if (def_count == 1) {
                        modelTransferPlayerInfo.setPosition(4 + "");
                        setEachPlayerData(ass_ll_d2, ass_fl_d2, ass_tv_d2_name, ass_tv_d2_price, ass_iv_d2, modelTransferPlayerInfo, price);
                    } else if (def_count == 2) {
                        modelTransferPlayerInfo.setPosition(5 + "");
                        setEachPlayerData(ass_ll_d3, ass_fl_d3, ass_tv_d3_name, ass_tv_d3_price, ass_iv_d3, modelTransferPlayerInfo, price);
                    } else if (def_count == 3) {
                        modelTransferPlayerInfo.setPosition(6 + "");
                        setEachPlayerData(ass_ll_d4, ass_fl_d4, ass_tv_d4_name, ass_tv_d4_price, ass_iv_d4, modelTransferPlayerInfo, price);
                    } else if (def_count == 4) {
                        modelTransferPlayerInfo.setPosition(7 + "");
                        setEachPlayerData(ass_ll_d5, ass_fl_d5, ass_tv_d5_name, ass_tv_d5_price, ass_iv_d5, modelTransferPlayerInfo, price);
                    }
                    def_count++;
                    break;
                case "MID":
                    if (mid_count == 0) {
                        modelTransferPlayerInfo.setPosition(8 + "");
                        setEachPlayerData(ass_ll_m1, ass_fl_m1, ass_tv_m1_name, ass_tv_m1_price, ass_iv_m1, modelTransferPlayerInfo, price);
                    } else if (mid_count == 1) {
                        modelTransferPlayerInfo.setPosition(9 + "");
                        setEachPlayerData(ass_ll_m2, ass_fl_m2, ass_tv_m2_name, ass_tv_m2_price, ass_iv_m2, modelTransferPlayerInfo, price);
                    } else if (mid_count == 2) {
                        modelTransferPlayerInfo.setPosition(10 + "");
                        setEachPlayerData(ass_ll_m3, ass_fl_m3, ass_tv_m3_name, ass_tv_m3_price, ass_iv_m3, modelTransferPlayerInfo, price);
                    } else if (mid_count == 3) {
                        modelTransferPlayerInfo.setPosition(11 + "");
                        setEachPlayerData(ass_ll_m4, ass_fl_m4, ass_tv_m4_name, ass_tv_m4_price, ass_iv_m4, modelTransferPlayerInfo, price);
                    } else if (mid_count == 4) {
                        modelTransferPlayerInfo.setPosition(12 + "");
                        setEachPlayerData(ass_ll_m5, ass_fl_m5, ass_tv_m5_name, ass_tv_m5_price, ass_iv_m5, modelTransferPlayerInfo, price);
                    }
                    mid_count++;
                    break;
                case "FWD":
                    if (fwd_count == 0) {
                        modelTransferPlayerInfo.setPosition(13 + "");
                        setEachPlayerData(ass_ll_f1, ass_fl_f1, ass_tv_f1_name, ass_tv_f1_price, ass_iv_f1, modelTransferPlayerInfo, price);
                    } else if (fwd_count == 1) {
                        modelTransferPlayerInfo.setPosition(14 + "");
                        setEachPlayerData(ass_ll_f2, ass_fl_f2, ass_tv_f2_name, ass_tv_f2_price, ass_iv_f2, modelTransferPlayerInfo, price);
                    } else if (fwd_count == 2) {
                        modelTransferPlayerInfo.setPosition(15 + "");
                        setEachPlayerData(ass_ll_f3, ass_fl_f3, ass_tv_f3_name, ass_tv_f3_price, ass_iv_f3, modelTransferPlayerInfo, price);
                    }
                    fwd_count++;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Draws one slot. A filled slot shows its name, price, shirt and status badges, while an empty
     * one shows a plain shirt and a zero price. Both branches set the row tag to the slot
     * position, which the click listener needs.
     */
    private void setEachPlayerData(LinearLayout linearLayout, FrameLayout frameLayout, TextView textViewName, TextView textViewPrice, ImageView imageView, ModelTransferPlayerInfo modelTransferPlayerInfo, String price) {
        if (!modelTransferPlayerInfo.getElement().isEmpty()) {
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.setTag(modelTransferPlayerInfo.getPosition());
            textViewName.setText(modelTransferPlayerInfo.getModelPlayerInfo().getWeb_name());
            textViewPrice.setText(SFUtils.encodeToHTML(price));
            textViewPrice.setBackgroundColor(ContextCompat.getColor(context, R.color.app_light_green));
            // The second argument to getPlayerShirt is false only for goalkeepers.
            imageLoader.displayImage(SFRestClient.getPlayerShirt(modelTransferPlayerInfo.getModelTeamInfo().getCode(), !modelTransferPlayerInfo.getModelElementType().getSingular_name_short().equals("GKP")), imageView, displayImageOptions);

            // The first child of the frame is kept. The loop removes the last child total-1 times,
            // clearing badges added by an earlier redraw so they don't stack; for example, with
            // three children, two removals leave one.
            if (frameLayout.getChildCount() > 1) {
                int total_views = frameLayout.getChildCount();
                for (int i = 1; i < total_views; i++) {
                    frameLayout.removeViewAt(frameLayout.getChildCount() - 1);
                }
            }

            // These are the default name colours; the status block below overrides them.
            textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_dark_green));
            textViewName.setTextColor(ContextCompat.getColor(context, R.color.app_white));

            if (modelTransferPlayerInfo.getModelPlayerInfo().isIn_dreamteam()) {
                frameLayout.addView(inflateLayout(R.layout.layout_dream_team, false, Gravity.START | Gravity.BOTTOM));
            }
            // Any status other than "a", in any letter case, adds a chance badge and recolours the
            // name.
            if (!modelTransferPlayerInfo.getModelPlayerInfo().getStatus().equalsIgnoreCase("a")) {

                // 75 is the fallback when a chance field does not parse. If the first parse fails,
                // the second is skipped and both values stay 75.
                int chance_this = 75;
                int chance_next = 75;
                try {

                    chance_this = Integer.parseInt(modelTransferPlayerInfo.getModelPlayerInfo().getChance_of_playing_this_round());
                    chance_next = Integer.parseInt(modelTransferPlayerInfo.getModelPlayerInfo().getChance_of_playing_next_round());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Uses the same cut-offs as inflateInjuryLayout: under 30, under 60, and
                // otherwise. For example, this=25 and next=80 takes the first branch, and the
                // badge shows 25.
                if (chance_this < 30 || chance_next < 30) {
                    textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_red));
                    textViewName.setTextColor(ContextCompat.getColor(context, R.color.app_white));
                } else if (chance_this < 60 || chance_next < 60) {
                    textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_orange));
                    textViewName.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                } else {
                    textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_light_orange));
                    textViewName.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                }
                // show the lower of the two chances
                if (chance_this <= chance_next) {
                    chance_next = chance_this;
                }
                frameLayout.addView(inflateInjuryLayout(chance_next));
            }
        } else {
            // An empty slot loads no image, shows the default shirt drawable, and has badges left
            // by a previous occupant removed.
            textViewName.setText("");
            textViewPrice.setText(String.format(Locale.ENGLISH, "%s0.0", getString(R.string.euro_symbol)));
            textViewPrice.setBackgroundColor(ContextCompat.getColor(context, R.color.app_light_green));
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_shirt));
            linearLayout.setTag(modelTransferPlayerInfo.getPosition());
            if (frameLayout.getChildCount() > 1) {
                int total_views = frameLayout.getChildCount();
                for (int i = 1; i < total_views; i++) {
                    frameLayout.removeViewAt(frameLayout.getChildCount() - 1);
                }
            }
            textViewName.setBackgroundColor(ContextCompat.getColor(context, R.color.app_dark_green));
        }

    }

    /**
     * Builds a 16dp square badge placed by gravity inside the slot frame. Only the captain layout
     * gets text, C when isCaptain is true and V otherwise; any other layout is returned as
     * inflated.
     */
    private View inflateLayout(int layoutId, boolean isCaptain, int gravity) {
        View rootView = LayoutInflater.from(context).inflate(layoutId, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dp2px(context, 16f), Utils.dp2px(context, 16f));
        params.gravity = gravity;
        rootView.setLayoutParams(params);

        if (layoutId == R.layout.layout_captain) {
            TextView ass_tv_captain = rootView.findViewById(R.id.ft_tv_captain);
            ass_tv_captain.setGravity(Gravity.CENTER);
            ass_tv_captain.setText(isCaptain ? "C" : "V");
        }
        return rootView;
    }

    /**
     * Builds a 20dp badge for the top end corner that shows the chance number. Its background and
     * text colour use the same 30 and 60 cut-offs as the name colouring, so for example 50 gets
     * the medium drawable.
     */
    private View inflateInjuryLayout(int injury) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_player_injury, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dp2px(context, 20f), Utils.dp2px(context, 20f));
        params.gravity = Gravity.END | Gravity.TOP;
        rootView.setLayoutParams(params);
        TextView ass_tv_injury = rootView.findViewById(R.id.ft_tv_injury);
        ass_tv_injury.setGravity(Gravity.CENTER);
        ass_tv_injury.setText(String.valueOf(injury));
        if (injury < 30) {
            ass_tv_injury.setBackgroundResource(R.drawable.ic_injury_high);
            ass_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.app_white));
        } else if (injury < 60) {
            ass_tv_injury.setBackgroundResource(R.drawable.ic_injury_medium);
            ass_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        } else {
            ass_tv_injury.setBackgroundResource(R.drawable.ic_injury_light);
            ass_tv_injury.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }
        return rootView;
    }

    /**
     * Shared popup for every slot row. The row tag holds the 1-based position, so the slot index
     * is the tag minus one; for example, tag "8" maps to index 7, the first midfielder.
     */
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            PopupMenu popup = new PopupMenu(context, view);
            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.popup_menu_transfer, popup.getMenu());
            final String position = view.getTag().toString();
            final ModelTransferPlayerInfo modelTransferPlayerInfo = modelTransferPlayerInfoArrayList.get(Integer.parseInt(position) - 1);
            // An empty slot has no player to show, so only the transfer item stays visible.
            if (modelTransferPlayerInfo.getElement().isEmpty()) {
                popup.getMenu().findItem(R.id.pmt_info).setVisible(false);
            }
            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.pmt_info:
                            startActivity(new Intent(context, ActivityPlayerInfoContainer.class).putExtra("player_id", modelTransferPlayerInfo.getElement()));
                            break;
                        case R.id.pmt_transfer:
                            // Saved before launching, because the result handler has to know which
                            // slot to replace.
                            transfer_position = Integer.parseInt(position) - 1;
                            // The picker gets the current picks, the slot's type name and the
                            // money available for this slot: the remaining bank plus the outgoing
                            // player's selling price, scaled to units. For example, with a bank of
                            // 1000, picks totalling 950 and an outgoing selling price of 50, the
                            // value is (50 + 50) / 10 = 10.0.
                            startActivityForResult(new Intent(context, ActivityTransferList.class).putExtra("teamIds", getTeamIdArrayList())
                                            .putExtra("element_type", modelTransferPlayerInfo.getModelElementType().getSingular_name())
                                            .putExtra("bank", (calculateBankValue() + Float.parseFloat(modelTransferPlayerInfo.getSelling_price())) / 10),
                                    1001);
                            break;
                    }
                    return true;
                }
            });

            popup.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 1001 from the transfer popup are handled, and a cancelled pick
        // leaves the squad unchanged.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                String transfer_id = data.getStringExtra("transfer_id");

                // The chosen id is looked up in the parsed data. A new slot entry is built from
                // the player's now_cost, position transfer_position + 1, and the team and type
                // info looked up from the same data.
                ModelPlayerInfo modelPlayerInfo = SFJsonParse.getPlayerInfo(transfer_id);
                ModelTransferPlayerInfo modelTransferPlayerInfo = new ModelTransferPlayerInfo(modelPlayerInfo.getNow_cost(), "1", modelPlayerInfo.getNow_cost(), String.valueOf(transfer_position + 1),
                        modelPlayerInfo.getId(), false, false, modelPlayerInfo, SFJsonParse.getTeamInfo(modelPlayerInfo.getTeam()), SFJsonParse.getElementTypeInfo(modelPlayerInfo.getElement_type()));
                // Replacing the entry in place keeps the list at fifteen entries and in slot
                // order.
                modelTransferPlayerInfoArrayList.set(transfer_position, modelTransferPlayerInfo);

                setData();

                // The bank label is redrawn after setData, which shows the full budget, so it ends
                // up showing what remains after all purchase prices.
                Float value = calculateBankValue();
                String bank;
                if (value >= 0) {
                    bank = "<font color=\"#007539\">" + getString(R.string.euro_symbol) + String.valueOf(value / 10) + "</font>";
                } else {
                    bank = "<font color=\"#c0020d\">" + getString(R.string.euro_symbol) + String.valueOf(value / 10) + "</font>";
                }
                ass_tv_bank.setText(SFUtils.encodeToHTML(String.format(Locale.ENGLISH, "Bank<br><b>%s</b>", bank)));
            }
        }
    }

    /**
     * Walks every slot, keeping parallel lists of team ids and their counts, and fails as soon as
     * a fourth player from one team appears. Every slot must have team info here, which the order
     * of the submit checks ensures.
     */
    boolean isSelectionTeamValid() {
        ArrayList<String> unique_teams = new ArrayList<>();
        ArrayList<Integer> unique_teams_count = new ArrayList<>();

        for (ModelTransferPlayerInfo modelTransferPlayerInfo : modelTransferPlayerInfoArrayList) {
            int index = unique_teams.indexOf(modelTransferPlayerInfo.getModelTeamInfo().getId());
            if (index < 0) {
                unique_teams.add(modelTransferPlayerInfo.getModelTeamInfo().getId());
                unique_teams_count.add(1);
            } else {
                if (unique_teams_count.get(index) + 1 > 3)
                    return false;

                unique_teams_count.set(index, unique_teams_count.get(index) + 1);
            }
        }
        return true;
    }

    /**
     * Returns the budget minus every slot's purchase price, in tenths. The result can be negative,
     * and the submit handler blocks that case.
     */
    Float calculateBankValue() {
        Float value = Float.parseFloat(bank_value);
        for (int i = 0; i < modelTransferPlayerInfoArrayList.size(); i++) {
            Float in_value = Float.parseFloat(modelTransferPlayerInfoArrayList.get(i).getPurchase_price());
            value = value - in_value;
        }
        return value;
    }

    /**
     * Counts the slots with a non-empty element id; setData uses this for the selected label.
     */
    int getSelectedPlayersCount() {
        int count = 0;
        for (ModelTransferPlayerInfo modelTransferPlayerInfo : modelTransferPlayerInfoArrayList) {
            if (!modelTransferPlayerInfo.getElement().isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds the POST body: an entry object with the team name and fixed flags, plus a picks array
     * of fifteen objects holding an integer element id and purchase price, in slot order. A
     * JSONException gives an empty string. A non-numeric id or price throws NumberFormatException,
     * which is caught by the IllegalArgumentException clause in doInBackground.
     */
    String preparePostJson(String team_name) {
        String s = "";
        try {
            JSONObject jsonObject = new JSONObject();

            JSONObject entryJsonObject = new JSONObject();
            entryJsonObject.put("name", team_name);
            entryJsonObject.put("terms_agreed", true);
            entryJsonObject.put("email", false);
            entryJsonObject.put("favourite_team", null);
            jsonObject.put("entry", entryJsonObject);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < modelTransferPlayerInfoArrayList.size(); i++) {
                ModelTransferPlayerInfo modelTransferPlayerInfo = modelTransferPlayerInfoArrayList.get(i);
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("element", Integer.parseInt(modelTransferPlayerInfo.getElement()));
                jsonObject1.put("purchase_price", Integer.parseInt(modelTransferPlayerInfo.getPurchase_price()));
                jsonArray.put(i, jsonObject1);
            }
            jsonObject.put("picks", jsonArray);
            SFUtils.log(jsonObject.toString());
            s = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return s;
    }

    // Select Squad Data
    private class SubmitSquadData extends AsyncTask<String, Void, Void> {

        /**
         * Shows a non-cancellable spinner on the UI thread and clears response_error, so a message
         * left from an earlier submit can't mark this one as failed.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            response_error = "";
        }

        @Override
        protected Void doInBackground(String... strings) {
            Connection.Response response;
            // The stored cookies are scanned for the CSRF token, which is sent back in the
            // X-CSRFToken header. sessionCookies joins the same pairs as key=value separated by
            // semicolons.
            StringBuilder sessionCookies = new StringBuilder();
            String csrftoken = "";

            // Marks the first entry so the joined string has no leading separator.
            int i = 0;
            Map<String, String> cookies = sessionManager.getUserCookies();
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                SFUtils.log(entry.getKey());
                if (entry.getKey().equalsIgnoreCase("csrftoken")) {
                    csrftoken = entry.getValue();
                }
                if (i == 0) {
                    i = 1;
                    sessionCookies = new StringBuilder(entry.getKey() + "=" + entry.getValue());
                } else {
                    sessionCookies.append(";").append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
            // The full cookie map is sent along with the JSON body from preparePostJson. A status
            // of 400 or more, an IOException or an argument error each set the shared error
            // message.
            try {
                // With ignoreHttpErrors set, error status codes don't throw. They are checked
                // below, since the server saved nothing then.
                response = Jsoup.connect(SFRestClient.BASE_URL + "squad-selection/").followRedirects(true).ignoreContentType(true)
                        .header("Content-Type", "application/json").header("X-Requested-With", "XMLHttpRequest")
                        .header("X-CSRFToken", csrftoken)
                        .referrer("https://fantasy.premierleague.com/a/squad/selection")
                        .ignoreHttpErrors(true)
                        .cookies(sessionManager.getUserCookies()).requestBody(preparePostJson(strings[0])).method(Connection.Method.POST).execute();

                SFUtils.log(response.body());
                if (response.statusCode() >= 400)
                    response_error = getString(R.string.unable_to_read);

            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                response_error = getString(R.string.unable_to_read);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed first so it closes whichever branch runs. On success, a
            // squad-selected event is posted on the default bus and a new login is started with
            // the stored email and password.
            progressDialog.dismiss();
            if (response_error != null && response_error.isEmpty()) {
                Toast.makeText(context, "Team updated successfully", Toast.LENGTH_SHORT).show();
                EventGlobal eventGlobal = new EventGlobal();
                eventGlobal.setSquadSelected(true);
                EventBus.getDefault().post(eventGlobal);
                // The login object is created and not kept, and the credentials are read again
                // from the session.
                new SFUserLoginData(context, sessionManager.getParticularField("userEmail"), sessionManager.getParticularField("userPassword"), true);
            } else {
                SFUtils.showToast(context, response_error);
            }
        }
    }

    @Override
    public void onErrorLogin(String error) {
        // A failed login shows its message unless the message is exactly "Verify", then opens the
        // welcome screen and closes this activity.
        if (!error.equals("Verify"))
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(context, ActivityWelcome.class));
        finish();
    }

    @Override
    public void onFetchingDataError(String error) {
        // A data error always shows its message and returns to the welcome screen.
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(context, ActivityWelcome.class));
        finish();
    }

    @Override
    public void onSuccess(String success) {
        // An empty success string opens the dashboard, and any other text opens the welcome
        // screen. This activity closes in both cases.
        if (success.isEmpty()) {
            startActivity(new Intent(context, ActivityDashboardContainer.class));
        } else {
            startActivity(new Intent(context, ActivityWelcome.class));
        }
        finish();
    }
}
