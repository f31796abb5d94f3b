/*
 * Tests that the H5 screen locates the device and hands the geocoded address to its web page
 * through the JavaScript bridge. It also tests that the screen asks for the location permission,
 * or opens the location settings, when either is missing. Robolectric's location shadow supplies a
 * fixed GPS fix. Each test waits for addressInfo to become non-null, which marks a finished
 * lookup.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.evlador.app.AppTestCase;
import com.evlador.app.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

public class LoadH5ActivityTest extends AppTestCase {

    private static ShadowLocationManager locations() {
        return shadowOf(app().getSystemService(LocationManager.class));
    }

    /**
     * Only the last-known GPS fix is set, and that is enough for the screen to locate.
     */
    private static void locatedInNanjing() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.0603);
        fix.setLongitude(118.7969);
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void answersThePagesGetAppLocationWithTheGeocodedAddress() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locatedInNanjing();
        LoadH5Activity activity = Robolectric.buildActivity(LoadH5Activity.class).setup().get();
        assertEquals("https://shop.mallapp.example/", shadowOf(activity.webView).getLastLoadedUrl());
        // The address lookup finishes off the main thread, so the bridge is queried only once
        // addressInfo is set.
        waitFor(() -> activity.addressInfo != null);

        // Sends a message to the bridge as the page would. Its callbackId must come back as the
        // responseId of the reply.
        Object bridge = shadowOf(activity.webView).getJavascriptInterface(BridgeWebView.INTERFACE_NAME);
        ((BridgeWebView.PageInterface) bridge).send("{\"handlerName\":\"getAppLocation\",\"data\":\"\",\"callbackId\":\"cb_1\"}");
        // Idling the main looper runs the queued reply so the WebView records the evaluated
        // script.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
        // The reply is a JavaScript call whose one argument is a JSON string literal. The text
        // between the first "(" and the last ")" is wrapped in brackets so JSONArray unquotes it.
        // For example, f("{\"responseId\":\"cb_1\"}") yields the inner object.
        JSONObject answer = new JSONObject(new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(0));
        assertEquals("cb_1", answer.getString("responseId"));
        JSONObject address = new JSONObject(answer.getString("responseData"));
        assertEquals("江苏省南京市玄武区中山路18号", address.getString("lcAddress"));
        assertEquals(32.0603, address.getDouble("lat"), 1e-9);
        assertEquals(118.7969, address.getDouble("lng"), 1e-9);
    }

    @Test
    public void withoutPermissionOrGpsItAsksOrOpensTheLocationSettingsAndLocatesOnceGiven() {
        locatedInNanjing();
        ActivityController<LoadH5Activity> screen = Robolectric.buildActivity(LoadH5Activity.class).setup();
        // With no permission granted, setup requests PERMISSIONS with request code 1315 and does
        // not locate yet.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        assertArrayEquals(LoadH5Activity.PERMISSIONS, asked.requestedPermissions);
        assertEquals(1315, asked.requestCode);
        assertNull(screen.get().addressInfo);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A zero-filled int array means every permission was granted, since PERMISSION_GRANTED is
        // 0.
        screen.get().onRequestPermissionsResult(1315, LoadH5Activity.PERMISSIONS, new int[LoadH5Activity.PERMISSIONS.length]);
        waitFor(() -> screen.get().addressInfo != null);

        // With permission granted but GPS off, setup opens the location settings for result, with
        // the same code 1315.
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<LoadH5Activity> gpsOff = Robolectric.buildActivity(LoadH5Activity.class).setup();
        ShadowActivity.IntentForResult settings = shadowOf(gpsOff.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1315, settings.requestCode);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Even a cancelled result leads to locating once the provider is enabled again.
        shadowOf(gpsOff.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> gpsOff.get().addressInfo != null);
    }
}
