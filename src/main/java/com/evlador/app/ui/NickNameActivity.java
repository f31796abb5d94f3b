/*
 * Lets the user edit their nickname. onCreate prefills the field from the "nickname" extra with
 * the cursor at the end. Submit posts the trimmed text with the stored token and leaves the reply
 * to NickNameCallback; an empty entry only shows a tip.
 */
package com.evlador.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.handler.BaseActivity;
import app.ui.handler.NickNameCallback;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.ToastUtil;

import com.evlador.app.R;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NickNameActivity extends BaseActivity implements View.OnClickListener {

  public TextView backView;
  public TextView titleView;
  public TextView submitView;
  public EditText nickInput;
  public String nickname;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_nickname);
    nickname = getIntent().getStringExtra("nickname");
    titleView = findViewById(R.id.tv_title);
    titleView.setText(getString(R.string.personal_nickname_update));
    submitView = findViewById(R.id.tv_submit);
    submitView.setText(getString(R.string.pwd_submit));
    submitView.setVisibility(View.VISIBLE);
    submitView.setOnClickListener(this);
    backView = findViewById(R.id.tv_back);
    backView.setOnClickListener(this);
    nickInput = findViewById(R.id.et_nickname);
    if (!TextUtils.isEmpty(nickname)) {
      nickInput.setText(nickname);
      // Puts the cursor after the last character, e.g. index 3 for "Tom", so typing continues at
      // the end.
      nickInput.setSelection(nickname.length());
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_back:
        finish();
        break;
      case R.id.tv_submit:
        // Trimming makes a whitespace-only entry such as "   " count as empty, and it is rejected
        // below.
        nickname = nickInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
          ToastUtil.show(this, getString(R.string.personal_nickname_tip1));
        } else {
          OkHttpClient httpClient = new OkHttpClient();
          FormBody.Builder builder = new FormBody.Builder();
          // The nickname is sent under the form field name "n".
          builder.add("n", nickname);
          FormBody requestBody = builder.build();
          Request.Builder requestBuilder = new Request.Builder();
          requestBuilder.url("https://shop.sample-store.example/api/center/setting/nickname");
          requestBuilder.method("POST", requestBody);
          requestBuilder.header("X-Crane-Token", AppConfig.token);
          Call activeCall = httpClient.newCall(requestBuilder.build());
          // The callback gets this activity so it can act on the reply; this method neither waits
          // for the result nor closes the screen.
          NickNameCallback callback = new NickNameCallback(NickNameActivity.this);
          activeCall.enqueue(callback);
        }
        break;
    }
  }
}
