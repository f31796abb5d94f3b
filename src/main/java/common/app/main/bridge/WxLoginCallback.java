/*
 * Handles the page's answer to a WeChat login. An answer with a non-empty token stores it in
 * AppConfig and preferences and marks the user logged in; any other JSON object has its openId and
 * accessToken stored the same way and then opens UserBindActivity. Data that is not a JSON object
 * is only logged.
 */
package common.app.main.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evlador.app.jsbridge.OnBridgeCallback;
import com.evlador.app.ui.UserBindActivity;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.MediaUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页对微信登录授权码的回答：{"token": ...} 表示已登录；
 * 否则 {"openId": ..., "accessToken": ...} 需要绑定手机号
 */
public class WxLoginCallback implements OnBridgeCallback {
    public final Activity activity;

    public WxLoginCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallBack(String data) {
        try {
            // Data that is not a JSON object throws JSONException and ends in the log line below.
            JSONObject answer = new JSONObject(data);
            // optString gives an empty string for a missing token, so a missing or empty token
            // both lead to the binding branch.
            String token = answer.optString("token");
            if (!TextUtils.isEmpty(token)) {
                AppConfig.token = token;
                AppConfig.isLogin = true;
                // The preference keys isLogin and X-Crane-Token keep the login across restarts;
                // AppConfig holds it only in memory.
                MediaUtils.putBoolean(activity, "isLogin", true);
                MediaUtils.putString(activity, "X-Crane-Token", token);
                return;
            }
            // Missing openId or accessToken become empty strings, which are still stored.
            AppConfig.wxOpenId = answer.optString("openId");
            AppConfig.wxAccessToken = answer.optString("accessToken");
            MediaUtils.putString(activity, "wx_open_id", AppConfig.wxOpenId);
            MediaUtils.putString(activity, "wx_access_token", AppConfig.wxAccessToken);
            // The intent has no extras; the credentials are available to the next screen through
            // AppConfig and the preferences just written.
            activity.startActivity(new Intent(activity, UserBindActivity.class));
        } catch (JSONException e) {
            Log.d("data", "wx login answer: " + data);
        }
    }
}
