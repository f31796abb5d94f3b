/*
 * Tests registration against ShopBackend's captcha, SMS-code and user maps. start waits for the
 * captcha image. The captcha answer is looked up by the activity's sessionId, and the SMS code is
 * read once the backend has one for the phone. Other tests cover the order of validation tips, the
 * SMS button countdown, captcha reload, agreement links, the password toggle and the switch to
 * login.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import com.evlador.app.AppTestCase;
import com.evlador.app.util.MediaUtils;
import com.evlador.backend.ShopBackend;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestCase {

    private RegisterActivity start() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(() -> a.captchaImage.getDrawable() != null);
        return a;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerWithSmsCodeOpensMainActivity() {
        RegisterActivity a = start();
        String phone = newPhone();
        a.phoneInput.setText(phone);
        // Captcha answers are keyed by session, so the test takes the one for the session that
        // loaded the current image.
        a.captchaInput.setText(ShopBackend.captchas.get(a.sessionId));
        a.smsButton.performClick();
        waitFor(() -> ShopBackend.smsCodes.containsKey(phone));
        a.smsCodeInput.setText(ShopBackend.smsCodes.get(phone));
        a.passwordInput.setText("secret1");
        a.regOnClick(null);
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The backend keeps MediaUtils.encrypt of the typed password, not the plain text.
        assertEquals(MediaUtils.encrypt("secret1"), ShopBackend.users.get(phone).get("password"));
    }

    @Test
    public void captchaImageLoadsAndReloadsOnTap() {
        RegisterActivity a = start();
        String first = a.sessionId;
        Drawable image = a.captchaImage.getDrawable();
        assertEquals(162, ((BitmapDrawable) image).getBitmap().getWidth());
        a.code_onClick(a.captchaImage);
        // The check is by identity: a reload must set a new drawable object, along with a new
        // session whose captcha the backend knows.
        waitFor(() -> a.captchaImage.getDrawable() != image);
        assertNotEquals(first, a.sessionId);
        assertTrue(ShopBackend.captchas.containsKey(a.sessionId));
    }

    @Test
    public void smsRequestChecksPhoneAndCaptchaAndLocksButtonForAMinute() {
        RegisterActivity a = start();
        // Each tip comes in order: phone present, phone format, then captcha present.
        a.smsButton.performClick();
        assertEquals("请输入手机号", toast());
        a.phoneInput.setText("1234567");
        a.smsButton.performClick();
        assertEquals("手机号格式不正确", toast());
        a.phoneInput.setText(newPhone());
        a.smsButton.performClick();
        assertEquals("请输入图形验证码", toast());
        a.captchaInput.setText("abcd");
        a.smsButton.performClick();
        // A wrong captcha still reaches the backend and fails there, yet the button is already
        // locked.
        awaitToast("短信验证码发送失败");
        assertFalse(a.smsButton.isClickable());
        // Worked timing: 30.5 s into the 60 s lock, the label shows 30 seconds left. Another 30 s
        // makes 60.5 s, past the minute, so the button is clickable again with the retry label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30500));
        assertEquals("30秒后重发", a.smsButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(a.smsButton.isClickable());
        assertEquals("重新获取", a.smsButton.getText().toString());
    }

    @Test
    public void registerChecksSmsCodeAndPasswordAndShowsBackendMessage() {
        RegisterActivity a = start();
        a.phoneInput.setText(newPhone());
        a.captchaInput.setText("1234");
        // Registration checks the SMS code before the password and only then asks the backend. The
        // backend's rejection appears as a toast without finishing.
        a.regOnClick(null);
        assertEquals("请输入短信验证码", toast());
        a.smsCodeInput.setText("000000");
        a.regOnClick(null);
        assertEquals("请输入密码", toast());
        a.passwordInput.setText("secret1");
        a.regOnClick(null);
        awaitToast("短信验证码错误");
        assertFalse(a.isFinishing());
    }

    @Test
    public void agreementLinksPasswordToggleAndToLogin() {
        RegisterActivity a = start();
        a.sAgentOnClick(null);
        Intent service = nextStarted();
        // Building LoadUrlActivity from the started intent shows the URL it will actually load.
        assertEquals("http://shop.mallapp.example/#/pages/agreement/argee",
                Robolectric.buildActivity(LoadUrlActivity.class, service).setup().get().loadUrl);
        a.pAgentOnClick(null);
        Intent privacy = nextStarted();
        assertEquals("隐私政策", privacy.getStringExtra("load_title"));
        assertEquals("http://shop.mallapp.example/#/pages/agreement/law",
                Robolectric.buildActivity(LoadUrlActivity.class, privacy).setup().get().loadUrl);
        // hideOnCLick toggles: the first call shows the password as plain text, and the second
        // masks it again.
        a.hideOnCLick(null);
        assertTrue(a.passwordInput.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        a.hideOnCLick(null);
        assertTrue(a.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.regToLoginClick(null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
