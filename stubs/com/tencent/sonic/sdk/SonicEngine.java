// Stand-in for VasSonic's engine (not served here): holds the runtime and config.
package com.tencent.sonic.sdk;

public class SonicEngine {

    // The one engine; the app creates and stores it under synchronized (SonicEngine.class).
    public static SonicEngine sInstance;

    // The runtime.
    public final SonicRuntime runtime;
    // The config.
    public final SonicConfig config;

    public SonicEngine(SonicRuntime runtime, SonicConfig config) {
        this.runtime = runtime;
        this.config = config;
    }
}
