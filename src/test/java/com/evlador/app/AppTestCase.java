/*
 * Abstract Robolectric base for the app's tests. Before each test it starts ShopBackend and
 * empties the static state that would otherwise carry over between tests in one JVM: the AppConfig
 * fields, the open-activity list, the LocationHelper singleton and FirstActivity's statics.
 * waitFor drives the main looper while polling a condition, and awaitStarted and awaitToast build
 * on it. The other helpers create registered or logged-in users through the backend's HTTP
 * endpoints, reading captcha texts and SMS codes straight from ShopBackend's static maps, and set
 * up an installed WeChat or a picked picture for tests of those paths.
 */
package com.evlador.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.evlador.app.ui.FirstActivity;
import com.evlador.app.ui.QzyApplication;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.LocationHelper;
import com.evlador.app.util.MediaUtils;
import com.evlador.backend.ShopBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the backend stand-in runs, the app's static state starts empty, and
 * helpers wait for the backend and play a user who registered before.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * One OkHttp client shared by every test; post calls it synchronously.
     */
    public static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Source of the random digits in newPhone.
     */
    public static final SecureRandom RANDOM = new SecureRandom();

    @Before
    public void resetApp() {
        // Started first so both the helpers and the screens under test can reach the backend.
        ShopBackend.start();
        AppConfig.token = "";
        AppConfig.isLogin = false;
        AppConfig.wxOpenId = "";
        AppConfig.wxAccessToken = "";
        AppConfig.latitude = 0;
        AppConfig.longitude = 0;
        QzyApplication.activities.clear();
        // Nulling the singleton makes the next getInstance build a fresh LocationHelper, which
        // re-reads the permissions and providers the test has set.
        LocationHelper.instance = null;
        FirstActivity.mBwvContent = null;
        FirstActivity.mShareBitmap = null;
        FirstActivity.mOrderNum = "";
    }

    /**
     * The Application Robolectric created for the current test.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (the backend answers on OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up with an AssertionError after about 10 s of real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle() runs only what is already queued on the main looper; main-thread tasks posted
            // by OkHttp threads arrive later, which is why the loop idles again before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The 20 ms pause lets background threads deliver answers between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the next started activity, which an answer of the backend may start. */
    public static Intent awaitStarted() {
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the Intent, since a captured local must be
        // effectively final; each poll takes the next started intent off the shadow's queue.
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    public static String awaitToast(String text) {
        // Only the latest toast is compared, so a matching toast already followed by another one
        // does not satisfy the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        return text;
    }

    public static String newPhone() {
        // 139 followed by the random number zero-padded to 8 digits, e.g. 42 gives 13900000042, an
        // 11-digit number isPhoneNumber accepts; repeats are possible but unlikely.
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    public static JSONObject post(String url, FormBody form) throws Exception {
        // Sends the current AppConfig.token as X-Crane-Token, so calls made after loggedInUser
        // carry the session.
        Request request = new Request.Builder().url(url).post(form).header("X-Crane-Token", AppConfig.token).build();
        try (Response response = HTTP.newCall(request).execute()) {
            // try-with-resources closes the response; a body that is not a JSON object makes
            // JSONObject throw.
            return new JSONObject(response.body().string());
        }
    }

    /** Asks the backend for an SMS code for the phone, typing the captcha as a user reads it. */
    public static String smsCode(String phone) throws Exception {
        // The captcha call returns data.sessionId; the captcha text is then read from
        // ShopBackend.captchas by that session rather than from an image.
        JSONObject captcha = post("https://api.mall.example/api/auth/captcha", new FormBody.Builder().build());
        String session = captcha.getJSONObject("data").getString("sessionId");
        // The form sends phone, captcha and session as m, c and s; its answer is ignored and the
        // code is read from ShopBackend.smsCodes.
        post("https://api.mall.example/api/auth/smsCode", new FormBody.Builder()
                .add("m", phone).add("c", ShopBackend.captchas.get(session)).add("s", session).build());
        return ShopBackend.smsCodes.get(phone);
    }

    /** A user who registered before, as RegisterActivity does. */
    public static String registeredUser(String password) throws Exception {
        String phone = newPhone();
        // Registration sends the password as given, while loggedInUser's login sends its MD5
        // digest from MediaUtils.encrypt; the registration answer is not checked.
        post("https://api.mall.example/api/auth/regedit", new FormBody.Builder()
                .add("m", phone).add("s", smsCode(phone)).add("p", password).build());
        return phone;
    }

    /** A registered user who logged in, as LoginCallback keeps it. */
    public static String loggedInUser() throws Exception {
        String phone = registeredUser("secret1");
        // The login endpoint sits on a different host from the registration calls.
        JSONObject login = post("https://api.mallapp.example/api/auth/login", new FormBody.Builder()
                .add("u", phone).add("p", MediaUtils.encrypt("secret1")).build());
        // The null fallback makes assertNotNull fail when the answer has no token.
        assertNotNull(login.optString("token", null));
        AppConfig.token = login.getString("token");
        AppConfig.isLogin = true;
        return phone;
    }

    public static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        // With a package of WeChat's package name installed, MediaUtils.isWeixinAvailable returns
        // true.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The gallery's answer: an Intent with the Uri of a small picture. */
    public static Intent pickedPicture() throws IOException {
        File png = new File(app().getCacheDir(), "picked.png");
        // A 60 by 40 bitmap filled red, saved losslessly as PNG in the cache directory.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture's file Uri is placed as the Intent's data, where a gallery result carries
        // it.
        return new Intent().setData(Uri.fromFile(png));
    }
}
