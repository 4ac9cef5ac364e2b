/*
 * Shows a filterable, sortable list of players from which the caller can pick one as a transfer,
 * and returns that player's id as the activity result. The caller passes the position being
 * replaced, the ids already in its team and the bank balance as intent extras. Each filter or sort
 * choice rebuilds the player list from SFJsonParse data and resets the price seek bar to the
 * cheapest and dearest players in that list. Moving the seek bar only narrows the displayed copy
 * of the list by price. A popup on each row opens the player's info, returns the transfer, or adds
 * the player to or removes it from the watchlist through a background request.
 */
package com.zalrelin.football.league;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelin.football.league.adapters.AdapterTransferListPlayers;
import com.zalrelin.football.league.helpers.AdsGenerator;
import com.zalrelin.football.league.helpers.Logger;
import com.zalrelin.football.league.helpers.SFDialogsHelper;
import com.zalrelin.football.league.helpers.SFJsonParse;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.models.ModelElementType;
import com.zalrelin.football.league.models.ModelKeyValue;
import com.zalrelin.football.league.models.ModelPlayerInfo;
import com.zalrelin.football.league.models.ModelTeamInfo;
import com.zalrelin.football.league.models.ModelTransferListPlayers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class ActivityTransferList extends ActivityBase {

    Toolbar toolbar;
    TextView atl_tv_filter, atl_tv_sort_by, atl_tv_min_price, atl_tv_max_price, atl_tv_header_sort;
    RangeSeekBar atl_rsb_price_range;
    RecyclerView atl_rv_list;

    /**
     * The first list holds every player that passes the current filter. The second is the list
     * given to the adapter: the same players, narrowed by the price range. The adapter is notified
     * each time the second list changes.
     */
    ArrayList<ModelTransferListPlayers> modelTransferListPlayersArrayList = new ArrayList<>(), filteredModelTransferListPlayersArrayList = new ArrayList<>();
    /**
     * modelFilterKeyValueArrayList and filtersList are parallel, so one index gives both a
     * filter's kind key and its shown name, and s_filter indexes both lists. sortList holds the
     * names of modelSortKeyValueArrayList, whose keys are JSON field names read from each player,
     * and s_sort indexes both.
     */
    ArrayList<ModelKeyValue> modelSortKeyValueArrayList = new ArrayList<>(), modelFilterKeyValueArrayList = new ArrayList<>();
    /**
     * teamIdArrayList holds the ids of players already in the caller's team. Each row is flagged
     * with it, and doTransfer uses it to refuse a transfer.
     */
    ArrayList<String> filtersList = new ArrayList<>(), sortList = new ArrayList<>(), teamIdArrayList = new ArrayList<>();
    int s_filter = 0, s_sort = 0;
    /**
     * The position name being replaced. It preselects the filter and limits which players
     * doTransfer accepts.
     */
    String element_type = "";
    /**
     * Prices are in tenths of a million, so 55 is shown as £5.5m. getPlayersList resets these to
     * 200 and 0 before taking the running minimum and maximum, and they stay at 200 and 0 when no
     * player matches the filter.
     */
    int min_price = 200, max_price = 0;
    /**
     * Carries transfer_id back to the caller when a transfer is accepted.
     */
    Intent intent_to_send;
    float bank_value;

    LinearLayoutManager manager;
    AdapterTransferListPlayers adapterTransferListPlayers;

    ProgressDialog progressDialog;
    /**
     * An empty string after a watchlist request means it succeeded. The background task sets it
     * and onPostExecute reads it.
     */
    String response_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_list);

        element_type = getIntent().getStringExtra("element_type");
        teamIdArrayList = getIntent().getStringArrayListExtra("teamIds");
        // Bank is shown in the subtitle as millions, for example "Bank: £1.5m".
        bank_value = getIntent().getFloatExtra("bank", 0f);
        intent_to_send = new Intent();

        LinearLayout fwad_ll_ad = findViewById(R.id.fwad_ll_ad);
        AdsGenerator.GenerateAd(ActivityTransferList.this, fwad_ll_ad);

        toolbar = findViewById(R.id.atl_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        toolbar.setTitle("Transfer List");
        toolbar.setSubtitle("Bank: " + getString(R.string.euro_symbol) + bank_value + "m");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        atl_tv_filter = findViewById(R.id.atl_tv_filter);
        atl_tv_sort_by = findViewById(R.id.atl_tv_sort_by);
        atl_tv_min_price = findViewById(R.id.atl_tv_min_price);
        atl_tv_max_price = findViewById(R.id.atl_tv_max_price);
        atl_tv_header_sort = findViewById(R.id.atl_tv_header_sort);
        atl_rsb_price_range = findViewById(R.id.atl_rsb_price_range);

        atl_tv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a filter rebuilds the whole list, which also resets the price range to
                // the new list's cheapest and dearest players.
                SFDialogsHelper.showListDialog(context, filtersList, new SFDialogsHelper.SFListDialogCallbackIFace() {
                    @Override
                    public void onItemSelected(String selectedText, int dialogItemPosition) {
                        atl_tv_filter.setText(selectedText);
                        s_filter = dialogItemPosition;
                        getPlayersList();
                    }
                });
            }
        });

        atl_tv_sort_by.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SFDialogsHelper.showListDialog(context, sortList, new SFDialogsHelper.SFListDialogCallbackIFace() {
                    @Override
                    public void onItemSelected(String selectedText, int dialogItemPosition) {
                        atl_tv_sort_by.setText(selectedText);
                        s_sort = dialogItemPosition;
                        atl_tv_header_sort.setText(selectedText);
                        // For Price the header also shows the currency symbol, as in "Price (£)".
                        if (selectedText.equals("Price"))
                            atl_tv_header_sort.setText(String.format(Locale.ENGLISH, "%s (%s)", selectedText, getString(R.string.euro_symbol)));
                        getPlayersList();
                    }
                });
            }
        });

        atl_tv_header_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SFUtils.showToast(context, atl_tv_header_sort.getText().toString());
            }
        });

        // Notifying while dragging keeps the price labels current as the thumbs move. Values
        // arrive in tenths of a million, so 55 is shown as 5.5.
        atl_rsb_price_range.setNotifyWhileDragging(true);
        atl_rsb_price_range.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                int min = (int) minValue;
                int max = (int) maxValue;
                atl_tv_min_price.setText(String.format(Locale.ENGLISH, "%s", getString(R.string.euro_symbol) + String.valueOf(min / 10F)));
                atl_tv_max_price.setText(String.format(Locale.ENGLISH, "%s", getString(R.string.euro_symbol) + String.valueOf(max / 10F)));
                // The list is refiltered only by a notification that comes while the bar is not
                // pressed, so dragging changes the labels but not the list.
                if (!bar.isPressed())
                    filterByPrice(min, max);
            }
        });

        // Both lists must be filled before the lines below index them. sortList.get(0) needs at
        // least one sort entry from the stats list.
        getFiltersList();
        getSortList();

        // A null element_type, or one that matches no filter name, makes indexOf return -1, so the
        // first filter, "All Player", is selected. A position name added by getFiltersList selects
        // that position's filter.
        s_filter = filtersList.indexOf(element_type) < 0 ? 0 : filtersList.indexOf(element_type);
        atl_tv_filter.setText(filtersList.get(s_filter));
        atl_tv_sort_by.setText(sortList.get(s_sort));
        atl_tv_header_sort.setText(sortList.get(s_sort));

        atl_rv_list = findViewById(R.id.atl_rv_list);
        manager = new LinearLayoutManager(context);
        atl_rv_list.setLayoutManager(manager);
        adapterTransferListPlayers = new AdapterTransferListPlayers(context, filteredModelTransferListPlayersArrayList, new AdapterTransferListPlayers.RecyclerViewClickListener() {
            @Override
            public void onItemClickListener(int position, View view) {
                PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu_transfer, popup.getMenu());
                // The position refers to the filtered list, because that list is the one the
                // adapter displays.
                final ModelTransferListPlayers modelTransferListPlayers = filteredModelTransferListPlayersArrayList.get(position);

                ArrayList<String> watchList = SFJsonParse.getWatchList();

                MenuItem menuItem = popup.getMenu().findItem(R.id.pmt_watchlist);
                // The watchlist action is offered only to a logged-in user.
                if(sessionManager.isLoggedIn())
                    menuItem.setVisible(true);
                else
                    menuItem.setVisible(false);


                // isAdded is fixed when the popup is built, from the watch list held locally. It
                // decides below whether the request removes or adds the player.
                final boolean isAdded;
                if (watchList.contains(modelTransferListPlayers.getCode())) {
                    isAdded = true;
                    menuItem.setTitle("Remove From Watchlist");
                } else {
                    isAdded = false;
                    menuItem.setTitle("Add To Watchlist");
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.pmt_info:
                                startActivity(new Intent(context, ActivityPlayerInfoContainer.class).putExtra("player_id", modelTransferListPlayers.getId()));
                                break;
                            case R.id.pmt_transfer:
                                doTransfer(modelTransferListPlayers.getId());
                                break;
                            case R.id.pmt_watchlist:
                                // The second argument "Delete" asks the task for removal, and an
                                // empty string asks for an addition.
                                new AddRemoveWatchList().execute(modelTransferListPlayers.getCode(), isAdded ? "Delete" : "");
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        getPlayersList();
    }

    @Override
    public void onBackPressed() {
        // Going back reports a cancelled result, so the caller receives no transfer_id.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Adds three fixed filters, then one per position type, then one per team. An index in either
     * list therefore means the same filter in both lists, and getPlayersList switches on the key
     * at that index.
     */
    private void getFiltersList() {
        ArrayList<ModelElementType> modelElementTypeArrayList = SFJsonParse.getModelElementTypeArrayList();
        ArrayList<ModelTeamInfo> modelTeamInfoArrayList = SFJsonParse.getModelTeamInfoArrayList();

        modelFilterKeyValueArrayList.add(new ModelKeyValue("All Player", ""));
        modelFilterKeyValueArrayList.add(new ModelKeyValue("Watchlist", "watchlist"));
        modelFilterKeyValueArrayList.add(new ModelKeyValue("Dream Team", "dream_team"));
        filtersList.add("All Player");
        filtersList.add("Watchlist");
        filtersList.add("Dream Team");
        for (int i = 0; i < modelElementTypeArrayList.size(); i++) {
            ModelElementType modelElementType = modelElementTypeArrayList.get(i);
            // Every position filter shares the key "elements_type". getPlayersList tells positions
            // apart by comparing the shown name with each player's position name.
            modelFilterKeyValueArrayList.add(new ModelKeyValue(modelElementType.getSingular_name(), "elements_type"));
            filtersList.add(modelElementType.getSingular_name());
        }
        for (int i = 0; i < modelTeamInfoArrayList.size(); i++) {
            ModelTeamInfo modelTeamInfo = modelTeamInfoArrayList.get(i);
            modelFilterKeyValueArrayList.add(new ModelKeyValue(modelTeamInfo.getName(), "team"));
            filtersList.add(modelTeamInfo.getName());
        }
    }

    private void getSortList() {
        // The sort options come from the stats key values. The name is shown to the user, and the
        // key is the JSON field read from each player as its sort value.
        modelSortKeyValueArrayList.addAll(SFJsonParse.getModelStatsKeyValueArrayList());
        for (int i = 0; i < modelSortKeyValueArrayList.size(); i++)
            sortList.add(modelSortKeyValueArrayList.get(i).getName());
    }

    /**
     * Rebuilds both lists from the raw elements array under the current filter and sort. It also
     * recomputes the price range from the players that pass the filter, so any earlier price
     * narrowing is dropped.
     */
    void getPlayersList() {
        modelTransferListPlayersArrayList.clear();
        filteredModelTransferListPlayersArrayList.clear();
        this.min_price = 200;
        this.max_price = 0;

        try {
            JSONArray jsonArray = SFJsonParse.getElementsJsonArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                //Apply Filter
                boolean condition = true;
                // Team filters follow the same pattern as position filters: the selected name must
                // equal the name looked up from the player's team id. Dream Team reads the
                // player's own flag. Watchlist checks the player's code against the watch list
                // held locally. The empty key lets every player through.
                switch (modelFilterKeyValueArrayList.get(s_filter).getKey()) {
                    case "elements_type":
                        condition = filtersList.get(s_filter).equals(SFJsonParse.getElementTypeInfo(jsonObject.getString("element_type")).getSingular_name());
                        break;
                    case "team":
                        condition = filtersList.get(s_filter).equals(SFJsonParse.getTeamInfo(jsonObject.getString("team")).getName());
                        break;
                    case "dream_team":
                        condition = jsonObject.getBoolean("in_dreamteam");
                        break;
                    case "watchlist":
                        ArrayList<String> watchList = SFJsonParse.getWatchList();
                        condition = watchList.contains(jsonObject.getString("code"));
                        break;
                    case "":
                        condition = true;
                        break;
                }
                if (condition) {
                    // now_cost is in tenths of a million. With matching costs 45, 55 and 120, the
                    // range becomes 45 to 120, shown as 4.5 and 12.0.
                    int now_cost = jsonObject.getInt("now_cost");
                    this.min_price = (now_cost < this.min_price) ? now_cost : this.min_price;
                    this.max_price = (now_cost > this.max_price) ? now_cost : this.max_price;

                    ModelPlayerInfo modelPlayerInfo = SFJsonParse.getPlayerInfo(jsonObject.getString("id"));
                    ModelElementType modelElementType = SFJsonParse.getElementTypeInfo(jsonObject.getString("element_type"));
                    ModelTeamInfo modelTeamInfo = SFJsonParse.getTeamInfo(jsonObject.getString("team"));
                    // The sort value is the player's field named by the selected sort key, read as
                    // a string. For Price the field is converted from tenths, so "55" becomes
                    // "5.5".
                    String sort_value = jsonObject.getString(modelSortKeyValueArrayList.get(s_sort).getKey());
                    if (sortList.get(s_sort).equalsIgnoreCase("Price"))
                        sort_value = String.valueOf(Float.parseFloat(sort_value) / 10F);
                    // A player whose status is "a" keeps 100. Any other status takes the parsed
                    // chance-of-playing value, and 75 is used when the value is not a whole
                    // number.
                    int injury = 100;
                    if (!modelPlayerInfo.getStatus().equalsIgnoreCase("a")) {
                        try {
                            injury = Integer.parseInt(modelPlayerInfo.getChance_of_playing_this_round());
                            injury = Integer.parseInt(modelPlayerInfo.getChance_of_playing_next_round());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            injury = 75;
                        }
                    }

                    ModelTransferListPlayers modelTransferListPlayers = new ModelTransferListPlayers(
                            modelPlayerInfo.getId(),
                            modelPlayerInfo.getCode(),
                            modelPlayerInfo.getTeam(),
                            modelPlayerInfo.getElement_type(),
                            SFRestClient.getPlayerShirt(modelPlayerInfo.getTeam_code(), !(modelElementType.getSingular_name_short().equals("GKP"))),
                            modelPlayerInfo.getWeb_name(),
                            modelElementType.getSingular_name_short(),
                            modelTeamInfo.getShort_name(),
                            String.valueOf(Float.parseFloat(modelPlayerInfo.getNow_cost()) / 10F),
                            sort_value,
                            teamIdArrayList.contains(modelPlayerInfo.getId()),
                            injury
                    );
                    modelTransferListPlayersArrayList.add(modelTransferListPlayers);
                    filteredModelTransferListPlayersArrayList.add(modelTransferListPlayers);
                }
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, and the players read before it are still shown.
            e.printStackTrace();
        }

        atl_tv_min_price.setText(String.format(Locale.ENGLISH, "%s", getString(R.string.euro_symbol) + String.valueOf(this.min_price / 10F)));
        atl_tv_max_price.setText(String.format(Locale.ENGLISH, "%s", getString(R.string.euro_symbol) + String.valueOf(this.max_price / 10F)));
        // Both selected thumbs are set to the ends of the range, so the whole new range starts out
        // selected.
        atl_rsb_price_range.setRangeValues(this.min_price, this.max_price);
        atl_rsb_price_range.setSelectedMinValue(this.min_price);
        atl_rsb_price_range.setSelectedMaxValue(this.max_price);

        // Both lists are sorted using ModelTransferListPlayers' own ordering.
        Collections.sort(modelTransferListPlayersArrayList);
        Collections.sort(filteredModelTransferListPlayersArrayList);
        atl_rv_list.setAdapter(adapterTransferListPlayers);
        adapterTransferListPlayers.notifyDataSetChanged();
    }

    /**
     * Prices are stored as strings in millions and turned back into tenths for comparison, so
     * "5.5" becomes 55.0. A player is kept when its price lies between min and max, both ends
     * included. The kept players are sorted again, and only the displayed list changes.
     */
    void filterByPrice(int min, int max) {
        filteredModelTransferListPlayersArrayList.clear();

        for (int i = 0; i < modelTransferListPlayersArrayList.size(); i++) {
            ModelTransferListPlayers modelTransferListPlayers = modelTransferListPlayersArrayList.get(i);
            float pricef = Float.parseFloat(modelTransferListPlayers.getPrice()) * 10F;
            if (pricef >= min && pricef <= max)
                filteredModelTransferListPlayersArrayList.add(modelTransferListPlayers);
        }
        Collections.sort(filteredModelTransferListPlayersArrayList);
        adapterTransferListPlayers.notifyDataSetChanged();
    }

    /**
     * Accepts a player only if its position matches element_type, ignoring case, and it is not
     * already in the team. Otherwise it shows a toast and the activity stays open. On success it
     * returns the id with RESULT_OK and closes.
     */
    private void doTransfer(String player_id) {
        ModelPlayerInfo modelPlayerInfo = SFJsonParse.getPlayerInfo(player_id);
        SFJsonParse.getTeamInfo(modelPlayerInfo.getTeam());
        ModelElementType modelElementType = SFJsonParse.getElementTypeInfo(modelPlayerInfo.getElement_type());

        if (!modelElementType.getSingular_name().equalsIgnoreCase(element_type)) {
            SFUtils.showToast(context, "Cannot transfer player of different positions");
            return;
        }
        if (teamIdArrayList.contains(player_id)) {
            SFUtils.showToast(context, "Player is already in team");
            return;
        }
        intent_to_send.putExtra("transfer_id", player_id);
        setResult(RESULT_OK, intent_to_send);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_CANCELED);
    }

    /**
     * Takes a player code and a mode: "Delete" removes the player and an empty string adds it. It
     * returns the watch list sent back by the server, or null on failure.
     */
    private class AddRemoveWatchList extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user. onPostExecute dismisses it whether the
            // request succeeded or failed.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            // Resets the error so that only a failure of this request is reported.
            response_error = "";
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {

            String cookies = "";
            String csrftoken = "";
            int i = 0;
            for (Map.Entry<String, String> e : sessionManager.getUserCookies().entrySet()) {
                SFUtils.log(e.getKey());
                // The value of the cookie named csrftoken, matched ignoring case, is sent in the
                // X-CSRFToken header, and the full cookie map goes with the request.
                if(e.getKey().equalsIgnoreCase("csrftoken"))
                    csrftoken = e.getValue();

                if (i++ == 0)
                    cookies = e.getKey() + "=" + e.getValue();
                else
                    cookies += ";" + e.getKey() + "=" + e.getValue();
            }

            ArrayList<String> watchList = null;
            try {
                // Calls watchlist/element/<code>/ with POST when the mode is empty and DELETE
                // otherwise. Because HTTP errors are ignored, an error status does not throw, but
                // its body still has to parse as a JSON array.
                Connection.Response re = Jsoup.connect(SFRestClient.BASE_URL + "watchlist/element/" + strings[0] + "/")
                        .followRedirects(true)
                        .ignoreContentType(true)
                        .header("Content-Type", "application/json")
                        .header("X-Requested-With", "XMLHttpRequest")
                        .header("X-CSRFToken", csrftoken)
                        .referrer("https://fantasy.premierleague.com/a/squad/transfers")
                        .ignoreHttpErrors(true)
                        .cookies(sessionManager.getUserCookies())
                        .method(strings[1].isEmpty() ? Connection.Method.POST : Connection.Method.DELETE)
                        .execute();
                SFUtils.log(re.body());

                // The body is read as a JSON array of player codes, and that array becomes the new
                // watch list.
                JSONArray jsonArray = new JSONArray(re.body());
                Logger.log(jsonArray.toString());
                watchList = new ArrayList<>();
                for (i = 0; i < jsonArray.length(); i++)
                    watchList.add(jsonArray.getString(i));
            } catch (JSONException | IOException | IllegalArgumentException e) {
                e.printStackTrace();
                // On any failure watchList stays null and response_error is set, so onPostExecute
                // does not store the null list.
                response_error = getString(R.string.unable_to_read);
            }

            return watchList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);

            // A success stores the server's list as the local watch list, which the filter and the
            // popup read from then on.
            if (response_error != null && response_error.isEmpty()) {
                SFJsonParse.setWatchList(strings);
                SFUtils.showToast(context, "Watchlist updated");
                // When the Watchlist filter is showing, the list is rebuilt so the changed player
                // appears or disappears.
                if (filtersList.get(s_filter).equalsIgnoreCase("Watchlist"))
                    getPlayersList();
            } else
                SFUtils.showToast(context, response_error);
            progressDialog.dismiss();
        }
    }
}
