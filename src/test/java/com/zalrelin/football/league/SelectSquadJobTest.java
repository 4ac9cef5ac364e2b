/*
 * Robolectric tests in which a new manager registers, logs in and fills all 15 squad slots, each
 * through a transfer list opened for result, then saves the squad. ShadowActivity captures the
 * intent the squad screen starts for result; the test launches the transfer list with it and hands
 * the list's result back. The request field carries that intent from openList to returnToSquad, so
 * every pick must call them in that order. The second test checks each refusal the list and the
 * submit make, in the order submit checks them.
 */
package com.zalrelin.football.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * A new manager registers, logs in and picks the first squad on ActivitySelectSquad, one player at a
 * time through ActivityTransferList.
 */
public class SelectSquadJobTest extends JobTestBase {

    /**
     * An address not yet known to the server, so registration succeeds.
     */
    private static final String NEW_EMAIL = "newcomer@example.com";

    /** The 15 slots in squad order: 2 goalkeepers, 5 defenders, 5 midfielders, 3 forwards. */
    private static final int[] SLOTS = {R.id.ass_ll_gk1, R.id.ass_ll_gk2, R.id.ass_ll_d1, R.id.ass_ll_d2,
            R.id.ass_ll_d3, R.id.ass_ll_d4, R.id.ass_ll_d5, R.id.ass_ll_m1, R.id.ass_ll_m2, R.id.ass_ll_m3,
            R.id.ass_ll_m4, R.id.ass_ll_m5, R.id.ass_ll_f1, R.id.ass_ll_f2, R.id.ass_ll_f3};

    /** 84.0 in all, at most 3 from a club; Lund is injured. */
    private static final String[] SQUAD = {"Dunn", "Fulford", "Lund", "Novak", "Rourke", "Holm", "Jessop",
            "Abbot", "Eaton", "Vance", "Thorne", "Yates", "Kerr", "Hale", "Mercer"};

    /**
     * Set by openList and read by returnToSquad; it holds only the latest request.
     */
    private ShadowActivity.IntentForResult request;

    @Test
    public void newManagerPicksTheFirstSquad() {
        ActivityWelcome welcome = register(NEW_EMAIL);
        submitLogin(welcome, NEW_EMAIL, PASSWORD);
        ActivitySelectSquad squad = follow(ActivitySelectSquad.class);
        assertEquals("Bank\n£100.0", text(squad, R.id.ass_tv_bank));

        for (int i = 0; i < SLOTS.length; i++) {
            pick(squad, SLOTS[i], SQUAD[i]);
        }
        assertEquals("Kerr", text(squad, R.id.ass_tv_f1_name));
        assertEquals("Player Selected\n15/15", text(squad, R.id.ass_tv_selected));
        // 100.0 - 84.0 = 16.0 left in the bank.
        assertEquals("Bank\n£16.0", text(squad, R.id.ass_tv_bank));
        // The server refuses a name of over 20 characters; nothing is reported as saved.
        type(squad, R.id.ass_et_team_name, "Newcomer Town Athletic Club");
        menu(squad, R.id.mtr_submit);
        waitForToast("Unable to read response from server. Please try again.");
        // A failed save leaves the squad screen open, so a second submit can follow.
        assertFalse(squad.isFinishing());
        type(squad, R.id.ass_et_team_name, "Newcomer Town");
        menu(squad, R.id.mtr_submit);
        waitForToast("Team updated successfully");

        // A successful save opens the dashboard and also finishes the welcome screen.
        ActivityDashboardContainer dashboard = follow(ActivityDashboardContainer.class);
        assertTrue(welcome.isFinishing());
        assertEquals("Newcomer Town", ((Toolbar) dashboard.findViewById(R.id.adc_toolbar)).getTitle().toString());
        waitForPitch(dashboard);
        // The pitch lists a 1-4-4-2 eleven and then the bench. The bench holds the last slot
        // picked at each position, in slot order: gk2, d5, m5 and f3.
        assertEquals(Arrays.asList("Dunn", "Lund", "Novak", "Rourke", "Holm", "Abbot", "Eaton", "Vance", "Thorne",
                "Kerr", "Hale", "Fulford", "Jessop", "Yates", "Mercer"), pitchNames(dashboard));
        // Lund's injury mark shows his chance of playing.
        assertTrue(texts(dashboard.findViewById(R.id.ft_fl_d1)).contains("0"));
    }

