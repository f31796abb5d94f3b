// Stand-in for VasSonic's runtime (a web-page cache, not served here):
// only what this app calls; the app supplies logging and task posting.
package com.tencent.sonic.sdk;

import android.content.Context;

import java.io.File;

public abstract class SonicRuntime {

    // The application context.
    public final Context context;

    public SonicRuntime(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // The cache directory: "sonic" under the app's cache directory, made if missing.
    public File getSonicCacheDir() {
        File dir = new File(context.getCacheDir(), "sonic");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    // Logs a message.
    public abstract void log(String tag, int level, String message);

    // Posts a task.
    public abstract void postTaskToThread(Runnable task, long delayMillis);
}
