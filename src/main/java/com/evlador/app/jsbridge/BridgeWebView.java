package com.evlador.app.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a two-way message bridge between Java and the page's script.
 * <p>
 * Every message is one JSON object:
 * a call {"handlerName": name, "data": string, "callbackId": id (only when an answer is wanted)},
 * or an answer {"responseId": the call's callbackId, "responseData": string}.
 * <p>
 * Page to Java: the script calls {@code window.nativeBridge.send(messageJson)}. Java runs the
 * handler registered under handlerName and answers through the handler's CallBackFunction.
 * Java to page: Java evaluates {@code WebViewJavascriptBridge._handleMessageFromNative(messageJson)},
 * which the page's script defines; the page answers a call by sending an answer message back.
 */
public class BridgeWebView extends WebView {
    public static final String INTERFACE_NAME = "nativeBridge";
    public final Map<String, BridgeHandler> handlers = new HashMap<>();
    public final Map<String, OnBridgeCallback> callbacks = new HashMap<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageInterface(), INTERFACE_NAME);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, Object data, OnBridgeCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data == null ? null : data.toString());
            if (callback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                callbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        sendToPage(message);
    }

    public void sendToPage(final JSONObject message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative("
                        + JSONObject.quote(message.toString()) + ");", null);
            }
        });
    }

    /**
     * 处理网页送来的一条消息（在主线程）
     */
    public void receive(String json) {
        try {
            JSONObject message = new JSONObject(json);
            if (message.has("responseId")) {
                OnBridgeCallback callback = callbacks.remove(message.getString("responseId"));
                if (callback != null) {
                    callback.onCallBack(message.optString("responseData", null));
                }
                return;
            }
            BridgeHandler handler = handlers.get(message.optString("handlerName"));
            if (handler == null) {
                Log.d("data", "no bridge handler for " + json);
                return;
            }
            final String callbackId = message.optString("callbackId", null);
            handler.handler(message.optString("data", null), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) {
                        return;
                    }
                    JSONObject answer = new JSONObject();
                    try {
                        answer.put("responseId", callbackId);
                        answer.put("responseData", data);
                    } catch (JSONException e) {
                        throw new IllegalArgumentException(e);
                    }
                    sendToPage(answer);
                }
            });
        } catch (JSONException e) {
            Log.d("data", "bad bridge message " + json);
        }
    }

    /**
     * The object the page's script sees as window.nativeBridge
     */
    public class PageInterface {
        @JavascriptInterface
        public void send(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receive(json);
                }
            });
        }
    }
}
