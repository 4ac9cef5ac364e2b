/*
 * Drives the Fixtures tab, the player info screen, the rules page and the drawer's share, rate and
 * contact items against StubGameServer through the JobTestBase helpers. Each test starts by
 * logging in through the real splash and login screens, then acts on views and reads back every
 * visible non-empty text in layout order. Loading happens off the main thread, so each step that
 * changes data is followed by a wait on a visible result, most often fixtureList's wait for a
 * given gameweek header in the list's first row. Screens opened here are destroyed after each test
 * by the base class.
 */
package com.zalrelin.football.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrelin.football.league.fragments.FragmentADCFixture;
import com.zalrelin.football.league.fragments.FragmentAPICPlayerFixtures;
import com.zalrelin.football.league.fragments.FragmentAPICPlayerHistory;
import com.zalrelin.football.league.fragments.FragmentAPICPlayerSummary;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SessionManager;
import com.zalrelin.football.league.stubserver.StubGameServer;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Fixtures tab, player info, the rules page, and share / rate / contact from the drawer. */
public class InfoJobsTest extends JobTestBase {

    @Test
    public void fixturesShowNextGameweekByDay() {
        // Tab 3 is the last of the four tabs openTab waits for.
        ActivityDashboardContainer dashboard = openTab(3);
        // Blocks until row 0 reads "Gameweek 4", so the assertions below never see an empty or
        // stale list.
        RecyclerView list = fixtureList(dashboard, "Gameweek 4");

        assertEquals("Fixtures", ((Toolbar) dashboard.findViewById(R.id.adc_toolbar)).getTitle().toString());
        // The flat list is the header row, the day row, then home team, kickoff and away team for
        // each match.
        assertEquals(Arrays.asList("Gameweek 4", "01 Sep 12:30", "Saturday 01 September",
                "Westmoor Athletic", "14:00", "Northbridge Town", "Eastfield Rovers", "14:00", "Southport Albion",
                "Riverside City", "16:30", "Kingsbury United"), texts(list));
    }

