/*
 * Plain mutable pair that links a Sonic session to the WebView showing it.
 */
package app.sonic;

import android.webkit.WebView;

import com.tencent.sonic.sdk.SonicSession;

/**
 * sonic回话持有者
 */
public class SonicSessionHolder {

    public SonicSession session;

    public WebView webView;

}
