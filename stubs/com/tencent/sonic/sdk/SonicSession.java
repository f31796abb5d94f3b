// Stand-in for VasSonic's session (not served here): a page URL and the WebView bound to it.
package com.tencent.sonic.sdk;

import android.webkit.WebView;

public class SonicSession {

    // The page this session is for.
    public String srcUrl;
    // The WebView bound to this session, if any.
    public WebView webView;

    // Binds/reloads: loads the page into the bound WebView; nothing when no WebView or page is bound.
    public void onClientReady() {
        if (webView != null && srcUrl != null) {
            webView.loadUrl(srcUrl);
        }
    }
}
