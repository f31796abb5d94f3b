/*
 * Robolectric tests of HomeFragment as MainActivity shows it on the Home tab, with its data from
 * ShopBackend. showHome grants or withholds fine location permission and sets the GPS provider
 * before building the activity, and loadedHome waits until the popular list shows three rows. The
 * tests check the location saved to AppConfig, the contents of the category, goods and popular
 * lists, the banner and the rotating news, the page each tap opens, pull-to-refresh, that a reload
 * keeps the shown lists until its answer is applied, and the permission and GPS-settings requests.
 */
package com.evlador.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.evlador.app.AppTestCase;
import com.evlador.app.R;
import com.evlador.app.ui.LoadUrlActivity;
import com.evlador.app.ui.MainActivity;
import com.evlador.app.ui.NewsDetailActivity;
import com.evlador.app.util.AppConfig;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class HomeFragmentTest extends AppTestCase {

    private static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** MainActivity as it opens on the Home tab, given the location permission and the GPS state. */
    private static MainActivity showHome(boolean permitted, boolean gps) {
        // Without this grant the permission stays denied, which the permission and pull-to-refresh
        // tests rely on.
        if (permitted) {
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The GPS provider's enabled state is fixed before the activity is built.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // setup() drives the activity through create, start, post-create, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever those lifecycle steps posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static HomeFragment loadedHome() {
        HomeFragment home = showHome(true, true).homeFragment;
        // Three rows in the popular list mark that the home data has arrived and been bound.
        waitFor(() -> home.bsoRecycler.getChildCount() == 3);
        return home;
    }

    private static String text(RecyclerView list, int item, int id) {
        return ((TextView) list.getChildAt(item).findViewById(id)).getText().toString();
    }

    /** The page opened last: LoadUrlActivity with this url and title. */
    private static void assertOpened(String url, String title) {
        // nextStarted consumes the intent, so each call checks the page opened after the previous
        // check.
        Intent opened = nextStarted();
        assertEquals(LoadUrlActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("load_url"));
        assertEquals(title, opened.getStringExtra("load_title"));
    }

    /** A downward drag of 300 px over the view, as a finger pulls to refresh. */
    private static void pullDown(View view) {
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {10, 50, 310, 310};
        for (int i = 0; i < actions.length; i++) {
            // Four events 20 ms apart at x 100: down at y 10, moves to 50 and 310, up at 310, a
            // 300 px drag from the down point.
            MotionEvent event = MotionEvent.obtain(time, time + 20 * i, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            // Each obtained event is recycled once dispatched.
            event.recycle();
        }
    }

    @Test
    public void loadsHomeWithLocationAndShowsCategoriesGoodsAndPopularList() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.06);
        here.setLongitude(118.79);
        // The last known GPS fix set before the screen opens is what the home screen is expected
        // to save into AppConfig.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        HomeFragment home = loadedHome();
        assertEquals(32.06, AppConfig.latitude, 1e-9);
        assertEquals(118.79, AppConfig.longitude, 1e-9);
        assertEquals(10, home.typeRecycler.getChildCount());
        assertEquals("便民服务", text(home.typeRecycler, 9, R.id.tv_home_type_title));
        assertEquals(3, home.couponRecycler.getChildCount());
        assertEquals("灵璧石摆件·卧牛", text(home.couponRecycler, 0, R.id.tv_newest_lift));
        // The expected price strings have no decimals for whole amounts and keep two for 2360.05.
        assertEquals("¥1280", text(home.couponRecycler, 0, R.id.tv_newest_price));
        assertEquals("¥680", text(home.couponRecycler, 1, R.id.tv_newest_price));
        assertEquals("¥2360.05", text(home.couponRecycler, 2, R.id.tv_newest_price));
        assertEquals("华东奇石精品展销会", text(home.bsoRecycler, 0, R.id.tv_bso_name));
        assertEquals("安徽省宿州市灵璧县", text(home.bsoRecycler, 1, R.id.tv_bso_area));
        int[] colours = {0xFF1E88E5, 0xFF8E24AA, 0xFFC62828};
        String[] labels = {"招展公告", "开展公告", "闭展公告"};
        // Row i must show labels[i] in text colour colours[i].
        for (int i = 0; i < 3; i++) {
            TextView type = home.bsoRecycler.getChildAt(i).findViewById(R.id.tv_bso_type);
            assertEquals(labels[i], type.getText().toString());
            assertEquals(colours[i], type.getCurrentTextColor());
        }
    }

    @Test
    public void categoryTapOpensItsPageAndTheLastFollowsBulterState() {
        HomeFragment home = loadedHome();
        home.typeRecycler.getChildAt(0).performClick();
        // Category 0 opens the shop category page; item 9 opens the join page while bulterState is
        // false.
        assertOpened("http://shop.example/#/pages/shop/category/index", "精品商城");
        home.typeRecycler.getChildAt(9).performClick();
        assertOpened("http://shop.example/#/pages/bulter/join-work", "奇石管家");
        home.bulterState = true;
        // The list is rebuilt with setupTypeList(true) after the flag changes, and only then are
        // item 9's title and target expected to change.
        home.setupTypeList(true);
        assertEquals("我的管家", text(home.typeRecycler, 9, R.id.tv_home_type_title));
        home.typeRecycler.getChildAt(9).performClick();
        assertOpened("http://shop.example/#/pages/bulter/staging", "我的管家");
    }

    @Test
    public void bannerShowsItsImagesAndTapOpensItsPage() {
        HomeFragment home = loadedHome();
        assertEquals(3, home.banner.getChildCount());
        // the backend names its images by the scheme the home index was asked on
        assertTrue(home.bannerItems.get(0).value.startsWith("https://"));
        ImageView first = (ImageView) home.banner.getChildAt(0);
        // Banner images load asynchronously, so the test waits for the first drawable before
        // tapping.
        waitFor(() -> first.getDrawable() != null);
        first.performClick();
        assertOpened("http://shop.example/#/pages/info/detail?id=e3001", "新闻资讯");
    }

    @Test
    public void newsSwitcherRotatesEvery4sAndTapOpensTheShownItem() {
        HomeFragment home = loadedHome();
        // Robolectric's ViewAnimator shadow leaves TextSwitcher writing each text into child 1
        TextView shown = (TextView) home.newsSwitcher.getChildAt(1);
        assertEquals("2024 华东奇石博览会下月开幕", shown.getText().toString());
        // Four seconds of main-looper time move the switcher to the second news item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("如何辨别灵璧石的真伪", shown.getText().toString());
        shown.performClick();
        Intent news = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        // The tap opens the item shown at that moment, n1002.
        assertEquals("n1002", news.getStringExtra("news_id"));
    }

    @Test
    public void goodsTapOpensGoodsDetailWithGoodId() {
        HomeFragment home = loadedHome();
        home.couponRecycler.getChildAt(1).performClick();
        Intent goods = nextStarted();
        assertEquals(LoadUrlActivity.class.getName(), goods.getComponent().getClassName());
        // The goods page url ends in id= with no value; the id travels separately as the good_id
        // extra, g2002 for the row at position 1.
        assertEquals("http://shop.example/#/pages/shop/goods/detail?id=", goods.getStringExtra("load_url"));
        assertEquals("g2002", goods.getStringExtra("good_id"));
    }

    @Test
    public void popularTapOpensItsDetailPage() {
        HomeFragment home = loadedHome();
        home.bsoRecycler.getChildAt(1).performClick();
        // The row at position 1, whose type label is 开展公告, opens with its id e3002, index=2 and
        // oppoType=开展.
        assertOpened("http://shop.example/#/pages/info/opportunity/oppo-detail?id=e3002&index=2&oppoType=开展", "商机展销");
    }

    @Test
    public void moreLinksAndSearchBoxOpenTheirPages() {
        HomeFragment home = loadedHome();
        home.liftMoreText.performClick();
        assertOpened("http://shop.example/#/pages/shop/goods/list?isc=1", "精品商城");
        home.bsoMoreText.performClick();
        assertOpened("http://shop.example/#/pages/info/index", "商机展销");
        home.searchEdit.performClick();
        // The search page opens with an empty title.
        assertOpened("http://shop.example/#/pages/shop/goods/search", "");
    }

    @Test
    public void pullToRefreshLoadsListsWhenNoneAndRefreshesThemOtherwise() {
        HomeFragment home = showHome(false, true).homeFragment;
        // Without permission the home lists stay empty, so this first pull has to load them.
        assertEquals(0, home.bsoRecycler.getChildCount());
        pullDown(home.swipeRefresh);
        // The refresh indicator turns on at once and is off again after one second of looper time.
        assertTrue(home.swipeRefresh.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(home.swipeRefresh.isRefreshing());
        waitFor(() -> home.bsoRecycler.getChildCount() == 3 && home.couponRecycler.getChildCount() == 3);
        View before = home.couponRecycler.getChildAt(0);
        pullDown(home.swipeRefresh);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(home.swipeRefresh.isRefreshing());
        // A different first child View with the same count of 3 shows the second pull replaced the
        // goods rows instead of leaving them.
        assertNotSame(before, home.couponRecycler.getChildAt(0));
        assertEquals(3, home.couponRecycler.getChildCount());
    }

    @Test
    public void reloadKeepsTheShownListsUntilTheNewOnesAreReady() throws Exception {
        HomeFragment home = loadedHome();
        home.loadHomeData();
        Thread.sleep(1500); // the answer has arrived; the main thread has not run yet
        // All three lists still hold three items although the reload's answer is waiting, so
        // loadHomeData does not empty them when it starts.
        assertEquals(3, home.bannerItems.size());
        assertEquals(3, home.couponItems.size());
        assertEquals(3, home.popularItems.size());
        // Idling then lets the new answer bind, again with three goods.
        waitFor(() -> home.couponRecycler.getChildCount() == 3);
    }

    @Test
    public void withoutPermissionAsksForLocation() {
        MainActivity activity = showHome(false, true);
        // The permission request must use code 1315 and include ACCESS_FINE_LOCATION.
        assertEquals(1315, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void withGpsOffOpensLocationSettingsOnceThenLoadsHome() {
        MainActivity activity = showHome(true, false);
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The settings screen is started for result with the same code 1315 as the permission
        // request.
        assertEquals(1315, settings.requestCode);
        // back from the settings with GPS still off
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // No second settings request after coming back, so the settings screen is offered once and
        // the home loads anyway.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        waitFor(() -> activity.homeFragment.bsoRecycler.getChildCount() == 3);
    }
}
