package com.evlador.app.jsbridge;

/**
 * 网页对一次 callHandler 的回答
 */
public interface OnBridgeCallback {
    void onCallBack(String data);
}
