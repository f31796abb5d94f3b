/*
 * Changes the account password. Submit trims the three fields and checks them in a fixed order,
 * either showing a single tip or sending the old and new passwords with the token, each passed
 * through MediaUtils.encrypt. The server reply is handled by PasswordCallback.
 */
package com.evlador.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.handler.BaseActivity;
import app.ui.handler.PasswordCallback;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.MediaUtils;
import com.evlador.app.util.ToastUtil;

import com.evlador.app.R;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PwdActivity extends BaseActivity implements View.OnClickListener {

  public TextView backView;
  public TextView titleView;
  public TextView submitView;
  public EditText oldPwdInput;
  public EditText newPwdInput;
  public EditText repeatPwdInput;
  public String oldPwd;
  public String newPwd;
  public String repeatPwd;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pwd_update);
    titleView = findViewById(R.id.tv_title);
    titleView.setText(getString(R.string.personal_account_edit));
    submitView = findViewById(R.id.tv_submit);
    submitView.setText(getString(R.string.pwd_submit));
    submitView.setVisibility(View.VISIBLE);
    submitView.setOnClickListener(this);
    backView = findViewById(R.id.tv_back);
    backView.setOnClickListener(this);
    oldPwdInput = findViewById(R.id.et_pwd_old);
    newPwdInput = findViewById(R.id.et_pwd_new);
    repeatPwdInput = findViewById(R.id.et_pwd_repeat);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_back:
        finish();
        break;
      case R.id.tv_submit:
        oldPwd = oldPwdInput.getText().toString().trim();
        newPwd = newPwdInput.getText().toString().trim();
        repeatPwd = repeatPwdInput.getText().toString().trim();
        // Android resource ids are never 0, so 0 means no tip is needed.
        int tip = 0;
        // The checks stop at the first failure: empty old, then empty new, then empty repeat, then
        // mismatch. Example: old "a" with new and repeat both empty shows only pwd_new_tip1.
        if (TextUtils.isEmpty(oldPwd))
          tip = R.string.pwd_old_tip1;
        else if (TextUtils.isEmpty(newPwd))
          tip = R.string.pwd_new_tip1;
        else if (TextUtils.isEmpty(repeatPwd))
          tip = R.string.pwd_repeat_tip1;
        else {
          // The comparison runs on trimmed text, so "abc " and "abc" count as equal.
          if (!newPwd.equals(repeatPwd))
            tip = R.string.pwd_tip1;
          else {
            // Only the encrypted forms go out, as fields op and np; the repeat value is never
            // sent.
            String oldPass = MediaUtils.encrypt(oldPwd);
            String newPass = MediaUtils.encrypt(newPwd);
            OkHttpClient httpClient = new OkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("op", oldPass);
            builder.add("np", newPass);
            FormBody requestBody = builder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url("https://shop.sample-store.example/api/center/setting/password");
            requestBuilder.method("POST", requestBody);
            requestBuilder.header("X-Crane-Token", AppConfig.token);
            Call activeCall = httpClient.newCall(requestBuilder.build());
            PasswordCallback callback = new PasswordCallback(PwdActivity.this);
            activeCall.enqueue(callback);
          }
        }
        // On the request path tip stays 0, so no toast appears here and any feedback comes from
        // PasswordCallback.
        if (tip != 0)
          ToastUtil.show(this, getString(tip));
        break;
    }
  }
}
