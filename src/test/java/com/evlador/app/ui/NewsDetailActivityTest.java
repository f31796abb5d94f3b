/*
 * Drives the news detail screen under Robolectric for article n1002. It checks the shown title,
 * author, time and body. It checks the collect toggle with its toasts and icon for a logged-in
 * user. It checks that the login screen opens when no user is logged in. Every test goes through
 * start, which waits for content to be set before any assertion.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evlador.app.AppTestCase;
import com.evlador.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsDetailActivityTest extends AppTestCase {

    private NewsDetailActivity start() {
        Intent intent = new Intent(app(), NewsDetailActivity.class).putExtra("news_id", "n1002");
        NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // Loading is asynchronous, so reading the views before content is set would see empty
        // text.
        waitFor(() -> a.content != null);
        return a;
    }

    private static int icon(NewsDetailActivity a) {
        // Index 0 of getCompoundDrawables is the left drawable, and the shadow reports which
        // resource created it, so the icon compares directly with R.mipmap ids.
        return shadowOf(a.colButton.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void showsTheArticle() {
        NewsDetailActivity a = start();
        assertEquals("如何辨别灵璧石的真伪", a.newsTitleView.getText().toString());
        assertEquals("藏石课堂", a.authorView.getText().toString());
        assertEquals("2024-05-08", a.timeView.getText().toString());
        assertTrue(a.contentView.getText().toString().startsWith("灵璧石质地坚硬，叩之有金属声"));
        assertEquals(R.mipmap.news_uncol, icon(a));
    }

    @Test
    public void collectAndUncollectWhenLoggedIn() throws Exception {
        loggedInUser();
        NewsDetailActivity a = start();
        a.colButton.performClick();
        awaitToast("收藏成功");
        waitFor(() -> icon(a) == R.mipmap.news_col);
        a.colButton.performClick();
        awaitToast("已取消收藏");
        waitFor(() -> icon(a) == R.mipmap.news_uncol);
    }

    @Test
    public void collectOpensLoginWhenNotLoggedIn() {
        start().colButton.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
