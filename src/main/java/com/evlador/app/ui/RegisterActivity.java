/*
 * Registers a user by phone number. On creation it fetches an image captcha along with a session
 * id and shows it with Glide. The SMS button checks the phone and captcha fields, starts a
 * 60-second countdown that disables the button, and posts the phone, captcha text and session id.
 * regOnClick checks all five inputs and posts the phone, SMS code and password. The other methods
 * that take a View open the two agreement pages, reload the captcha, switch to login, or toggle
 * password visibility.
 */
package com.evlador.app.ui;

import com.bumptech.glide.Glide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.handler.BaseActivity;
import app.ui.handler.RegisterSmsCallback;
import app.ui.handler.RegisterCallback;
import com.evlador.app.util.ToastUtil;
import com.evlador.app.util.MediaUtils;

import com.evlador.app.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleView, backView;
    public TextView smsButton;
    public EditText phoneInput, captchaInput, smsCodeInput, passwordInput;
    public TextView userAgreementView, privacyAgreementView, pwdToggleView;
    /**
     * sessionId and captchaCode come from the most recent captcha response. sessionId is sent with
     * the SMS request, and captchaCode is passed straight to Glide as the image source.
     */
    public String phone, captchaText, smsCode, password, sessionId, captchaCode;
    public ImageView captchaImage;

    /**
     * Posts an empty form without a token header. When ret is 0, it stores both values and shows
     * the image on the UI thread; any other ret shows a toast, and a network failure or non-2xx
     * status is ignored.
     */
    public void loadCaptchaImage() {

        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder().build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://api.mall.example/api/auth/captcha");
        builder.method("POST", body);
        final Call c = client.newCall(builder.build());
        c.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String s = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(s);
                                if (json.getInt("ret") == 0) {
                                    JSONObject data = json.getJSONObject("data");
                                    // Each call replaces sessionId, so the SMS request always
                                    // pairs the typed captcha with the latest image. An answer
                                    // typed for an older image would then be sent with the new
                                    // session.
                                    captchaCode = data.getString("checkCode");
                                    sessionId = data.getString("sessionId");
                                    Glide.with(RegisterActivity.this).load(captchaCode).into(captchaImage);
                                } else {
                                    ToastUtil.show(RegisterActivity.this, getString(R.string.register_img_code_tip1));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the back view and the SMS button are registered with this listener in onCreate.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_sms_code:
                phone = phoneInput.getText().toString().trim();
                captchaText = captchaInput.getText().toString().trim();
                smsCode = smsCodeInput.getText().toString().trim();
                // Checks run in this order: empty phone, phone format via
                // MediaUtils.isPhoneNumber, empty captcha. The SMS code is read here but not
                // checked.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(RegisterActivity.this, getString(R.string.home_phone_tip));
                    return;
                } else if (!MediaUtils.isPhoneNumber(phone)) {
                    ToastUtil.show(RegisterActivity.this, getString(R.string.home_phone_tip1));
                    return;
                } else if (TextUtils.isEmpty(captchaText)) {
                    ToastUtil.show(RegisterActivity.this, getString(R.string.register_code));
                    return;
                }

                // The timer is created and started before the request is sent, so the button stays
                // disabled for the full 60000 ms, ticking each 1000 ms, whatever the response is.
                RegisterActivity.CountDownSmsTimer timer = new RegisterActivity.CountDownSmsTimer(60 * 1000, 1000);
                timer.start();
                OkHttpClient client = new OkHttpClient();
                FormBody.Builder form = new FormBody.Builder();
                form.add("m", phone);
                form.add("c", captchaText);
                form.add("s", sessionId);
                FormBody body = form.build();

                Request.Builder builder = new Request.Builder();
                builder.url("https://api.mall.example/api/auth/smsCode");
                builder.method("POST", body);
                final Call c = client.newCall(builder.build());
                // The response is handled by RegisterSmsCallback, which receives this activity.
                c.enqueue(new RegisterSmsCallback(RegisterActivity.this));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.register1));
        backView = findViewById(R.id.tv_back);
        backView.setOnClickListener(this);
        // A single colour span is applied to both agreement texts, each from a fixed character
        // offset to the end of the text. For example, a 15-character user agreement text gets
        // characters 11 to 14 coloured. A text shorter than its start offset makes setSpan throw.
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.login_bg_blue));
        userAgreementView = findViewById(R.id.tv_service_agreement);
        SpannableStringBuilder style = new SpannableStringBuilder(userAgreementView.getText().toString());
        style.setSpan(fcs, 11, userAgreementView.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userAgreementView.setText(style);
        privacyAgreementView = findViewById(R.id.tv_privacy_agreement);
        SpannableStringBuilder style1 = new SpannableStringBuilder(privacyAgreementView.getText().toString());
        style1.setSpan(fcs, 1, privacyAgreementView.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyAgreementView.setText(style1);
        captchaImage = findViewById(R.id.img_code);
        TextView codeChangeView = findViewById(R.id.tv_code);
        smsButton = findViewById(R.id.tv_sms_code);
        smsButton.setOnClickListener(this);
        phoneInput = findViewById(R.id.et_register_account);
        captchaInput = findViewById(R.id.et_register_code);
        smsCodeInput = findViewById(R.id.et_register_sms_code);
        passwordInput = findViewById(R.id.et_register_pwd);
        pwdToggleView = findViewById(R.id.tv_pwd_show_hide);
        // The captcha is loaded at once so that a sessionId is normally in place before the SMS
        // button is used.
        loadCaptchaImage();
    }

    /**
     * Checks the inputs in order: phone present, phone format, captcha, SMS code, password. Only
     * the first failure is shown. The captcha text must be filled in but is not part of the posted
     * form, and the response is handled by RegisterCallback.
     */
    public void regOnClick(View v) {
        phone = phoneInput.getText().toString().trim();
        captchaText = captchaInput.getText().toString().trim();
        smsCode = smsCodeInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(RegisterActivity.this, getString(R.string.home_phone_tip));
            return;
        } else if (!MediaUtils.isPhoneNumber(phone)) {
            ToastUtil.show(RegisterActivity.this, getString(R.string.home_phone_tip1));
            return;
        } else if (TextUtils.isEmpty(captchaText)) {
            ToastUtil.show(RegisterActivity.this, getString(R.string.register_code));
            return;
        } else if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.show(RegisterActivity.this, getString(R.string.register_sms_code));
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(RegisterActivity.this, getString(R.string.home_pwd_tip));
            return;
        }

        OkHttpClient client = new OkHttpClient();
        FormBody.Builder form = new FormBody.Builder();
        form.add("m", phone);
        form.add("s", smsCode);
        form.add("p", password);
        FormBody body = form.build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://api.mall.example/api/auth/regedit");
        builder.method("POST", body);
        final Call c = client.newCall(builder.build());
        c.enqueue(new RegisterCallback(RegisterActivity.this));
    }

    public void sAgentOnClick(View v) {
        Intent intent = new Intent(RegisterActivity.this, LoadUrlActivity.class);
        intent.putExtra("load_title", getString(R.string.register_ser_agree));
        // LoadUrlActivity receives type 1 here and 2 for the privacy page, along with a title from
        // resources.
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    public void pAgentOnClick(View v) {
        Intent intent = new Intent(RegisterActivity.this, LoadUrlActivity.class);
        intent.putExtra("load_title", getString(R.string.register_pri_agree));
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    public void regToLoginClick(View v) {
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(intent);
        // finish removes this screen, so going back from login does not return to registration.
        finish();
    }


    public void code_onClick(View v) {
        loadCaptchaImage();
    }

    /**
     * Compares against the shared HideReturnsTransformationMethod instance. If the password is
     * currently shown, it is masked and the hide icon is set; any other state, including the
     * layout's initial one, reveals it. The cursor is then moved back to the end of the text.
     */
    public void hideOnCLick(View v) {
        if (passwordInput.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdToggleView.setBackgroundResource(R.mipmap.pwd_hide);
        } else {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdToggleView.setBackgroundResource(R.mipmap.pwd_show);
        }
        Spannable sap = passwordInput.getText();
        if (sap != null)
            Selection.setSelection(sap, sap.length());
    }

    /**
     * As an inner class, it disables the SMS button and sets the waiting text as soon as it is
     * constructed, before start is called.
     */
    public class CountDownSmsTimer extends CountDownTimer {
        /**
         * @param millisInFuture    倒计时总时长（毫秒）
         * @param countDownInterval 每次回调 onTick 的间隔（毫秒）
         */
        public CountDownSmsTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            smsButton.setClickable(false);
            smsButton.setText(getString(R.string.text_register_vercode_tips1));
        }

        @Override
        public void onFinish() {
            smsButton.setClickable(true);
            smsButton.setText(getString(R.string.text_register_vercode_tips2));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59500 ms remaining shows as 59 followed by
            // the tips3 text.
            long sen = millisUntilFinished / 1000;
            smsButton.setText(sen + getString(R.string.text_register_vercode_tips3));
        }
    }


}
