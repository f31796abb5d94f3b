/*
 * Tests binding a WeChat login to a phone number. AppConfig holds the WeChat ids, and the captcha
 * and SMS code are taken from ShopBackend. A successful bind opens MainActivity with the open id
 * saved on the phone's user record. The second test walks the validation tips and the backend's
 * refusals.
 */
package com.evlador.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.evlador.app.AppTestCase;
import com.evlador.app.util.AppConfig;
import com.evlador.backend.ShopBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserBindActivityTest extends AppTestCase {

    private UserBindActivity start() {
        UserBindActivity a = Robolectric.buildActivity(UserBindActivity.class).setup().get();
        waitFor(() -> a.captchaImage.getDrawable() != null);
        return a;
    }

    @Test
    public void bindingWithSmsCodeGivesThePhonesAccountTheWeChatId() {
        // The open id set here is the value later expected in the user's openId field.
        AppConfig.wxOpenId = "wx-open-7";
        AppConfig.wxAccessToken = "wx-access-7";
        UserBindActivity a = start();
        String phone = newPhone();
        a.phoneEdit.setText(phone);
        a.codeEdit.setText(ShopBackend.captchas.get(a.sessionId));
        a.smsCodeOnClick(null);
        // The SMS button locks as soon as the request is made, before the backend answers.
        assertFalse(a.getCodeButton.isClickable());
        waitFor(() -> ShopBackend.smsCodes.containsKey(phone));
        a.smsCodeEdit.setText(ShopBackend.smsCodes.get(phone));
        a.userBindClick(null);
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("wx-open-7", ShopBackend.users.get(phone).get("openId"));
    }

    @Test
    public void missingFieldsGetTipsAndAWrongCaptchaOrSmsCodeIsRefused() {
        AppConfig.wxOpenId = "wx-open-8";
        UserBindActivity a = start();
        a.smsCodeOnClick(null);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        a.phoneEdit.setText("23800000000");
        a.smsCodeOnClick(null);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        a.phoneEdit.setText(newPhone());
        // Bind checks its fields in order, with the captcha tip before the SMS-code tip.
        a.userBindClick(null);
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast());
        a.codeEdit.setText("abcd");
        a.userBindClick(null);
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        a.smsCodeOnClick(null);
        awaitToast("短信验证码发送失败");
        // A failed send leaves no SMS code stored for the phone the activity holds.
        assertNull(ShopBackend.smsCodes.get(a.phone));
        a.smsCodeEdit.setText("000000");
        a.userBindClick(null);
        awaitToast("短信验证码错误");
        // A wrong SMS code starts no activity and keeps the screen open.
        assertNull(nextStarted());
        assertFalse(a.isFinishing());
    }
}
