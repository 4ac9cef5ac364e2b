/*
 * Drives the dashboard's transfers tab and the transfer list activity under Robolectric: pending
 * transfers, the confirm dialog, the wildcard, and the list's filters, sorting, price range and
 * watchlist. Two fields carry state between helpers within one test: openTransfersTab sets
 * dashboard, and openTransferList records the started-for-result intent in listRequest and
 * launches the list with it. pick then returns the list's result to the dashboard through the
 * shadow, just as the platform would, so openTransfersTab must come first and pick must follow
 * openTransferList. The confirm dialog is found by its tag, and reopened waits for a new,
 * filled-in instance. List rows are read by scrolling the RecyclerView and forcing a layout, so
 * each position has a bound view holder.
 */
package com.zalrelin.football.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrelin.football.league.fragments.FragmentADCTeam;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Make transfers, play the wildcard, browse the transfer list and keep the watchlist. */
public class TransferJobsTest extends JobTestBase {

    /**
     * Tag the confirm dialog fragment is found by; the lookup gives null while no confirm dialog
     * is attached.
     */
    private static final String CONFIRM_TAG = "dialogFragmentConfirmTransfer";

    /**
     * Set by openTransfersTab and used by every helper that reads the tab or its toolbar menu.
     */
    private ActivityDashboardContainer dashboard;
    /**
     * The last transfer-list request; pick needs it to hand the list's result back to the
     * dashboard.
     */
    private ShadowActivity.IntentForResult listRequest;

