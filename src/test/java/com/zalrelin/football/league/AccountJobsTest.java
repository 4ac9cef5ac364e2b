/*
 * Robolectric tests that drive the app from the splash screen through login, automatic re-login,
 * the data-error retry, the account-confirmation dialogs and logout against StubGameServer. Each
 * test checks what the user sees and what the session and cache directory hold. Tests launch an
 * activity and then follow the next one it starts, so a test passes only if the app moves to the
 * expected screen. Stopping and starting the stub server makes requests fail at chosen moments.
 * Most waits poll a condition with a limit; waitForFile deliberately sleeps without letting the
 * main looper run.
 */
package com.zalrelin.football.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.zalrelin.football.league.helpers.SessionManager;
import com.zalrelin.football.league.stubserver.StubGameServer;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

/** Start, log in, stay logged in, the unconfirmed-account resend, the re-confirm dialog and log out. */
public class AccountJobsTest extends JobTestBase {

    /**
     * Position 0 of the bottom selector must be the login tab, because its email field and login
     * button are expected to be visible.
     */
    @Test
    public void startWithoutSessionOpensLoginTab() {
        launch(ActivitySplash.class, null);
        ActivityWelcome welcome = follow(ActivityWelcome.class);

        BottomNavigationBar selector = (BottomNavigationBar) welcome.findViewById(R.id.aw_bnb_selector);
        assertEquals(0, selector.getCurrentSelectedPosition());
        assertTrue(welcome.findViewById(R.id.al_et_email).isShown());
        assertTrue(welcome.findViewById(R.id.al_tv_login).isShown());
    }

