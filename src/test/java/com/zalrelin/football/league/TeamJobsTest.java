/*
 * Drives the dashboard's team tab under Robolectric as a user would, then checks the pitch's names
 * in order, the armband badges, the chip button's icon and whether the toolbar's save item is
 * shown. Each test starts from openTeam, which logs in and waits for the pitch, so the tests share
 * no state. Helpers find dialogs by their fragment tag and read views from the dialog window's
 * decor view. Drag and drop is simulated by long-pressing the source slot and dispatching four
 * drag events at the target's centre to the window's decor view. Most helpers call idle() after
 * acting, so that work posted to the main looper runs before the next assertion.
 */
package com.zalrelin.football.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrelin.football.league.fragments.FragmentADCTeam;
import com.zalrelin.football.league.stubserver.StubGameServer;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Jobs on the dashboard's team tab (FragmentADCTeam) and its toolbar, for the seed manager: starters
 * Ashby; Garrow, Ingram, Kohl, Marsh; Thorne, Vance, Yates, Abbot; Kerr (C), Lowe; Yates is vice;
 * bench Brandt (GK), Oduya, Cobb, Nolan; 3xc already played.
 */
public class TeamJobsTest extends JobTestBase {

    /**
     * The fifteen names in the order pitchNames reports them: goalkeeper, four defenders, four
     * midfielders, two forwards, then the bench with its goalkeeper first.
     */
    private static final List<String> SEED_TEAM = Arrays.asList("Ashby", "Garrow", "Ingram", "Kohl", "Marsh",
            "Thorne", "Vance", "Yates", "Abbot", "Kerr", "Lowe", "Brandt", "Oduya", "Cobb", "Nolan");

    @Test
    public void viewMyTeamAndPullToRefresh() {
        ActivityDashboardContainer dashboard = openTeam();
        assertEquals(SEED_TEAM, pitchNames(dashboard));
        assertEquals("C", armband(dashboard, R.id.ft_fl_f1));
        assertEquals("V", armband(dashboard, R.id.ft_fl_m3));
        assertEquals("WMA(A)", text(dashboard, R.id.ft_tv_d1_fix));
        // Nothing has changed yet, so there is nothing to save and the save item stays hidden.
        assertFalse(saveShown(dashboard));

        // An unsaved armband change and chip are dropped by a pull to refresh, and the server's
        // team is shown as it is, with none of the all-out layout undone on it.
        click(dashboard, R.id.ft_ll_d1);
        // The popup belongs to the d1 slot, so this moves the captain's armband from Kerr to
        // Garrow without saving.
        clickPopupItem(dashboard, "Make Captain");
        click(dashboard, R.id.ft_fab_chip);
        // The checkbox is clicked directly, so the chip is chosen before OK closes the dialog.
        chipDialog(dashboard).findViewById(R.id.dtp_cb_attack).performClick();
        click(chipDialog(dashboard).findViewById(R.id.dtp_tv_ok));
        pullToRefresh(dashboard, R.id.ft_srl_refresh);
        // The wait needs the pitch background visible as well as the badge, so it passes only once
        // the pitch is shown with Kerr's armband restored.
        waitForBadge(dashboard, R.id.ft_fl_f1, "C");
        assertEquals(SEED_TEAM, pitchNames(dashboard));
        // Garrow's unsaved captaincy is gone, and the plain add icon below shows that no chip is
        // active.
        assertEquals("", armband(dashboard, R.id.ft_fl_d1));
        assertEquals(R.drawable.ic_add, fabIcon(dashboard));
        assertFalse(saveShown(dashboard));
        click(dashboard, R.id.ft_fab_chip);
        // Reopening the dialog shows the chip checkbox cleared too, so the refresh reset the
        // dialog's state and not only the button.
        assertFalse(checked(chipDialog(dashboard), R.id.dtp_cb_attack));
        click(chipDialog(dashboard).findViewById(R.id.dtp_tv_ok));

        // With the server gone the refresh shows Retry, which reloads the team once it answers.
        StubGameServer.stop();
        pullToRefresh(dashboard, R.id.ft_srl_refresh);
        // The Retry view is looked up inside the team fragment's own view, not the whole activity.
        final View retry = fragmentView(dashboard, FragmentADCTeam.class).findViewById(R.id.fce_tv_retry);
        retryOnceServerIsBack(retry);
        waitForPitch(dashboard);
        // The team reloaded after the retry matches the seed exactly.
        assertEquals(SEED_TEAM, pitchNames(dashboard));
    }

