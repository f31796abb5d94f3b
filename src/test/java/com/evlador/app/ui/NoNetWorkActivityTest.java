/*
 * Checks the two actions of the no-network screen: the back area finishes the activity, and the
 * setting view starts the system Wi-Fi picker, matched by its intent action.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlador.app.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoNetWorkActivityTest extends AppTestCase {

    @Test
    public void backCloses() {
        NoNetWorkActivity activity = Robolectric.buildActivity(NoNetWorkActivity.class).setup().get();
        // isFinishing turns true as soon as finish() is called, so no lifecycle stepping is needed
        // before the check.
        activity.backLayout.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSettingOpensTheWifiSettings() {
        NoNetWorkActivity activity = Robolectric.buildActivity(NoNetWorkActivity.class).setup().get();
        activity.settingView.performClick();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", nextStarted().getAction());
    }
}
