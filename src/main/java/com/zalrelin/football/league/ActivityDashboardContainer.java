/*
 * Shows a four-page dashboard of fragments behind an icon-only tab bar, with a navigation drawer
 * whose header shows the stored entry's name, region flag, points, ranks and transfer figures.
 * onCreate wires the toolbar, the drawer, its menu and the page listener, then starts
 * GetStaticData, which builds an SFJsonParse off the main thread and only afterwards attaches the
 * pager adapter and tab icons. The toolbar title and subtitle follow the selected page. EventBus
 * events either rename the team through UpdateTeamName's PUT request or replace the points title,
 * and both background tasks share the single progressDialog field.
 */
package com.zalrelin.football.league;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelin.football.league.dialogs.DialogFragmentChangeTeamName;
import com.zalrelin.football.league.fragments.FragmentADCFixture;
import com.zalrelin.football.league.fragments.FragmentADCPoints;
import com.zalrelin.football.league.fragments.FragmentADCTeam;
import com.zalrelin.football.league.fragments.FragmentADCTransfer;
import com.zalrelin.football.league.fragments.FragmentBase;
import com.zalrelin.football.league.helpers.AdsGenerator;
import com.zalrelin.football.league.helpers.ImageOptions;
import com.zalrelin.football.league.helpers.SFDialogsHelper;
import com.zalrelin.football.league.helpers.SFJsonParse;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.helpers.SFUtilsJson;
import com.zalrelin.football.league.model_events.EventGlobal;

