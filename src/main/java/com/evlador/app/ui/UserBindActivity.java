package com.evlador.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import b.b.a.b_2;

import com.evlador.app.R;

import app.ui.handler.BaseActivity;
import app.ui.handler.UserBindCallback;
import app.ui.handler.UserBindSmsCallback;
import common.app.main.util.AppConfig;
import common.app.main.util.MediaUtils;
import common.app.main.util.ToastUtil;
import common.support.code.helper.Shortcuts;

import e.a0;
import e.c0;
import e.h0;
import e.i;
import e.j;
import e.t;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户绑定
 */
public class UserBindActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleView;
    public TextView backView;
    public EditText phoneEdit;
    public EditText codeEdit;
    public EditText smsCodeEdit;
    public ImageView captchaImage;
    public TextView getCodeButton;
    public String phone;
    public String code;
    public String smsCode;
    public String checkCode;
    public String sessionId;

    /**
     * Requests a new captcha. On ret == 0 it stores checkCode and sessionId, and shows checkCode
     * in captchaImage. Any other ret shows a tip. An IOException leaves the old captcha and
     * sessionId in place and shows nothing.
     */
    public void loadCaptcha() {
        a0 req = new a0();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        i post = Shortcuts.newCall("https://api.mallhost.example/api/auth/captcha", "POST", new t(names, values), req);
        j callback = new j() {
            @Override
            public void a(i call, final h0 response) {
                // The body is read only when response.o() holds. Otherwise the callback does
                // nothing.
                if (response.o()) {
                    // The body is read on the callback thread. It is parsed on the UI thread
                    // because the fields and captchaImage are updated there.
                    final String body = response.g.s();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject dataObject = new JSONObject(body);
                                if (dataObject.getInt("ret") == 0) {
                                    JSONObject dataValue = dataObject.getJSONObject("data");
                                    checkCode = dataValue.getString("checkCode");
                                    // sessionId pairs the server session with this captcha. Both
                                    // the SMS request and the bind request send it, so every
                                    // refresh replaces it.
                                    sessionId = dataValue.getString("sessionId");
                                    b_2.e(UserBindActivity.this).m(checkCode).s(captchaImage);
                                } else {
                                    ToastUtil.show(UserBindActivity.this, getString(R.string.register_img_code_tip1));
                                }
                            } catch (JSONException e) {
                                // Malformed JSON, or a missing key, is only printed. The previous
                                // captcha stays on screen.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void b(i call, IOException e) {
            }
        };
        ((c0) post).a(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bind);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.user_bind_title));
        backView = findViewById(R.id.tv_back);
        backView.setOnClickListener(this);
        captchaImage = findViewById(R.id.img_user_bind_code);
        phoneEdit = findViewById(R.id.et_user_bind_phone);
        codeEdit = findViewById(R.id.et_user_bind_code);
        smsCodeEdit = findViewById(R.id.et_user_bind_sms_code);
        getCodeButton = findViewById(R.id.tv_user_bind_get_code);
        // The captcha is loaded on entry so that sessionId is normally set before the user asks
        // for an SMS code.
        loadCaptcha();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        }
    }

    public void picCodeOnClick(View view) {
        loadCaptcha();
    }

    /**
     * Checks are done in order and only the first failure is shown. The SMS code is read but not
     * checked here, because it has not been sent yet.
     */
    public void smsCodeOnClick(View view) {
        phone = Shortcuts.textOf(phoneEdit);
        code = Shortcuts.textOf(codeEdit);
        smsCode = Shortcuts.textOf(smsCodeEdit);
        int msgId;
        if (TextUtils.isEmpty(phone)) {
            msgId = R.string.home_phone_tip;
        } else if (!MediaUtils.isPhoneNumber(phone)) {
            msgId = R.string.home_phone_tip1;
        } else if (TextUtils.isEmpty(code)) {
            msgId = R.string.register_code;
        } else {
            // The countdown starts before the request is sent, so the button stays locked for 60 s
            // even if the request fails.
            CodeCountDownTimer timer = new CodeCountDownTimer(60 * 1000, 1000);
            timer.start();
            a0 req = new a0();
            t.a_2 builder = new t.a_2();
            builder.a("m", phone);
            builder.a("c", code);
            // sessionId is whatever the last captcha load stored. It is null until a load
            // succeeds.
            builder.a("s", sessionId);
            i post = Shortcuts.newCall("https://api.mallhost.example/api/auth/smsCode", "POST", builder.b(), req);
            UserBindSmsCallback callback = new UserBindSmsCallback(this);
            ((c0) post).a(callback);
            return;
        }
        ToastUtil.show(UserBindActivity.this, getString(msgId));
    }

    /**
     * Same checks as smsCodeOnClick, plus the SMS code. The WeChat openId and accessToken come
     * from AppConfig, which WelcomeActivity fills from storage.
     */
    public void userBindClick(View view) {
        phone = Shortcuts.textOf(phoneEdit);
        code = Shortcuts.textOf(codeEdit);
        smsCode = Shortcuts.textOf(smsCodeEdit);
        int msgId;
        if (TextUtils.isEmpty(phone)) {
            msgId = R.string.home_phone_tip;
        } else if (!MediaUtils.isPhoneNumber(phone)) {
            msgId = R.string.home_phone_tip1;
        } else if (TextUtils.isEmpty(code)) {
            msgId = R.string.register_code;
        } else if (TextUtils.isEmpty(smsCode)) {
            msgId = R.string.register_sms_code;
        } else {
            a0 req = new a0();
            t.a_2 builder = new t.a_2();
            builder.a("phone", phone);
            builder.a("check", smsCode);
            builder.a("session", sessionId);
            builder.a("platform", "weixinAPP");
            builder.a("openId", AppConfig.wxOpenId);
            builder.a("accessToken", AppConfig.wxAccessToken);
            i post = Shortcuts.newCall("https://store.mallhost.example/api/auth/wxRegedit", "POST", builder.b(), req);
            UserBindCallback callback = new UserBindCallback(this);
            ((c0) post).a(callback);
            return;
        }
        ToastUtil.show(UserBindActivity.this, getString(msgId));
    }

    /**
     * Locks getCodeButton from construction, before start(), and unlocks it in onFinish.
     */
    public class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            getCodeButton.setClickable(false);
            getCodeButton.setText(getString(R.string.text_register_vercode_tips1));
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59_400 ms shows as 59.
            long seconds = millisUntilFinished / 1000;
            getCodeButton.setText(seconds + getString(R.string.text_register_vercode_tips3));
        }

        @Override
        public void onFinish() {
            getCodeButton.setClickable(true);
            getCodeButton.setText(getString(R.string.text_register_vercode_tips2));
        }
    }
}
