/*
 * Splash screen that shows an animated image and then, on first run, a consent dialog, or
 * otherwise a fade-in that leads to FirstActivity. The "is_first" flag picks the path. False shows
 * the non-cancelable dialog whose buttons go to WelcomeDialogClickListener and
 * WelcomeAgreeClickListener, and true starts the fade-in. When the fade ends,
 * SplashAnimationListener loads the saved token, openId, access token and login flag into
 * AppConfig, opens FirstActivity with shopUrl and finishes.
 */
package com.evlador.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;

import com.evlador.app.R;

import app.ui.handler.PrivacyPolicySpan;
import app.ui.handler.UserAgreementSpan;
import common.app.main.ui.WelcomeAgreeClickListener;
import app.ui.handler.WelcomeDialogClickListener;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.MediaUtils;

/**
 * 欢迎屏
 */
public class WelcomeActivity extends Activity {
    public ImageView welcomeImage;
    public String shopUrl;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_welcome);
        // Home page handed to FirstActivity as PARAM_URL by openFirstActivity.
        shopUrl = "https://store.mallhost.example/";
        welcomeImage = findViewById(R.id.img_welcome);
        Glide.with(this).load(R.mipmap.welcom_gif).into(welcomeImage);
        boolean isFirst = MediaUtils.getBoolean(WelcomeActivity.this, "is_first");
        if (!isFirst) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            // show() comes first so the dialog has built its own layout, which
            // window.setContentView below then replaces.
            dialog.show();
            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.dialog_load_tip);
                window.setGravity(Gravity.CENTER);

                TextView tv_load_tip = window.findViewById(R.id.tv_content);
                TextView tv_cancel = window.findViewById(R.id.tv_cancel);
                TextView tv_agree = window.findViewById(R.id.tv_agree);

                // 设置隐私政策
                String text = getString(R.string.load_tip);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(text);
                // Each link covers six characters starting at a "《" mark: the first mark gets the
                // user agreement and the last gets the privacy policy. The text must contain the
                // mark, since an indexOf result of -1 would give setSpan a negative start. With
                // only one mark, both spans cover the same range.
                int agreementStart = text.indexOf("《");
                ssb.setSpan(new UserAgreementSpan(WelcomeActivity.this), agreementStart, agreementStart + 6, 0);
                int privacyStart = text.lastIndexOf("《");
                ssb.setSpan(new PrivacyPolicySpan(WelcomeActivity.this), privacyStart, privacyStart + 6, 0);
                // Without LinkMovementMethod the TextView does not pass taps to the clickable
                // spans.
                tv_load_tip.setMovementMethod(LinkMovementMethod.getInstance());
                tv_load_tip.setText(ssb, TextView.BufferType.SPANNABLE);

                tv_cancel.setOnClickListener(new WelcomeDialogClickListener(WelcomeActivity.this, dialog));
                tv_agree.setOnClickListener(new WelcomeAgreeClickListener(WelcomeActivity.this, dialog));
            }
        } else {
            startFadeIn();
        }
    }

    /**
     * 渐显动画
     */
    public void startFadeIn() {
        // Opacity rises from half to full over 3000 ms, and the end of the animation triggers the
        // move on to FirstActivity.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(3000);//设置动画持续时间
        welcomeImage.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new SplashAnimationListener());
    }

    /**
     * Static helper that takes the activity explicitly; mode is passed through as PARAM_MODE.
     */
    public static void openFirstActivity(final WelcomeActivity welcomeActivity, int mode) {
        Intent intent = new Intent(welcomeActivity, FirstActivity.class);
        intent.putExtra(FirstActivity.PARAM_URL, welcomeActivity.shopUrl);
        intent.putExtra(FirstActivity.PARAM_MODE, mode);
        // 点击时间
        intent.putExtra("clickTime", System.currentTimeMillis());
        // A negative request code makes this act like startActivity, so no result comes back here.
        welcomeActivity.startActivityForResult(intent, -1);
    }

    /**
     * 动画监听类
     */
    public class SplashAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Saved values fill AppConfig only while a field is the empty string, so values
            // already set in memory win; isLogin below is always reloaded.
            if ("".equals(AppConfig.token)) {
                AppConfig.token = MediaUtils.getString(WelcomeActivity.this, "X-Crane-Token");
            }
            if ("".equals(AppConfig.wxOpenId)) {
                AppConfig.wxOpenId = MediaUtils.getString(WelcomeActivity.this, "wx_open_id");
            }
            if ("".equals(AppConfig.wxAccessToken)) {
                AppConfig.wxAccessToken = MediaUtils.getString(WelcomeActivity.this, "wx_access_token");
            }
            AppConfig.isLogin = MediaUtils.getBoolean(WelcomeActivity.this, "isLogin");
            openFirstActivity(WelcomeActivity.this, FirstActivity.MODE_DEFAULT);
            // Closes the splash so pressing back from FirstActivity does not return to it.
            finish();
        }
    }
}
