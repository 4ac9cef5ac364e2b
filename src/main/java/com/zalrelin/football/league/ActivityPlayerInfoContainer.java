/*
 * Shows one player's details in three swipeable tabs. onCreate reads the player_id extra, sets up
 * the ad, toolbar, tab strip and pager, then calls getPlayerInfoData, which joins the stored
 * session cookies into one value and requests element-summary/<player_id>. On success the
 * response's fixtures, history and history_past arrays become model lists held in fields, and only
 * then is the pager adapter attached. Its getItem hands those lists to the History and Fixtures
 * fragments through argument bundles, while Summary gets only the player id; failures and
 * unreadable responses show a toast and leave the pager without an adapter.
 */
package com.zalrelin.football.league;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrelin.football.league.fragments.FragmentAPICPlayerFixtures;
import com.zalrelin.football.league.fragments.FragmentAPICPlayerHistory;
import com.zalrelin.football.league.fragments.FragmentAPICPlayerSummary;
import com.zalrelin.football.league.helpers.AdsGenerator;
import com.zalrelin.football.league.helpers.Logger;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.models.ModelFPIFixtures;
import com.zalrelin.football.league.models.ModelFPIHistory;
import com.zalrelin.football.league.models.ModelFPIHistoryPast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlayerInfoContainer extends ActivityBase
{
    Toolbar toolbar;

    /**
     * Created only after a successful, readable response, so the tabs never exist before the model
     * lists below are filled.
     */
    AppSectionPagerAdapter mAppSectionPagerAdapter;
    ViewPager mViewPager;
    TabLayout tabLayout;
    FragmentAPICPlayerSummary fragmentAPICPlayerSummary;
    FragmentAPICPlayerHistory fragmentAPICPlayerHistory;
    FragmentAPICPlayerFixtures fragmentAPICPlayerFixtures;

    /**
     * Raw JSON text of the three response arrays, stored in onSuccess alongside the parsed lists.
     */
    String fixtures_json="", history_json="",season_history_json="";
    /**
     * player_id comes from the launching intent and is used both in the request path and in the
     * Summary tab's arguments; response_error stays empty while the response is usable and holds a
     * user-facing message otherwise.
     */
    String player_id, response_error;

    /**
     * Filled by onSuccess and handed to the tab fragments in getItem, so they must be populated
     * before the adapter is set.
     */
    ArrayList<ModelFPIFixtures> modelFPIFixturesArrayList = new ArrayList<>();
    ArrayList<ModelFPIHistory> modelFPIHistoryArrayList = new ArrayList<>();
    ArrayList<ModelFPIHistoryPast> modelFPIHistoryPastArrayList =new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_info_container);

        // context is not declared in this class, so it comes from ActivityBase; the request
        // callbacks use it for the dialog and toasts, and the adapter receives it.
        context = this;

        // Without this extra player_id is null and the request path becomes element-summary/null.
        player_id = getIntent().getStringExtra("player_id");

        LinearLayout fwad_ll_ad = findViewById(R.id.fwad_ll_ad);
        AdsGenerator.GenerateAd(this, fwad_ll_ad);

        //Setup the Toolbar
        toolbar = findViewById(R.id.apic_toolbar);
        toolbar.setTitle("Player Info");
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();
            }
        });

        tabLayout = findViewById(R.id.apic_tablayout);

        mViewPager = findViewById(R.id.apic_pager);

        // The views must be looked up before this call, because onSuccess attaches the adapter to
        // mViewPager and tabLayout.
        getPlayerInfoData();
    }

    /**
     * Sends the player summary request with the session cookies; all parsing and UI updates happen
     * later in the handler callbacks.
     */
    void getPlayerInfoData()
    {
        String userCookies="";
        int counter=0;

        Map<String, String> cookies = sessionManager.getUserCookies();

        // Builds one cookie string of the form k1=v1;k2=v2: counter only marks the first entry,
        // which gets no leading semicolon. Entries a=1 and b=2 give "a=1;b=2"; an empty map leaves
        // userCookies as "".
        for (Map.Entry<String, String> entry : cookies.entrySet())
        {
            SFUtils.log(entry.getKey());

            if(counter==0)
            {
                counter++;
                userCookies += entry.getKey() + "=" + entry.getValue();
            }
            else
            {
                userCookies += ";" + entry.getKey() + "=" + entry.getValue();
            }
        }

        RequestParams params = new RequestParams();
        SFRestClient.get("element-summary/"+player_id, userCookies, params, new JsonHttpResponseHandler()
        {

            // One dialog per request, shown in onStart and dismissed in onFinish.
            ProgressDialog progressDialog;

            @Override
            public void onStart() {
                super.onStart();

                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setIndeterminate(true);
                // Not cancelable, so the user cannot close it while the request runs; only
                // onFinish removes it.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Reset before each request so the check at the end of onSuccess reflects only
                // this response.
                response_error = "";
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Logger.log(response.toString());

                try {
                    // Only "history" is checked here; a missing "fixtures" or "history_past" array
                    // makes getJSONArray throw JSONException, which the catch below turns into the
                    // same unreadable-response message.
                    if(response.has("history"))
                    {
                        fixtures_json = response.getJSONArray("fixtures").toString();
                        history_json = response.getJSONArray("history").toString();
                        season_history_json = response.getJSONArray("history_past").toString();

                        String start_date, team_name;
                        JSONArray jsonArray = response.getJSONArray("fixtures");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject json = jsonArray.getJSONObject(i);

                            // kickoff_time_formatted is the fallback label, kept when the call
                            // below throws ParseException for kickoff_time.
                            start_date = json.getString("kickoff_time_formatted");
                            try {
                                // Passes kickoff_time with the input pattern
                                // yyyy-MM-dd'T'HH:mm:ss'Z' and the output pattern dd MMM HH:mm,
                                // that is day, short month name and 24-hour time.
                                start_date = SFUtils.formatDate(json.getString("kickoff_time"), "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM HH:mm");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Opponent label plus venue marker: opponent_short_name "ABC" with
                            // is_home true gives "ABC (H)", with false "ABC (A)".
                            team_name = json.getString("opponent_short_name") + " ";
                            team_name = team_name + (json.getBoolean("is_home") ? "(H)" : "(A)");

                            ModelFPIFixtures modelFPIFixtures = new ModelFPIFixtures(start_date,
                                    json.getString("event"),
                                    team_name,
                                    json.getString("difficulty"));
                            modelFPIFixturesArrayList.add(modelFPIFixtures);
                        }

                        //History Stats..

                        jsonArray = response.getJSONArray("history");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject json = jsonArray.getJSONObject(i);

                            // Every stat is read with getString, so numeric JSON values are kept
                            // as their text; only was_home is read as a boolean, and any missing
                            // key throws JSONException.
                            ModelFPIHistory modelFPIHistory = new ModelFPIHistory(json.getString("id"),
                                    json.getString("team_h_score"),
                                    json.getString("team_a_score"),
                                    json.getString("round"),
                                    json.getString("total_points"),
                                    json.getString("value"),
                                    json.getString("transfers_balance"),
                                    json.getString("selected"),
                                    json.getString("transfers_in"),
                                    json.getString("transfers_out"),
                                    json.getString("loaned_in"),
                                    json.getString("loaned_out"),
                                    json.getString("minutes"),
                                    json.getString("goals_scored"),
                                    json.getString("assists"),
                                    json.getString("clean_sheets"),
                                    json.getString("goals_conceded"),
                                    json.getString("own_goals"),
                                    json.getString("penalties_saved"),
                                    json.getString("penalties_missed"),
                                    json.getString("yellow_cards"),
                                    json.getString("red_cards"),
                                    json.getString("saves"),
                                    json.getString("bonus"),
                                    json.getString("bps"),
                                    json.getString("influence"),
                                    json.getString("creativity"),
                                    json.getString("threat"),
                                    json.getString("ict_index"),
                                    json.getString("ea_index"),
                                    json.getString("open_play_crosses"),
                                    json.getString("big_chances_created"),
                                    json.getString("clearances_blocks_interceptions"),
                                    json.getString("recoveries"),
                                    json.getString("key_passes"),
                                    json.getString("tackles"),
                                    json.getString("winning_goals"),
                                    json.getString("attempted_passes"),
                                    json.getString("completed_passes"),
                                    json.getString("penalties_conceded"),
                                    json.getString("big_chances_missed"),
                                    json.getString("errors_leading_to_goal"),
                                    json.getString("errors_leading_to_goal_attempt"),
                                    json.getString("tackled"),
                                    json.getString("offside"),
                                    json.getString("target_missed"),
                                    json.getString("fouls"),
                                    json.getString("dribbles"),
                                    json.getString("element"),
                                    json.getString("fixture"),
                                    json.getString("opponent_team"),
                                    json.getBoolean("was_home"));
                            modelFPIHistoryArrayList.add(modelFPIHistory);
                        }
                        // Reverses response order, so a history array listing rounds 1, 2, 3 is
                        // stored as 3, 2, 1.
                        Collections.reverse(modelFPIHistoryArrayList);

                        //History of Past Stats..

                        jsonArray = response.getJSONArray("history_past");
                        // Past seasons are also stored in reverse of response order, here by
                        // inserting each at index 0 rather than reversing afterwards: seasons A,
                        // B, C are stored as C, B, A.
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject json = jsonArray.getJSONObject(i);

                            ModelFPIHistoryPast modelFPIHistoryPast = new ModelFPIHistoryPast(json.getString("id"),
                                    json.getString("season_name"),
                                    json.getString("element_code"),
                                    json.getString("start_cost"),
                                    json.getString("end_cost"),
                                    json.getString("total_points"),
                                    json.getString("minutes"),
                                    json.getString("goals_scored"),
                                    json.getString("assists"),
                                    json.getString("clean_sheets"),
                                    json.getString("goals_conceded"),
                                    json.getString("own_goals"),
                                    json.getString("penalties_saved"),
                                    json.getString("penalties_missed"),
                                    json.getString("yellow_cards"),
                                    json.getString("red_cards"),
                                    json.getString("saves"),
                                    json.getString("bonus"),
                                    json.getString("bps"),
                                    json.getString("influence"),
                                    json.getString("creativity"),
                                    json.getString("threat"),
                                    json.getString("ict_index"),
                                    json.getString("ea_index"),
                                    json.getString("season"));
                            modelFPIHistoryPastArrayList.add(0,modelFPIHistoryPast);
                        }
                    }
                    else
                    {
                        // A response without "history" counts as unreadable; no list is filled and
                        // the pager is not set up.
                        response_error = getString(R.string.unable_to_read);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    response_error = getString(R.string.unable_to_read);
                }

                // The adapter is created only here, after parsing, because getItem copies the
                // current lists into the fragments' arguments when it builds them.
                if(response_error.isEmpty())
                {
                    mAppSectionPagerAdapter = new AppSectionPagerAdapter(getSupportFragmentManager(), context);
                    mViewPager.setAdapter(mAppSectionPagerAdapter);
                    tabLayout.setupWithViewPager(mViewPager);
                    // Keeps every page within two positions of the current one loaded, which with
                    // three tabs means all of them.
                    mViewPager.setOffscreenPageLimit(2);
                }
                else
                {
                    SFUtils.showToast(context,response_error);
                }
            }

            // Two onFailure overloads exist because the handler reports text and JSON error bodies
            // separately; both only show a message chosen from the status code.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                SFUtils.showToast(context, SFRestClient.getGenericErrorMessage(statusCode));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                SFUtils.showToast(context, SFRestClient.getGenericErrorMessage(statusCode));
            }

            @Override
            public void onFinish() {
                super.onFinish();

                progressDialog.dismiss();
            }
        });
    }

    /**
     * Supplies the three tabs; FragmentPagerAdapter calls getItem only for a position that has no
     * fragment yet, so each bundle captures the lists as they are at that moment.
     */
    private class AppSectionPagerAdapter extends FragmentPagerAdapter
    {
        Context privatecontext;
        AppSectionPagerAdapter(FragmentManager fm, Context context)
        {
            super(fm);
            privatecontext = context;
        }

        @Override
        public Fragment getItem(int i)
        {
            Fragment fragment;

            // Positions match getPageTitle: 0 Summary, 1 History, 2 Fixtures.
            switch (i)
            {
                case 0:
                    // Summary receives only the player id, none of the parsed lists.
                    fragmentAPICPlayerSummary = new FragmentAPICPlayerSummary();

                    Bundle bundle0 = new Bundle();
                    bundle0.putString("player_id", player_id);

                    fragmentAPICPlayerSummary.setArguments(bundle0);
                    fragment = fragmentAPICPlayerSummary;
                    break;
                case 1:
                    fragmentAPICPlayerHistory = new FragmentAPICPlayerHistory();

                    Bundle bundle1 = new Bundle();
                    // History receives both lists: the per-round list under "modelData" and the
                    // past-season list under "modelHistoryPast".
                    bundle1.putSerializable("modelData", modelFPIHistoryArrayList);
                    bundle1.putSerializable("modelHistoryPast", modelFPIHistoryPastArrayList);

                    fragmentAPICPlayerHistory.setArguments(bundle1);
                    fragment = fragmentAPICPlayerHistory;
                    break;
                case 2:
                    fragmentAPICPlayerFixtures = new FragmentAPICPlayerFixtures();

                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("modelData", modelFPIFixturesArrayList);

                    fragmentAPICPlayerFixtures.setArguments(bundle2);
                    fragment = fragmentAPICPlayerFixtures;
                    break;
                // getCount returns 3, so the pager does not ask for another position; this branch
                // would give a Summary fragment with no arguments.
                default:
                    fragmentAPICPlayerSummary = new FragmentAPICPlayerSummary();
                    fragment = fragmentAPICPlayerSummary;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Any position outside 0 to 2 yields an empty title.
            String strPageTitle="";
            switch (position)
            {
                case 0:strPageTitle="Summary";break;
                case 1:strPageTitle="History";break;
                case 2:strPageTitle="Fixtures";break;
            }

            return strPageTitle;
        }
    }
}
