/*
 * Drives WeChat round trips through intents. answer builds an entry activity carrying a command,
 * an error code and a fixed auth code. FirstActivity's static web view then evaluates JavaScript,
 * which pageReceived reads back. The page replies through pageSends. Bridge tests build
 * FirstActivity first, because the helpers read its static mBwvContent.
 */
package com.evlador.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;

import com.evlador.app.AppTestCase;
import com.evlador.app.R;
import com.evlador.app.jsbridge.BridgeWebView;
import com.evlador.app.ui.FirstActivity;
import com.evlador.app.ui.LoginActivity;
import com.evlador.app.ui.NewsDetailActivity;
import com.evlador.app.ui.UserBindActivity;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.MediaUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WeChatTest extends AppTestCase {


    /** WeChat answering the app: starts the entry activity as the SDK would. */
    private static <T extends Activity> T answer(Class<T> entry, String command, int errCode) {
        // Every answer carries auth-code-1, the code the auth test expects to reach the page.
        Intent intent = new Intent(app(), entry).putExtra("wx_command", command)
                .putExtra("wx_err_code", errCode).putExtra("wx_code", "auth-code-1");
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    private static JSONObject pageReceived() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(FirstActivity.mBwvContent).getLastEvaluatedJavascript();
        // Takes the text between the first '(' and the last ')' as one call argument, then wraps
        // it in a JSON array to unescape it. For the script f("{\"a\":1}"), element 0 becomes the
        // text {"a":1}, which is then parsed as the message.
        return new JSONObject(new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(0));
    }

    private static void pageSends(JSONObject message) {
        // The registered JavaScript interface is the page's way into the app, so sending here acts
        // as the page calling. Idling afterwards lets the app's handler run.
        Object bridge = shadowOf(FirstActivity.mBwvContent).getJavascriptInterface(BridgeWebView.INTERFACE_NAME);
        ((BridgeWebView.PageInterface) bridge).send(message.toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginByWeChatTellsItIsMissingOrSendsAnAuthRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With WeChat absent, a tip is shown and login stays open. Once installed, the same call
        // sends an auth intent to the WeChat package with the userinfo scope and finishes.
        login.loginByWeChat(null);
        assertEquals(login.getString(R.string.wechat_uninstall), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        installWeChat();
        login.loginByWeChat(null);
        Intent auth = nextStarted();
        assertEquals("com.tencent.mm", auth.getPackage());
        assertEquals("auth", auth.getStringExtra("wx_command"));
        assertEquals("snsapi_userinfo", auth.getStringExtra("wx_scope"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void theAuthCodeGoesToThePageWhoseTokenLogsTheUserIn() throws Exception {
        Robolectric.buildActivity(FirstActivity.class).setup();
        WXEntryActivity entry = answer(WXEntryActivity.class, "auth", 0);
        JSONObject call = pageReceived();
        assertEquals("doAppWxLogin", call.getString("handlerName"));
        assertEquals("auth-code-1", call.getString("data"));
        assertTrue(entry.isFinishing());

        // A responseId equal to the call's callbackId routes this data to the doAppWxLogin
        // callback, and a token in it logs the user in and is saved.
        pageSends(new JSONObject().put("responseId", call.getString("callbackId")).put("responseData", "{\"token\":\"wx-token\"}"));
        assertTrue(AppConfig.isLogin);
        assertEquals("wx-token", AppConfig.token);
        assertEquals("wx-token", MediaUtils.getString(app(), "X-Crane-Token"));
    }

    @Test
    public void anAnswerWithoutTokenKeepsTheWeChatAccountAndOpensUserBind() throws Exception {
        Robolectric.buildActivity(FirstActivity.class).setup();
        answer(WXEntryActivity.class, "auth", 0);
        pageReceived();
        // A message with handlerName is a fresh page call. With an openId and accessToken but no
        // token, both are saved and the bind screen opens without logging in.
        pageSends(new JSONObject().put("handlerName", "doAppWxLogin").put("data", "{\"openId\":\"o-1\",\"accessToken\":\"a-1\"}"));
        assertEquals("o-1", AppConfig.wxOpenId);
        assertEquals("a-1", AppConfig.wxAccessToken);
        assertEquals("o-1", MediaUtils.getString(app(), "wx_open_id"));
        assertEquals("a-1", MediaUtils.getString(app(), "wx_access_token"));
        assertEquals(UserBindActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(AppConfig.isLogin);
    }

    @Test
    public void aCancelledAuthSendsNothingToThePage() {
        Robolectric.buildActivity(FirstActivity.class).setup();
        // The script from before is kept, so an unchanged value shows that the auth with error -2
        // evaluated nothing.
        String before = shadowOf(FirstActivity.mBwvContent).getLastEvaluatedJavascript();
        WXEntryActivity entry = answer(WXEntryActivity.class, "auth", -2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, shadowOf(FirstActivity.mBwvContent).getLastEvaluatedJavascript());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void thePayAnswerLoadsThePaySuccessPageAndSetsTheCacheModeByResult() {
        Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity.mOrderNum = "T7";
        WebSettings settings = FirstActivity.mBwvContent.getSettings();
        // Error -2 still loads the pay-success page for order T7 and turns caching off; error 0
        // then sets cache-else-network.
        WXPayEntryActivity pay = answer(WXPayEntryActivity.class, "pay", -2);
        assertEquals("https://store.mallhost.example/#/pages/shop/order/paysuccess?out_trade_no=T7",
                shadowOf(FirstActivity.mBwvContent).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertTrue(pay.isFinishing());
        answer(WXPayEntryActivity.class, "pay", 0);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, settings.getCacheMode());
    }

    @Test
    public void newsIsSharedToSessionAndTimelineAndSinaShowsItsTip() {
        installWeChat();
        Intent intent = new Intent(app(), NewsDetailActivity.class).putExtra("news_id", "n1001");
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        waitFor(() -> news.newsTitle != null);
        int[] entries = {R.id.tv_share_wechat, R.id.tv_share_circle, R.id.tv_share_sina};
        // The loop index is the share scene: 0 and 1 each start a share intent with that scene.
        // Index 2, Sina, starts nothing, and its tip is the latest toast after the loop.
        for (int scene = 0; scene < entries.length; scene++) {
            news.shareButton.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(entries[scene]).performClick();
            assertFalse(dialog.isShowing());
            if (scene < 2) {
                Intent share = nextStarted();
                assertEquals("share", share.getStringExtra("wx_command"));
                assertEquals(scene, share.getIntExtra("wx_scene", -1));
                assertEquals("2024 华东奇石博览会下月开幕", share.getStringExtra("wx_title"));
                assertEquals("http://shop.sample-store.example/#/pages/cms/detail?id=n1001", share.getStringExtra("wx_webpage_url"));
            }
        }
        assertEquals(news.getString(R.string.news_detail_share_tip), ShadowToast.getTextOfLatestToast());
    }
}
