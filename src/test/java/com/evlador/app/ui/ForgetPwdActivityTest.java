/*
 * Tests the forgotten-password screen against the in-process backend. A shared helper loads the
 * screen, types the phone and the captcha answer, and asks for an SMS code. Each test then fills
 * the code and a new password and submits. A reset is judged on screen by the next activity, the
 * toast and finishing, and also by logging in to the backend with the new and old passwords.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlador.app.AppTestCase;
import com.evlador.app.util.MediaUtils;
import com.evlador.backend.ShopBackend;

import okhttp3.FormBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgetPwdActivityTest extends AppTestCase {

    /** The screen with its captcha loaded, the phone typed and an SMS code asked for. */
    private ForgetPwdActivity askSmsCode(String phone) {
        ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // The captcha loads asynchronously, and its answer is looked up in ShopBackend.captchas
        // under the screen's sessionId, so the image must be shown before that lookup.
        waitFor(() -> a.captchaImage.getDrawable() != null);
        a.accountEdit.setText(phone);
        a.captchaEdit.setText(ShopBackend.captchas.get(a.sessionId));
        a.smsCodeButton.performClick();
        // The button stops being clickable as soon as it is pressed, before the backend answers.
        assertFalse(a.smsCodeButton.isClickable());
        // Tests read the code the backend generated from smsCodes, so the helper waits until an
        // entry for this phone exists.
        waitFor(() -> ShopBackend.smsCodes.containsKey(phone));
        return a;
    }

    private static JSONObject login(String phone, String password) throws Exception {
        // Sends the phone and the encrypted password as form fields u and p and returns the parsed
        // reply, where ret 0 means the login worked.
        return post("https://api.mallapp.example/api/auth/login", new FormBody.Builder()
                .add("u", phone).add("p", MediaUtils.encrypt(password)).build());
    }

    @Test
    public void resetWithSmsCodeThenOnlyTheNewPasswordLogsIn() throws Exception {
        String phone = registeredUser("old-secret");
        ForgetPwdActivity a = askSmsCode(phone);
        a.smsCodeEdit.setText(ShopBackend.smsCodes.get(phone));
        a.passwordEdit.setText("new-secret");
        a.submitView.performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(0, login(phone, "new-secret").getInt("ret"));
        assertEquals("账号或密码错误", login(phone, "old-secret").getString("msg"));
    }

    @Test
    public void missingFieldsGetTipsAndAWrongSmsCodeFails() throws Exception {
        String phone = registeredUser("old-secret");
        ForgetPwdActivity a = askSmsCode(phone);
        a.submitView.performClick();
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        // The "x" prefix makes the code non-empty but wrong, so the next submit gets past the code
        // check and stops at the empty password.
        a.smsCodeEdit.setText("x" + ShopBackend.smsCodes.get(phone));
        a.submitView.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        a.passwordEdit.setText("new-secret");
        a.submitView.performClick();
        awaitToast("密码重置失败，请稍后再试");
        // After a failed reset the old password must still log in.
        assertEquals(0, login(phone, "old-secret").getInt("ret"));
    }
}
