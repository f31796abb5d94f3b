/*
 * Robolectric tests of FirstActivity, the web-view shell that loads the shop page. They drive its
 * static web view mBwvContent, its webViewClient and chromeClient, the nativeMethod JavaScript
 * interface and its dialogs directly. Outcomes are read from Robolectric shadows: loaded URLs,
 * evaluated scripts, started intents, requested permissions and toasts. The covered paths are the
 * consent dialog with its permission or GPS-settings step, location sent through the bridge,
 * status-bar colours per page, dial links, offline and failed-load handling, favicon interception,
 * file choosing by gallery or camera, and sharing and paying through WeChat.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evlador.app.AppTestCase;
import com.evlador.app.R;
import com.evlador.app.util.MediaUtils;

import com.tencent.sonic.sdk.SonicEngine;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FirstActivityTest extends AppTestCase {

    private FirstActivity start() {
        // setup() runs the full create-start-resume cycle, so the first page load and any consent
        // dialog happen inside start().
        return Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as bridge scripts and location
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The network info that was active before the first setOnline call, kept so that going back
     * online restores that same object.
     */
    private NetworkInfo online;

    private void setOnline(boolean on) {
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        if (online == null) {
            // Captured only on the first call, so a later call never records the null that was set
            // to simulate offline.
            online = manager.getActiveNetworkInfo();
        }
        // A null active network is how offline is simulated.
        shadowOf(manager).setActiveNetworkInfo(on ? online : null);
    }


    /** The last message Java sent to the page through the bridge. */
    private static JSONObject pageMessage() throws Exception {
        idle();
        // mBwvContent is static, so no activity is needed. The quoted literal inside the call's
        // parentheses is unwrapped through a one-element JSON array, then parsed as the message.
        String js = shadowOf(FirstActivity.mBwvContent).getLastEvaluatedJavascript();
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        return new JSONObject(new JSONArray("[" + quoted + "]").getString(0));
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Minimal request: only the URL and the main-frame flag vary, and it is always a GET with
        // a gesture, no redirect and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private View dialogView(Dialog dialog, int id) {
        // Checks that the dialog is showing first, so a test fails here rather than on a null view
        // from a closed dialog.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().findViewById(id);
    }

    /**
     * Synthesises a downward drag at x 50: down at y 10, moves to 60 and then 600, and up at 600,
     * each event 50 ms after the last. That is a 590 px pull, which the tests rely on to start the
     * layout's refresh.
     */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
        }
    }

    @Test
    public void onlineStartLoadsTheShopWithNativeMethodAndAsksForPrivacyConsent() {
        // Clears the static engine singleton, so start() must create a new one, whose runtime
        // context is then checked to be the application rather than the activity.
        SonicEngine.sInstance = null;
        FirstActivity activity = start();
        assertEquals(app(), SonicEngine.sInstance.runtime.context);
        assertEquals("https://store.example/", shadowOf(FirstActivity.mBwvContent).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, FirstActivity.mBwvContent.getSettings().getMixedContentMode());
        assertTrue(shadowOf(FirstActivity.mBwvContent).getJavascriptInterface("nativeMethod") instanceof FirstActivity.NativeJsInterface);
        // The web view is attached inside contentContainer.
        assertEquals(activity.contentContainer, FirstActivity.mBwvContent.getParent());
        // On the first start, the consent dialog shows the load_tip text.
        TextView content = (TextView) dialogView(ShadowAlertDialog.getLatestDialog(), R.id.tv_content);
        assertEquals(activity.getString(R.string.load_tip), content.getText().toString());
    }

    @Test
    public void agreeAsksForPermissionsOrOpensLocationSettingsWhenGpsIsOff() {
        FirstActivity activity = start();
        // Agreeing sets is_first to true, hides the welcome image and requests
        // FirstActivity.permissions.
        dialogView(ShadowAlertDialog.getLatestDialog(), R.id.tv_agree).performClick();
        assertTrue(MediaUtils.getBoolean(activity, "is_first"));
        assertEquals(View.GONE, activity.welcomeImage.getVisibility());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1315, asked.requestCode);
        assertArrayEquals(FirstActivity.permissions, asked.requestedPermissions);

        // Resets is_first so the consent dialog shows again, and turns GPS off; agreeing then
        // opens location settings for result under the same request code as the permission
        // request.
        MediaUtils.putBoolean(app(), "is_first", false);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        FirstActivity second = start();
        dialogView(ShadowAlertDialog.getLatestDialog(), R.id.tv_agree).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1315, settings.requestCode);
    }

    @Test
    public void cancelClosesAndLaterStartsShowNoDialog() {
        FirstActivity activity = start();
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        // Cancel closes the dialog, finishes the activity and leaves is_first false.
        dialogView(dialog, R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(MediaUtils.getBoolean(activity, "is_first"));

        // With is_first true, a later start shows no dialog: the latest dialog is still the one
        // from the first start.
        MediaUtils.putBoolean(app(), "is_first", true);
        start();
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void theLocationIsKeptAndSentToThePageWhenAPageFinishes() throws Exception {
        // Granted up front, so the activity can use location without asking.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FirstActivity activity = start();
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "江苏省南京市玄武区中山路18号");
        // The geocoder is a private field of the location client; it is reached by reflection so
        // that its shadow can be given a reverse-geocoding result.
        Geocoder geocoder = ReflectionHelpers.getField(activity.mLocationClient, "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.0603);
        fix.setLongitude(118.7969);
        // The simulated fix goes through the system LocationManager, and idle() delivers it.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();

        // A finished page triggers the getAppLocation call; latitude and longitude arrive as
        // strings, and isApp is true.
        activity.webViewClient.onPageFinished(FirstActivity.mBwvContent, "http://store.example/#/");
        JSONObject message = pageMessage();
        assertEquals("getAppLocation", message.getString("handlerName"));
        JSONObject data = new JSONObject(message.getString("data"));
        assertEquals("32.0603", data.getString("lat"));
        assertEquals("118.7969", data.getString("lng"));
        assertEquals("江苏省南京市玄武区中山路18号", data.getString("lcAddress"));
        assertTrue(data.getBoolean("isApp"));
    }

    @Test
    public void statusBarColourFollowsThePage() {
        FirstActivity activity = start();
        // urls[i] pairs with colours[i], and the last page, a goods detail page, gets white.
        // Passing the URL as the assertion message names the page that failed.
        String[] urls = {"https://store.example/#/", "https://store.example/#/pages/info/list",
                "https://store.example/#/pages/shop/index", "https://store.example/#/pages/bulter/home",
                "https://store.example/#/pages/cms/index", "https://store.example/#/pages/shop/goods/detail?id=1"};
        int[] colours = {R.color.home_top_blue, R.color.bso_top_bg, R.color.mall_top_bg,
                R.color.address_top_bg, R.color.news_detail_top_bg, R.color.white};
        for (int i = 0; i < urls.length; i++) {
            activity.webViewClient.onPageFinished(FirstActivity.mBwvContent, urls[i]);
            assertEquals(urls[i], activity.getColor(colours[i]), activity.getWindow().getStatusBarColor());
        }
    }

    @Test
    public void telLinksDial() {
        FirstActivity activity = start();
        // The activity turns the tel: request into a dial intent that carries the same URI.
        activity.webViewClient.shouldOverrideUrlLoading(FirstActivity.mBwvContent, request("tel:4008001234", true));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void aFailedLoadShowsTheNoNetworkTipWhoseRefreshReloadsOnceOnline() {
        FirstActivity activity = start();
        // A host-lookup error replaces the page with about:blank and swaps the content for the
        // no-network layout.
        activity.webViewClient.onReceivedError(FirstActivity.mBwvContent, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://store.example/");
        assertEquals("about:blank", shadowOf(FirstActivity.mBwvContent).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.noNetworkLayout.getVisibility());
        assertEquals(View.GONE, activity.contentLayout.getVisibility());

        // While offline, the refresh tip only shows the no_network_tip3 toast and does not reload.
        setOnline(false);
        activity.refreshText.performClick();
        assertEquals(activity.getString(R.string.no_network_tip3), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(FirstActivity.mBwvContent).getReloadInvocations());
        setOnline(true);
        // Once online, one tap restores the content layout and reloads exactly once.
        activity.refreshText.performClick();
        assertEquals(View.GONE, activity.noNetworkLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.contentLayout.getVisibility());
        assertEquals(1, shadowOf(FirstActivity.mBwvContent).getReloadInvocations());
    }

    @Test
    public void theFaviconComesFromTheAssets() throws Exception {
        FirstActivity activity = start();
        // A favicon request is answered from the assets as image/png, while the main-frame request
        // gets null, which leaves that load to the web view.
        WebResourceResponse icon = activity.webViewClient.shouldInterceptRequest(FirstActivity.mBwvContent,
                request("http://store.example/favicon.ico", false));
        assertEquals("image/png", icon.getMimeType());
        assertArrayEquals(activity.getAssets().open("empty_favicon.ico").readAllBytes(), icon.getData().readAllBytes());
        assertNull(activity.webViewClient.shouldInterceptRequest(FirstActivity.mBwvContent, request("http://store.example/", true)));
    }

    @Test
    public void thePickedImageGoesBackToThePage() {
        FirstActivity activity = start();
        Uri[][] given = new Uri[1][];
        // Opens the chooser dialog; the callback records what the page would receive.
        activity.chromeClient.onShowFileChooser(FirstActivity.mBwvContent, value -> given[0] = value, null);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The gallery entry closes the picker and asks for any image with ACTION_GET_CONTENT.
        dialogView(picker, R.id.me_local_photo).performClick();
        assertFalse(picker.isShowing());
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());

        Uri picked = Uri.parse("content://downloads/7");
        Uri stored = Uri.parse("content://media/external/images/media/1");
        // An 8 by 8 PNG is served as the picked file's bytes, and the resolver shadow accepts a
        // write to the stored URI.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity.getContentResolver()).registerOutputStream(stored, new ByteArrayOutputStream());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The page gets the media-store URI the image was written to, not the picked one.
        assertArrayEquals(new Uri[]{stored}, given[0]);
    }

    @Test
    public void cancellingGivesThePageNothingAndTheCameraNeedsItsPermission() {
        FirstActivity activity = start();
        // given starts non-null, so a null after cancel proves that the callback ran with null.
        Uri[][] given = {new Uri[0]};
        activity.chromeClient.onShowFileChooser(FirstActivity.mBwvContent, value -> given[0] = value, null);
        dialogView(ShadowDialog.getLatestDialog(), R.id.me_cancel).performClick();
        assertNull(given[0]);

        activity.chromeClient.onShowFileChooser(FirstActivity.mBwvContent, value -> given[0] = value, null);
        // Without the CAMERA permission, take-photo requests that permission instead of starting
        // the camera.
        dialogView(ShadowDialog.getLatestDialog(), R.id.me_take_photo).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void theCameraTakesAPhotoThatIsCropped() {
        // Grants CAMERA and registers an activity that resolves ACTION_IMAGE_CAPTURE, so the
        // camera intent can start.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        FirstActivity activity = start();
        Uri[][] given = {new Uri[0]};
        activity.chromeClient.onShowFileChooser(FirstActivity.mBwvContent, value -> given[0] = value, null);
        dialogView(ShadowDialog.getLatestDialog(), R.id.me_take_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FirstActivity.CHOSE_FROM_CAMERA, shot.requestCode);
        // The camera is told to write the shot to activity.cameraUri through EXTRA_OUTPUT.
        assertEquals(activity.cameraUri, shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class));

        // A successful shot starts the crop action on that same URI under CAMERA_CROP.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FirstActivity.CAMERA_CROP, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(activity.cameraUri, crop.intent.getData());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The crop result without data hands the page null; since given started non-null, this
        // also shows the callback ran.
        assertNull(given[0]);
    }

    @Test
    public void offlineTheOfflineLayoutOpensNoNetworkAndPullingTriesAgain() {
        // Offline at start, the refresh layout with its offline tiles is shown instead of the web
        // content.
        setOnline(false);
        FirstActivity activity = start();
        assertEquals(View.VISIBLE, activity.refreshLayout.getVisibility());
        int[] tiles = {R.id.llDefault, R.id.l1, R.id.l2, R.id.r1, R.id.r2, R.id.r3, R.id.img1, R.id.img2, R.id.home_banner, R.id.srlContent};
        for (int tile : tiles) {
            // performClick returns true only if a click listener is set; every tile, including the
            // refresh layout itself, opens NoNetWorkActivity.
            assertTrue(activity.findViewById(tile).performClick());
            assertEquals(NoNetWorkActivity.class.getName(), nextStarted().getComponent().getClassName());
        }

        // A pull while still offline leaves the offline layout showing, keeps the content hidden
        // and stops the refresh.
        pull(activity.refreshLayout);
        assertEquals(View.VISIBLE, activity.refreshLayout.getVisibility());
        assertEquals(View.GONE, activity.contentContainer.getVisibility());
        assertFalse(activity.refreshLayout.isRefreshing());
        setOnline(true);
        // After going online, a pull hides the refresh layout, shows the content, loads the shop
        // and brings up the consent dialog.
        pull(activity.refreshLayout);
        assertEquals(View.GONE, activity.refreshLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.contentContainer.getVisibility());
        assertEquals("https://store.example/", shadowOf(FirstActivity.mBwvContent).getLastLoadedUrl());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    private static String shareJson(String image) {
        // Share payload in which only the image file name varies; the relative shareHref is
        // expected back joined to the page host.
        return "{\"shareImg\":\"http://store.example/images/" + image + ".png\",\"shareTitle\":\"灵璧石\","
                + "\"shareHref\":\"/#/pages/shop/goods/detail?id=3\",\"shareText\":\"精品\"}";
    }

    private static Bitmap thumb(Intent share) {
        // Decodes the thumbnail bytes that the share intent carries under wx_thumb_data.
        byte[] thumb = share.getByteArrayExtra("wx_thumb_data");
        return BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
    }

    /** The blue level of the thumbnail that a share carried to WeChat: low for a dark picture, high for a light one. */
    private static int thumbGrey(Intent share) {
        // Reads the pixel at (80, 80), which must lie inside the thumbnail; masking the ARGB int
        // with 0xFF keeps its lowest byte, the blue one.
        return thumb(share).getPixel(80, 80) & 0xFF;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the thumbnail is drawn on a Canvas
    public void sharingSendsThePageWithItsOwnPictureToWeChatOrTellsItIsMissing() {
        FirstActivity activity = start();
        FirstActivity.NativeJsInterface page = (FirstActivity.NativeJsInterface) shadowOf(FirstActivity.mBwvContent).getJavascriptInterface("nativeMethod");
        // Without WeChat installed, the share shows the no-WeChat toast and starts nothing, though
        // the picture is still fetched into handlerBitmap.
        page.doAppShare(shareJson("goods-lingbi"));
        assertEquals(activity.getString(R.string.text_event_share_noweichat), ShadowToast.getTextOfLatestToast());
        waitFor(() -> activity.handlerBitmap != null);
        assertNull(nextStarted());

        installWeChat();
        page.doAppShare(shareJson("goods-yingshi"));
        Intent share = awaitStarted();
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("share", share.getStringExtra("wx_command"));
        assertEquals("灵璧石", share.getStringExtra("wx_title"));
        assertEquals("精品", share.getStringExtra("wx_description"));
        assertEquals("http://store.example/#/pages/shop/goods/detail?id=3", share.getStringExtra("wx_webpage_url"));
        // Each thumbnail must come from its own share's picture: this one is dark (blue under
        // 0x40) and the next is light (over 0xC0), so reusing an earlier bitmap fails.
        assertTrue(thumbGrey(share) < 0x40);
        page.doAppShare(shareJson("goods-kunshi"));
        assertTrue(thumbGrey(awaitStarted()) > 0xC0);
        // A picture that fails to load still shares, only without thumbnail bytes.
        page.doAppShare(shareJson("missing"));
        assertNull(awaitStarted().getByteArrayExtra("wx_thumb_data"));

        // 300 by 150 opaque random pixels passed straight to shareWeixin; the resulting thumbnail
        // is expected to be 150 px wide.
        int[] noise = RANDOM.ints(300 * 150).map(c -> c | 0xFF000000).toArray();
        activity.shareWeixin(Bitmap.createBitmap(noise, 300, 150, Bitmap.Config.ARGB_8888));
        assertEquals(150, thumb(nextStarted()).getWidth());
    }

    @Test
    public void anOrderIsPaidThroughWeChatAndItsAnswerLoadsThePaySuccessPage() {
        start();
        installWeChat();
        FirstActivity.NativeJsInterface page = (FirstActivity.NativeJsInterface) shadowOf(FirstActivity.mBwvContent).getJavascriptInterface("nativeMethod");
        // The order JSON carries the fields the pay request uses, and its out_trade_no is passed
        // on to the success page.
        page.doAppOrder("{\"appid\":\"wxapp\",\"partnerid\":\"p1\",\"prepayid\":\"pre9\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\",\"out_trade_no\":\"T20240501\"}");
        // doAppOrder starts two intents: first the one later used to build the pay-result
        // activity, then the pay request to the WeChat package.
        Intent answer = nextStarted();
        Intent pay = nextStarted();
        assertEquals("pay", pay.getStringExtra("wx_command"));
        assertEquals("com.tencent.mm", pay.getPackage());
        assertEquals("pre9", pay.getStringExtra("wx_prepay_id"));
        assertEquals("p1", pay.getStringExtra("wx_partner_id"));
        assertEquals("s1", pay.getStringExtra("wx_sign"));
        assertEquals("Sign=WXPay", pay.getStringExtra("wx_package_value"));

        // Building WXPayEntryActivity from the first intent delivers the payment answer, and
        // FirstActivity then loads the pay-success page with the order's out_trade_no.
        Robolectric.buildActivity(com.evlador.app.wxapi.WXPayEntryActivity.class, answer).setup();
        assertEquals("https://store.mallhost.example/#/pages/shop/order/paysuccess?out_trade_no=T20240501",
                shadowOf(FirstActivity.mBwvContent).getLastLoadedUrl());
    }
}
