// Stand-in for Banner (an image carousel, not served here): only what this app calls, under the obfuscated member names
// it uses; shows one ImageView at a time with the Android framework and flips pages on the main looper.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    // Indicator style (kept; no indicator is drawn).
    public int f;
    // Item count.
    public int r;
    // The items, each handed to the loader.
    public List x;
    // Delay between pages, in ms.
    public int g_2 = 2000;
    // Auto play.
    public boolean i = true;
    // Click listener.
    public b.h.a.j.b_2 N;

    private b.h.a.k.a_2 loader;
    private int transition = b.h.a.h.a;
    private int indicatorGravity;
    private final List<ImageView> pages = new ArrayList<>();
    private int current;
    private boolean started;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable flip = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                show((current + 1) % pages.size());
            }
            handler.postDelayed(this, g_2);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Sets the image loader.
    public void e(b.h.a.k.a_2 imageLoader) {
        loader = imageLoader;
    }

    // Sets the page transition kind (only the default, an instant switch, is done).
    public void d(int transitionKind) {
        transition = transitionKind;
    }

    // Sets the indicator gravity (kept; no indicator is drawn).
    public void f(int gravity) {
        indicatorGravity = gravity;
    }

    // Starts: one ImageView per item, the first shown, then auto play when asked.
    public void h() {
        handler.removeCallbacks(flip);
        removeAllViews();
        pages.clear();
        current = 0;
        if (x != null) {
            for (int position = 0; position < x.size(); position++) {
                ImageView page = new ImageView(getContext());
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final int clicked = position;
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (N != null) {
                            N.a(clicked);
                        }
                    }
                });
                addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                pages.add(page);
                if (loader != null) {
                    loader.a(getContext(), x.get(position), page);
                }
            }
        }
        if (!pages.isEmpty()) {
            show(0);
        }
        started = true;
        if (i) {
            handler.postDelayed(flip, g_2);
        }
    }

    private void show(int position) {
        current = position;
        for (int index = 0; index < pages.size(); index++) {
            pages.get(index).setVisibility(index == position ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started && i) {
            handler.removeCallbacks(flip);
            handler.postDelayed(flip, g_2);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(flip);
        super.onDetachedFromWindow();
    }
}
