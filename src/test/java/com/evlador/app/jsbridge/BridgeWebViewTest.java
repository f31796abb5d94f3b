/*
 * Robolectric tests of BridgeWebView's two-way message bridge. Page-to-Java traffic is simulated
 * by calling the PageInterface object registered as the nativeBridge JavaScript interface, and
 * Java-to-page traffic is read back from the last script the shadow web view evaluated. The tests
 * cover a page call to a registered handler, a Java call that the page answers, and messages that
 * must get no reply.
 */
package com.evlador.app.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlador.app.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BridgeWebViewTest extends AppTestCase {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh web view and
     * handlers registered in one test never reach another.
     */
    private final BridgeWebView webView = new BridgeWebView(app());

    /** Plays the page's script: window.nativeBridge.send(message). */
    private void pageSends(String json) {
        ((BridgeWebView.PageInterface) shadowOf(webView).getJavascriptInterface("nativeBridge")).send(json);
        // Idling the main looper runs whatever the bridge posted in response, such as a reply
        // script.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last message Java handed to the page's _handleMessageFromNative. */
    private JSONObject pageReceived() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The script must begin with this call at index 0, so a reply sent in any other form fails
        // here.
        assertEquals(0, js.indexOf("WebViewJavascriptBridge._handleMessageFromNative("));
        // Worked example: for the script
        // WebViewJavascriptBridge._handleMessageFromNative("{\"responseId\":\"cb_7\"}"), the text
        // between the first '(' and the last ')' is a quoted JavaScript string. Wrapping it in
        // brackets makes a one-element JSON array, getString(0) unescapes it, and the result is
        // parsed as the message object.
        return new JSONObject(new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(0));
    }

    @Test
    public void thePageCallsARegisteredHandlerAndGetsItsAnswer() throws Exception {
        // The handler answers through its callback, which the bridge turns into a message keyed by
        // the page's callbackId.
        webView.registerHandler("greet", (data, function) -> function.onCallBack("hello " + data));
        pageSends("{\"handlerName\":\"greet\",\"data\":\"Li\",\"callbackId\":\"cb_7\"}");
        JSONObject answer = pageReceived();
        assertEquals("cb_7", answer.getString("responseId"));
        assertEquals("hello Li", answer.getString("responseData"));
    }

    @Test
    public void callHandlerReachesThePageAndItsAnswerReachesTheCallback() throws Exception {
        String[] got = new String[1];
        webView.callHandler("getAppLocation", new JSONObject().put("lat", "32.1"), data -> got[0] = data);
        JSONObject call = pageReceived();
        assertEquals("getAppLocation", call.getString("handlerName"));
        // The JSONObject argument reaches the page as its string form, not as a nested object.
        assertEquals("{\"lat\":\"32.1\"}", call.getString("data"));
        // The page answers by echoing the callbackId that Java generated as responseId, which is
        // how the bridge finds the Java callback.
        pageSends(new JSONObject().put("responseId", call.getString("callbackId")).put("responseData", "ok").toString());
        assertEquals("ok", got[0]);
        got[0] = null;
        // A second answer with the same id must be ignored, so the callback fires only once and is
        // dropped after use.
        pageSends(new JSONObject().put("responseId", call.getString("callbackId")).put("responseData", "again").toString());
        assertNull(got[0]);
    }

    @Test
    public void callsWithoutCallbackUnknownHandlersAndBadMessagesGetNoAnswer() throws Exception {
        boolean[] ran = new boolean[1];
        webView.registerHandler("log", (data, function) -> {
            ran[0] = true;
            function.onCallBack("unwanted");
        });
        // This message has no callbackId, so the handler runs and calls its callback, but nothing
        // may be sent back.
        pageSends("{\"handlerName\":\"log\",\"data\":\"x\"}");
        pageSends("{\"handlerName\":\"missing\",\"data\":\"x\",\"callbackId\":\"cb_1\"}");
        pageSends("not json");
        assertTrue(ran[0]);
        // A null last-evaluated script shows that none of the three messages (the call without a
        // callback, the unknown handler, the non-JSON text) made Java run any script on the page.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }
}
