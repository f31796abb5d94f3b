/*
 * Tests the main screen's bottom navigation. Tab 0 shows homeFragment. Tabs 1 to 3 open
 * LoadUrlActivity for result, with the tab index as the request code. Tab 4 shows personalFragment
 * when logged in and opens LoginActivity when not. The start helper drains the location-permission
 * request the home page makes, so later checks of started activities see only what a tap starts.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evlador.app.AppTestCase;
import com.evlador.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class MainActivityTest extends AppTestCase {

    /** MainActivity as it opens; without the location permission its home page asks for it first. */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the permission, the home page's request shows up as an activity started for
        // result with code 1315. Both reads here drain it.
        assertEquals(1315, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        return activity;
    }

    private static View tab(MainActivity activity, int index) {
        // The navigation view's first child holds the tab items in menu order.
        return ((ViewGroup) activity.navView.getChildAt(0)).getChildAt(index);
    }

    private static void tap(MainActivity activity, int index) {
        tab(activity, index).performClick();
        // Idling lets the fragment switch that the tap queued take place.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View shown(MainActivity activity) {
        // The fragment shown is the first child of the nav host container.
        return ((ViewGroup) activity.findViewById(R.id.nav_host_fragment)).getChildAt(0);
    }

    @Test
    public void opensOnTheHomeTabWithTheBackendsGoods() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.id.navigation_home, activity.navView.getSelectedItemId());
        assertSame(activity.homeFragment.rootView, shown(activity));
        // The home grid fills from the backend asynchronously, and its three goods mark a finished
        // load.
        waitFor(() -> activity.homeFragment.bsoRecycler.getChildCount() == 3);
    }

    @Test
    public void webTabsOpenLoadUrlActivityWithUrlAndTitle() {
        MainActivity activity = start();
        // Path suffix and title for tabs 1 to 3, in order.
        String[][] tabs = {{"shop/index", "精品商城"}, {"info/index", "商机展销"}, {"bulter/index", "奇石管家"}};
        for (int i = 0; i < 3; i++) {
            tap(activity, i + 1);
            IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(LoadUrlActivity.class.getName(), opened.intent.getComponent().getClassName());
            assertEquals("http://shop.sample-store.example/#/pages/" + tabs[i][0], opened.intent.getStringExtra("load_url"));
            assertEquals(tabs[i][1], opened.intent.getStringExtra("load_title"));
            assertEquals(i + 1, opened.requestCode);
        }
    }

    @Test
    public void personalTabLoggedOutOpensLoginAndCancelReturnsHome() {
        MainActivity activity = start();
        tap(activity, 4);
        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(4, login.requestCode);
        // Result code 0 is RESULT_CANCELED, after which the selection returns to the home tab.
        shadowOf(activity).receiveResult(login.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_home, activity.navView.getSelectedItemId());
        assertSame(activity.homeFragment.rootView, shown(activity));
    }

    @Test
    public void personalTabLoggedInShowsPersonalFragment() throws Exception {
        loggedInUser();
        MainActivity activity = start();
        tap(activity, 4);
        assertSame(activity.personalFragment.rootView, shown(activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // userId is set once the personal page has loaded the profile.
        waitFor(() -> activity.personalFragment.userId != null);
    }

    @Test
    public void longPressOnATabDoesNothing() {
        MainActivity activity = start();
        for (int i = 0; i < 5; i++) {
            // Each long press reports as handled, yet it changes no tab and starts nothing.
            assertTrue(tab(activity, i).performLongClick());
        }
        assertEquals(R.id.navigation_home, activity.navView.getSelectedItemId());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.homeFragment.rootView, shown(activity));
        assertNull(nextStarted());
    }
}
