/*
 * Drives a password-reset screen: on open it fetches an image captcha whose response supplies an
 * image source and a session id, and that session id later goes with the SMS-code request. The SMS
 * button checks the phone and captcha, starts a 60-second countdown that locks the button, and
 * posts the phone, captcha text and session id. Submit checks all four inputs and posts the phone,
 * the SMS code and the encrypted new password. Responses to those two posts go to callback objects
 * that receive this activity. The captcha response is parsed here and applied on the UI thread.
 */
package com.evlador.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.app.util.HttpUtils;
import app.ui.handler.BaseActivity;
import app.ui.handler.ForgetPwdSmsCallback;
import app.ui.handler.ForgetPwdResetCallback;
import com.evlador.app.util.ToastUtil;
import com.evlador.app.util.MediaUtils;

import com.bumptech.glide.Glide;
import com.evlador.app.R;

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
 * 忘记密码界面
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Views are looked up once in onCreate; the click handlers, the countdown timer and the
     * captcha callback read them later.
     */
    public TextView titleView,backView,submitView,smsCodeButton,passwordToggle;
    public EditText accountEdit,captchaEdit,smsCodeEdit,passwordEdit;
    public ImageView captchaImage;
    /**
     * sessionId and checkCode are filled only by a successful captcha response. The input values
     * are re-read from the fields on every click, so they always reflect the latest tap.
     */
    public String phone,password,checkCode,sessionId,smsCode,captchaText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.home_forget_pwd1));
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setOnClickListener(this);
        // The submit view is shown, labelled and routed to onClick, where it triggers the reset
        // request.
        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setVisibility(View.VISIBLE);
        submitView.setText(getString(R.string.pwd_submit));
        submitView.setOnClickListener(this);

        captchaImage = (ImageView) findViewById(R.id.img_pwd_code);
        TextView codeView = (TextView) findViewById(R.id.tv_code);
        smsCodeButton = (TextView) findViewById(R.id.tv_sms_code_pwd);
        smsCodeButton.setOnClickListener(this);
        accountEdit = (EditText) findViewById(R.id.et_forget_pwd_account);
        captchaEdit = (EditText) findViewById(R.id.et_pwd_code);
        smsCodeEdit = (EditText) findViewById(R.id.et_pwd_sms_code);
        passwordEdit = (EditText) findViewById(R.id.et_forget_pwd);
        passwordToggle = (TextView) findViewById(R.id.tv_forget_pwd_show_hide);


        // The captcha is fetched right away so a sessionId is in place before the user asks for an
        // SMS code.
        loadCaptcha();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back, SMS-code and submit views, dispatching by view id.
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_sms_code_pwd:
                phone = HttpUtils.getText(accountEdit);
                captchaText = HttpUtils.getText(captchaEdit);
                smsCode = HttpUtils.getText(smsCodeEdit);
                // Checks run in order and only the first failing one sets the toast. For example,
                // an empty phone shows the phone prompt even when the captcha is also empty.
                String toast = "";
                if (TextUtils.isEmpty(phone)){
                    toast = getString(R.string.home_phone_tip);
                } else if (!MediaUtils.isPhoneNumber(phone)) {
                    toast = getString(R.string.home_phone_tip1);
                } else if (TextUtils.isEmpty(captchaText)){
                    toast = getString(R.string.register_code);
                } else {
                    // The timer runs 60 000 ms in 1 000 ms ticks, so the button counts down about
                    // 60 seconds. It starts before the request is sent and does not depend on the
                    // request's outcome.
                    SmsCountDownTimer timer = new SmsCountDownTimer(1000*60,1000);
                    timer.start();

                    // 网络请求
                    OkHttpClient client = new OkHttpClient();
                    FormBody.Builder params = new FormBody.Builder();
                    params.add("m",phone);
                    params.add("c",captchaText);
                    // sessionId from the latest captcha response ties the typed captcha text to
                    // the image that was shown.
                    params.add("s",sessionId);
                    Call call = HttpUtils.createCall("http://api.mallapp.example/api/auth/smsCode","POST",params.build(),client);
                    ForgetPwdSmsCallback callback = new ForgetPwdSmsCallback(this);
                    call.enqueue(callback);
                    // Returning skips the toast below. The response is handled by the callback on
                    // an OkHttp worker thread.
                    return;
                }
                ToastUtil.show(this,toast);
                break;
            case R.id.tv_submit:
                phone = HttpUtils.getText(accountEdit);
                captchaText = HttpUtils.getText(captchaEdit);
                smsCode = HttpUtils.getText(smsCodeEdit);
                password = HttpUtils.getText(passwordEdit);
                // Same first-failure-wins validation as the SMS case, extended with the SMS code
                // and the new password.
                toast = "";
                if (TextUtils.isEmpty(phone)){
                    toast = getString(R.string.home_phone_tip);
                } else if (!MediaUtils.isPhoneNumber(phone)) {
                    toast = getString(R.string.home_phone_tip1);
                } else if (TextUtils.isEmpty(captchaText)){
                    toast = getString(R.string.register_code);
                } else if (TextUtils.isEmpty(smsCode)){
                    toast = getString(R.string.register_sms_code);
                } else if (TextUtils.isEmpty(password)){
                    toast = getString(R.string.home_pwd_tip);
                } else {
                    // 网络请求
                    OkHttpClient client = new OkHttpClient();
                    FormBody.Builder params = new FormBody.Builder();
                    params.add("m",phone);
                    // The reset request sends the SMS code under key c. The captcha text only
                    // gates the local check here and is not sent.
                    params.add("c",smsCode);
                    // The password goes through MediaUtils.encrypt before sending, the same way
                    // LoginActivity sends it.
                    params.add("n", MediaUtils.encrypt(password));
                    Call call = HttpUtils.createCall("https://shop.mallapp.example/api/auth/findPassword","POST",params.build(),client);
                    ForgetPwdResetCallback callback = new ForgetPwdResetCallback(this);
                    call.enqueue(callback);
                    return;
                }
                ToastUtil.show(this,toast);
                break;
        }
    }

    /**
     * 点击加载验证码
     * @param view
     */
    public void code_onClick(View view){
        // Reloading replaces both the image and sessionId, so later SMS requests carry the new
        // session id.
        loadCaptcha();
    }

    /**
     * 获取验证码
     */
    public void loadCaptcha(){
        // 网络请求
        OkHttpClient client = new OkHttpClient();
        // The captcha request has an empty form body and sends no parameters.
        FormBody body = new FormBody.Builder().build();
        Call call = HttpUtils.createCall("http://api.mallapp.example/api/auth/captcha","POST",body,client);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Non-success responses are dropped with no message. The body is read to a string
                // on this worker thread, because reading it streams from the network, and only the
                // string is passed to the UI thread.
                if (response.isSuccessful()){
                    final String content = response.body().string();
                    // Field writes and the Glide view update happen on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                int ret = jsonObject.getInt("ret");
                                // A ret of 0 means success. data.checkCode is handed to Glide as
                                // the image source, and data.sessionId is kept for the SMS
                                // request. Any other ret shows the captcha-error toast and leaves
                                // both fields unchanged.
                                if (ret == 0){
                                    JSONObject object = jsonObject.getJSONObject("data");
                                    checkCode = object.getString("checkCode");
                                    sessionId = object.getString("sessionId");
                                    Glide.with(ForgetPwdActivity.this)
                                            .load(checkCode)
                                            .into(captchaImage);
                                } else {
                                    ToastUtil.show(ForgetPwdActivity.this,getString(R.string.register_img_code_tip1));
                                }
                            } catch (JSONException e) {
                                // Malformed JSON, or a missing key, is only logged, and the fields
                                // keep their old values.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
        call.enqueue(callback);
    }

    /**
     * Inner class so it can reach smsCodeButton. The button is locked in the constructor, not in
     * start, so it is disabled as soon as the timer is built.
     */
    public class SmsCountDownTimer extends CountDownTimer{

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            smsCodeButton.setClickable(false);
            smsCodeButton.setText(getString(R.string.text_register_vercode_tips1));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left, truncated, followed by a localized suffix. For
            // example, 59 500 ms shows as 59.
            smsCodeButton.setText(millisUntilFinished/1000+getString(R.string.text_register_vercode_tips3));
        }

        @Override
        public void onFinish() {
            // Unlocks the button after the full minute so the user can request another code.
            smsCodeButton.setClickable(true);
            smsCodeButton.setText(getString(R.string.text_register_vercode_tips2));
        }

    }

    /**
     * 点击显示隐藏密码
     * @param view
     */
    public void hide_showOnCLick(View view){
        // The toggle compares against the shared singleton instances. Any other method, including
        // none, counts as hidden, so the first tap makes the text visible.
        if (passwordEdit.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()){
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggle.setBackgroundResource(R.mipmap.pwd_hide);
        } else {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggle.setBackgroundResource(R.mipmap.pwd_show);
        }
        Spannable spannable = passwordEdit.getText(); // 获取文本
        if (spannable != null){
            Selection.setSelection(spannable, spannable.length()); // 设置光标移动到最后
        }
    }
}
