/*
 * Handles phone-and-password sign-in, plus navigation to the register, reset-password and WeChat
 * login flows. loginClick checks the inputs in order, encrypts the password and posts it with the
 * account. The response goes to LoginCallback, which receives this activity. The WeChat path sends
 * an auth request through the shared WXApiHolder API and closes this screen at once.
 */
package com.evlador.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlador.app.util.HttpUtils;
import app.ui.handler.BaseActivity;
import app.ui.handler.LoginCallback;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.ToastUtil;
import com.evlador.app.util.MediaUtils;

import com.evlador.app.R;
import com.evlador.app.wxapi.WXApiHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.FormBody;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Latest input values, re-read on each login tap.
     */
    public String account,password;
    public TextView titleView,backView;
    public EditText accountEdit,passwordEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ImmersionBar barHelper = ImmersionBar.with(this);
        barHelper.statusBarColor(R.color.common_topbar);
        barHelper.statusBarDarkFont(true);
        barHelper.init();


        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.login1));
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setOnClickListener(this);

        accountEdit = (EditText) findViewById(R.id.et_login_account);
        passwordEdit = (EditText) findViewById(R.id.et_login_pwd);
    }

    @Override
    public void onClick(View v) {
        // Only the back view goes through here; the other actions are separate public methods that
        // take the clicked View.
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * 点击登陆
     * @param view
     */
    public void loginClick(View view){
        account = HttpUtils.getText(accountEdit);
        password = HttpUtils.getText(passwordEdit);
        // The first failing check sets the toast: an empty account, then an account that is not a
        // phone number, then an empty password.
        String toast = "";
        if (TextUtils.isEmpty(account)){
            toast = getString(R.string.home_phone_tip);
        } else if (!MediaUtils.isPhoneNumber(account)) {
            toast = getString(R.string.home_phone_tip1);
        } else if (TextUtils.isEmpty(password)){
            toast = getString(R.string.home_pwd_tip);
        } else {

            // Only the encrypted password is sent, under key p.
            String pwd = MediaUtils.encrypt(password);
            // 网络请求
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder params = new FormBody.Builder();
            params.add("u",account);
            params.add("p", pwd);
            Call call = HttpUtils.createCall("https://api.mallapp.example/api/auth/login","POST",params.build(),client);
            LoginCallback callback = new LoginCallback(this);
            call.enqueue(callback);
            // Returning skips the toast, so a valid form shows nothing here until LoginCallback
            // handles the response.
            return;
        }
        ToastUtil.show(this,toast);
    }

    public void onRegisterClick(View view){
        startActivity(new Intent(this,RegisterActivity.class));
    }

    public void forgetPwdClick(View view){
        startActivity(new Intent(this,ForgetPwdActivity.class));
    }

    /**
     * 微信登陆
     * @param view
     */
    public void loginByWeChat(View view){
        Log.d("data", HttpUtils.newStringBuilder("wx_openId====").append(AppConfig.wxOpenId).toString());
        // When WeChat is not available, only a toast is shown and the screen stays open.
        if (MediaUtils.isWeixinAvailable(this)){
            SendAuth.Req req = new SendAuth.Req();
            //授权读取用户信息
            req.scope = "snsapi_userinfo";
            //自定义信息
            req.state = "wechat_sdk_demo_test";
            //向微信发送请求
            WXApiHolder.api.sendReq(req);
            // Closes right after sending, so this screen does not wait for the auth result.
            finish();
        } else {
            ToastUtil.show(this,getString(R.string.wechat_uninstall));
        }
    }
}
