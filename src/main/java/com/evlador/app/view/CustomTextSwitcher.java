/*
 * Text switcher that cycles through items, showing each item's value for intervalMillis. When
 * tapped, it opens NewsDetailActivity with the shown item's name as "news_id". switchHandler
 * drives the cycle by rescheduling itself, and this class never sends the first message.
 */
package com.evlador.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evlador.app.R;
import com.evlador.app.ui.NewsDetailActivity;

import app.model.NameValueItem;

import java.util.List;

/**
 * 动态切换文本自定义控件
 */
public class CustomTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory, View.OnClickListener {
    public Context context;
    public List<NameValueItem> items;
    public long intervalMillis = 4000;
    public int tickCount = 0;
    public int currentIndex;

    public CustomTextSwitcher(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFactory(this);
    }

    /**
     * Handler bound to the looper of the thread that builds the view. Each message shows the next
     * item and posts the next message; for example, three items give indexes 0, 1, 2, 0 as
     * tickCount counts up. A null or empty list throws inside the try, and the exception is
     * swallowed before the repost, so the cycle stops.
     */
    @SuppressLint("HandlerLeak")
    public Handler switchHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            try {
                currentIndex = tickCount % items.size();
                tickCount++;
                setText(items.get(currentIndex).value);
                sendEmptyMessageDelayed(0, intervalMillis);
            } catch (Exception e) {
            }
        }
    };

    @Override
    public View makeView() {
        TextView textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.home_type_color));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setOnClickListener(this);
        return textView;
    }

    @Override
    public void onClick(View view) {
        // currentIndex is the item last set by switchHandler.
        String newsId = items.get(currentIndex).name;
        Intent intent = new Intent(getContext(), NewsDetailActivity.class);
        intent.putExtra("news_id", newsId);
        getContext().startActivity(intent);
    }
}
