/*
 * Runs the welcome screen, where a two-tab bottom bar swaps a login fragment and a register
 * fragment inside one container. The activity also receives the login outcome through the
 * SFUserLoginData callbacks. An empty success message opens the dashboard and closes this screen.
 * A non-empty one opens squad selection and keeps this screen alive, registered on the EventBus,
 * until an EventGlobal reporting a selected squad arrives and finishes it. Error messages are
 * shown as toasts.
 */
package com.zalrelin.football.league;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zalrelin.football.league.fragments.welcome.FragmentAWLogin;
import com.zalrelin.football.league.fragments.welcome.FragmentAWRegister;
import com.zalrelin.football.league.helpers.SFUserLoginData;
import com.zalrelin.football.league.model_events.EventGlobal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityWelcome extends ActivityBase implements FragmentAWRegister.FragmentAWRegisterIFace,
        SFUserLoginData.SFUserLoginDataIFace {

    BottomNavigationBar aw_bnb_selector;
    Context context;
    /**
     * Hold the last fragment instances created by switchFragments; on a recreated activity they
     * stay null, because nothing new is committed when a saved state is passed.
     */
    FragmentAWLogin fragmentAWLogin;
    FragmentAWRegister fragmentAWRegister;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        context = this;
        // Registered for the whole life of the screen: the squad-selected event arrives while
        // ActivitySelectSquad covers it.
        EventBus.getDefault().register(this);

        aw_bnb_selector = findViewById(R.id.aw_bnb_selector);

        // add items to bottom nav bar
        aw_bnb_selector.
                addItem(new BottomNavigationItem(R.drawable.ic_action_log_in, getString(R.string.app_login))).
                addItem(new BottomNavigationItem(R.drawable.ic_action_sign_up, getString(R.string.app_register))).
                initialise();

        aw_bnb_selector.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // A tap always switches, so null is passed even when the activity was recreated.
                if (position == 0) {
                    switchFragments(true, null);
                } else {
                    switchFragments(false, null);
                }
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });

        // Tab 0 is the login tab, which matches the fragment placed by the call below.
        aw_bnb_selector.setFirstSelectedPosition(0);

        // On first launch the state is null, so the login fragment is committed. After a
        // recreation nothing is committed, and the fragment the fragment manager restored stays in
        // the container.
        switchFragments(true, savedInstanceState);
    }

    /**
     * This method does fragment transaction on basis of flag, passed.
     *
     * @param flag              if true, login fragment will be added or replaced by register fragment added
     * @param savedInstanceState this is passed from onCreate of this activity
     */
    private void switchFragments(boolean flag, Bundle savedInstanceState) {
        // Both branches use replace on the same container, so at most one of the two fragments is
        // attached at a time.
        if (flag) {
            // Does nothing if the inflated layout has no aw_fl_root container.
            if (findViewById(R.id.aw_fl_root) != null) {
                if (savedInstanceState == null) {
                    fragmentAWLogin = new FragmentAWLogin();
                    getSupportFragmentManager().beginTransaction().replace(R.id.aw_fl_root,
                            fragmentAWLogin).commit();
                }
            }
        } else {
            if (findViewById(R.id.aw_fl_root) != null) {
                if (savedInstanceState == null) {
                    fragmentAWRegister = new FragmentAWRegister();

                    getSupportFragmentManager().beginTransaction().replace(R.id.aw_fl_root,
                            fragmentAWRegister).commit();

                    // The key listener is set right after the transaction is committed, and only
                    // when the base-class check on the new instance returns true.
                    if (ensureNonNulFragment(fragmentAWRegister)) {
                        fragmentAWRegister.setKeyListener();
                    }
                }
            }
        }
    }

    @Override
    public void handleBackPressFromFragment() {
        // Lets a fragment route its back request through the activity's normal back handling.
        onBackPressed();
    }

    // FragmentAWRegisterIFace method implementation
    @Override
    public void openFLoginFragment() {
        // Passing false moves the tab highlight without firing onTabSelected, so the fragment
        // switch happens only once, in the next line.
        aw_bnb_selector.selectTab(0, false);
        switchFragments(true, null);
    }

    // SFUserLoginDataIFace method implementation
    @Override
    public void onErrorLogin(String message) {
        // A message equal to "Verify" produces no toast; any other text is shown. The message must
        // be non-null, or equals throws.
        if (!message.equals("Verify")) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFetchingDataError(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String message) {
        // An empty message means go to the dashboard, and this screen is closed. Any other message
        // opens squad selection on top, and this screen is closed later by getGlobalEvent.
        if (message.isEmpty()) {
            startActivity(new Intent(context, ActivityDashboardContainer.class));
            finish();
        } else {
            startActivity(new Intent(context, ActivitySelectSquad.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so the bus does not keep delivering events to
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // event bus callback methods
    @Subscribe
    public void getGlobalEvent(EventGlobal e) {
        // Events that do not report a selected squad are ignored.
        if (e.isSquadSelected()) {
            finish();
        }
    }
}
