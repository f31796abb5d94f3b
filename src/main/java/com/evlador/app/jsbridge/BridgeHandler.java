package com.evlador.app.jsbridge;

/**
 * 网页可调用的 Java 处理者
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
