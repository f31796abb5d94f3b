// Stand-in for AgentWeb's JsAccessEntrace (not served here): only what this app calls; runs JavaScript in the WebView.
package com.just.agentweb;

import android.webkit.WebView;

public class JsAccessEntrace {

    private final WebView webView;

    JsAccessEntrace(WebView webView) {
        this.webView = webView;
    }

    // Evaluates method('p1','p2',...) in the page; a null parameter is passed as null.
    public void quickCallJs(String method, String... params) {
        StringBuilder js = new StringBuilder(method).append('(');
        if (params != null) {
            for (int index = 0; index < params.length; index++) {
                if (index > 0) {
                    js.append(',');
                }
                js.append(params[index] == null ? "null" : "'" + escape(params[index]) + "'");
            }
        }
        js.append(')');
        webView.evaluateJavascript(js.toString(), null);
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