    @Test
    public void makeTransferShowsSquadThenConfirmsAndReloadsBothTabs() {
        openTransfersTab();
        assertTrue(text(dashboard, R.id.fadt_tv_deadline).startsWith("GW 4 Deadline "));
        assertEquals("Free Transfer\n1", text(dashboard, R.id.fadt_tv_free_transfer));
        assertEquals("Cost\n0 pts", text(dashboard, R.id.fadt_tv_cost));
        assertEquals("Bank\n£14.5", text(dashboard, R.id.fadt_tv_bank));
        assertEquals("Kerr", text(dashboard, R.id.fadt_tv_f1_name));
        assertEquals("▲ £7.7m", text(dashboard, R.id.fadt_tv_f1_price));
        assertEquals("Cobb", text(dashboard, R.id.fadt_tv_m5_name));
        assertEquals("▼ £6.5m", text(dashboard, R.id.fadt_tv_m5_price));
        assertEquals("Nolan", text(dashboard, R.id.fadt_tv_f3_name));
        assertEquals("£6.0m", text(dashboard, R.id.fadt_tv_f3_price));
        // No transfer is pending yet, so the Confirm item is hidden.
        assertFalse(menuItemVisible(R.id.mtr_submit));

        ActivityTransferList list = openTransferList(R.id.fadt_ll_f3);
        Intent extras = listRequest.intent;
        assertEquals("Forward", extras.getStringExtra("element_type"));
        // The bank passed to the list counts the outgoing player's price: £14.5 in the bank plus
        // Nolan's £6.0 gives 20.5.
        assertEquals(20.5f, extras.getFloatExtra("bank", 0f), 0.001f);
        // Carries the ids of all fifteen squad players.
        assertEquals(15, extras.getStringArrayListExtra("teamIds").size());
        assertTrue(extras.getStringArrayListExtra("teamIds").contains("36"));
        pick(list, "Mercer");
        assertEquals("Mercer", text(dashboard, R.id.fadt_tv_f3_name));
        // The list offered £20.5, so Mercer cost £11.5, leaving £9.0 in the bank.
        assertEquals("Bank\n£9.0", text(dashboard, R.id.fadt_tv_bank));
        assertTrue(menuItemVisible(R.id.mtr_submit));
        assertTrue(menuItemVisible(R.id.mtr_cancel));
        assertTrue(texts(dashboard.findViewById(R.id.adc_toolbar)).containsAll(Arrays.asList("Reset", "Confirm")));

        DialogFragment confirm = submit();
        assertEquals("Nolan", text(confirm, R.id.dct_tv_player_out));
        assertEquals("Mercer", text(confirm, R.id.dct_tv_player_in));
        // One free transfer covers one move, so the cost and the total cost are both zero.
        assertEquals("0pts", text(confirm, R.id.dct_tv_cost));
        assertEquals("0pts", text(confirm, R.id.dct_tv_total_cost));
        assertEquals("Confirm (0pts)", text(confirm, R.id.dct_tv_confirm));
        assertEquals("Play Wildcard", text(confirm, R.id.dct_tv_wildcard));
        assertTrue(text(confirm, R.id.dct_tv_desc).startsWith("These transfers will be active for Gameweek 4 ("));
        // Only the gameweek with its deadline and the cost are set in bold within the description.
        assertEquals(Arrays.asList("Gameweek 4 (" + deadline() + ")", "0pts"), boldRuns(confirm, R.id.dct_tv_desc));

        confirm.getDialog().findViewById(R.id.dct_tv_confirm).performClick();
        waitForToast("Player transfer successful");
        // The bank already read £9.0 before the confirm; the free transfers change only on reload.
        waitUntil("the transfers tab reload", shown(dashboard, R.id.fadt_tv_free_transfer, "Free Transfer\n0"));
        assertEquals("Mercer", text(dashboard, R.id.fadt_tv_f3_name));
        assertEquals("Bank\n£9.0", text(dashboard, R.id.fadt_tv_bank));
        assertFalse(menuItemVisible(R.id.mtr_submit));
        final View team = fragmentView(dashboard, FragmentADCTeam.class);
        waitUntil("the team tab reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The team tab must also show the new player in place of the old one, so a
                // confirmed transfer reloads both tabs.
                return texts(team).contains("Mercer") && !texts(team).contains("Nolan");
            }
        });
    }

    @Test
    public void cancelDiscardsPendingTransfers() {
        openTransfersTab();
        transfer(R.id.fadt_ll_f3, "Mercer");
        transfer(R.id.fadt_ll_d4, "Novak");
        // Novak's swap for Marsh adds £0.5 to the £9.0 left after Mercer, giving £9.5.
        assertEquals("Bank\n£9.5", text(dashboard, R.id.fadt_tv_bank));

        clickMenuItem(R.id.mtr_cancel);
        assertEquals("Nolan", text(dashboard, R.id.fadt_tv_f3_name));
        assertEquals("Marsh", text(dashboard, R.id.fadt_tv_d4_name));
        assertEquals("Bank\n£14.5", text(dashboard, R.id.fadt_tv_bank));
        assertFalse(menuItemVisible(R.id.mtr_submit));
        // Reset puts back every pending slot and the bank, and hides both menu items again.
        assertFalse(menuItemVisible(R.id.mtr_cancel));
    }

    @Test
    public void submitRefusesFourthPlayerFromClubThenOverspentBank() {
        openTransfersTab();
        transfer(R.id.fadt_ll_f3, "Fenn");
        clickMenuItem(R.id.mtr_submit);
        // The club limit is checked when Confirm is tapped, not when the player is picked, so the
        // list accepted Fenn.
        assertEquals("Maximum of 3 players from a single team can be selected", latestToast());
        // A refused Confirm opens no dialog.
        assertNull(confirmDialog());

        transfer(R.id.fadt_ll_m4, "Barros");
        transfer(R.id.fadt_ll_f2, "Mercer");
        // A negative bank is shown as it is; the check against it happens on Confirm.
        assertEquals("Bank\n£-0.5", text(dashboard, R.id.fadt_tv_bank));
        clickMenuItem(R.id.mtr_submit);
        assertEquals("You don't have enough balance for transfers", latestToast());
        assertNull(confirmDialog());
    }

    @Test
    public void wildcardMakesTransfersFreeAndIsThenNoLongerOffered() {
        openTransfersTab();
        transfer(R.id.fadt_ll_f3, "Mercer");
        transfer(R.id.fadt_ll_d4, "Novak");
        DialogFragment confirm = submit();
        // With one free transfer, the first move costs 0pts and the second 4pts, so the total
        // shown on Confirm is -4pts.
        assertEquals("0pts\n\n4pts", text(confirm, R.id.dct_tv_cost));
        assertEquals("Confirm (-4pts)", text(confirm, R.id.dct_tv_confirm));

        confirm.getDialog().findViewById(R.id.dct_tv_wildcard).performClick();
        // Toggling the wildcard replaces the dialog fragment, so this waits for a new instance
        // rather than reading the old one.
        confirm = reopened(confirm);
        assertEquals("Cancel Wildcard", text(confirm, R.id.dct_tv_wildcard));
        assertEquals("0pts\n\n0pts", text(confirm, R.id.dct_tv_cost));
        assertEquals("0pts", text(confirm, R.id.dct_tv_total_cost));
        assertEquals("Confirm (& Play Wildcard)", text(confirm, R.id.dct_tv_confirm));
        // Playing the wildcard adds a third bold run for the warning.
        assertEquals(Arrays.asList("Gameweek 4 (" + deadline() + ")", "0pts", "You are proposing to play your wildcard!"),
                boldRuns(confirm, R.id.dct_tv_desc));

        confirm.getDialog().findViewById(R.id.dct_tv_confirm).performClick();
        waitForToast("Player transfer successful");
        // After the wildcard is played, free transfers read Unlimited.
        waitUntil("the transfers tab reload", shown(dashboard, R.id.fadt_tv_free_transfer, "Free Transfer\nUnlimited"));
        assertEquals("Cost\n0 pts", text(dashboard, R.id.fadt_tv_cost));

        transfer(R.id.fadt_ll_gk1, "Fulford");
        confirm = submit();
        // A wildcard that has already been played is no longer offered in the confirm dialog.
        assertEquals(View.GONE, confirm.getDialog().findViewById(R.id.dct_tv_wildcard).getVisibility());
    }

    @Test
    public void transferListFiltersSortsAndNarrowsByPrice() {
        openTransfersTab();
        ActivityTransferList list = openTransferList(R.id.fadt_ll_f3);
        assertEquals("Bank: £20.5m", ((Toolbar) list.findViewById(R.id.atl_toolbar)).getSubtitle().toString());
        assertEquals("Forward", text(list, R.id.atl_tv_filter));
        // Opening the list from the forward slot f3 filters it to forwards, and six rows match.
        assertEquals(6, rowCount(list));

        click(list, R.id.atl_tv_filter);
        MaterialDialog filters = (MaterialDialog) latestDialog();
        assertEquals(Arrays.asList("All Player", "Watchlist", "Dream Team", "Goalkeeper", "Defender", "Midfielder", "Forward",
                "Northbridge Town", "Eastfield Rovers", "Westmoor Athletic", "Southport Albion", "Kingsbury United", "Riverside City"),
                itemTexts(filters));
        chooseItem(filters, "Eastfield Rovers");
        assertEquals("Eastfield Rovers", text(list, R.id.atl_tv_filter));
        // Names are sorted before comparing, because the list's own order under this filter is not
        // what is being checked.
        assertEquals(Arrays.asList("Brandt", "Hale", "Ingram", "Jessop", "Umber", "Vance"), sorted(column(list, R.id.rtpl_tv_name)));
        for (String team : column(list, R.id.rtpl_tv_team)) {
            assertTrue(team, team.endsWith(" / EFR"));
        }
        int grey = ContextCompat.getColor(list, R.color.app_row_bg_grey);
        // A squad player's name is drawn in the grey row colour, which sets Brandt apart from
        // Hale.
        assertEquals("Brandt is in the squad", grey, nameColour(list, "Brandt"));
        assertTrue("Hale is not", grey != nameColour(list, "Hale"));

        click(list, R.id.atl_tv_sort_by);
        MaterialDialog sorts = (MaterialDialog) latestDialog();
        assertEquals(Arrays.asList("Total points", "Round points", "Price", "Selected by %", "Form", "Minutes played",
                "Goals scored", "Assists", "Clean sheets", "Saves", "Bonus", "Transfers in", "Transfers out"), itemTexts(sorts));
        chooseItem(sorts, "Price");
        assertEquals("Price (£)", text(list, R.id.atl_tv_header_sort));
        // Sorting by price runs from highest to lowest; Brandt and Jessop tie at 4.5 and keep the
        // order shown.
        assertEquals(Arrays.asList("Hale", "Umber", "Vance", "Ingram", "Brandt", "Jessop"), column(list, R.id.rtpl_tv_name));
        assertEquals(Arrays.asList("7.5", "7.0", "5.5", "5.0", "4.5", "4.5"), column(list, R.id.rtpl_tv_sort_values));
        assertEquals("£4.5", text(list, R.id.atl_tv_min_price));
        // The range labels span the prices of the rows shown, from 4.5 to 7.5.
        assertEquals("£7.5", text(list, R.id.atl_tv_max_price));

        dragMinThumbToMiddle(list);
        // Moving the lower thumb to the middle of 4.5 to 7.5 sets the minimum to 6.0, which leaves
        // only Hale (7.5) and Umber (7.0).
        assertEquals("£6.0", text(list, R.id.atl_tv_min_price));
        assertEquals(Arrays.asList("Hale", "Umber"), column(list, R.id.rtpl_tv_name));
    }

    @Test
    public void transferListRefusesOtherPositionAndSquadPlayerAndOpensPlayerInfo() {
        openTransfersTab();
        ActivityTransferList list = openTransferList(R.id.fadt_ll_f3);
        tapRow(list, "Kerr");
        clickPopupItem(list, "Transfer");
        assertEquals("Player is already in team", latestToast());
        // Both refusals leave the list open, so another player can still be picked.
        assertFalse(list.isFinishing());

        click(list, R.id.atl_tv_filter);
        chooseItem((MaterialDialog) latestDialog(), "Midfielder");
        tapRow(list, "Sutter");
        clickPopupItem(list, "Transfer");
        // The list was opened from a forward slot, so a midfielder is refused even after the
        // filter shows midfielders.
        assertEquals("Cannot transfer player of different positions", latestToast());
        assertFalse(list.isFinishing());

        tapRow(list, "Sutter");
        clickPopupItem(list, "Player Info");
        Intent info = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityPlayerInfoContainer.class.getName(), info.getComponent().getClassName());
        assertEquals("19", info.getStringExtra("player_id"));
    }

    @Test
    public void watchlistAddAndRemoveShowInWatchlistFilter() {
        openTransfersTab();
        ActivityTransferList list = openTransferList(R.id.fadt_ll_f3);
        click(list, R.id.atl_tv_filter);
        chooseItem((MaterialDialog) latestDialog(), "Watchlist");
        // Names are sorted before comparing, so the list's order does not matter here.
        assertEquals(Arrays.asList("Barros", "Mercer"), sorted(column(list, R.id.rtpl_tv_name)));

        tapRow(list, "Mercer");
        clickPopupItem(list, "Remove From Watchlist");
        waitForToast("Watchlist updated");
        // The Watchlist filter drops a removed player as soon as the server confirms the change.
        assertEquals(Collections.singletonList("Barros"), column(list, R.id.rtpl_tv_name));

        click(list, R.id.atl_tv_filter);
        chooseItem((MaterialDialog) latestDialog(), "Forward");
        tapRow(list, "Fenn");
        clickPopupItem(list, "Add To Watchlist");
        waitForToast("Watchlist updated");
        click(list, R.id.atl_tv_filter);
        chooseItem((MaterialDialog) latestDialog(), "Watchlist");
        assertEquals(Arrays.asList("Barros", "Fenn"), sorted(column(list, R.id.rtpl_tv_name)));
    }

    // --- the transfers tab ---

    private void openTransfersTab() {
        // The transfers tab is the tab at index 2; the wait needs its background shown and the f3
        // name filled, so the squad has arrived.
        dashboard = openTab(2);
        waitUntil("the squad", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dashboard.findViewById(R.id.fadt_ll_background).isShown()
                        && !text(dashboard, R.id.fadt_tv_f3_name).isEmpty();
            }
        });
    }

    /** Taps the slot, then Transfer in its popup, and brings up the transfer list it starts. */
    private ActivityTransferList openTransferList(int slotId) {
        click(dashboard, slotId);
        clickPopupItem(dashboard, "Transfer");
        // Robolectric records the started-for-result intent instead of starting the list, so the
        // list is launched by hand with that same intent.
        listRequest = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(ActivityTransferList.class.getName(), listRequest.intent.getComponent().getClassName());
        ActivityTransferList list = launch(ActivityTransferList.class, listRequest.intent);
        idle();
        return list;
    }

    /** Picks the player in the list and hands the list's result back to the dashboard. */
    private void pick(ActivityTransferList list, String name) {
        tapRow(list, name);
        clickPopupItem(list, "Transfer");
        // Picking Transfer sets the list's result and finishes it; this test case checks that it
        // finished.
        assertTrue(list.isFinishing());
        // The request intent is passed back so the shadow can match it to the recorded request and
        // deliver its request code with the list's result code and intent.
        shadowOf(dashboard).receiveResult(listRequest.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    private void transfer(int slotId, String name) {
        pick(openTransferList(slotId), name);
    }

    private Menu menu() {
        // Idling first applies any pending menu update before the items are read.
        idle();
        return ((Toolbar) dashboard.findViewById(R.id.adc_toolbar)).getMenu();
    }

    private boolean menuItemVisible(int id) {
        return menu().findItem(id).isVisible();
    }

    private void clickMenuItem(int id) {
        // Asserting visibility first stops a hidden item from being triggered, which a user could
        // not do.
        assertTrue(menuItemVisible(id));
        // performIdentifierAction runs the item's action as a tap on it would.
        menu().performIdentifierAction(id, 0);
        idle();
    }

    private DialogFragment confirmDialog() {
        return (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag(CONFIRM_TAG);
    }

    /** Taps Confirm in the toolbar and waits for the preview dialog to be filled. */
    private DialogFragment submit() {
        clickMenuItem(R.id.mtr_submit);
        return reopened(null);
    }

    private DialogFragment reopened(final DialogFragment previous) {
        waitUntil("the confirm dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment dialog = confirmDialog();
                // The wait needs all four conditions: the fragment exists, it differs from the
                // previous one, its Dialog has been created, and the incoming player's name is
                // filled.
                return dialog != null && dialog != previous && dialog.getDialog() != null
                        && !text(dialog, R.id.dct_tv_player_in).isEmpty();
            }
        });
        return confirmDialog();
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    /** The texts of the bold runs of a shown Spanned, in order. */
    private static List<String> boldRuns(DialogFragment dialog, int id) {
        // The description is set as styled text, so the cast to Spanned gives access to its spans.
        Spanned text = (Spanned) ((TextView) dialog.getDialog().findViewById(id)).getText();
        List<String> runs = new ArrayList<>();
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            // Only bold StyleSpans count; other styles are skipped.
            if (span.getStyle() == Typeface.BOLD) {
                runs.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
            }
        }
        return runs;
    }

    private String deadline() {
        String shown = text(dashboard, R.id.fadt_tv_deadline);
        // Takes what follows the "GW 4 Deadline " prefix, which
        // makeTransferShowsSquadThenConfirmsAndReloadsBothTabs asserts is there.
        return shown.substring("GW 4 Deadline ".length());
    }

    /**
     * Builds a condition for waitUntil that holds once the view's text equals the expected string.
     */
    private static Callable<Boolean> shown(final Activity activity, final int id, final String expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        };
    }

    // --- the transfer list ---

    private static RecyclerView.ViewHolder holderAt(RecyclerView recyclerView, int position) {
        // Scrolling alone does not bind a holder for the position, so the view is measured and
        // laid out at its current size before the lookup.
        recyclerView.scrollToPosition(position);
        idle();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.EXACTLY));
        recyclerView.layout(recyclerView.getLeft(), recyclerView.getTop(), recyclerView.getRight(), recyclerView.getBottom());
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // A missing holder fails with the row position in the message, instead of a
        // NullPointerException later.
        assertNotNull("row " + position, holder);
        return holder;
    }

    private static int rowCount(ActivityTransferList list) {
        // Counts the adapter's items, not the rows laid out on screen.
        return ((RecyclerView) list.findViewById(R.id.atl_rv_list)).getAdapter().getItemCount();
    }

    /** One text of every row, scrolling through the list. */
    private static List<String> column(ActivityTransferList list, int id) {
        RecyclerView recyclerView = (RecyclerView) list.findViewById(R.id.atl_rv_list);
        List<String> out = new ArrayList<>();
        // Each row is scrolled into place and bound in turn, so rows that were off screen are
        // included too.
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            out.add(((TextView) holderAt(recyclerView, i).itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static View row(ActivityTransferList list, String name) {
        RecyclerView recyclerView = (RecyclerView) list.findViewById(R.id.atl_rv_list);
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            View row = holderAt(recyclerView, i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.rtpl_tv_name)).getText().toString())) {
                return row;
            }
        }
        // Fails the test if no row has that name, rather than returning null.
        throw new AssertionError("no row " + name);
    }

    private static void tapRow(ActivityTransferList list, String name) {
        row(list, name).performClick();
        idle();
    }

    private static int nameColour(ActivityTransferList list, String name) {
        // Returns the name's colour as it is currently drawn, which reflects the row's state.
        return ((TextView) row(list, name).findViewById(R.id.rtpl_tv_name)).getCurrentTextColor();
    }

    private static List<String> itemTexts(MaterialDialog dialog) {
        List<String> out = new ArrayList<>();
        // getItems holds the items the dialog was built with, in order.
        for (CharSequence item : dialog.getItems()) {
            out.add(item.toString());
        }
        return out;
    }

    /** Taps the item of a list dialog as the user does. */
    private static void chooseItem(MaterialDialog dialog, String item) {
        int position = itemTexts(dialog).indexOf(item);
        // indexOf gives -1 for a missing item, which fails here with the item's name.
        assertTrue("no item " + item, position >= 0);
        holderAt(dialog.getRecyclerView(), position).itemView.performClick();
        idle();
        // Choosing an item is expected to dismiss the list dialog.
        assertFalse(dialog.isShowing());
    }

    private static List<String> sorted(List<String> names) {
        // Sorts a copy, so the list passed in keeps its order.
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }

    /** Drags the lower thumb of the price range from its start to the middle and lets go. */
    private static void dragMinThumbToMiddle(ActivityTransferList list) {
        RangeSeekBar bar = (RangeSeekBar) list.findViewById(R.id.atl_rsb_price_range);
        // The lower thumb is taken to sit at the left padding plus 12dp; at density 2 with 10px
        // padding, that is 34px.
        float thumb = bar.getPaddingLeft() + 12 * bar.getResources().getDisplayMetrics().density;
        float middle = bar.getWidth() / 2f;
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, thumb, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (thumb + middle) / 2, y, 0));
        // Halfway through the drag the list still has six rows, so the price filter applies only
        // once the thumb is let go.
        assertEquals(6, rowCount(list));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, middle, y, 0));
        // The move and the release reuse the down time, so they form one gesture with the
        // ACTION_DOWN before them.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, middle, y, 0));
        idle();
    }
}