    @Test
    public void logInStoresSessionAndOpensDashboard() {
        // The session must hold exactly the credentials typed, and both cache files must exist
        // once login finishes.
        final ActivityDashboardContainer dashboard = logIn(EMAIL, PASSWORD);

        SessionManager session = new SessionManager(dashboard);
        assertTrue(session.isLoggedIn());
        assertEquals(EMAIL, session.getParticularField("userEmail"));
        assertEquals(PASSWORD, session.getParticularField("userPassword"));
        assertTrue(new File(dashboard.getCacheDir(), "static.json").exists());
        assertTrue(new File(dashboard.getCacheDir(), "dynamic.json").exists());

        Toolbar toolbar = (Toolbar) dashboard.findViewById(R.id.adc_toolbar);
        assertEquals("Carter Rovers", toolbar.getTitle().toString());
        assertEquals("Gameweek 4", toolbar.getSubtitle().toString());

        final TabLayout tabs = (TabLayout) dashboard.findViewById(R.id.adc_tablayout);
        // The tab count is polled rather than checked at once, since the tabs may appear only
        // after the first layout passes.
        waitUntil("the dashboard tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == 4;
            }
        });
        for (int i = 0; i < 4; i++) {
            assertNotNull("icon of tab " + i, tabs.getTabAt(i).getIcon());
        }
        // Expects exactly one fragment per tab and no others.
        assertEquals(4, dashboard.getSupportFragmentManager().getFragments().size());

        View header = ((NavigationView) dashboard.findViewById(R.id.adc_navigation_view)).getHeaderView(0);
        assertEquals("Sam Carter", text(header, R.id.dhl_tv_name));
        assertEquals("England", text(header, R.id.dhl_tv_country));
        assertEquals("Overall Points:\nOverall Rank:\nGameweek Points:\nGameweek Rank:", text(header, R.id.dhl_tv_points));
        assertEquals("177\n1\n70\n1", text(header, R.id.dhl_tv_points_value));
        assertEquals("Gameweek transfers:\nTotal transfers:\nSquad value\nIn the bank", text(header, R.id.dhl_tv_transfers));
        assertEquals("0\n0\n\u00a3100.0\n\u00a314.5", text(header, R.id.dhl_tv_transfers_value));
    }

    @Test
    public void logInChecksFieldsThenRefusesWrongPassword() {
        launch(ActivitySplash.class, null);
        ActivityWelcome welcome = follow(ActivityWelcome.class);
        EditText email = (EditText) welcome.findViewById(R.id.al_et_email);
        EditText password = (EditText) welcome.findViewById(R.id.al_et_password);

        // An address with no dot after the @ gets an error on the email field, and the password
        // field gets none in the same attempt.
        submitLogin(welcome, "manager@example", PASSWORD);
        assertEquals("Invalid email address", String.valueOf(email.getError()));
        assertNull(password.getError());

        // The text is nine characters with the spaces, yet it is reported as too short, so the
        // length check must not count surrounding spaces. With no request sent, no dialog appears.
        submitLogin(welcome, EMAIL, " 1234567 ");
        assertEquals("At least 8 characters", String.valueOf(password.getError()));
        assertNull("nothing is sent", latestDialog());

        // A well-formed but wrong password reaches the server, and the refusal leaves the welcome
        // screen open with no session stored.
        submitLogin(welcome, EMAIL, "password124");
        waitForToast("Invalid email or password");
        assertFalse(welcome.isFinishing());
        assertFalse(new SessionManager(welcome).isLoggedIn());
    }

    @Test
    public void startWithStoredSessionLogsInAgain() {
        ActivityDashboardContainer first = logIn(EMAIL, PASSWORD);
        File staticJson = new File(first.getCacheDir(), "static.json");
        // Deleting static.json makes the next start fetch it again, which the assertion after the
        // restart checks.
        assertTrue(staticJson.delete());

        launch(ActivitySplash.class, null);
        ActivityDashboardContainer dashboard = follow(ActivityDashboardContainer.class);

        assertTrue("static data fetched again", staticJson.exists());
        assertEquals("Carter Rovers", ((Toolbar) dashboard.findViewById(R.id.adc_toolbar)).getTitle().toString());
    }

    @Test
    public void startShowsDataErrorAndRetriesOnTap() {
        ActivityDashboardContainer first = logIn(EMAIL, PASSWORD);
        // Lets the dashboard's own requests finish first, so none of their answers can write
        // dynamic.json again after it is deleted.
        settle();
        final File dynamicJson = new File(first.getCacheDir(), "dynamic.json");
        assertTrue(dynamicJson.delete());

        final ActivitySplash splash = launch(ActivitySplash.class, null);
        // The stored login runs off the main thread and writes dynamic.json; the server goes away
        // before its answer reaches the main thread and the static data is asked for.
        waitForFile(dynamicJson);
        StubGameServer.stop();
        waitForToast("No connectivity, please retry later.");
        assertFalse(splash.isFinishing());

        StubGameServer.start();
        // Tapping the message retries, and the text changes to the waiting message at once, before
        // the server answers.
        click(splash, R.id.as_tv_message);
        assertEquals("Please wait...", text(splash, R.id.as_tv_message));
        follow(ActivityDashboardContainer.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startWithStoredSessionOpensWelcomeWhenLoginFails() {
        logIn(EMAIL, PASSWORD);
        // With the server gone the stored login fails, and the splash must hand over to the
        // welcome screen instead of staying open.
        StubGameServer.stop();

        final ActivitySplash splash = launch(ActivitySplash.class, null);
        follow(ActivityWelcome.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unconfirmedAccountResendsConfirmationAndReconfirmOpensBrowser() {
        launch(ActivitySplash.class, null);
        ActivityWelcome welcome = follow(ActivityWelcome.class);
        // The stub has to answer this address as an unconfirmed account for the dialog checked
        // below to appear.
        submitLogin(welcome, "pending@example.com", PASSWORD);

        waitUntil("the unconfirmed-account dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The instanceof test also covers a null result when no dialog has been shown yet.
                return latestDialog() instanceof MaterialDialog && latestDialog().isShowing();
            }
        });
        MaterialDialog dialog = (MaterialDialog) latestDialog();
        assertEquals("Unconfirmed Account", dialog.getTitleView().getText().toString());
        assertEquals("Resend", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());

        // Resend must send the mail without logging in or leaving the welcome screen.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitForToast("activation e-mail sent successfully");
        assertFalse(welcome.isFinishing());
        assertFalse(new SessionManager(welcome).isLoggedIn());

        submitLogin(welcome, "reconfirm@example.com", PASSWORD);
        waitUntil("the re-confirm dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The title is checked too, because the earlier unconfirmed-account dialog can
                // still be the latest one until the new dialog shows.
                return latestDialog() instanceof MaterialDialog && latestDialog().isShowing()
                        && ((MaterialDialog) latestDialog()).getTitleView().getText().toString().equals("Re-Confirm Account");
            }
        });
        dialog = (MaterialDialog) latestDialog();
        assertEquals("Open Browser", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Open Browser must start an ACTION_VIEW intent while leaving the session and the stored
        // cookies empty.
        assertEquals(Intent.ACTION_VIEW, shadowOf(welcome).getNextStartedActivity().getAction());
        assertFalse(new SessionManager(welcome).isLoggedIn());
        assertTrue(new SessionManager(welcome).getUserCookies().isEmpty());
    }

    @Test
    public void logOutClearsSessionAndOpensWelcome() {
        // Recreated as after a rotation: the drawer and its menu still work.
        ActivityDashboardContainer dashboard = recreate(logIn(EMAIL, PASSWORD));
        NavigationView navigation = (NavigationView) dashboard.findViewById(R.id.adc_navigation_view);

        // Fires the logout menu item directly, as a tap would. The idle call comes before the
        // confirmation dialog is read.
        navigation.getMenu().performIdentifierAction(R.id.dm_logout, 0);
        idle();
        MaterialDialog dialog = (MaterialDialog) latestDialog();
        assertEquals("Are you sure you want to logout?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        ActivityWelcome welcome = follow(ActivityWelcome.class);
        assertTrue(dashboard.isFinishing());
        assertFalse(new SessionManager(welcome).isLoggedIn());
        // After logout the stored email reads as "", not the old address.
        assertEquals("", new SessionManager(welcome).getParticularField("userEmail"));

        // A fresh start after logout must go to the welcome screen, not the dashboard.
        launch(ActivitySplash.class, null);
        follow(ActivityWelcome.class);
    }

    /** Lets the dashboard's own requests answer. */
    private static void settle() {
        // A fixed 1.5-second wait, written as a waitUntil condition that turns true once the time
        // has passed.
        final long end = System.currentTimeMillis() + 1500;
        waitUntil("the dashboard's requests", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** Waits without running the main looper, so nothing the app posted to it runs meanwhile. */
    private static void waitForFile(File file) {
        // Gives up after 30 seconds with an AssertionError, so a stuck test fails instead of
        // hanging.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!file.exists()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + file);
                }
                // Polls every 20 ms.
                Thread.sleep(20);
            }
            // The extra 200 ms gives the write that created the file time to finish, since the
            // file existing does not mean its content is complete.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // An interruption becomes a test failure because this helper declares no checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    /**
     * Expects the view with this id under root to be a TextView. A missing id leads to a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
