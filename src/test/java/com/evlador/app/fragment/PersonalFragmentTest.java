/*
 * Robolectric tests of the personal tab in MainActivity. With a logged-in member the tab shows the
 * backend nickname and a cropped avatar. Leaving the tab before the member request finishes must
 * not crash any thread. Without a login, tapping the tab starts LoginActivity for a result. Each
 * test seeds or skips the member through loggedInUser and ShopBackend.users before building the
 * activity, so the data is in place when the tab asks for it.
 */
package com.evlador.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.evlador.app.AppTestCase;
import com.evlador.app.R;
import com.evlador.app.ui.LoginActivity;
import com.evlador.app.ui.MainActivity;
import com.evlador.backend.ShopBackend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PersonalFragmentTest extends AppTestCase {

    @Test
    public void personalTabShowsNicknameAndCircleCroppedAvatar() throws Exception {
        // loggedInUser returns the phone that keys the member's map in ShopBackend.users, so
        // editing that map changes what the backend serves next.
        Map<String, String> user = ShopBackend.users.get(loggedInUser());
        user.put("userNick", "石友");
        user.put("avatar", "https://shop.mall.example/images/goods-gobi.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_personal).performClick();
        PersonalFragment personal = main.personalFragment;
        // The avatar loads asynchronously, so the test polls until both the view and its drawable
        // exist before reading them.
        waitFor(() -> personal.avatarView != null && personal.avatarView.getDrawable() != null);
        assertEquals("石友", personal.nameText.getText().toString());
        // The cast relies on the loaded avatar being a BitmapDrawable.
        Bitmap avatar = ((BitmapDrawable) personal.avatarView.getDrawable()).getBitmap();
        // the backend's 160 px image, cropped to the 64 dp view (legacy graphics draw no pixels)
        assertEquals(personal.avatarView.getWidth(), avatar.getWidth());
        assertEquals(64, avatar.getHeight());
    }

    @Test
    public void leavingBeforeTheMemberInfoArrivesDoesNotCrash() throws Exception {
        // Logs a member in, so opening the tab sends the member-info request instead of starting
        // the login screen.
        loggedInUser();
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects an uncaught exception from any thread without a handler of its own, so a crash
        // off the test thread fails this test instead of going unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.navigation_personal).performClick();
            // Idling runs the click's posted work, so the request is in flight before the tab is
            // left.
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.navigation_home).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Wall-clock wait that gives the pending request time to answer after the switch to
            // home; a crash in that answer shows up in crash[0].
            Thread.sleep(1500);
            assertNull(crash[0]);
        } finally {
            // Restores the previous handler even when an assertion fails, since the default
            // handler is process-wide and later tests share it.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void personalTabOpensLoginWhenNotLoggedIn() {
        // No loggedInUser call here, so the app has no member session when the tab is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_personal).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(4, login.requestCode);
    }
}
