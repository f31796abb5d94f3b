// Stand-in for Banner (an image carousel, not served here): only what this app calls; shows one ImageView at a time
// with the Android framework and flips pages on the main looper.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    // Indicator style (kept; no indicator is drawn).
    public int bannerStyle;
    // Item count.
    public int count;
    // The items, each handed to the loader.
    public List imageUrls;
    // Delay between pages, in ms.
    public int delayTime = 2000;
    // Auto play.
    public boolean isAutoPlay = true;
    // Click listener.
    public OnBannerListener listener;

    private ImageLoader loader;
    private int transition = Transformer.Default;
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
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Sets the image loader.
    public void setImageLoader(ImageLoader imageLoader) {
        loader = imageLoader;
    }

    // Sets the page transition kind (only the default, an instant switch, is done).
    public void setBannerAnimation(int transitionKind) {
        transition = transitionKind;
    }

    // Sets the indicator gravity (kept; no indicator is drawn).
    public void setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
    }

    // Starts: one ImageView per item, the first shown, then auto play when asked.
    public void start() {
        handler.removeCallbacks(flip);
        removeAllViews();
        pages.clear();
        current = 0;
        if (imageUrls != null) {
            for (int position = 0; position < imageUrls.size(); position++) {
                ImageView page = new ImageView(getContext());
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final int clicked = position;
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.OnBannerClick(clicked);
                        }
                    }
                });
                addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                pages.add(page);
                if (loader != null) {
                    loader.displayImage(getContext(), imageUrls.get(position), page);
                }
            }
        }
        if (!pages.isEmpty()) {
            show(0);
        }
        started = true;
        if (isAutoPlay) {
            handler.postDelayed(flip, delayTime);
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
        if (started && isAutoPlay) {
            handler.removeCallbacks(flip);
            handler.postDelayed(flip, delayTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(flip);
        super.onDetachedFromWindow();
    }
}
