package app.sonic;

import android.content.Context;
import android.util.Log;

import b.g.a.a.e_2;

import java.io.File;

/**
 * Sonic运行者实现
 */
public class SonicRuntimeImpl extends e_2 {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }

    @Override
    public File a() {
        return super.a();
    }

    @Override
    public void b(String tag, int level, String message) {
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
    public void c(Runnable runnable, long delayMills) {
        new Thread(runnable, "SonicThread").start();
    }

}
