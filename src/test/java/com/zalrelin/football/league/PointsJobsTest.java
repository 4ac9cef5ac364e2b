/*
 * Robolectric tests that drive the dashboard's points tab and the dream-team screens through their
 * real views, then check the texts those views end up showing. Each test starts from openPoints,
 * which returns only once the current gameweek's total is on screen. Gestures are built from raw
 * touch events in release; pull then idles so the load they start can run. Loads that finish later
 * are awaited with waitUntil, polling a condition on a view's visibility and text. Dialogs are
 * found by their fragment tag and polled until a chosen field shows the expected text. Stopping
 * StubGameServer forces the error view, and its retry view is driven through
 * retryOnceServerIsBack.
 */
package com.zalrelin.football.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.zalrelin.football.league.fragments.FragmentADCPoints;
import com.zalrelin.football.league.stubserver.StubGameServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The points tab (gameweek picks, gameweek dialogs, a player's points) and the dream teams. */
public class PointsJobsTest extends JobTestBase {

    /**
     * Icon offsets for pull. release multiplies them by 60dp, so -1 shifts the finger left to the
     * previous icon, 0 keeps it centred on the middle icon and +1 shifts it right to the next.
     */
    static final int PREVIOUS = -1, CURRENT = 0, NEXT = 1;

    @Test
    public void pointsShowCurrentGameweekPicks() {
        // openPoints waits for the total "70", so every assertion below reads a fully loaded
        // current week.
        ActivityDashboardContainer dashboard = openPoints();

        assertEquals("Points", toolbar(dashboard).getTitle().toString());
        assertEquals("Gameweek 3", toolbar(dashboard).getSubtitle().toString());
        assertEquals("70", text(dashboard, R.id.fadp_tv_points));
        assertEquals("0", text(dashboard, R.id.fadp_tv_transfers));
        // The chip label is GONE when the shown week used no chip; gameweek 2 shows one in the
        // browsing test.
        assertEquals(View.GONE, dashboard.findViewById(R.id.fadp_tv_chip).getVisibility());
        // dream-team star, name, points; the captain's live 9 points count twice
        assertEquals(Arrays.asList("\u2605", "Ashby", "10"), texts(dashboard.findViewById(R.id.fadp_ll_gk1)));
        // texts lists the row's text views in child order: captain mark, dream-team star, name,
        // then points.
        assertEquals(Arrays.asList("C", "\u2605", "Kerr", "18"), texts(dashboard.findViewById(R.id.fadp_ll_f1)));
        // The vice-captain mark is "V". Its 8 points equal this player's 8 on the gameweek 3 dream
        // team, so they are not doubled here.
        assertEquals(Arrays.asList("V", "\u2605", "Yates", "8"), texts(dashboard.findViewById(R.id.fadp_ll_m3)));
        // Marsh did not play: Oduya came in from the bench and Marsh scores nothing on it
        assertEquals(Arrays.asList("Oduya", "1"), texts(dashboard.findViewById(R.id.fadp_ll_d4)));
        assertEquals(Arrays.asList("Marsh", "0"), texts(dashboard.findViewById(R.id.fadp_ll_s2)));
    }

    @Test
    public void pullBrowsesGameweeksFromJoinedToCurrent() {
        ActivityDashboardContainer dashboard = openPoints();
        View swipe = dashboard.findViewById(R.id.fadp_swipe_layout);

        // Nothing loads when the pull is refused. The page stays visible and the subtitle is read
        // at once, with no wait.
        pull(swipe, NEXT);
        assertEquals("no week after the current one", View.VISIBLE, dashboard.findViewById(R.id.fadp_rl_background).getVisibility());
        assertEquals("Gameweek 3", toolbar(dashboard).getSubtitle().toString());

        // Each accepted PREVIOUS pull loads the earlier week in the background. waitForPoints
        // polls for that week's total before the subtitle is read.
        pull(swipe, PREVIOUS);
        waitForPoints(dashboard, "50");
        assertEquals("Gameweek 2", toolbar(dashboard).getSubtitle().toString());
        // isShown also checks the view's parents, so this proves the chip is really on screen, not
        // just flagged visible.
        assertEquals("Triple Captain", text(dashboard, R.id.fadp_tv_chip));
        assertTrue(dashboard.findViewById(R.id.fadp_tv_chip).isShown());
        // In gameweek 2 the captain's row has no star, so this player was not in that week's dream
        // team.
        assertEquals(Arrays.asList("C", "Kerr", "12"), texts(dashboard.findViewById(R.id.fadp_ll_f1)));

        pull(swipe, PREVIOUS);
        waitForPoints(dashboard, "57");
        assertEquals("Gameweek 1", toolbar(dashboard).getSubtitle().toString());
        assertFalse(dashboard.findViewById(R.id.fadp_tv_chip).isShown());

        // Gameweek 1 is the earliest week browsable for this account, so a further PREVIOUS pull
        // changes nothing.
        pull(swipe, PREVIOUS);
        assertEquals("no week before the joined one", View.VISIBLE, dashboard.findViewById(R.id.fadp_rl_background).getVisibility());
        assertEquals("Gameweek 1", toolbar(dashboard).getSubtitle().toString());

        // CURRENT, the middle icon, jumps straight back to the current week, here from 1 to 3 in a
        // single pull.
        pull(swipe, CURRENT);
        waitForPoints(dashboard, "70");
        assertEquals("Gameweek 3", toolbar(dashboard).getSubtitle().toString());

        // A second pull while the first week still loads is not taken.
        release(swipe, PREVIOUS);
        // release sent the first gesture's touches without idling, so its load of gameweek 2 is
        // still pending. Had this second pull been taken, the page would end on gameweek 1 rather
        // than 2.
        pull(swipe, PREVIOUS);
        waitForPoints(dashboard, "50");
        assertEquals("Gameweek 2", toolbar(dashboard).getSubtitle().toString());
    }

    @Test
    public void retryReloadsTheShownGameweekOnceTheServerAnswers() {
        ActivityDashboardContainer dashboard = openPoints();
        // The retry view belongs to the points fragment's error layout, so it is looked up inside
        // that fragment's view.
        final View retry = fragmentView(dashboard, FragmentADCPoints.class).findViewById(R.id.fce_tv_retry);
        // With the server down, the next pull's load fails and the error view appears.
        StubGameServer.stop();
        pull(dashboard.findViewById(R.id.fadp_swipe_layout), PREVIOUS);
        retryOnceServerIsBack(retry);
        waitForPoints(dashboard, "50");
        assertEquals("Gameweek 2", toolbar(dashboard).getSubtitle().toString());
        // After a successful reload the retry view is hidden again.
        assertFalse(retry.isShown());
    }

    @Test
    public void gameweekDialogsShowPointsTransfersAndAutomaticSubs() {
        ActivityDashboardContainer dashboard = openPoints();

        click(dashboard, R.id.fadp_ll_points);
        // The dialog's fields are filled after it opens, so shownDialog waits for the points field
        // to read "70".
        Dialog points = shownDialog(dashboard, "dialogFragmentGameWeekPoints", R.id.dgp_tv_points, "70");
        assertEquals("70", text(points, R.id.dgp_tv_avg));
        assertEquals("70", text(points, R.id.dgp_tv_highest));
        assertEquals("1", text(points, R.id.dgp_tv_gw_rank));
        assertEquals("70", text(points, R.id.dgp_tv_gw_points));
        // 177 = 70 + 50 + 57, the totals of gameweeks 3, 2 and 1 seen in the browsing test.
        assertEquals("177", text(points, R.id.dgp_tv_overall_points));
        assertEquals("1", text(points, R.id.dgp_tv_overall_rank));
        // Tapping the dialog's root layout dismisses it. idle runs the dismissal before isShowing
        // is checked.
        points.findViewById(R.id.dgp_ll_layout).performClick();
        idle();
        assertFalse(points.isShowing());

        click(dashboard, R.id.fadp_ll_transfers);
        // The transfers dialog uses the same tag as the points dialog, so the wait keys on its
        // squad-value field to tell the two apart.
        Dialog transfers = shownDialog(dashboard, "dialogFragmentGameWeekPoints", R.id.dgt_tv_squad_value, "\u00a3100.0");
        assertEquals("0", text(transfers, R.id.dgt_tv_gw_transfer));
        assertEquals("0", text(transfers, R.id.dgt_tv_overall_transfer));
        assertEquals("\u00a314.5", text(transfers, R.id.dgt_tv_in_bank));
        // The substitution out/in names match the bench swap shown on the pitch in the first test.
        assertEquals("Marsh", text(transfers, R.id.dgt_tv_player_out));
        assertEquals("Oduya", text(transfers, R.id.dgt_tv_player_in));
        transfers.findViewById(R.id.dgt_ll_layout).performClick();
        idle();

        // gameweek 2 had no automatic substitution
        pull(dashboard.findViewById(R.id.fadp_swipe_layout), PREVIOUS);
        waitForPoints(dashboard, "50");
        click(dashboard, R.id.fadp_ll_transfers);
        // For a week with no automatic substitution, the out field holds a placeholder and the in
        // field is hidden.
        transfers = shownDialog(dashboard, "dialogFragmentGameWeekPoints", R.id.dgt_tv_player_out, "No Substitution");
        assertFalse(transfers.findViewById(R.id.dgt_tv_player_in).isShown());
    }

    @Test
    public void playerPointsShowEachFixtureAndOpenPlayerInfo() {
        ActivityDashboardContainer dashboard = openPoints();

        click(dashboard, R.id.fadp_ll_f1);
        Dialog dialog = shownDialog(dashboard, "dialogFragmentPlayerPoints", R.id.dpp_tv_name, "Ilya Kerr \u00a38.0");
        // The list flattens to: fixture header (home, score, away), column header, then
        // Statistic/Value/Pts triples. The points add up to 2 + 4 + 3 = 9, which the captaincy
        // doubles to the 18 shown on the pitch.
        assertEquals(Arrays.asList("KBU", "2 - 2", "WMA", "Statistic", "Value", "Pts",
                "Minutes played", "90", "2", "Goals scored", "1", "4", "Bonus", "3", "3"),
                texts(dialog.findViewById(R.id.dpp_ll_points)));

        // The info link starts player info and closes the dialog. follow picks up the activity it
        // started.
        dialog.findViewById(R.id.dpp_tv_info).performClick();
        idle();
        ActivityPlayerInfoContainer info = follow(ActivityPlayerInfoContainer.class);
        assertEquals("33", info.getIntent().getStringExtra("player_id"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dreamTeamOfShownGameweekOpensPlayerPoints() {
        ActivityDashboardContainer dashboard = openPoints();

        // The dream-team item is invoked through the toolbar menu directly rather than by tapping
        // a view.
        toolbar(dashboard).getMenu().performIdentifierAction(R.id.mp_dream_team, 0);
        ActivityDreamTeam dream = follow(ActivityDreamTeam.class);
        // The dream team opens on the week the points tab shows, passed as the int extra
        // "gameweek".
        assertEquals(3, dream.getIntent().getIntExtra("gameweek", 0));
        waitForDreamTeam(dream);
        Toolbar toolbar = (Toolbar) dream.findViewById(R.id.adt_toolbar);
        assertEquals("Dream Team", toolbar.getTitle().toString());
        assertEquals("Gameweek 3", toolbar.getSubtitle().toString());
        // Order: top-player card, a club code, the total, then eleven star/name/points triples.
        // Their points sum to 10+7+7+6+10+10+9+8+6+9+8 = 90, the total shown.
        assertEquals(Arrays.asList("Top Player\nAshby\n10 points", "NTH", "Total Points\n90",
                "\u2605", "Ashby", "10", "\u2605", "Garrow", "7", "\u2605", "Pryce", "7", "\u2605", "Holm", "6",
                "\u2605", "Thorne", "10", "\u2605", "Vance", "10", "\u2605", "Dale", "9", "\u2605", "Yates", "8",
                "\u2605", "Umber", "6", "\u2605", "Kerr", "9", "\u2605", "Mercer", "8"),
                texts(dream.findViewById(R.id.adt_swipe_layout)));

        // A slot tap on the dream team opens the same player-points dialog, found by the same tag.
        click(dream, R.id.adt_ll_gk1);
        shownDialog(dream, "dialogFragmentPlayerPoints", R.id.dpp_tv_name, "Tom Ashby \u00a35.0");
    }

    @Test
    public void dreamTeamPullStaysWithinFirstAndCurrentGameweek() {
        ActivityDashboardContainer dashboard = openPoints();
        // Starting from gameweek 2 shows that the dream team follows the points tab's shown week,
        // not the current one.
        pull(dashboard.findViewById(R.id.fadp_swipe_layout), PREVIOUS);
        waitForPoints(dashboard, "50");
        toolbar(dashboard).getMenu().performIdentifierAction(R.id.mp_dream_team, 0);
        ActivityDreamTeam dream = follow(ActivityDreamTeam.class);
        waitForDreamTeam(dream);
        Toolbar toolbar = (Toolbar) dream.findViewById(R.id.adt_toolbar);
        assertEquals("the shown gameweek", "Gameweek 2", toolbar.getSubtitle().toString());
        View swipe = dream.findViewById(R.id.adt_swipe_layout);

        pull(swipe, PREVIOUS);
        waitForDreamTeam(dream);
        assertEquals("Gameweek 1", toolbar.getSubtitle().toString());
        pull(swipe, PREVIOUS);
        // A refused pull loads nothing, so the layout stays visible and is checked without
        // waiting.
        assertEquals("no week before the first", View.VISIBLE, swipe.getVisibility());
        assertEquals("Gameweek 1", toolbar.getSubtitle().toString());

        pull(swipe, NEXT);
        waitForDreamTeam(dream);
        assertEquals("Gameweek 2", toolbar.getSubtitle().toString());
        // CURRENT jumps from 2 to 3; the total then matches the 90 summed in the previous test.
        pull(swipe, CURRENT);
        waitForDreamTeam(dream);
        assertEquals("Gameweek 3", toolbar.getSubtitle().toString());
        assertEquals("Total Points\n90", text(dream, R.id.adt_tv_tpoints));
        pull(swipe, NEXT);
        assertEquals("no week after the current one", View.VISIBLE, swipe.getVisibility());
        assertEquals("Gameweek 3", toolbar.getSubtitle().toString());
    }

    @Test
    public void overallDreamTeamShowsSeasonElevenAndOpensPlayerInfo() {
        ActivityDashboardContainer dashboard = openPoints();
        toolbar(dashboard).getMenu().performIdentifierAction(R.id.mp_dream_team, 0);
        ActivityDreamTeam dream = follow(ActivityDreamTeam.class);

        waitForDreamTeam(dream);
        // The server stops only after the weekly dream team has loaded, so only the overall
        // screen's first load fails.
        StubGameServer.stop();
        ((Toolbar) dream.findViewById(R.id.adt_toolbar)).getMenu().performIdentifierAction(R.id.mdt_dream_team, 0);
        final ActivityOverallDreamTeam overall = follow(ActivityOverallDreamTeam.class);
        // Retry under the error loads it once the server answers.
        final View retry = overall.findViewById(R.id.fce_tv_retry);
        retryOnceServerIsBack(retry);
        // The overall screen counts as loaded once its background layout becomes visible.
        waitUntil("the season's dream team", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return overall.findViewById(R.id.aodt_ll_background).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Overall", ((Toolbar) overall.findViewById(R.id.aodt_toolbar)).getSubtitle().toString());
        assertEquals("Top Player\nMercer (KBU)\n24 points", text(overall, R.id.aodt_tv_tplayer));
        assertEquals("Total Points\n210", text(overall, R.id.aodt_tv_tpoints));
        assertEquals(Arrays.asList("\u2605", "Dunn", "23"), texts(overall.findViewById(R.id.aodt_ll_gk1)));
        // a doubtful player carries his chance of playing
        assertEquals(Arrays.asList("\u2605", "75", "Barros", "23"), texts(overall.findViewById(R.id.aodt_ll_m1)));
        assertEquals(Arrays.asList("\u2605", "Fenn", "16"), texts(overall.findViewById(R.id.aodt_ll_f3)));

        // On this screen a long click, not a click, opens player info.
        overall.findViewById(R.id.aodt_ll_gk1).performLongClick();
        idle();
        ActivityPlayerInfoContainer info = follow(ActivityPlayerInfoContainer.class);
        // "4" is also the transfer_id the transfer list returns for this goalkeeper in
        // SelectSquadJobTest.
        assertEquals("4", info.getIntent().getStringExtra("player_id"));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in and opens the points tab on the current gameweek. */
    static ActivityDashboardContainer openPoints() {
        // Tab index 1 is the points tab.
        ActivityDashboardContainer dashboard = openTab(1);
        waitForPoints(dashboard, "70");
        return dashboard;
    }

    static void waitForPoints(final Activity dashboard, final String gameweekPoints) {
        // Requiring the text as well as the visible page means a page still showing an earlier
        // week does not end the wait.
        waitUntil("gameweek points " + gameweekPoints, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dashboard.findViewById(R.id.fadp_rl_background).getVisibility() == View.VISIBLE
                        && gameweekPoints.equals(text(dashboard, R.id.fadp_tv_points));
            }
        });
    }

    static void waitForDreamTeam(final ActivityDreamTeam dream) {
        waitUntil("the dream team", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dream team counts as loaded once its swipe layout is visible.
                return dream.findViewById(R.id.adt_swipe_layout).getVisibility() == View.VISIBLE;
            }
        });
    }

    static Toolbar toolbar(Activity dashboard) {
        return (Toolbar) dashboard.findViewById(R.id.adc_toolbar);
    }

    /**
     * A Dialog overload of text, for fields inside a dialog's own window.
     */
    static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The dialog of the DialogFragment with the tag, once the view with the id shows the text. */
    static Dialog shownDialog(final android.support.v4.app.FragmentActivity activity, final String tag, final int id, final String expected) {
        // A one-element array lets the anonymous Callable hand the dialog back, because it can
        // only capture final locals.
        final Dialog[] dialog = new Dialog[1];
        waitUntil(tag + " showing " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
                // Before the fragment is added or its dialog is created, either value is null and
                // the poll simply tries again.
                dialog[0] = fragment == null ? null : fragment.getDialog();
                return dialog[0] != null && dialog[0].isShowing() && expected.equals(text(dialog[0], id));
            }
        });
        // Returns the dialog seen by the last, successful poll.
        return dialog[0];
    }

    /**
     * Pulls the swipe layout down 100dp as a finger would and lets go; moving sideways 60dp per
     * icon picks the previous (-1) or next (+1) icon instead of the middle one.
     */
    static void pull(View swipe, int icon) {
        // release only dispatches the touches; idle then runs whatever load the release started.
        release(swipe, icon);
        idle();
    }

    /** The touches of a pull, with no wait for what they start. */
    static void release(View swipe, int icon) {
        // density turns dp into pixels. At density 2, for example, the 100dp pull is 200px.
        float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // The finger starts at the horizontal centre, 10dp below the top edge.
        float x = swipe.getWidth() / 2f, y = 10 * dp;
        long down = SystemClock.uptimeMillis();
        touch(swipe, down, MotionEvent.ACTION_DOWN, x, y);
        // The first move goes 20dp straight down; the sideways offset comes in only from the 60dp
        // step onward. At density 2 with icon -1, the last three events sit 120px left of centre.
        touch(swipe, down, MotionEvent.ACTION_MOVE, x, y + 20 * dp);
        touch(swipe, down, MotionEvent.ACTION_MOVE, x + icon * 60 * dp, y + 60 * dp);
        touch(swipe, down, MotionEvent.ACTION_MOVE, x + icon * 60 * dp, y + 100 * dp);
        // The finger lifts at the last move's point, so the release happens over the chosen icon.
        touch(swipe, down, MotionEvent.ACTION_UP, x + icon * 60 * dp, y + 100 * dp);
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // Every event shares one down time, so the view treats them as a single gesture. obtain
        // takes a pooled event, and recycle returns it once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
