// Stand-in for AgentWeb's WebChromeClient (not served here): the framework WebChromeClient under AgentWeb's name,
// plus the old file-chooser hook the app overrides.
package com.just.agentweb;

import android.net.Uri;
import android.webkit.ValueCallback;

public class WebChromeClient extends android.webkit.WebChromeClient {

    // Old WebView file-chooser hook; nothing to do here.
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }
}
