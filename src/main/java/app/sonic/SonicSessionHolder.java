package app.sonic;

import android.webkit.WebView;

import b.g.a.a.f_2;

/**
 * sonic回话持有者
 */
public class SonicSessionHolder {

    public f_2 session;

    public WebView webView;

}
