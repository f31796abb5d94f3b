/*
 * Tests the generic web screen, which is driven by intent extras. A load_url, with any good_id
 * appended, or a type number chooses the page. The load_title sets the heading and the status-bar
 * colour. Further tests cover the page's nativeMethod interface that logs the user in, closing
 * only through the back view, and the WebViewClient's handling of tel: links.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;

import com.evlador.app.AppTestCase;
import com.evlador.app.R;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.MediaUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadUrlActivityTest extends AppTestCase {

    /**
     * Targets LoadUrlActivity explicitly so callers can pass a bare intent holding only extras.
     */
    private LoadUrlActivity start(Intent intent) {
        intent.setClass(app(), LoadUrlActivity.class);
        return Robolectric.buildActivity(LoadUrlActivity.class, intent).setup().get();
    }

    /**
     * Reads the URL last loaded by the WebView that AgentWeb manages.
     */
    private static String loaded(LoadUrlActivity activity) {
        return shadowOf(activity.agentWeb.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void loadsTheUrlWithItsGoodUnderItsTitleAndColour() {
        LoadUrlActivity activity = start(new Intent().putExtra("load_title", app().getString(R.string.title_mall))
                .putExtra("load_url", "http://shop.mallapp.example/#/pages/shop/goods/detail?id=").putExtra("good_id", "42"));
        // The good_id is appended to load_url as is, so "...detail?id=" plus "42" gives
        // "...detail?id=42".
        assertEquals("http://shop.mallapp.example/#/pages/shop/goods/detail?id=42", loaded(activity));
        assertEquals(activity.getString(R.string.title_mall), activity.titleView.getText().toString());
        // The mall title brings the mall_top_bg status-bar colour.
        assertEquals(activity.getColor(R.color.mall_top_bg), activity.getWindow().getStatusBarColor());
        assertEquals(activity.contentLayout, activity.agentWeb.getWebView().getParent());
    }

    @Test
    public void typesOneAndTwoLoadTheAgreements() {
        String title = app().getString(R.string.register_xy);
        // A type without a load_url picks an agreement page: 1 loads the argee page and 2 the law
        // page.
        LoadUrlActivity activity = start(new Intent().putExtra("load_title", title).putExtra("type", 1));
        assertEquals("http://shop.mallapp.example/#/pages/agreement/argee", loaded(activity));
        assertEquals(activity.getColor(R.color.address_top_bg), activity.getWindow().getStatusBarColor());
        activity = start(new Intent().putExtra("load_title", title).putExtra("type", 2));
        assertEquals("http://shop.mallapp.example/#/pages/agreement/law", loaded(activity));
    }

    @Test
    public void thePagesTokenLogsTheUserIn() {
        LoadUrlActivity activity = start(new Intent().putExtra("load_url", "http://shop.mallapp.example/#/pages/pub/auth/login"));
        LoadUrlActivity.AndroidJsInterface page = (LoadUrlActivity.AndroidJsInterface)
                shadowOf(activity.agentWeb.getWebView()).getJavascriptInterface("nativeMethod");
        // An empty token is ignored and leaves the user logged out.
        page.setAndroidUserToken("");
        assertFalse(AppConfig.isLogin);
        page.setAndroidUserToken("page-token");
        assertTrue(AppConfig.isLogin);
        assertEquals("page-token", AppConfig.token);
        // A non-empty token is stored in AppConfig and also persisted under the keys isLogin and
        // X-Crane-Token.
        assertTrue(MediaUtils.getBoolean(app(), "isLogin"));
        assertEquals("page-token", MediaUtils.getString(app(), "X-Crane-Token"));
    }

    @Test
    public void onlyBackCloses() {
        LoadUrlActivity activity = start(new Intent().putExtra("load_url", "http://shop.mallapp.example/"));
        // A key other than back does not finish the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
        activity.backView.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void telLinksDialAndOtherLinksLoad() {
        LoadUrlActivity activity = start(new Intent().putExtra("load_url", "http://shop.mallapp.example/"));
        // A tel: link starts an ACTION_DIAL intent carrying the same URI. The return value is not
        // checked here.
        activity.webViewClient.shouldOverrideUrlLoading(activity.agentWeb.getWebView(), request("tel:4008001234"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        // Ordinary http links return false so the WebView loads them itself, and nothing else is
        // started.
        assertFalse(activity.webViewClient.shouldOverrideUrlLoading(activity.agentWeb.getWebView(), request("http://shop.mallapp.example/#/pages/shop/index")));
        assertNull(nextStarted());
    }

    /**
     * Builds a main-frame GET request for the given URL so that shouldOverrideUrlLoading can be
     * called directly.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