import java.io.IOException;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class ActivityDashboardContainer extends ActivityBase {
    /**
     * Shared by both AsyncTasks: each onPreExecute replaces it with a new dialog, and the matching
     * onPostExecute dismisses whichever instance the field holds at that moment.
     */
    ProgressDialog progressDialog;
    Toolbar adc_toolbar;
    TabLayout tabLayout;
    ViewPager mViewPager;
    /**
     * Assigned on the background thread of GetStaticData.
     */
    SFJsonParse sfJsonParse;
    AppSectionPagerAdapter mAppSectionPagerAdapter;
    /**
     * Icon drawables applied to the tabs in GetStaticData.onPostExecute, after setupWithViewPager
     * has created the tabs.
     */
    int[] tabIcons = {R.drawable.tab1, R.drawable.tab2, R.drawable.tab3, R.drawable.tab4, R.drawable.tab5};
    /**
     * Subtitle for the Points page. It starts from currentGameWeek and is replaced by the subtitle
     * of any EventGlobal that carries a title, so returning to page 1 shows the latest value.
     */
    String pointsSubtitle;
    /**
     * Each of these is reassigned whenever the adapter's getItem builds the matching page.
     */
    FragmentADCTeam fragmentADCTeam;
    FragmentADCPoints fragmentADCPoints;
    FragmentADCTransfer fragmentADCTransfer;
    FragmentADCFixture fragmentADCFixture;
    private DrawerLayout mDrawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle mDrawerToggle;
    ImageView dhl_iv_flag;
    TextView dhl_tv_name, dhl_tv_country;
    TextView dhl_tv_points, dhl_tv_points_value;
    TextView dhl_tv_transfers, dhl_tv_transfers_value;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // common objects
        ImageOptions imageOptions = ImageOptions.getInstance();
        displayImageOptions = imageOptions.displayImageOptionsFlag();
        // count app launches for the rate request
        if (sessionManager.getParticularIntField("_rate_dialog") != -1) {
            sessionManager.updateParticularIntField("_rate_dialog", sessionManager.getParticularIntField("_rate_dialog") + 1);
        }
        // handle ad
        LinearLayout fwad_ll_ad = findViewById(R.id.fwad_ll_ad);
        AdsGenerator.GenerateAd(this, fwad_ll_ad);
        // Toolbar setup
        adc_toolbar = findViewById(R.id.adc_toolbar);
        // Page 0 is the team page, so the initial title matches what onPageSelected sets for
        // position 0.
        updateToolbar(sessionManager.getParticularField("teamName"),
                "Gameweek " + sessionManager.getParticularIntField("nextGameWeek"));
        setSupportActionBar(adc_toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // proceed with tabs
        tabLayout = findViewById(R.id.adc_tablayout);
        mViewPager = findViewById(R.id.adc_pager);
        // The adapter is created here but attached only in GetStaticData.onPostExecute; until then
        // the pager has no pages and getCurrentItem returns 0.
        mAppSectionPagerAdapter = new AppSectionPagerAdapter(getSupportFragmentManager(), context);
        pointsSubtitle = "Gameweek " + sessionManager.getParticularIntField("currentGameWeek");
        // Listeners, the drawer and the pager adapter are wired on every create, including a
        // re-creation from saved state, since onPostCreate, onBackPressed and the tabs need them.
        adc_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the team page opens the rename dialog. The chosen name comes back as an
                // EventGlobal handled by getTeamName.
                if (mViewPager.getCurrentItem() == 0) {
                    DialogFragmentChangeTeamName dialogFragmentChangeTeamName = new DialogFragmentChangeTeamName();
                    dialogFragmentChangeTeamName.show(getSupportFragmentManager(), "dialogFragmentChangeTeamName");
                }
            }
        });
        // drawer setup
        mDrawerLayout = findViewById(R.id.adc_drawer);
        navigationView = findViewById(R.id.adc_navigation_view);
        // Binds the drawer to the toolbar's navigation icon. The two string ids are the open and
        // close descriptions, both set to app_name.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, adc_toolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Posting defers syncState until after the layout pass, when the drawer's restored open
        // state is known, so the icon matches it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // The header views are looked up once here and filled by setNavigationViewData.
        View headerView = navigationView.getHeaderView(0);
        dhl_iv_flag = headerView.findViewById(R.id.dhl_iv_flag);
        dhl_tv_name = headerView.findViewById(R.id.dhl_tv_name);
        dhl_tv_country = headerView.findViewById(R.id.dhl_tv_country);
        dhl_tv_points = headerView.findViewById(R.id.dhl_tv_points);
        dhl_tv_points_value = headerView.findViewById(R.id.dhl_tv_points_value);
        dhl_tv_transfers = headerView.findViewById(R.id.dhl_tv_transfers);
        dhl_tv_transfers_value = headerView.findViewById(R.id.dhl_tv_transfers_value);
        // set drawer header data
        setNavigationViewData();
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        // Returning true marks the item as handled and selected; ids not listed
                        // return false.
                        switch (menuItem.getItemId()) {
                            case R.id.dm_rules:
                                startActivity(new Intent(context, ActivityRulesWeb.class));
                                break;
                            case R.id.dm_share:
                                SFUtils.shareApp(context);
                                break;
                            case R.id.dm_rate:
                                SFUtils.rateApp(context);
                                break;
                            case R.id.dm_contact:
                                SFUtils.contactUs(context);
                                break;
                            case R.id.dm_logout:
                                SFDialogsHelper.showCallbackDialog(context, "Log Out ", "Are you sure you want to logout?",
                                        "Yes", "No", new SFDialogsHelper.SFSimpleCallbackIFace() {
                                            @Override
                                            public void onPositiveButtonClicked() {
                                                // finish removes the dashboard after the welcome
                                                // screen starts, so back does not return to a
                                                // logged-out dashboard.
                                                sessionManager.logoutUser();
                                                startActivity(new Intent(context, ActivityWelcome.class));
                                                finish();
                                            }

                                            @Override
                                            public void onNegativeButtonClicked() {

                                            }
                                        });
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }
                });
        // tabs data
        GetStaticData getStaticData = new GetStaticData();
        getStaticData.execute();
        // update toolbar for the selected page
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 3 are Team, Points, Transfers and Fixtures, matching getItem.
                // getCount is 4, so no other position arrives.
                if (position == 0)
                    updateToolbar(sessionManager.getParticularField("teamName"),
                            "Gameweek " + sessionManager.getParticularIntField("nextGameWeek"));
                else if (position == 1)
                    updateToolbar("Points", pointsSubtitle);
                else if (position == 2)
                    updateToolbar("Transfers",
                            "Gameweek " + sessionManager.getParticularIntField("nextGameWeek"));
                else if (position == 3) {
                    updateToolbar("Fixtures", "");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reads the entryJson string saved in the session and fills the drawer header from it. If the
     * string cannot be parsed, the JSONException is printed and the header views keep whatever the
     * layout gave them.
     */
    private void setNavigationViewData() {
        String entry_json = sessionManager.getParticularField("entryJson");
        try {
            JSONObject jsonObject = new JSONObject(entry_json);
            String name = SFUtilsJson.ensureNonNullString(jsonObject, "player_first_name") + " " +
                    SFUtilsJson.ensureNonNullString(jsonObject, "player_last_name");
            String country = SFUtilsJson.ensureNonNullString(jsonObject, "player_region_name");
            // Labels and values are built as two parallel newline-joined strings shown in
            // side-by-side TextViews, so row n of the labels lines up with row n of the values.
            // Both blocks must keep the same row count and order.
            String points = "Overall Points:\n" +
                    "Overall Rank:\n" +
                    "Gameweek Points:\n" +
                    "Gameweek Rank:";
            String points_values = SFUtils.formatValue(SFUtilsJson.ensureNonNullInt(jsonObject, "summary_overall_points")) + "\n" +
                    SFUtils.formatValue(SFUtilsJson.ensureNonNullInt(jsonObject, "summary_overall_rank")) + "\n" +
                    SFUtils.formatValue(SFUtilsJson.ensureNonNullInt(jsonObject, "summary_event_points")) + "\n" +
                    SFUtils.formatValue(SFUtilsJson.ensureNonNullInt(jsonObject, "summary_event_rank"));
            String transfers = "Gameweek transfers:\n" +
                    "Total transfers:\n" +
                    "Squad value\n" +
                    "In the bank";
            String squad_value = SFUtilsJson.ensureNonNullString(jsonObject, "value");
            String bank_value = SFUtilsJson.ensureNonNullString(jsonObject, "bank");
            // Empty strings become "0" so Float.parseFloat below gets a number, giving "0.0" in
            // the header.
            if (squad_value.isEmpty()) squad_value = "0";
            if (bank_value.isEmpty()) bank_value = "0";
            // Squad value and bank arrive in tenths, so 1005 becomes "£100.5" and 1000 becomes
            // "£100.0". Float division keeps the decimal.
            String transfers_values =
                    SFUtils.formatValue(SFUtilsJson.ensureNonNullInt(jsonObject, "event_transfers")) + "\n" +
                            SFUtils.formatValue(SFUtilsJson.ensureNonNullInt(jsonObject, "total_transfers")) + "\n" +
                            getString(R.string.euro_symbol) + String.valueOf(Float.parseFloat(squad_value) / 10f) + "\n" +
                            getString(R.string.euro_symbol) + String.valueOf(Float.parseFloat(bank_value) / 10f);
            // The flag image address comes from the region's short ISO code via
            // SFRestClient.getFlag. It is loaded with the flag display options set in onCreate.
            String flag = SFRestClient.getFlag(SFUtilsJson.ensureNonNullString(jsonObject, "player_region_short_iso"));
            dhl_tv_name.setText(name);
            dhl_tv_country.setText(country);
            dhl_tv_points.setText(points);
            dhl_tv_points_value.setText(points_values);
            dhl_tv_transfers.setText(transfers);
            dhl_tv_transfers_value.setText(transfers_values);
            imageLoader.displayImage(flag, dhl_iv_flag, displayImageOptions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means getTeamName receives events
        // only while the activity is visible. With no threadMode given, it runs on the thread that
        // posts the event.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs again after state restore so the navigation icon reflects whether the drawer is
        // open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the toggle so its icon is updated when the activity
        // handles the change itself.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back steps in order: close an open drawer, return to the team page, show the rate prompt
        // once the counter is above 4, then default behaviour.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        } else if (sessionManager.getParticularIntField("_rate_dialog") > 4) {
            // Accepting opens the rating page and sets the counter to -1, which stops both the
            // prompt and the counting in onCreate. Choosing Later closes the activity without
            // changing the counter, so the prompt comes back on a later exit.
            SFDialogsHelper.showCallbackDialog(context, "Appreciate & Rate App",
                    "Please take a moment to review & thanks for appreciating our work.", "Sure", "Later", new SFDialogsHelper.SFSimpleCallbackIFace() {
                        @Override
                        public void onPositiveButtonClicked() {
                            SFUtils.rateApp(context);
                            sessionManager.updateParticularIntField("_rate_dialog", -1);
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                            finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void getTeamName(EventGlobal eventGlobal) {
        if (!eventGlobal.getTeam_name().isEmpty())
            new UpdateTeamName().execute(prepareTeamNameJson(eventGlobal.getTeam_name()));
        else if (!eventGlobal.getTitle().isEmpty()) {
            pointsSubtitle = eventGlobal.getSubTitle();
            updateToolbar(eventGlobal.getTitle(), eventGlobal.getSubTitle());
        }
    }

    /**
     * Builds the PUT body by copying email, favourite_team and kit from the stored entry JSON and
     * adding the new name, e.g. {"email":...,"favourite_team":...,"kit":...,"name":"New FC"}. If
     * parsing or a lookup fails, it returns the empty string, and that empty body is what
     * UpdateTeamName sends.
     */
    String prepareTeamNameJson(String new_name) {
        String teamNameJson = "";
        try {
            JSONObject entryjsonObject = new JSONObject(sessionManager.getParticularField("entryJson"));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", entryjsonObject.get("email"));
            jsonObject.put("favourite_team", entryjsonObject.get("favourite_team"));
            jsonObject.put("kit", entryjsonObject.get("kit"));
            jsonObject.put("name", new_name);
            teamNameJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return teamNameJson;
    }

    public void updateToolbar(String title, String sub_title) {
        // Logs title and subtitle joined by " ::: " before applying them.
        SFUtils.log(title + " ::: " + sub_title);
        adc_toolbar.setTitle(title);
        adc_toolbar.setSubtitle(sub_title);
    }

    /**
     * Only doInBackground runs off the main thread. The adapter, tab and dialog work sits in
     * onPostExecute because those views must be touched on the main thread.
     */
    private class GetStaticData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(String... strings) {
            sfJsonParse = new SFJsonParse(context);
            return "";
        }

        @Override
        protected void onPostExecute(String message) {
            mViewPager.setAdapter(mAppSectionPagerAdapter);
            tabLayout.setupWithViewPager(mViewPager);
            // With four pages, a limit of 3 keeps every page's fragment alive once created, so
            // switching tabs does not rebuild them.
            mViewPager.setOffscreenPageLimit(3);
            // getTabAt is filled here because setupWithViewPager has just created one tab per
            // adapter page.
            tabLayout.getTabAt(0).setIcon(ContextCompat.getDrawable(context, tabIcons[0]));
            tabLayout.getTabAt(1).setIcon(ContextCompat.getDrawable(context, tabIcons[1]));
            tabLayout.getTabAt(2).setIcon(ContextCompat.getDrawable(context, tabIcons[2]));
            tabLayout.getTabAt(3).setIcon(ContextCompat.getDrawable(context, tabIcons[4]));
            mViewPager.setCurrentItem(0);
            progressDialog.dismiss();
        }
    }

    /**
     * Supplies the four dashboard pages. FragmentPagerAdapter calls getItem only when the
     * FragmentManager does not already hold a fragment for that position.
     */
    private class AppSectionPagerAdapter extends FragmentPagerAdapter {
        Context privatecontext;

        AppSectionPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            privatecontext = context;
        }

        @Override
        public Fragment getItem(int i) {
            FragmentBase fragmentBase;
            // Any index other than 1 to 3 yields a team page.
            switch (i) {
                case 0:
                    fragmentADCTeam = new FragmentADCTeam();
                    fragmentBase = fragmentADCTeam;
                    break;
                case 1:
                    fragmentADCPoints = new FragmentADCPoints();
                    fragmentBase = fragmentADCPoints;
                    break;
                case 2:
                    fragmentADCTransfer = new FragmentADCTransfer();
                    fragmentBase = fragmentADCTransfer;
                    break;
                case 3:
                    fragmentADCFixture = new FragmentADCFixture();
                    fragmentBase = fragmentADCFixture;
                    break;
                default:
                    fragmentADCTeam = new FragmentADCTeam();
                    fragmentBase = fragmentADCTeam;
                    break;
            }
            return fragmentBase;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Empty titles leave the tabs showing only the icons set in GetStaticData.
            return "";
        }
    }

    /**
     * Sends the rename as an authenticated PUT. It returns the server's confirmed name, or null
     * with response_error set, and onPostExecute decides the outcome from response_error alone.
     */
    private class UpdateTeamName extends AsyncTask<String, Void, String> {
        String response_error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Reset so that an empty value after doInBackground means success.
            response_error = "";
        }

        @Override
        protected String doInBackground(String... strings) {
            String cookies = "", token = "";
            int i = 0;
            for (Map.Entry<String, String> e : sessionManager.getUserCookies().entrySet()) {
                SFUtils.log(e.getKey());
                // The csrftoken cookie, matched ignoring case, supplies the X-CSRFToken header. If
                // no such cookie exists, the header is sent empty.
                if (e.getKey().equalsIgnoreCase("csrftoken")) token = e.getValue();
                if (i == 0) {
                    i++;
                    cookies = e.getKey() + "=" + e.getValue();
                } else cookies = cookies + ";" + e.getKey() + "=" + e.getValue();
            }
            try {
                // ignoreHttpErrors lets error statuses still return a body to parse, and
                // ignoreContentType accepts the JSON reply. Only a reply object containing "name"
                // counts as success.
                Connection.Response response = Jsoup.connect(SFRestClient.BASE_URL + "entry-details/")
                        .followRedirects(true)
                        .ignoreContentType(true)
                        .header("Content-Type", "application/json")
                        .header("X-Requested-With", "XMLHttpRequest")
                        .header("X-CSRFToken", token)
                        .referrer("https://fantasy.premierleague.com/a/entry/details")
                        .ignoreHttpErrors(true)
                        .cookies(sessionManager.getUserCookies())
                        .requestBody(strings[0])
                        .method(Connection.Method.PUT)
                        .execute();
                SFUtils.log(response.body());
                JSONObject responseObject = new JSONObject(response.body());
                if (responseObject.has("name"))
                    return responseObject.getString("name");
                else response_error = getString(R.string.unable_to_read);
            } catch (JSONException | IOException | IllegalArgumentException e) {
                e.printStackTrace();
                response_error = getString(R.string.unable_to_read);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // On success, both the toolbar title and the stored teamName take the server's name,
            // so later switches to page 0 show it too.
            if (response_error == null || !response_error.isEmpty())
                SFUtils.showToast(context, response_error);
            else {
                SFUtils.showToast(context, "Team name updated successfully");
                adc_toolbar.setTitle(response);
                sessionManager.updateParticularField("teamName", response);
            }
            // The dialog is dismissed on both success and failure.
            progressDialog.dismiss();
        }
    }
}
