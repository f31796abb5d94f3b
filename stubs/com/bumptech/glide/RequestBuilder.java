// Stand-in for Glide's RequestBuilder (not served here): only what this app calls; loads images with the Android framework.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RequestBuilder {

    private static final String TAG = "Glide";

    // The latest request made for each view (touched on the main thread only), so that a slow
    // download does not overwrite an image asked for later on the same (reused) view.
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<>();

    private final Context context;
    private final Object model;
    private final List<BitmapTransformation> transformations = new ArrayList<>();

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder apply(RequestOptions options) {
        transformations.addAll(options.getTransformations());
        return this;
    }

    public RequestBuilder transform(BitmapTransformation transformation) {
        transformations.add(transformation);
        return this;
    }

    public void into(final ImageView view) {
        final Object token = new Object();
        LATEST.put(view, token);
        // A resource id goes straight to setImageResource, so the transformations are never
        // applied to it; Glide would decode it and run them as for any other image.
        if (model instanceof Integer) {
            view.setImageResource((Integer) model);
            return;
        }
        final String source = (String) model;
        if (source == null || source.isEmpty()) {
            view.setImageDrawable(null);
            return;
        }
        // The size is read at once, possibly before layout, and a 0 falls back to the bitmap's own
        // size in transformed; Glide instead waits for the view to be measured.
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        if (source.startsWith("http://") || source.startsWith("https://")) {
            final Handler main = new Handler(Looper.getMainLooper());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = transformed(fetch(source), viewWidth, viewHeight);
                    if (bitmap == null) {
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (LATEST.get(view) == token) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }, "glide-load");
            thread.setDaemon(true);
            thread.start();
            return;
        }
        // Local files and content URIs are decoded on the calling thread with no cache, whereas
        // Glide loads every source off the main thread and caches it.
        Bitmap bitmap = transformed(readLocal(source), viewWidth, viewHeight);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    private Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    Log.w(TAG, "cannot decode image from " + url);
                }
                return bitmap;
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot load " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    private Bitmap readLocal(String source) {
        try (InputStream in = source.startsWith("content://") || source.startsWith("file://")
                ? context.getContentResolver().openInputStream(Uri.parse(source))
                : new FileInputStream(source)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                Log.w(TAG, "cannot decode image from " + source);
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot load " + source, e);
            return null;
        }
    }

    private Bitmap transformed(Bitmap bitmap, int viewWidth, int viewHeight) {
        try {
            for (BitmapTransformation transformation : transformations) {
                if (bitmap == null) {
                    return null;
                }
                int width = viewWidth > 0 ? viewWidth : bitmap.getWidth();
                int height = viewHeight > 0 ? viewHeight : bitmap.getHeight();
                bitmap = transformation.transform(bitmap, width, height);
            }
            return bitmap;
        } catch (RuntimeException e) {
            Log.w(TAG, "transformation failed", e);
            return null;
        }
    }
}
