/*
 * Binds a phone number to the login held in AppConfig.wxOpenId and AppConfig.wxAccessToken in
 * three steps: fetch an image captcha, request an SMS code, then submit the binding. loadCaptcha
 * runs on create and on each captcha tap. It stores sessionId, which both later requests send
 * back, so a captcha response must arrive before either request carries a real session. Each
 * request is built with HttpUtils.createCall on a new OkHttpClient and enqueued. Captcha results
 * are handled inline, while SMS and bind results go to UserBindSmsCallback and UserBindCallback. A
 * 60-second countdown locks the get-code button after each valid SMS request.
 */
package com.evlador.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.evlador.app.R;

import app.ui.handler.BaseActivity;
import app.ui.handler.UserBindCallback;
import app.ui.handler.UserBindSmsCallback;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.MediaUtils;
import com.evlador.app.util.ToastUtil;
import com.evlador.app.util.HttpUtils;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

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
    /**
     * Image source handed to Glide for the captcha; it is replaced on every successful
     * loadCaptcha.
     */
    public String checkCode;
    /**
     * Session value from the latest successful captcha response, sent as "s" with the SMS request
     * and as "session" with the bind request; it is null until the first one arrives.
     */
    public String sessionId;

    /**
     * Posts an empty form to the captcha endpoint. On a reply whose "ret" is 0 it stores checkCode
     * and sessionId and shows the image; any other "ret" shows a toast.
     */
    public void loadCaptcha() {
        OkHttpClient client = new OkHttpClient();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        Call post = HttpUtils.createCall("https://api.mallhost.example/api/auth/captcha", "POST", new FormBody.Builder().build(), client);
        Callback callback = new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read only when response.isSuccessful() holds. Otherwise the callback does
                // nothing.
                if (response.isSuccessful()) {
                    final String body = response.body().string();
                    // OkHttp runs this callback off the main thread, so the work that touches
                    // views and Glide is moved onto the UI thread. The body is read before the hop
                    // because a response body can only be consumed once.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject dataObject = new JSONObject(body);
                                if (dataObject.getInt("ret") == 0) {
                                    JSONObject dataValue = dataObject.getJSONObject("data");
                                    checkCode = dataValue.getString("checkCode");
                                    sessionId = dataValue.getString("sessionId");
                                    Glide.with(UserBindActivity.this).load(checkCode).into(captchaImage);
                                } else {
                                    ToastUtil.show(UserBindActivity.this, getString(R.string.register_img_code_tip1));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            // Network failures are ignored, so the old captcha stays until the user taps for a new
            // one.
            @Override
            public void onFailure(Call call, IOException e) {
            }
        };
        post.enqueue(callback);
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
        // Runs last because the response writes into captchaImage, which must already be looked
        // up.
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
     * Checks the phone, its format and the captcha text in that order and toasts the first
     * failure; smsCode is read but not checked here. When all checks pass it starts the countdown
     * before sending, so the button locks even if the request later fails.
     */
    public void smsCodeOnClick(View view) {
        phone = HttpUtils.getText(phoneEdit);
        code = HttpUtils.getText(codeEdit);
        smsCode = HttpUtils.getText(smsCodeEdit);
        int msgId;
        if (TextUtils.isEmpty(phone)) {
            msgId = R.string.home_phone_tip;
        } else if (!MediaUtils.isPhoneNumber(phone)) {
            msgId = R.string.home_phone_tip1;
        } else if (TextUtils.isEmpty(code)) {
            msgId = R.string.register_code;
        } else {
            // 60 * 1000 ms in steps of 1000 ms gives about sixty ticks, one per second.
            CodeCountDownTimer timer = new CodeCountDownTimer(60 * 1000, 1000);
            timer.start();
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("m", phone);
            builder.add("c", code);
            // Sends the session from the last captcha load; the phone, captcha text and session go
            // as "m", "c" and "s".
            builder.add("s", sessionId);
            Call post = HttpUtils.createCall("https://api.mallhost.example/api/auth/smsCode", "POST", builder.build(), client);
            UserBindSmsCallback callback = new UserBindSmsCallback(this);
            post.enqueue(callback);
            return;
        }
        ToastUtil.show(UserBindActivity.this, getString(msgId));
    }

    /**
     * Runs the same checks as smsCodeOnClick plus a non-empty SMS code. The bind request pairs the
     * phone and SMS code with the stored session and the openId and accessToken from AppConfig.
     */
    public void userBindClick(View view) {
        phone = HttpUtils.getText(phoneEdit);
        code = HttpUtils.getText(codeEdit);
        smsCode = HttpUtils.getText(smsCodeEdit);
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
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("phone", phone);
            builder.add("check", smsCode);
            builder.add("session", sessionId);
            builder.add("platform", "weixinAPP");
            builder.add("openId", AppConfig.wxOpenId);
            builder.add("accessToken", AppConfig.wxAccessToken);
            Call post = HttpUtils.createCall("https://store.mallhost.example/api/auth/wxRegedit", "POST", builder.build(), client);
            UserBindCallback callback = new UserBindCallback(this);
            post.enqueue(callback);
            return;
        }
        // Reached only when a check failed; msgId holds the message for the first failing check.
        ToastUtil.show(UserBindActivity.this, getString(msgId));
    }

    /**
     * Inner class so it can reach getCodeButton. The constructor locks the button at once, before
     * start() is called.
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
            // Whole seconds left, truncated: 45300 ms shows 45.
            long seconds = millisUntilFinished / 1000;
            getCodeButton.setText(seconds + getString(R.string.text_register_vercode_tips3));
        }

        @Override
        public void onFinish() {
            // Unlocks the button so a new SMS code can be requested.
            getCodeButton.setClickable(true);
            getCodeButton.setText(getString(R.string.text_register_vercode_tips2));
        }
    }
}
