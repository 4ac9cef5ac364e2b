/*
 * Robolectric tests that start the app at the splash screen and drive the welcome screen's
 * register form, its field checks, a refused address and the forgotten-password dialog. Text goes
 * into fields through an input connection, as a keyboard would send it. The bottom bar is tapped
 * by label, and countries are picked from a list that is awaited until it has filled. Field errors
 * are collected from FIELDS in a fixed order, and MaterialDialogs are awaited by title. The full
 * registration test logs in with the new account and reads the cached "dynamic.json" to check the
 * stored player values.
 */
package com.zalrelin.football.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.zalrelin.football.league.stubserver.StubGameServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** Register a new account, and reset a forgotten password, from the welcome screen. */
public class RegisterJobsTest extends JobTestBase {

    /**
     * errors reports fields in this order, reading getError on each; the date-of-birth and country
     * views are text views, not edit texts.
     */
    private static final int[] FIELDS = {R.id.fawr_et_first_name, R.id.fawr_et_last_name, R.id.fawr_et_email,
            R.id.fawr_et_password, R.id.fawr_tv_dob, R.id.fawr_tv_country};

    @Test
    public void registerThenLogInToSquadSelection() throws Exception {
        ActivityWelcome welcome = openWelcome();
        openTab(welcome, "Register");
        // The reference is kept from before submitting so the test can later see the field
        // emptied.
        EditText firstName = (EditText) welcome.findViewById(R.id.fawr_et_first_name);

        enter(welcome, R.id.fawr_et_first_name, "Alex");
        enter(welcome, R.id.fawr_et_last_name, "Morgan");
        enter(welcome, R.id.fawr_et_email, "alex@example.com");
        enter(welcome, R.id.fawr_et_password, "secret123");
        // The female box becomes gender "F" in the stored player.
        click(welcome, R.id.fawr_cb_female);

        click(welcome, R.id.fawr_tv_dob);
        DatePicker picker = (DatePicker) welcome.findViewById(R.id.fawr_dp_dob);
        assertTrue(picker.isShown());
        Calendar latest = Calendar.getInstance();
        latest.setTimeInMillis(picker.getMaxDate());
        Calendar today = Calendar.getInstance();
        // The picker's latest date is today less 13 years. Year and day of year are compared, not
        // the time of day.
        assertEquals(today.get(Calendar.YEAR) - 13, latest.get(Calendar.YEAR));
        assertEquals(today.get(Calendar.DAY_OF_YEAR), latest.get(Calendar.DAY_OF_YEAR));
        // updateDate only moves the picker. The form takes the date on OK, shows it as "05 Mar
        // 2001" and stores it as "2001-03-05".
        picker.updateDate(2001, Calendar.MARCH, 5);
        click(welcome, R.id.fawr_tv_ok);
        assertEquals("05 Mar 2001", text(welcome, R.id.fawr_tv_dob));

        List<String> countries = pickCountry(welcome, "Wales");
        // pickCountry returns every row, so the list's order is checked as well as the pick.
        assertEquals("[England, Wales, Scotland, Northern Ireland, Ireland]", countries.toString());
        assertEquals("Wales", text(welcome, R.id.fawr_tv_country));

        // After a successful sign-up, the confirm dialog names the address, the form is emptied
        // and the bottom bar returns to position 0, the login form.
        click(welcome, R.id.fawr_tv_register);
        MaterialDialog confirm = waitForDialog("Confirm email");
        assertTrue(confirm.getContentView().getText().toString().contains("alex@example.com"));
        assertEquals("form reset", "", firstName.getText().toString());
        BottomNavigationBar selector = (BottomNavigationBar) welcome.findViewById(R.id.aw_bnb_selector);
        assertEquals(0, selector.getCurrentSelectedPosition());
        assertTrue(welcome.findViewById(R.id.al_et_email).isShown());

        openTab(welcome, "Register");
        assertTrue(welcome.findViewById(R.id.fawr_et_first_name).isShown());
        openTab(welcome, "Login");
        // follow expects squad selection to open next for this freshly registered account.
        submitLogin(welcome, "alex@example.com", "secret123");
        follow(ActivitySelectSquad.class);

        // The cache file is read as UTF-8 JSON, and its "player" object holds the values sent at
        // registration.
        JSONObject player = new JSONObject(new String(Files.readAllBytes(
                new File(welcome.getCacheDir(), "dynamic.json").toPath()), StandardCharsets.UTF_8)).getJSONObject("player");
        assertEquals("Alex Morgan", player.getString("first_name") + " " + player.getString("last_name"));
        assertEquals("F", player.getString("gender"));
        assertEquals("2001-03-05", player.getString("date_of_birth"));
        assertEquals("Wales", player.getString("region_name"));
    }

