// Stand-in for VasSonic's runtime (a web-page cache, not served here; the app names it by this obfuscated name):
// only what this app calls; the app supplies logging and task posting.
package b.g.a.a;

import android.content.Context;

import java.io.File;

public abstract class e_2 {

    // The application context.
    public Context a;

    public e_2(Context context) {
        a = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // The cache directory: "sonic" under the app's cache directory, made if missing.
    public File a() {
        File dir = new File(a.getCacheDir(), "sonic");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    // Logs a message.
    public abstract void b(String tag, int level, String message);

    // Posts a task.
    public abstract void c(Runnable task, long delayMillis);
}
