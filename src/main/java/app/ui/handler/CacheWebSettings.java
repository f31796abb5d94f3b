/*
 * AgentWeb settings that keep the library defaults but switch the WebView cache mode, so cached
 * resources are preferred over the network.
 */
package app.ui.handler;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.evlador.app.ui.LoadUrlActivity;

/**
 * Web设置
 */
public class CacheWebSettings extends AbsAgentWebSettings {
    public CacheWebSettings(LoadUrlActivity activity) {
    }
    @Override
    public void bindAgentWebSupport(AgentWeb agentWeb) {
    }
    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        //加载本地缓存 js  css.
        IAgentWebSettings iAgentWebSettings = super.toSetting(webView);
        // With LOAD_CACHE_ELSE_NETWORK, any cached copy is used even if it has expired, and the
        // network is used only when nothing is cached.
        iAgentWebSettings.getWebSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        return iAgentWebSettings;
    }

}