    @Test
    public void registerChecksFieldsInOrder() {
        // Recreated as after a rotation: the bottom bar still switches the form.
        ActivityWelcome welcome = recreate(openWelcome());
        openTab(welcome, "Register");

        // Each submit shows a single error, for the first failing field in FIELDS order, so the
        // fields are fixed one at a time.
        click(welcome, R.id.fawr_tv_register);
        assertEquals("[fawr_et_first_name: Can't be empty]", errors(welcome).toString());
        enter(welcome, R.id.fawr_et_first_name, "Alex");
        click(welcome, R.id.fawr_tv_register);
        assertEquals("[fawr_et_last_name: Can't be empty]", errors(welcome).toString());
        enter(welcome, R.id.fawr_et_last_name, "Morgan");
        enter(welcome, R.id.fawr_et_email, "alex@example");
        click(welcome, R.id.fawr_tv_register);
        assertEquals("[fawr_et_email: Invalid email address]", errors(welcome).toString());
        enter(welcome, R.id.fawr_et_email, "alex@example.com");
        // " secret1 " is 9 characters but 7 once trimmed, and it is refused, so the length check
        // runs on the trimmed value.
        enter(welcome, R.id.fawr_et_password, " secret1 ");
        click(welcome, R.id.fawr_tv_register);
        assertEquals("[fawr_et_password: At least 8 characters]", errors(welcome).toString());
        enter(welcome, R.id.fawr_et_password, "secret123");
        click(welcome, R.id.fawr_tv_register);
        assertEquals("[fawr_tv_dob: Select date of birth]", errors(welcome).toString());
        click(welcome, R.id.fawr_tv_dob);
        // Pressing OK without moving the picker accepts its starting date, which clears the
        // date-of-birth error.
        click(welcome, R.id.fawr_tv_ok);
        click(welcome, R.id.fawr_tv_register);
        assertEquals("[fawr_tv_country: Select a country]", errors(welcome).toString());
        // No dialog was ever shown, so no confirmation came back.
        assertNull("nothing is sent", latestDialog());
    }

    @Test
    public void registerRefusesTakenAddress() {
        ActivityWelcome welcome = openWelcome();
        openTab(welcome, "Register");
        enter(welcome, R.id.fawr_et_first_name, "Sam");
        enter(welcome, R.id.fawr_et_last_name, "Carter");
        // EMAIL is the account the stub server already knows.
        enter(welcome, R.id.fawr_et_email, EMAIL);
        enter(welcome, R.id.fawr_et_password, "another123");
        click(welcome, R.id.fawr_tv_dob);
        click(welcome, R.id.fawr_tv_ok);
        pickCountry(welcome, "England");

        click(welcome, R.id.fawr_tv_register);
        waitForToast("Email address already registered.");
        assertEquals(EMAIL, text(welcome, R.id.fawr_et_email));
        // A refused sign-up keeps the typed address and stays on position 1, the register form.
        assertEquals(1, ((BottomNavigationBar) welcome.findViewById(R.id.aw_bnb_selector)).getCurrentSelectedPosition());

        // With no answer from the server the form stays, and no login is opened.
        StubGameServer.stop();
        click(welcome, R.id.fawr_tv_register);
        waitForToast("Unable to signup, retry later");
        // The server is started again before the assertions; only the click above needed it down.
        StubGameServer.start();
        assertEquals(EMAIL, text(welcome, R.id.fawr_et_email));
        assertEquals(1, ((BottomNavigationBar) welcome.findViewById(R.id.aw_bnb_selector)).getCurrentSelectedPosition());
    }

