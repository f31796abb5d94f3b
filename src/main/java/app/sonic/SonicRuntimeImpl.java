/*
 * Adapts the Sonic SDK runtime hooks to Android. The cache directory comes unchanged from the base
 * class, log calls go to android.util.Log by level, and each posted task runs on a newly started
 * thread named SonicThread.
 */
package app.sonic;

import android.content.Context;
import android.util.Log;

import com.tencent.sonic.sdk.SonicRuntime;

import java.io.File;

/**
 * Sonic运行者实现
 */
public class SonicRuntimeImpl extends SonicRuntime {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }

    @Override
    public File getSonicCacheDir() {
        return super.getSonicCacheDir();
    }

    @Override
    public void log(String tag, int level, String message) {
        // INFO maps to Log.i and ERROR to Log.e. Every other level, WARN included, falls back to
        // Log.d.
        switch (level) {
            case android.util.Log.INFO:
                android.util.Log.i(tag, message);
                break;
            case android.util.Log.ERROR:
                android.util.Log.e(tag, message);
                break;
            default:
                android.util.Log.d(tag, message);
                break;
        }
    }

    @Override
    public void postTaskToThread(Runnable runnable, long delayMills) {
        new Thread(runnable, "SonicThread").start();
    }

}