    @Test
    public void transfersAndSubmitRefuseWhatTheRulesForbid() {
        ActivityWelcome welcome = register(NEW_EMAIL);
        submitLogin(welcome, NEW_EMAIL, PASSWORD);
        ActivitySelectSquad squad = follow(ActivitySelectSquad.class);

        // The list opens on the slot's position; another position or a player already picked is refused.
        ActivityTransferList list = openList(squad, R.id.ass_ll_gk1);
        // For a goalkeeper slot, the list opens filtered to goalkeepers.
        assertEquals("Goalkeeper", text(list, R.id.atl_tv_filter));
        // Showing all players makes outfielders choosable, so the position check can be reached.
        chooseFilter(list, "All Player");
        choose(list, "Novak");
        assertEquals("Cannot transfer player of different positions", latestToast());
        // A refused choice leaves the list open for another try.
        assertFalse(list.isFinishing());
        choose(list, "Dunn");
        // An accepted choice sets the result's "transfer_id" and finishes the list.
        assertEquals("4", shadowOf(list).getResultIntent().getStringExtra("transfer_id"));
        returnToSquad(squad, list);
        list = openList(squad, R.id.ass_ll_gk2);
        choose(list, "Dunn");
        assertEquals("Player is already in team", latestToast());
        choose(list, "Eriksen");
        returnToSquad(squad, list);

        // 101.0 in all, with 4 from Kingsbury United.
        String[] costly = {"Lund", "Novak", "Rourke", "Oduya", "Jessop", "Abbot", "Thorne", "Sutter", "Barros",
                "Wade", "Mercer", "Fenn", "Kerr"};
        for (int i = 0; i < costly.length; i++) {
            // i + 2 skips the two goalkeeper slots already filled, so the 13 players go into d1
            // through f3.
            pick(squad, SLOTS[i + 2], costly[i]);
        }
        // 100.0 - 101.0 = -1.0, shown with the sign after the pound mark.
        assertEquals("Bank\n£-1.0", text(squad, R.id.ass_tv_bank));
        menu(squad, R.id.mtr_submit);
        // Submit checks the balance first, then the club limit, then the team name; each pick
        // below fixes one and reveals the next.
        assertEquals("You don't have enough balance for transfers", latestToast());

        // Swapping m3 brings the cost within the bank, but four players still come from one club.
        pick(squad, R.id.ass_ll_m3, "Vance");
        menu(squad, R.id.mtr_submit);
        assertEquals("Maximum of 3 players from a single team can be selected", latestToast());

        // Swapping m4 leaves three per club at most, so only the empty team name is left.
        pick(squad, R.id.ass_ll_m4, "Eaton");
        menu(squad, R.id.mtr_submit);
        assertEquals("Team name can't be empty", latestToast());

        // Reset empties the squad.
        menu(squad, R.id.mtr_cancel);
        // Reset clears every slot's name and restores the full bank.
        assertEquals("", text(squad, R.id.ass_tv_gk1_name));
        assertEquals("Player Selected\n0/15", text(squad, R.id.ass_tv_selected));
        assertEquals("Bank\n£100.0", text(squad, R.id.ass_tv_bank));
        type(squad, R.id.ass_et_team_name, "Newcomer Town");
        menu(squad, R.id.mtr_submit);
        // With a name set but no players, the squad-size check is the one that fails.
        assertEquals("Squad must contain 15 players", latestToast());
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Starts the app, fills the register form and sends it; returns the welcome screen on its login tab. */
    private static ActivityWelcome register(String email) {
        launch(ActivitySplash.class, null);
        final ActivityWelcome welcome = follow(ActivityWelcome.class);
        // tapText returns false when no clickable view shows "Register", which fails here instead
        // of later.
        assertTrue(tapText(welcome.findViewById(R.id.aw_bnb_selector), "Register"));
        type(welcome, R.id.fawr_et_first_name, "Robin");
        type(welcome, R.id.fawr_et_last_name, "Newcomer");
        type(welcome, R.id.fawr_et_email, email);
        type(welcome, R.id.fawr_et_password, PASSWORD);
        click(welcome, R.id.fawr_tv_dob);
        click(welcome, R.id.fawr_tv_ok);
        final RecyclerView countries = (RecyclerView) welcome.findViewById(R.id.fawr_rv_countries);
        waitUntil("the country list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                click(welcome, R.id.fawr_tv_country);
                // Running frames inside the poll lets the sheet lay out its rows before they are
                // counted.
                frames();
                return countries.getChildCount() > 0;
            }
        });
        // Any country will do here, so the first row is tapped.
        countries.getChildAt(0).performClick();
        click(welcome, R.id.fawr_tv_register);
        // Waits for any showing MaterialDialog; its positive button then dismisses the
        // confirmation.
        waitUntil("the confirm email dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = latestDialog();
                return dialog instanceof MaterialDialog && dialog.isShowing();
            }
        });
        ((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        return welcome;
    }

    /** Taps the slot, then Transfer in its popup; returns the transfer list the squad screen opened for result. */
    private ActivityTransferList openList(ActivitySelectSquad squad, int slot) {
        click(squad, slot);
        clickPopupItem(squad, "Transfer");
        // This takes the next queued start-for-result. request keeps it so returnToSquad can
        // answer the same request.
        request = shadowOf(squad).getNextStartedActivityForResult();
        // Robolectric does not start the list itself, so it is launched with the intent the squad
        // screen built.
        ActivityTransferList list = launch(ActivityTransferList.class, request.intent);
        frames();
        return list;
    }

    /** Taps the player's row, then Transfer in its popup. */
    private static void choose(ActivityTransferList list, String name) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.atl_rv_list);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Each row is scrolled into view so that its holder is bound;
            // findViewHolderForAdapterPosition gives null for rows not laid out.
            rows.scrollToPosition(i);
            frames();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.rtpl_tv_name)).getText().toString())) {
                row.performClick();
                idle();
                clickPopupItem(list, "Transfer");
                return;
            }
        }
        // Reached only when no row has the name.
        fail("no row for " + name);
    }

    private void returnToSquad(ActivitySelectSquad squad, ActivityTransferList list) {
        assertTrue(list.isFinishing());
        // The list's result code and intent are delivered to the squad screen as the answer to
        // request.
        shadowOf(squad).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    /** Puts the named player into the slot through the transfer list. */
    private void pick(ActivitySelectSquad squad, int slot, String name) {
        ActivityTransferList list = openList(squad, slot);
        choose(list, name);
        returnToSquad(squad, list);
        // The slot's second child holds the picked player's name.
        assertEquals(name, ((TextView) ((ViewGroup) squad.findViewById(slot)).getChildAt(1)).getText().toString());
    }

    private static void chooseFilter(ActivityTransferList list, String filter) {
        click(list, R.id.atl_tv_filter);
        frames();
        // The filter choices live in the latest dialog's window, so the search starts at its decor
        // view.
        assertTrue(tapText(latestDialog().getWindow().getDecorView(), filter));
        frames();
        assertEquals(filter, text(list, R.id.atl_tv_filter));
    }

    private static void menu(ActivitySelectSquad squad, int item) {
        ((Toolbar) squad.findViewById(R.id.ass_toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Taps the innermost clickable view showing the text. */
    private static boolean tapText(View view, String text) {
        // Children are searched before the view itself, so the innermost clickable match is
        // tapped, the reverse of findClickable in RegisterJobsTest.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        if (view.isClickable() && texts(view).contains(text)) {
            view.performClick();
            idle();
            return true;
        }
        return false;
    }

    /** Lets the next frames draw (layout of lists and dialogs). */
    private static void frames() {
        // Moves the main looper's clock 50ms ahead, running whatever falls due in that time, such
        // as pending layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
