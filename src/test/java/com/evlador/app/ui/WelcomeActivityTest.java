/*
 * Tests the splash screen. On a first start, a privacy dialog shows both agreement titles as
 * clickable spans. Agreeing stores is_first as true and, after the delay, opens FirstActivity with
 * the shop URL. Declining stores false and closes. When is_first is already true, no dialog
 * appears, and the saved login flag and token are loaded into AppConfig before FirstActivity
 * opens.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.evlador.app.AppTestCase;
import com.evlador.app.R;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.MediaUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class WelcomeActivityTest extends AppTestCase {

    private WelcomeActivity start() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * Finds a view inside the latest dialog's window, and fails the test if that dialog is not
     * showing.
     */
    private TextView dialogView(int id) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().findViewById(id);
    }

    @Test
    public void firstStartShowsPrivacyDialogWithBothTitles() {
        start();
        String text = dialogView(R.id.tv_content).getText().toString();
        assertTrue(text.contains("《用户协议》") && text.contains("《隐私政策》"));
        assertEquals("同意", dialogView(R.id.tv_agree).getText().toString());
        assertEquals("不同意", dialogView(R.id.tv_cancel).getText().toString());
    }

    @Test
    public void agreeStoresChoiceAndGoesOnToFirstActivityWithShopUrl() {
        WelcomeActivity activity = start();
        dialogView(R.id.tv_agree).performClick();
        assertTrue(MediaUtils.getBoolean(activity, "is_first"));
        // The next activity starts only after a delay, so the main looper is advanced 4 seconds
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = nextStarted();
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://store.mallhost.example/", next.getStringExtra("param_url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelStoresChoiceAndCloses() {
        WelcomeActivity activity = start();
        // The flag is set true first, so reading false afterwards proves that cancel wrote it.
        MediaUtils.putBoolean(activity, "is_first", true);
        dialogView(R.id.tv_cancel).performClick();
        assertFalse(MediaUtils.getBoolean(activity, "is_first"));
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void tappingATitleOpensThatAgreement() {
        start();
        TextView content = dialogView(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The test expects span 0 to cover the user agreement title and span 1 to open the privacy
        // policy.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(content);
        assertEquals("https://shop.app.example/#/pages/agreement/argee", nextStarted().getStringExtra("load_url"));
        spans[1].onClick(content);
        Intent privacy = nextStarted();
        assertEquals(LoadUrlActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://shop.app.example/#/pages/agreement/law", privacy.getStringExtra("load_url"));
    }

    @Test
    public void laterStartsFadeInAndLoadTheSavedLogin() {
        // Seeding these preferences before start takes the returning-user path with no dialog.
        MediaUtils.putBoolean(app(), "is_first", true);
        MediaUtils.putBoolean(app(), "isLogin", true);
        MediaUtils.putString(app(), "X-Crane-Token", "saved-token");
        start();
        assertNull(ShadowAlertDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(FirstActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The token and login flag are copied into AppConfig from the saved preferences.
        assertEquals("saved-token", AppConfig.token);
        assertTrue(AppConfig.isLogin);
    }
}
