/*
 * Builds and starts the AgentWeb view for a LoadUrlActivity, as a Runnable so the caller decides
 * when it runs. It reads and writes the activity's public fields directly.
 */
package app.ui.handler;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.evlador.app.ui.LoadUrlActivity;

/**
 * 加载AgentWeb页面
 */
public class AgentWebLoader implements Runnable {
    public final LoadUrlActivity activity;
    public AgentWebLoader(LoadUrlActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // A non-empty goodId is appended to loadUrl in place. For example, a loadUrl ending in
        // "id=" with goodId 42 loads "id=42", and the field keeps that extended value.
        if (!TextUtils.isEmpty(activity.goodId)) {
            activity.loadUrl += activity.goodId;
        }
        // The built instance is stored back on the activity. The web view fills contentLayout,
        // uses CacheWebSettings and the activity's two clients, and exposes AndroidJsInterface to
        // page scripts under the name nativeMethod.
        activity.agentWeb = AgentWeb.with(activity).setAgentWebParent(activity.contentLayout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)).useDefaultIndicator().setAgentWebWebSettings(new CacheWebSettings(activity)).setWebViewClient(activity.webViewClient).setWebChromeClient(activity.webChromeClient).addJavascriptInterface("nativeMethod",activity.new AndroidJsInterface()).createAgentWeb().ready().go(activity.loadUrl);
    }

}
