/*
 * Tests the login screen. The helper fills the phone and the password and calls loginClick
 * directly. Validation tips appear before any request. A good login stores the token in AppConfig
 * and in preferences and opens MainActivity with the token as an extra. A wrong password shows the
 * backend's message and leaves the user logged out.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evlador.app.AppTestCase;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.MediaUtils;

import okhttp3.FormBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    private LoginActivity login(String phone, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.accountEdit.setText(phone);
        a.passwordEdit.setText(password);
        // The handler is called with null as the clicked view.
        a.loginClick(null);
        return a;
    }

    @Test
    public void rightPasswordSavesTokenAndOpensMainActivity() throws Exception {
        String phone = registeredUser("secret1");
        LoginActivity a = login(phone, "secret1");
        Intent main = awaitStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertTrue(AppConfig.isLogin && MediaUtils.getBoolean(a, "isLogin"));
        assertEquals(AppConfig.token, MediaUtils.getString(a, "X-Crane-Token"));
        // The token saved in preferences is the same one handed to MainActivity as the "token"
        // extra.
        assertEquals(AppConfig.token, main.getStringExtra("token"));
        // The backend's member record reports the phone that just logged in.
        assertEquals(phone, post("https://shop.example/api/center/member", new FormBody.Builder().build())
                .getJSONObject("data").getString("phone"));
    }

    @Test
    public void missingOrMalformedFieldsGetTipsAndWrongPasswordTheBackendMessage() throws Exception {
        login("", "secret1");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A seven-digit number fails the format check before the password is looked at.
        login("1381234", "secret1");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        String phone = registeredUser("secret1");
        login(phone, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        LoginActivity a = login(phone, "wrong1");
        awaitToast("账号或密码错误");
        // A wrong password neither closes the screen nor marks the user logged in.
        assertFalse(a.isFinishing() || AppConfig.isLogin);
        assertNull(nextStarted());
    }

    @Test
    public void registerAndForgottenPasswordLinks() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.onRegisterClick(null);
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        a.forgetPwdClick(null);
        assertEquals(ForgetPwdActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