    @Test
    public void captainAndViceCaptainMoveTheArmbands() {
        ActivityDashboardContainer dashboard = openTeam();
        click(dashboard, R.id.ft_ll_d1);
        clickPopupItem(dashboard, "Make Captain");
        assertEquals("C", armband(dashboard, R.id.ft_fl_d1));
        assertEquals("", armband(dashboard, R.id.ft_fl_f1));
        // A change to the armbands alone is enough to show the save item.
        assertTrue(saveShown(dashboard));
        assertTrue(texts(dashboard.findViewById(R.id.adc_toolbar)).contains("Save Team"));

        // Making the vice-captain captain hands the captain's armband to the old captain as vice.
        click(dashboard, R.id.ft_ll_m3);
        // m3 holds Yates, the vice-captain, so Garrow (the captain at d1) takes the vice armband
        // in the swap.
        clickPopupItem(dashboard, "Make Captain");
        assertEquals("C", armband(dashboard, R.id.ft_fl_m3));
        assertEquals("V", armband(dashboard, R.id.ft_fl_d1));

        click(dashboard, R.id.ft_ll_f2);
        clickPopupItem(dashboard, "Make Vice-Captain");
        assertEquals("V", armband(dashboard, R.id.ft_fl_f2));
        // Only one vice armband exists, so giving it to Lowe at f2 takes it off Garrow.
        assertEquals("", armband(dashboard, R.id.ft_fl_d1));

        // The captain is offered only the vice armband; a bench player neither.
        click(dashboard, R.id.ft_ll_m3);
        // The popup items are read from the menu's adapter, so they show which actions the
        // captain's slot offers.
        assertEquals(Arrays.asList("Player Info", "Make Vice-Captain"), popupItems(dashboard));
        click(dashboard, R.id.ft_ll_s2);
        assertEquals(Collections.singletonList("Player Info"), popupItems(dashboard));
    }

    @Test
    public void substituteByDragAndDrop() {
        ActivityDashboardContainer dashboard = openTeam();
        // Oduya from bench slot s2 replaces Garrow at d1, then Brandt from s1 replaces Ashby in
        // goal.
        drag(dashboard, R.id.ft_ll_s2, R.id.ft_ll_d1);
        drag(dashboard, R.id.ft_ll_s1, R.id.ft_ll_gk1);
        // Each replaced starter takes the bench slot the substitute left: Ashby goes to the first
        // bench place and Garrow to the second.
        assertEquals(Arrays.asList("Brandt", "Oduya", "Ingram", "Kohl", "Marsh", "Thorne", "Vance", "Yates", "Abbot",
                "Kerr", "Lowe", "Ashby", "Garrow", "Cobb", "Nolan"), pitchNames(dashboard));
        assertTrue(saveShown(dashboard));
    }

