package com.evlador.app.jsbridge;

/**
 * 回答网页的一次调用（也可作为 callHandler 的回调）
 */
public interface CallBackFunction extends OnBridgeCallback {
}
