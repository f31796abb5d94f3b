/*
 * Lets the user change the account email. The current value arrives as the "email" extra and
 * prefills the input with the cursor at its end. Submitting posts the trimmed text in form field
 * "e" with the token header, and EmailBindCallback, which receives this activity, handles the
 * reply.
 */
package com.evlador.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.handler.BaseActivity;
import app.ui.handler.EmailBindCallback;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.ToastUtil;

import com.evlador.app.R;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class EmailActivity extends BaseActivity implements View.OnClickListener {
    public TextView backView;
    public TextView titleView;
    public TextView submitView;
    public EditText emailInput;
    /**
     * Holds the incoming extra at first, then the trimmed input once submit is pressed.
     */
    public String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        Intent intent = getIntent();
        email = intent.getStringExtra("email");

        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.personal_email_update));
        submitView = findViewById(R.id.tv_submit);
        submitView.setText(getString(R.string.pwd_submit));
        submitView.setVisibility(View.VISIBLE);
        submitView.setOnClickListener(this);
        backView = findViewById(R.id.tv_back);
        backView.setOnClickListener(this);

        emailInput = findViewById(R.id.et_email);

        // A missing or empty extra leaves the field blank; setSelection places the cursor after
        // the last character.
        if (!TextUtils.isEmpty(email)) {
            emailInput.setText(email);
            emailInput.setSelection(email.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_submit:
                // Input made only of whitespace trims to empty and is rejected with a tip before
                // any request is sent.
                email = emailInput.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.show(this, getString(R.string.personal_email_tip1));
                    return;
                }
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("e", email)
                        .build();

                Request request = new Request.Builder()
                        .url("https://shop.example/api/center/setting/email")
                        .post(formBody)
                        .addHeader("X-Crane-Token", AppConfig.token)
                        .build();
                Call call = client.newCall(request);
                // This method only enqueues the request; all reply handling is left to
                // EmailBindCallback. The case then falls into default, which only breaks.
                call.enqueue(new EmailBindCallback(this));
            default:
                break;
        }
    }
}