    @Test
    public void substitutionsTheFormationForbidsAreRefused() {
        ActivityDashboardContainer dashboard = openTeam();
        // Goalkeepers only swap with the bench goalkeeper.
        drag(dashboard, R.id.ft_ll_gk1, R.id.ft_ll_s2);
        // Cobb at s3 is not a goalkeeper, so this is refused, just as the goalkeeper's move to the
        // outfield slot s2 was.
        drag(dashboard, R.id.ft_ll_s3, R.id.ft_ll_gk1);
        // Two starters cannot swap rows.
        drag(dashboard, R.id.ft_ll_d1, R.id.ft_ll_m1);
        // None of the three refused drags changed the order, and nothing is pending to save.
        assertEquals(SEED_TEAM, pitchNames(dashboard));
        assertFalse(saveShown(dashboard));

        // A midfielder for a defender leaves three defenders, the least allowed.
        drag(dashboard, R.id.ft_ll_s3, R.id.ft_ll_d1);
        // Cobb joins the midfield row after the three remaining defenders, giving 3-5-2, and
        // Garrow takes the third bench place.
        List<String> threeBack = Arrays.asList("Ashby", "Ingram", "Kohl", "Marsh", "Cobb", "Thorne", "Vance",
                "Yates", "Abbot", "Kerr", "Lowe", "Brandt", "Oduya", "Garrow", "Nolan");
        assertEquals(threeBack, pitchNames(dashboard));
        // Nolan at s4 is a forward, so putting him in for a defender would leave two defenders;
        // the order stays as it was.
        drag(dashboard, R.id.ft_ll_s4, R.id.ft_ll_d1);
        assertEquals(threeBack, pitchNames(dashboard));

        // A defender for a forward leaves one forward, the least allowed.
        drag(dashboard, R.id.ft_ll_s2, R.id.ft_ll_f1);
        // Oduya replaces Kerr, so the rows become four defenders, five midfielders and Lowe alone
        // up front, with Kerr on the bench.
        List<String> oneUp = Arrays.asList("Ashby", "Ingram", "Kohl", "Marsh", "Oduya", "Cobb", "Thorne", "Vance",
                "Yates", "Abbot", "Lowe", "Brandt", "Kerr", "Garrow", "Nolan");
        assertEquals(oneUp, pitchNames(dashboard));
        // With one forward left, swapping the f1 slot for the bench defender at s3 would leave
        // none, so nothing moves.
        drag(dashboard, R.id.ft_ll_f1, R.id.ft_ll_s3);
        assertEquals(oneUp, pitchNames(dashboard));

        // A player released away from any slot stays on the pitch.
        dragOutside(dashboard, R.id.ft_ll_d1);
        assertEquals(oneUp, pitchNames(dashboard));
    }

