/*
 * Tests the mall screen. Its bottom navigation switches between the home and type fragments. The
 * home fragment fills a banner and two goods grids from the shop index, and taps on them open
 * LoadUrlActivity with an empty title. Reload and pull-to-refresh are covered too. The loadedMall
 * helper waits for the recommend grid, so each test starts with data on screen.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.app.AppTestCase;
import com.evlador.app.R;
import com.evlador.app.fragment.MallHomeFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MallActivityTest extends AppTestCase {

    private static MallActivity start() {
        return Robolectric.buildActivity(MallActivity.class).setup().get();
    }

    private static View shownAfterTap(MallActivity activity, int tab) {
        ((ViewGroup) activity.navView.getChildAt(0)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shown fragment is the first child of the nav_mall_fragment container.
        return ((ViewGroup) activity.findViewById(R.id.nav_mall_fragment)).getChildAt(0);
    }

    /** MallActivity as it opens: on its home page, once the shop index has loaded. */
    private static MallActivity loadedMall() {
        MallActivity activity = start();
        assertSame(activity.homeFragment.rootView, ((ViewGroup) activity.findViewById(R.id.nav_mall_fragment)).getChildAt(0));
        // A non-empty recommend grid marks the shop index as loaded and bound.
        waitFor(() -> activity.homeFragment.recommendRecycler.getChildCount() > 0);
        return activity;
    }

    private static MallHomeFragment loadedMallHome() {
        return loadedMall().homeFragment;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static void assertOpened(String url) {
        Intent opened = nextStarted();
        assertEquals(LoadUrlActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("load_url"));
        // The title extra is an empty string, not absent.
        assertEquals("", opened.getStringExtra("load_title"));
    }

    @Test
    public void bottomNavigationSwitchesBetweenMallHomeAndTypes() {
        MallActivity activity = loadedMall();
        View shown = shownAfterTap(activity, 1);
        assertSame(activity.typeFragment.rootView, shown);
        shown = shownAfterTap(activity, 0);
        assertSame(activity.homeFragment.rootView, shown);
        // each showing loads the shop index again; let it finish before the test ends
        waitFor(() -> activity.homeFragment.recommendRecycler.getChildCount() > 0);
    }

    @Test
    public void mallHomeShowsBannerAndGoodsGridsFromShopIndex() {
        MallHomeFragment home = loadedMallHome();
        assertEquals(2, home.banner.getChildCount());
        assertEquals(6, home.newestRecycler.getChildCount());
        assertEquals("灵璧石摆件·卧牛", text(home.newestRecycler.getChildAt(0), R.id.tv_newest_lift));
        // Prices keep no trailing zero, so 399.5 shows as "¥399.5". The third newest item and the
        // third recommended item share the price ¥2360.05.
        assertEquals("¥399.5", text(home.newestRecycler.getChildAt(2), R.id.tv_newest_price));
        assertEquals("¥2360.05", text(home.newestRecycler.getChildAt(3), R.id.tv_newest_price));
        assertEquals("¥2360.05", text(home.recommendRecycler.getChildAt(2), R.id.tv_newest_price));
        assertEquals(4, home.recommendRecycler.getChildCount());
        assertEquals("雨花石套装（六枚）", text(home.recommendRecycler.getChildAt(3), R.id.tv_newest_lift));
        assertEquals("¥128", text(home.recommendRecycler.getChildAt(3), R.id.tv_newest_price));
    }

    @Test
    public void bannerAndNewestGoodsTapsOpenTheirPages() {
        MallHomeFragment home = loadedMallHome();
        ImageView second = (ImageView) home.banner.getChildAt(1);
        // The banner image loads asynchronously, so the test waits for it before tapping.
        waitFor(() -> second.getDrawable() != null);
        second.performClick();
        // The second banner opens good g2004, and the third newest grid item opens g2003.
        assertOpened("http://shop.example/#/pages/shop/goods/detail?id=g2004");
        home.newestRecycler.getChildAt(2).performClick();
        assertOpened("http://shop.example/#/pages/shop/goods/detail?id=g2003");
    }

    @Test
    public void moreLinksAndSearchBoxOpenTheirPages() {
        MallHomeFragment home = loadedMallHome();
        home.newMoreText.performClick();
        // The two "more" links open pages on a different host from the search and detail pages.
        assertOpened("https://shop.mall.example/#/pages/shop/goods/list?isc=1");
        home.recommendMoreText.performClick();
        assertOpened("https://shop.mall.example/#/pages/info/index");
        home.searchEdit.performClick();
        assertOpened("http://shop.example/#/pages/shop/goods/search");
    }

    @Test
    public void reloadKeepsTheShownGridsUntilTheNewOnesAreReady() throws Exception {
        MallHomeFragment home = loadedMallHome();
        home.loadShopData();
        // After the pause the backing lists still hold 2, 6 and 4 items, so they are never left
        // empty before the main thread rebinds the grids.
        Thread.sleep(1500); // the answer has arrived; the main thread has not run yet
        assertEquals(2, home.banners.size());
        assertEquals(6, home.newestGoods.size());
        assertEquals(4, home.recommendGoods.size());
        waitFor(() -> home.recommendRecycler.getChildCount() == 4);
    }

    @Test
    public void pullToRefreshRefreshesTheNewestGrid() {
        MallHomeFragment home = loadedMallHome();
        View before = home.newestRecycler.getChildAt(0);
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // A drag from y 10 to y 310, 300 pixels downward, with events 20 ms apart, is enough to
        // trigger a refresh.
        int[] ys = {10, 50, 310, 310};
        for (int i = 0; i < actions.length; i++) {
            home.swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, actions[i], 100, ys[i], 0));
        }
        // One second of main-looper time lets the refresh finish and the spinner stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(home.swipeRefreshLayout.isRefreshing());
        // A new first view shows the newest grid was rebound, while it still holds six items.
        assertNotSame(before, home.newestRecycler.getChildAt(0));
        assertEquals(6, home.newestRecycler.getChildCount());
    }
}
