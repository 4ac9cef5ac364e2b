package com.zalrelin.football.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelin.football.league.stubserver.StubGameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app's jobs as a user does: screens are started from the intents the app sends, against
 * the stand-in game server on loopback (the league.server property).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public abstract class JobTestBase {

    static final String EMAIL = "manager@example.com";
    static final String PASSWORD = "password123";

    @BeforeClass
    public static void startServer() {
        StubGameServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubGameServer.stop();
    }

    @Before
    public void resetServer() {
        StubGameServer.reset();
    }

    /** Runs the main looper and lets background work (AsyncTask, loopj) finish until the condition holds. */
    static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start an activity of the given class and brings it up as the system would. */
    static <T extends Activity> T follow(final Class<T> target) {
        final Intent[] started = new Intent[1];
        waitUntil("start of " + target.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                while (intent != null && !target.getName().equals(intent.getComponent().getClassName())) {
                    intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                started[0] = intent;
                return intent != null;
            }
        });
        return launch(target, started[0]);
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Brings up a screen as the system would; it is destroyed after the test, so it hears no later test's events. */
    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Recreates a launched screen as the system does after a rotation, and returns the new one. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreate(T screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                return (T) controller.recreate().get();
            }
        }
        throw new AssertionError("not launched: " + screen);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : screens) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen the test already closed
            }
        }
        screens.clear();
    }

    /** Logs in and selects the dashboard tab (0 team, 1 points, 2 transfers, 3 fixtures). */
    static ActivityDashboardContainer openTab(int tab) {
        final ActivityDashboardContainer dashboard = logIn(EMAIL, PASSWORD);
        final TabLayout tabs = (TabLayout) dashboard.findViewById(R.id.adc_tablayout);
        waitUntil("the dashboard tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == 4;
            }
        });
        tabs.getTabAt(tab).select();
        idle();
        return dashboard;
    }

    /** Starts the app from its launcher screen with no stored session and logs in through the form. */
    static ActivityDashboardContainer logIn(String email, String password) {
        launch(ActivitySplash.class, null);
        ActivityWelcome welcome = follow(ActivityWelcome.class);
        submitLogin(welcome, email, password);
        return follow(ActivityDashboardContainer.class);
    }

    static void submitLogin(Activity welcome, String email, String password) {
        type(welcome, R.id.al_et_email, email);
        type(welcome, R.id.al_et_password, password);
        click(welcome, R.id.al_tv_login);
    }

    static void type(Activity activity, int id, String text) {
        EditText editText = (EditText) activity.findViewById(id);
        assertNotNull(editText);
        editText.setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(final String expected) {
        waitUntil("toast " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text shown under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** Taps the item with the given title in the popup menu the activity shows last. */
    static void clickPopupItem(Activity activity, String title) {
        ListView list = shownPopup(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("no popup item " + title);
    }

    /** The item list of the popup menu the activity shows last. */
    static ListView shownPopup(Activity activity) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView list = findList(windows.get(windows.size() - 1));
        assertNotNull("no popup menu shown", list);
        return list;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static final int[] PITCH_SLOTS = {R.id.ft_ll_gk1, R.id.ft_ll_d1, R.id.ft_ll_d2, R.id.ft_ll_d3,
            R.id.ft_ll_d4, R.id.ft_ll_d5, R.id.ft_ll_m1, R.id.ft_ll_m2, R.id.ft_ll_m3, R.id.ft_ll_m4, R.id.ft_ll_m5,
            R.id.ft_ll_f1, R.id.ft_ll_f2, R.id.ft_ll_f3, R.id.ft_ll_s1, R.id.ft_ll_s2, R.id.ft_ll_s3, R.id.ft_ll_s4};

    /** Waits until the dashboard's team tab has drawn its pitch. */
    static void waitForPitch(final Activity dashboard) {
        waitUntil("the team pitch", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View pitch = dashboard.findViewById(R.id.ft_ll_background);
                return pitch != null && pitch.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits for the error's Retry while the server is stopped, starts the server and taps Retry. */
    static void retryOnceServerIsBack(final View retry) {
        waitUntil("the error with Retry", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return retry.isShown();
            }
        });
        StubGameServer.start();
        retry.performClick();
    }

    /** The view of the screen's fragment of the given type. */
    static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Names in the team tab's shown slots: keeper, defence, midfield, attack, then the bench s1..s4. */
    static List<String> pitchNames(Activity dashboard) {
        List<String> names = new ArrayList<>();
        for (int slot : PITCH_SLOTS) {
            ViewGroup view = (ViewGroup) dashboard.findViewById(slot);
            if (view.getVisibility() == View.VISIBLE) {
                names.add(((TextView) view.getChildAt(1)).getText().toString());
            }
        }
        return names;
    }

    /** Pulls the SwipeRefreshLayout down past the refresh distance and lets go, as a finger would. */
    static void pullToRefresh(Activity activity, int refreshLayoutId) {
        View refresh = activity.findViewById(refreshLayoutId);
        long down = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 60; y <= 1200; y += 60) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        assertTrue("the pull started a refresh", ((SwipeRefreshLayout) refresh).isRefreshing());
        // The spinner settles with a view animation, and the end of that animation calls the refresh
        // listener. Robolectric runs the animation but never calls the view's onAnimationEnd, so it
        // is called here.
        for (int i = 0; i < ((ViewGroup) refresh).getChildCount(); i++) {
            View spinner = ((ViewGroup) refresh).getChildAt(i);
            if (spinner.getAnimation() != null) {
                try {
                    Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(spinner);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        idle();
    }

    static void assertShown(Activity activity, String expected) {
        List<String> shown = texts(activity.getWindow().getDecorView());
        if (!shown.contains(expected)) {
            assertEquals("shown texts", expected, shown.toString());
        }
    }
}
