// Stand-in for VasSonic's session (not served here; the app names it by this obfuscated name): a page URL and the WebView bound to it.
package b.g.a.a;

import android.webkit.WebView;

public class f_2 {

    // The page this session is for.
    public String url;
    // The WebView bound to this session, if any.
    public WebView webView;

    // Binds/reloads: loads the page into the bound WebView; nothing when no WebView or page is bound.
    public void a() {
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }
}