    @Test
    public void forgotPasswordChecksAddressThenSendsReset() {
        ActivityWelcome welcome = openWelcome();
        click(welcome, R.id.al_tv_forgot);
        // The forgot link opens a MaterialDialog with an input field.
        MaterialDialog dialog = (MaterialDialog) latestDialog();
        EditText input = dialog.getInputEditText();

        input.setText("manager@");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // An invalid address keeps the dialog open and puts the error on its input.
        assertTrue(dialog.isShowing());
        assertEquals("Invalid email address", String.valueOf(input.getError()));

        input.setText(EMAIL);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // A valid address closes the dialog at once; the confirmation dialog follows only once the
        // server answers.
        assertFalse(dialog.isShowing());
        waitForDialog("Reset instructions sent");
    }

    private static ActivityWelcome openWelcome() {
        // The splash starts with no intent, and follow waits for it to hand over to the welcome
        // screen.
        launch(ActivitySplash.class, null);
        return follow(ActivityWelcome.class);
    }

    /** Taps the welcome screen's bottom bar item with the given label. */
    private static void openTab(Activity welcome, String label) {
        View tab = findClickable(welcome.findViewById(R.id.aw_bnb_selector), label);
        if (tab == null) {
            // fail throws, so tab is never null past this point.
            fail("no bottom bar item " + label);
        }
        tab.performClick();
        idle();
    }

    private static View findClickable(View view, String label) {
        // Depth first, checking the parent before its children: a clickable parent whose texts
        // include the label wins over any child.
        if (view.hasOnClickListeners() && texts(view).contains(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findClickable(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Focuses the field, as a tap does, and types into it through the keyboard's connection. */
    private static void enter(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        // Selecting all first makes commitText replace the old content instead of adding to it.
        // That is how "alex@example" gets replaced by the full address in the field-check test.
        field.setSelection(0, field.length());
        // A cursor position of 1 leaves the caret after the committed text.
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        idle();
    }

    /** Opens the country list in the bottom sheet (once the countries have come) and taps a row. */
    private static List<String> pickCountry(final Activity welcome, String country) {
        final ViewGroup list = (ViewGroup) welcome.findViewById(R.id.fawr_rv_countries);
        waitUntil("the country list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The click runs inside the poll, so each try reopens the sheet until the
                // countries have arrived.
                click(welcome, R.id.fawr_tv_country);
                return list.getChildCount() > 0;
            }
        });
        List<String> names = new ArrayList<>();
        View row = null;
        // Every row's name is gathered before any click; if a name appears twice, the last
        // matching row is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i)).getText().toString();
            names.add(name);
            if (name.equals(country)) {
                row = list.getChildAt(i);
            }
        }
        if (row == null) {
            fail("no country " + country + " in " + names);
        }
        row.performClick();
        idle();
        return names;
    }

    /** The register form's fields that show an error, with the error. */
    private static List<String> errors(Activity welcome) {
        List<String> out = new ArrayList<>();
        for (int id : FIELDS) {
            CharSequence error = ((TextView) welcome.findViewById(id)).getError();
            if (error != null) {
                // The field's resource entry name prefixes the error, as in "fawr_et_email:
                // Invalid email address".
                out.add(welcome.getResources().getResourceEntryName(id) + ": " + error);
            }
        }
        return out;
    }

    private static MaterialDialog waitForDialog(final String title) {
        waitUntil("dialog " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // latestDialog is read again on each call, so a dialog replaced between polls is
                // still caught.
                return latestDialog() instanceof MaterialDialog && latestDialog().isShowing()
                        && title.equals(((MaterialDialog) latestDialog()).getTitleView().getText().toString());
            }
        });
        return (MaterialDialog) latestDialog();
    }
}