    @Test
    public void fixturesBrowseGameweeksAndExpandPlayedMatch() throws Exception {
        ActivityDashboardContainer dashboard = openTab(3);
        RecyclerView list = fixtureList(dashboard, "Gameweek 4");

        // header only taps and idles; the gameweek loads in the background, so the next
        // fixtureList call waits for the new header.
        header(list, R.id.rfmwh_tv_prev);
        list = fixtureList(dashboard, "Gameweek 3");
        assertEquals(Arrays.asList("Gameweek 3", "25 Aug 12:30", "Saturday 25 August",
                "Northbridge Town", "1 - 0", "Southport Albion", "Kingsbury United", "2 - 2", "Westmoor Athletic",
                "Riverside City", "1 - 2", "Eastfield Rovers"), texts(list));

        // With the header at position 0 and the day row at 1, position 2 is the first match: five
        // items for one day's three matches.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rfmt_ll_layout).performClick();
        idle();
        View stats = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rfmt_ll_stats);
        // isShown also requires every ancestor to be visible, so this proves the expanded stats
        // are on screen.
        assertTrue(stats.isShown());
        List<String> shown = texts(stats);
        // Only the first ten texts are compared exactly; the rest of the stats are checked by
        // contains, with the full list as the failure message.
        assertEquals(Arrays.asList("Goals scored", "Thorne", "Assists", "Fenn", "Yellow cards", "Abbot",
                "Saves", "Ashby (3)", "Dunn (4)", "Bonus"), shown.subList(0, 10));
        assertTrue(shown.toString(), shown.contains("Bonus Point System"));
        // A second tap on the same row collapses its stats again.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rfmt_ll_layout).performClick();
        idle();
        assertFalse(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rfmt_ll_stats).isShown());

        // Steps forward to 4 and then back one week at a time, waiting for each header before
        // tapping prev again.
        header(list, R.id.rfmwh_tv_next);
        list = fixtureList(dashboard, "Gameweek 4");
        header(list, R.id.rfmwh_tv_prev);
        header(fixtureList(dashboard, "Gameweek 3"), R.id.rfmwh_tv_prev);
        header(fixtureList(dashboard, "Gameweek 2"), R.id.rfmwh_tv_prev);
        list = fixtureList(dashboard, "Gameweek 1");
        header(list, R.id.rfmwh_tv_prev);
        // Nothing should change here, so there is no condition to wait for; the pause gives any
        // load started by the tap time to arrive before the list is checked.
        Thread.sleep(500);
        idle();
        assertEquals("no gameweek before 1", "Gameweek 1", texts(list).get(0));
        // Five items: header, day row and three matches, as in gameweek 3.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void fixturesSayWhenWeekHasNoMatchesAndPullReturnsToNextWeek() {
        ActivityDashboardContainer dashboard = openTab(3);
        // The error view is captured before the tap so the callable can watch it become visible.
        final TextView error = (TextView) fragmentView(dashboard, FragmentADCFixture.class).findViewById(R.id.fce_tv_error);
        // Gameweek 5 comes back with no matches, so the list is replaced by the error text.
        header(fixtureList(dashboard, "Gameweek 4"), R.id.rfmwh_tv_next);
        waitUntil("the blank week's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.isShown();
            }
        });
        assertEquals("No Matches for Game Week 5", error.getText().toString());

        // After the pull the list returns to gameweek 4 and the error is hidden.
        pullToRefresh(dashboard, R.id.fadf_srl_refresh);
        fixtureList(dashboard, "Gameweek 4");
        assertFalse(error.isShown());
    }

    @Test
    public void playerInfoShowsSummaryHistoryAndFixtures() {
        // Logs in first so the player screen starts with a stored session.
        logIn(EMAIL, PASSWORD);
        // With the server gone the screen says so.
        StubGameServer.stop();
        // Launched while the server is stopped; this first screen stays registered with the base
        // class and is destroyed after the test.
        launch(ActivityPlayerInfoContainer.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPlayerInfoContainer.class).putExtra("player_id", "27"));
        waitForToast("No connectivity, please retry later.");
        StubGameServer.start();
        // A fresh screen with the same player id is launched once the server is running again.
        final ActivityPlayerInfoContainer info = launch(ActivityPlayerInfoContainer.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPlayerInfoContainer.class).putExtra("player_id", "27"));
        final TabLayout tabs = (TabLayout) info.findViewById(R.id.apic_tablayout);
        // fragmentView throws when no fragment of the type is attached, so the test waits for all
        // three tabs first.
        waitUntil("the player info tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == 3;
            }
        });
        idle();
        View summary = fragmentView(info, FragmentAPICPlayerSummary.class);
        assertEquals("Leon Barros", text(summary, R.id.fpis_tv_name));
        assertEquals("Kingsbury United", text(summary, R.id.fpis_tv_team));
        assertEquals("Midfielder", text(summary, R.id.fpis_tv_element_type));
        assertEquals("Knock - 75% chance of playing", text(summary, R.id.fpis_tv_news));
        assertEquals("7.7", text(summary, R.id.fpis_tv_form));
        assertEquals("5", text(summary, R.id.fpis_tv_current_points));
        assertEquals("23", text(summary, R.id.fpis_tv_total_score));
        assertEquals("0.0%", text(summary, R.id.fpis_tv_selected_by));
        assertEquals("\u00a311.0m", text(summary, R.id.fpis_tv_value));
        assertEquals("0.0", text(summary, R.id.fpis_tv_influence));
        assertEquals("0.0", text(summary, R.id.fpis_tv_ict_index));

        // Selecting a tab and idling lets the history fragment attach and bind before it is read.
        tabs.getTabAt(1).select();
        idle();
        View history = fragmentView(info, FragmentAPICPlayerHistory.class);
        assertEquals(Arrays.asList("GW", "3", "2", "1"), texts(history.findViewById(R.id.fpih_ll_gameweeks)));
        // Child 1 of the data layout is compared cell by cell; its first cell holds the opponent
        // and the score.
        assertEquals(Arrays.asList("WMA (H) 2 - 2", "5", "90", "0", "1", "0", "2", "0", "0", "0", "0", "0", "0", "0", "15",
                "0.0", "0.0", "0.0", "0.0", "0", "0", "\u00a311.0"),
                texts(((android.view.ViewGroup) history.findViewById(R.id.fpih_ll_data)).getChildAt(1)));
        assertEquals(Arrays.asList("Season", "2017/18"), texts(history.findViewById(R.id.fpih_ll_seasons)));

        tabs.getTabAt(2).select();
        idle();
        // Twelve texts: the four column headings plus two fixtures of four cells each.
        assertEquals(Arrays.asList("Date", "GW", "Opponent", "FDR", "01 Sep 16:30", "4", "RVC (A)", "2", "15 Sep 14:00", "6", "EFR (H)", "3"),
                texts(fragmentView(info, FragmentAPICPlayerFixtures.class)).subList(0, 12));
    }

    @Test
    public void rulesPageShowsRulesAndBackClosesIt() throws Exception {
        ActivityDashboardContainer dashboard = logIn(EMAIL, PASSWORD);

        // follow discards started intents until one names ActivityRulesWeb, then launches it.
        drawerItem(dashboard, R.id.dm_rules);
        ActivityRulesWeb rules = follow(ActivityRulesWeb.class);
        assertEquals("Game Rules", ((Toolbar) rules.findViewById(R.id.arw_toolbar)).getTitle().toString());
        WebView web = (WebView) rules.findViewById(R.id.arw_wb_web);
        // the page is loaded as data (loadDataWithBaseURL), so there is no loaded URL to read
        assertEquals(asset(rules, "rules.html"), shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);

        // Back finishes only the rules screen; the dashboard is a separate activity and stays.
        rules.onBackPressed();
        assertTrue(rules.isFinishing());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void shareRateAndContactStartTheirIntents() {
        ActivityDashboardContainer dashboard = logIn(EMAIL, PASSWORD);

        // Each drawer action's intent is read straight after its tap, since getNextStartedActivity
        // takes one started intent at a time.
        drawerItem(dashboard, R.id.dm_share);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the trailing link on its own line is checked, not the message before it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + SFRestClient.SHARE_URL));

        drawerItem(dashboard, R.id.dm_rate);
        Intent rate = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + dashboard.getPackageName()), rate.getData());

        drawerItem(dashboard, R.id.dm_contact);
        Intent mail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void backOnTeamTabOffersRatingAfterFiveLaunches() {
        // logIn is launch 1 and the loop adds launches 2, 3 and 4, each a new dashboard instance.
        ActivityDashboardContainer dashboard = logIn(EMAIL, PASSWORD);
        for (int launch = 2; launch <= 4; launch++) {
            dashboard = launch(ActivityDashboardContainer.class, null);
        }
        // After four launches Back on the team tab finishes the screen.
        dashboard.onBackPressed();
        assertTrue("four launches: Back leaves", dashboard.isFinishing());

        // The fifth launch makes Back show the rating dialog instead of finishing.
        dashboard = launch(ActivityDashboardContainer.class, null);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        // latestDialog returns the last dialog Robolectric saw shown, cast here to its
        // MaterialDialog type.
        MaterialDialog dialog = (MaterialDialog) latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Appreciate & Rate App", dialog.getTitleView().getText().toString());
        // Idling lets the positive button's handler start the store intent.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Intent rate = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + dashboard.getPackageName()), rate.getData());
        // After rating, the stored counter reads -1.
        assertEquals(-1, new SessionManager(dashboard).getParticularIntField("_rate_dialog"));

        // once rated, launches are no longer counted and Back leaves
        dashboard = launch(ActivityDashboardContainer.class, null);
        // A sixth launch with that value stored: Back finishes again.
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** The fixture list once it shows the gameweek header. */
    static RecyclerView fixtureList(final ActivityDashboardContainer dashboard, final String header) {
        // The list view is looked up once; the holders are read inside the condition on each poll,
        // up to the 30-second limit of waitUntil.
        final RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.fadf_rv_list);
        waitUntil("fixtures of " + header, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // findViewHolderForAdapterPosition returns null until row 0 has been laid out.
                RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
                // More than two items, a laid-out first row and a matching header are all
                // required, so a list still showing the previous week does not pass.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 2 && first != null
                        && header.equals(((android.widget.TextView) first.itemView.findViewById(R.id.rfmwh_tv_gw)).getText().toString());
            }
        });
        return list;
    }

    /**
     * Taps the view with the given id inside row 0, the gameweek header, such as prev or next.
     */
    static void header(RecyclerView list, int id) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(id).performClick();
        // Runs only the main looper once, without waiting for the new week to load; callers wait
        // afterwards.
        idle();
    }

    /**
     * Casts straight to TextView, so an id that is missing under the parent ends in a
     * NullPointerException.
     */
    static String text(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps an item of the drawer's navigation menu. */
    static void drawerItem(Activity dashboard, int id) {
        ((NavigationView) dashboard.findViewById(R.id.adc_navigation_view)).getMenu().performIdentifierAction(id, 0);
        // Idling runs the work the menu handler posts, such as starting an activity.
        idle();
    }

    /**
     * Reads a whole asset as one string to compare with what the WebView was given.
     */
    static String asset(Activity activity, String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            // The "\A" delimiter makes the whole stream one token; an empty asset makes next throw
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
