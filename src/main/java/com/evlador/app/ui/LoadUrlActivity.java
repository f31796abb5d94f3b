/*
 * Shows a web page passed in by Intent inside an AgentWeb view, tinting the status bar by which
 * known title the Intent title contains. A type of 1 or 2 replaces the URL with a fixed agreement
 * page. The view is built by AgentWebLoader on the UI thread. agentWeb is read by onResume,
 * onKeyDown, onDestroy and both clients, so it must be set before those run. The WebViewClient
 * sends tel: links to the dialer and closes the screen at the shop API index or the shop root. The
 * chrome client pushes AppConfig.token to the page, and AndroidJsInterface lets the page store a
 * token.
 */
package com.evlador.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlador.app.util.HttpUtils;
import com.gyf.immersionbar.ImmersionBar;
import app.ui.handler.BaseActivity;
import app.ui.handler.AgentWebLoader;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.MediaUtils;
import com.evlador.app.util.ToastUtil;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.evlador.app.R;

/**
 * 加载H5界面
 */
public class LoadUrlActivity extends BaseActivity implements View.OnClickListener{

    public LinearLayout contentLayout;
    public AgentWeb agentWeb;
    /**
     * Intent extras read in onCreate. loadUrl can be replaced by type.
     */
    public String loadUrl,title,goodId;
    /**
     * Last URL the page tried to navigate to, recorded by shouldOverrideUrlLoading.
     */
    public Uri requestUri;
    public int type;
    public TextView titleView,backView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadurl);

        contentLayout = (LinearLayout) findViewById(R.id.linear_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setOnClickListener(this);

        // Any exception here, such as a missing load_title reaching contains, is swallowed. The
        // title then stays blank and the status bar keeps its default.
        try {
            goodId = getIntent().getStringExtra("good_id");
            loadUrl = getIntent().getStringExtra("load_url");
            title = getIntent().getStringExtra("load_title");
            if (!TextUtils.isEmpty(title)){
                titleView.setText(title);
            }
            // The first matching title wins; titles that match none keep the default bar color.
            if (title.contains(getString(R.string.title_mall))){
                ImmersionBar barHelper = ImmersionBar.with(this);
                barHelper.statusBarColor(R.color.mall_top_bg);
                barHelper.statusBarDarkFont(true);
                barHelper.init();
            } else if (title.contains(getString(R.string.title_bso))){
                ImmersionBar barHelper = ImmersionBar.with(this);
                barHelper.statusBarColor(R.color.bso_top_bg);
                barHelper.statusBarDarkFont(true);
                barHelper.init();
            } else if (title.contains(getString(R.string.title_lifting_home)) || title.contains(getString(R.string.personal_order)) || title.contains(getString(R.string.register_xy))){
                ImmersionBar barHelper = ImmersionBar.with(this);
                barHelper.statusBarColor(R.color.address_top_bg);
                barHelper.statusBarDarkFont(true);
                barHelper.init();
            } else if (title.contains(getString(R.string.load_url_tt))){
                ImmersionBar barHelper = ImmersionBar.with(this);
                barHelper.statusBarColor(R.color.news_detail_top_bg);
                barHelper.statusBarDarkFont(true);
                barHelper.init();
            }
        } catch (Exception e) {
        }


        // type defaults to -1, so load_url is kept unless type is 1 or 2.
        type = getIntent().getIntExtra("type",-1);
        if (type == 1){
            loadUrl="http://shop.mallapp.example/#/pages/agreement/argee";
        } else if (type == 2){
            loadUrl="http://shop.mallapp.example/#/pages/agreement/law";
        }
        // AgentWebLoader receives this activity and runs at once, because onCreate is already on
        // the UI thread.
        runOnUiThread(new AgentWebLoader(this));
    }

    @Override
    public void onClick(View v) {
        // Only the back view registers this listener, so any click here closes the screen.
        finish();
    }

    /**
     * Field-initialized, so both clients exist before onCreate runs.
     */
    public WebViewClient webViewClient = new WebViewClient(){
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("data","url---"+url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            requestUri = request.getUrl();
            StringBuilder sb = HttpUtils.newStringBuilder("phoneUri=-=---");
            sb.append(requestUri);
            Log.d("data",sb.toString());
            try {
                // tel: links open the dialer with the number filled in, and ACTION_DIAL needs no
                // call permission. If no app handles it, startActivity throws and a toast shows
                // instead.
                if (String.valueOf(requestUri).startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(requestUri);
                    startActivity(intent);
                }
            } catch (Exception e) {
                ToastUtil.show(LoadUrlActivity.this,getString(R.string.call_tip));
            }
            // Returning true stops the WebView from loading tel: URLs itself; every other URL
            // loads normally.
            return String.valueOf(requestUri).startsWith("tel:");
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // A request to the shop API index closes the screen and tears down the web lifecycle.
            if (url.contains("https://shop.mallapp.example/api/index")){
                finish();
                agentWeb.getWebLifeCycle().onDestroy();
            }
        }
    };

    public WebChromeClient webChromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Runs on every progress step, so the token is pushed to the page many times while one
            // page loads.
            agentWeb.getJsAccessEntrace().quickCallJs("getAndroidUserToken",AppConfig.token); // 传入函数名, 即可
            // Landing on the shop root closes the screen the same way.
            if ("http://shop.mallapp.example/#/".equals(view.getUrl())){
                finish();
                agentWeb.getWebLifeCycle().onDestroy();
            }
        }
    };

    @Override
    public void onDestroy() {
        // The web lifecycle is torn down before the activity's own destroy.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets first use of each key, for example to go back in page history. Otherwise
        // back closes the screen.
        if (agentWeb.handleKeyEvent(keyCode,event)){
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    /**
     * Methods callable from page script. They run on a WebView background thread, not the UI
     * thread.
     */
    public class AndroidJsInterface{
        @JavascriptInterface
        public void setAndroidUserToken(String token){
            Log.d("data","返回token-----");
            // Empty tokens are ignored. A non-empty token marks the user as logged in, and both
            // the flag and the token are saved under fixed keys.
            if (!TextUtils.isEmpty(token)){
                AppConfig.isLogin = true;
                AppConfig.token = token;
                MediaUtils.putBoolean(LoadUrlActivity.this,"isLogin",AppConfig.isLogin);
                MediaUtils.putString(LoadUrlActivity.this, "X-Crane-Token", AppConfig.token);
            }
        }

        @JavascriptInterface
        public void getUserPhone(String phoneNum){
            Log.d("data","phoneNum----"+phoneNum);
        }
    }
}
