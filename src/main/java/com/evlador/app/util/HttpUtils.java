/*
 * Three unrelated static helpers: an OkHttp Call builder, an EditText's trimmed text, and a
 * StringBuilder wrapper.
 */
package com.evlador.app.util;

import android.widget.EditText;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络请求与输入框的小工具
 */
public class HttpUtils {

    public static Call createCall(String url, String method, RequestBody body, OkHttpClient client) {
        // OkHttp's method() throws if a body-requiring method such as POST gets a null body, or if
        // GET or HEAD gets one.
        Request request = new Request.Builder().url(url).method(method, body).build();
        return client.newCall(request);
    }

    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder(text);
    }
}