    @Test
    public void chipsChangeTheButtonAndThePitch() {
        ActivityDashboardContainer dashboard = openTeam();
        click(dashboard, R.id.ft_fab_chip);
        View dialog = chipDialog(dashboard);
        // 3xc has already been played for the seed manager, so its checkbox is disabled while
        // All-Out-Attack is still offered.
        assertFalse(dialog.findViewById(R.id.dtp_cb_3xc).isEnabled());
        assertTrue(dialog.findViewById(R.id.dtp_cb_attack).isEnabled());

        // All-Out-Attack: two defenders, all midfielders and forwards start.
        dialog.findViewById(R.id.dtp_cb_attack).performClick();
        idle();
        assertEquals(R.drawable.ic_all_out_w, fabIcon(dashboard));
        // From the seed, the 2-5-3 layout brings Cobb into midfield and Nolan up front, and sends
        // Kohl and Marsh to the bench.
        assertEquals(Arrays.asList("Ashby", "Garrow", "Ingram", "Thorne", "Vance", "Yates", "Abbot", "Cobb", "Kerr",
                "Lowe", "Nolan", "Brandt", "Kohl", "Marsh", "Oduya"), pitchNames(dashboard));
        assertTrue(saveShown(dashboard));

        // Bench Boost instead: the bench joins the pitch's backdrop and three defenders are back.
        dialog.findViewById(R.id.dtp_cb_bboost).performClick();
        idle();
        // Checking Bench Boost clears All-Out-Attack, so only one chip is selected at a time.
        assertFalse(checked(dialog, R.id.dtp_cb_attack));
        assertEquals(R.drawable.ic_bench_boost_w, fabIcon(dashboard));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ft_iv_bboost_back).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.ft_iv_back).getVisibility());
        // Counts the shown slots among all five defender slots: after Bench Boost, three are
        // visible again.
        assertEquals(3, countShown(dashboard, R.id.ft_ll_d1, R.id.ft_ll_d2, R.id.ft_ll_d3, R.id.ft_ll_d4, R.id.ft_ll_d5));

        click(dialog.findViewById(R.id.dtp_tv_ok));
        // OK dismisses the dialog, so no fragment with the chip dialog's tag is left.
        assertTrue(chipFragment(dashboard) == null);
    }

    @Test
    public void saveTeamSendsPicksArmbandsAndChip() {
        ActivityDashboardContainer dashboard = openTeam();
        // Before saving: Oduya replaces Garrow, Thorne at m1 becomes captain, and Bench Boost is
        // chosen.
        drag(dashboard, R.id.ft_ll_s2, R.id.ft_ll_d1);
        click(dashboard, R.id.ft_ll_m1);
        clickPopupItem(dashboard, "Make Captain");
        click(dashboard, R.id.ft_fab_chip);
        chipDialog(dashboard).findViewById(R.id.dtp_cb_bboost).performClick();
        idle();
        click(chipDialog(dashboard).findViewById(R.id.dtp_tv_ok));

        shadowOf(dashboard).clickMenuItem(R.id.mt_submit);
        waitForToast("Team updated successfully");
        assertFalse(saveShown(dashboard));

        // Opening the app again shows the saved team.
        launch(ActivitySplash.class, null);
        ActivityDashboardContainer again = follow(ActivityDashboardContainer.class);
        waitForPitch(again);
        assertEquals(Arrays.asList("Ashby", "Oduya", "Ingram", "Kohl", "Marsh", "Thorne", "Vance", "Yates", "Abbot",
                "Kerr", "Lowe", "Brandt", "Garrow", "Cobb", "Nolan"), pitchNames(again));
        // Thorne keeps the saved captaincy while Yates is still vice, because the vice armband was
        // never changed.
        assertEquals("C", armband(again, R.id.ft_fl_m1));
        assertEquals("V", armband(again, R.id.ft_fl_m3));
        assertEquals(R.drawable.ic_bench_boost_w, fabIcon(again));
    }

    @Test
    public void playerInfoOpensThePlayersPage() {
        ActivityDashboardContainer dashboard = openTeam();
        click(dashboard, R.id.ft_ll_f1);
        clickPopupItem(dashboard, "Player Info");
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ActivityPlayerInfoContainer.class.getName(), started.getComponent().getClassName());
        // The player's id travels as a string extra named player_id.
        assertEquals("33", started.getStringExtra("player_id"));
    }

    @Test
    public void renameTheTeamFromTheToolbar() {
        ActivityDashboardContainer dashboard = openTeam();
        Toolbar toolbar = (Toolbar) dashboard.findViewById(R.id.adc_toolbar);
        assertEquals("Carter Rovers", toolbar.getTitle().toString());
        toolbar.performClick();
        idle();
        View dialog = renameDialog(dashboard);
        // The rename dialog opens with the current name already in its field.
        assertEquals("Carter Rovers", ((EditText) dialog.findViewById(R.id.dctn_et_name)).getText().toString());

        ((EditText) dialog.findViewById(R.id.dctn_et_name)).setText("   ");
        click(dialog.findViewById(R.id.dctn_tv_submit));
        assertEquals("Team name can't be empty", latestToast());
        ((EditText) dialog.findViewById(R.id.dctn_et_name)).setText("The Twenty-One Chars!");
        click(dialog.findViewById(R.id.dctn_tv_submit));
        assertEquals("Team name can be of maximum 20 characters", latestToast());

        ((EditText) dialog.findViewById(R.id.dctn_et_name)).setText("Carter United");
        click(dialog.findViewById(R.id.dctn_tv_submit));
        waitForToast("Team name updated successfully");
        // After the server confirms the rename, the toolbar's title shows the new name.
        assertEquals("Carter United", toolbar.getTitle().toString());
    }

    // ------------------------------------------------------------------------------------ helpers

    private static ActivityDashboardContainer openTeam() {
        // Every test starts here; the pitch must be loaded before any slot is clicked or read.
        ActivityDashboardContainer dashboard = logIn(EMAIL, PASSWORD);
        waitForPitch(dashboard);
        return dashboard;
    }

    /**
     * Polls until the pitch background is visible and the given slot's frame shows the expected
     * badge.
     */
    private static void waitForBadge(final Activity dashboard, final int frame, final String badge) {
        waitUntil(badge + " badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dashboard.findViewById(R.id.ft_ll_background).getVisibility() == View.VISIBLE
                        && armband(dashboard, frame).equals(badge);
            }
        });
    }

    /** The armband badge on a slot's shirt: "C", "V" or "". */
    private static String armband(Activity dashboard, int frame) {
        // Gathers every text under the slot's frame; if both letters were present, "C" would win
        // over "V".
        List<String> badges = texts(dashboard.findViewById(frame));
        return badges.contains("C") ? "C" : badges.contains("V") ? "V" : "";
    }

    /**
     * Counts only views that are VISIBLE; INVISIBLE and GONE views are both left out.
     */
    private static int countShown(Activity activity, int... ids) {
        int count = 0;
        for (int id : ids) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    private static boolean saveShown(ActivityDashboardContainer dashboard) {
        // Idling first applies any menu update waiting on the main looper before the item's
        // visibility is read.
        idle();
        Toolbar toolbar = (Toolbar) dashboard.findViewById(R.id.adc_toolbar);
        return toolbar.getMenu().findItem(R.id.mt_submit).isVisible();
    }

    private static int fabIcon(Activity dashboard) {
        // Robolectric's shadow records which resource the drawable was made from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) dashboard.findViewById(R.id.ft_fab_chip)).getDrawable()).getCreatedFromResId();
    }

    private static DialogFragment chipFragment(ActivityDashboardContainer dashboard) {
        // Returns null when no dialog with this tag is attached, as
        // chipsChangeTheButtonAndThePitch checks after OK.
        return (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("dialogFragmentTeamPlay");
    }

    private static View chipDialog(ActivityDashboardContainer dashboard) {
        // A dialog's views live in its own window, so lookups go through that window's decor view,
        // not the activity's.
        return chipFragment(dashboard).getDialog().getWindow().getDecorView();
    }

    private static View renameDialog(ActivityDashboardContainer dashboard) {
        DialogFragment fragment = (DialogFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag("dialogFragmentChangeTeamName");
        return fragment.getDialog().getWindow().getDecorView();
    }

    private static boolean checked(View dialog, int id) {
        // CompoundButton is the common parent class of checkbox-like widgets, so isChecked works
        // for each chip's checkbox.
        return ((android.widget.CompoundButton) dialog.findViewById(id)).isChecked();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /** Titles of the visible items of the popup menu shown last. */
    private static List<String> popupItems(Activity activity) {
        ListView list = shownPopup(activity);
        List<String> titles = new ArrayList<>();
        // Each adapter item's toString gives the menu item's title, in the order the popup lists
        // them.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(list.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    /** Long-presses a slot, then drags it over another and lets go there, delivering the platform's drag events. */
    private static void drag(Activity dashboard, int from, int to) {
        View target = dashboard.findViewById(to);
        int[] at = new int[2];
        // Window coordinates are used because the drag events are dispatched from the window's
        // decor view; a 200x80 target at (100, 400) is released at (200, 440).
        target.getLocationInWindow(at);
        release(dashboard, from, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f);
    }

    /** Long-presses a slot and lets go over the toolbar, where nothing takes the drop. */
    private static void dragOutside(Activity dashboard, int from) {
        View toolbar = dashboard.findViewById(R.id.adc_toolbar);
        int[] at = new int[2];
        // The release point is the toolbar's centre, which none of the slots covers.
        toolbar.getLocationInWindow(at);
        release(dashboard, from, at[0] + toolbar.getWidth() / 2f, at[1] + toolbar.getHeight() / 2f);
    }

    private static void release(Activity dashboard, int from, float x, float y) {
        View dragged = dashboard.findViewById(from);
        // The long press must be handled, since that is what starts the drag in the slot;
        // otherwise the test fails here.
        assertTrue(dragged.performLongClick());
        View root = dashboard.getWindow().getDecorView();
        // Dispatching from the decor view lets the view hierarchy route each event by its
        // coordinates, as the platform does; all four events use the same point, so the drop lands
        // where the drag is reported.
        root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, x, y, dragged));
        root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_LOCATION, x, y, dragged));
        root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, x, y, dragged));
        // DRAG_ENDED is sent after the drop so that every listener finishes the drag.
        root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, x, y, dragged));
        idle();
    }

    private static DragEvent dragEvent(int action, float x, float y, View dragged) {
        // The dragged view is set as local state, so whatever takes the drop can tell which slot
        // it came from.
        return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(dragged).build();
    }
}
