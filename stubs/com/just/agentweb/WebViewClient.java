// Stand-in for AgentWeb's WebViewClient (not served here): the framework WebViewClient under AgentWeb's name.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
