/*
 * Hosts a web storefront inside a bridge-enabled WebView and connects it to native features. On
 * start it checks connectivity. Offline, it shows static placeholders whose taps all open
 * NoNetWorkActivity. Online, it starts a location client, builds the WebView through AgentWeb, and
 * shows either a fading welcome image or a consent dialog, chosen by a stored "is_first" flag.
 * Each location fix becomes a JSON object in addressInfo, which the WebView client sends to the
 * page through the "getAppLocation" bridge handler after page loads and navigations. Page file
 * choosers open a bottom sheet whose camera or gallery results return through onActivityResult to
 * the saved filePathCallback, and a JavaScript interface lets the page start WeChat sharing and
 * payment.
 */
package com.evlador.app.ui;

import android.net.wifi.WifiManager;
import com.bumptech.glide.Glide;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evlador.app.wxapi.WXApiHolder;
import com.gyf.immersionbar.ImmersionBar;

import app.ui.handler.BaseActivity;
import app.sonic.SonicRuntimeImpl;
import app.sonic.SonicSessionHolder;
import com.evlador.app.util.MediaUtils;
import com.evlador.app.util.ToastUtil;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.evlador.app.R;
import com.evlador.app.jsbridge.BridgeWebView;
import com.evlador.app.jsbridge.OnBridgeCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicDBHelper;
import com.tencent.sonic.sdk.SonicEngine;
import com.youth.banner.Banner;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends BaseActivity implements OnClickListener {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; a CHOSE_FROM_CAMERA
     * result starts a crop whose result returns as CAMERA_CROP.
     */
    public static final int CHOSE_FROM_CAMERA = 1;//拍照
    public static final int CHOSE_FROM_GALLERY = 2;//本地图片
    public static final int CAMERA_CROP = 3;//裁剪

    /**
     * Set only by agentWb, so it stays null on the offline start path; onResume and onKeyDown
     * check it before use.
     */
    public AgentWeb agentWeb;
    public LocationManager locationManager;
    /**
     * Callback the page handed to onShowFileChooser; the picker paths answer it with a Uri array
     * on success and with null on cancel or failure.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Output location for the camera shot; the crop intent reads from and writes back to this same
     * Uri, and the CAMERA_CROP branch decodes it from here.
     */
    public Uri cameraUri;
    /**
     * Data Uri of the latest activity result, or null when the result carried no Intent.
     */
    public Uri pickedUri;

    public static final String PARAM_URL = "param_url";
    public static final String PARAM_MODE = "param_mode";
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SONIC_WITH_OFFLINE_CACHE = 2;
    //权限
    @SuppressLint("InlinedApi")
    public static final String[] permissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            "android.permission.READ_PRECISE_PHONE_STATE",
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.ACCESS_FINE_LOCATION};
    //欢迎图
    public ImageView welcomeImage;
    /**
     * Placeholder views for an offline start; onCreate routes their clicks to onClick, which opens
     * NoNetWorkActivity for every one of them.
     */
    public LinearLayout defaultLayout;
    public LinearLayout firstLayout;
    public LinearLayout secondLayout;
    public RelativeLayout rightLayout;
    public ImageView firstImage;
    /**
     * Pull-to-refresh wrapper whose listener, attached in onResume, reruns the online start-up
     * once the network is back.
     */
    public SwipeRefreshLayout refreshLayout;
    public Banner bannerView;
    /**
     * Cached result of MediaUtils.isNetworkConnected, refreshed in onCreate, onPause, onRestart,
     * the refresh listener and the retry button.
     */
    public boolean isNetworkAvailable;
    /**
     * Parent view into which agentWb inserts the WebView at full size.
     */
    public LinearLayout contentContainer;
    /**
     * Created only on the online start path, which is why onDestroy checks it for null before
     * stopping.
     */
    public LocationClient mLocationClient = null;
    /**
     * JSONObject built by LocationReceiver; it is null until the first fix arrives, and
     * callHandler passes it to the page even while null.
     */
    public Object addressInfo;
    /**
     * Start address for initWebView; when it is empty, initWebView finishes the activity instead
     * of loading.
     */
    public String url;
    /**
     * Set by the API 23+ onReceivedError callback; in this class it is only logged by the refresh
     * listener.
     */
    public boolean receivedError;
    /**
     * Receives each fix from mLocationClient after onCreate registers it.
     */
    public LocationReceiver locationListener = new LocationReceiver();//定位结果回调，重写onReceiveLocation方法
    //无网布局
    public TextView netSettingText;
    /**
     * contentLayout and noNetworkLayout are shown one at a time, switched by noNetworkTip and its
     * retry button.
     */
    public LinearLayout contentLayout;
    public LinearLayout noNetworkLayout;
    public TextView refreshText;
    //分享
    public String shareImageUrl = " ";
    public String shareTitle = " ";
    public String shareDescription = " ";
    public String shareUrl = " ";
    /**
     * Static, so it outlives this instance; the download thread sets it, and a navigation from a
     * goods detail page reuses it.
     */
    public static Bitmap mShareBitmap;
    /**
     * Holds the out_trade_no of the last payment request sent through doAppOrder; empty before
     * any.
     */
    public static String mOrderNum = "";
    /**
     * Only read in this class; while it is null, initWebView loads the page through AgentWeb.
     */
    public SonicSessionHolder sonicSessionClient = null;

    /**
     * Static bridge WebView; onCreate and every successful refresh replace it, and the WebView
     * client calls page handlers on it.
     */
    public static BridgeWebView mBwvContent;

    public Bitmap handlerBitmap;
    /**
     * Last URL reported by the legacy onReceivedError; it is only stored.
     */
    public String failingUrl;

    //接收下载好的分享图片
    @SuppressLint("HandlerLeak")
    public Handler bitmapHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The handler was built on the thread that created the activity, so this runs there
            // and not on the download thread.
            handlerBitmap = (Bitmap) msg.obj;
            Log.d("data", "bm========" + handlerBitmap);
            // When WeChat is missing, the downloaded bitmap is only kept in handlerBitmap and
            // mShareBitmap, and nothing is shared.
            if (MediaUtils.isWeixinAvailable(FirstActivity.this)) {
                shareWeixin(handlerBitmap);
            }
        }
    };
    /**
     * 自定义WebChromeClient，处理网页的文件选择
     */
    public WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
            // Keeps the callback for onActivityResult and the picker sheet; returning true tells
            // the WebView that the app will answer it.
            FirstActivity.this.filePathCallback = callback;
            if (callback == null) {
                callback.onReceiveValue(null);
            }
            // Shows the camera/gallery sheet; the choice is handled by onClick, and the outcome
            // reaches the page through onActivityResult.
            picChoseView();
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Older single-file entry point; uploadMsg is not stored, so picker results go only to
            // filePathCallback.
            super.openFileChooser(uploadMsg, acceptType, capture);
            picChoseView();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    };
    /**
     * 自定义viewClient
     */
    public WebViewClient webViewClient = new WebViewClient() {
        // Picks a status bar color from the finished page's address, testing the branches top to
        // bottom so the first match wins; for example, a shop goods detail page is excluded from
        // the shop branch, matches none of the later ones, and gets the white default.
        @SuppressLint("ResourceType")
        @Override
        public void onPageFinished(WebView view, String url) {
            // Exact match for the home route only; every other route goes through the contains
            // checks below.
            if (url.equals("https://store.example/#/")) {
                ImmersionBar.with(FirstActivity.this)
                        .statusBarColor(R.color.home_top_blue)
                        .statusBarDarkFont(true)
                        .init();
            } else if (url.contains("/pages/info")) {
                ImmersionBar.with(FirstActivity.this)
                        .statusBarColor(R.color.bso_top_bg)
                        .statusBarDarkFont(true)
                        .init();
            } else if (url.contains("/pages/shop") && !(url.contains("pages/shop/goods/search")) && !(url.contains("pages/shop/goods/similar")) && !(url.contains("/pages/shop/goods/detail"))) {
                ImmersionBar.with(FirstActivity.this)
                        .statusBarColor(R.color.mall_top_bg)
                        .statusBarDarkFont(true)
                        .init();
            } else if (url.contains("/pages/bulter") || url.contains("pages/agreement/argee") || url.contains("pages/agreement/law")) {
                ImmersionBar.with(FirstActivity.this)
                        .statusBarColor(R.color.address_top_bg)
                        .statusBarDarkFont(true)
                        .init();
            } else if (url.contains("pages/cms/detail") || url.contains("/pages/cms/index")) {
                ImmersionBar.with(FirstActivity.this)
                        .statusBarColor(R.color.news_detail_top_bg)
                        .statusBarDarkFont(true)
                        .init();
            } else {
                ImmersionBar.with(FirstActivity.this)
                        .statusBarColor(R.color.white)
                        .statusBarDarkFont(false)
                        .init();
                // Runs after init and replaces the decor view's UI flags with just the
                // light-status-bar flag, so icons draw dark on the white bar even though
                // statusBarDarkFont(false) was requested.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            // Sends the latest location JSON to the page's "getAppLocation" handler after every
            // page load; the page's reply is ignored.
            mBwvContent.callHandler("getAppLocation", addressInfo, new OnBridgeCallback() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Re-applies chromeClient to the static bridge WebView at each page start, so file
            // choosers keep routing to this activity.
            mBwvContent.setWebChromeClient(chromeClient);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Stored for reference only; the retry button reloads the WebView and does not read
            // this value.
            FirstActivity.this.failingUrl = failingUrl;
            Log.d("data", "错误码--" + description);
            // DNS and connection failures blank the WebView and switch to the no-network layout; a
            // timeout only shows a toast and leaves the page as it is.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT) {
                view.loadUrl("about:blank");
                noNetworkTip(view);
            }
            if (errorCode == ERROR_TIMEOUT) {
                ToastUtil.show(getApplicationContext(), getString(R.string.no_network_tip1));
            }


        }

        // Request-based navigation hook: sends the location to the page, then handles login and
        // tel links on the UI thread, and finally leaves the load decision to the base client.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            mBwvContent.callHandler("getAppLocation", addressInfo, new OnBridgeCallback() {
                @Override
                public void onCallBack(String data) {
                }

            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Tests the page currently shown, not the target, so any navigation while a
                    // login page is open starts WeChat sign-in.
                    if (webView.getUrl().contains("pub/auth/login")) {
                        wxLogin();
                    }
                    try {
                        if (webResourceRequest.getUrl() != null) {
                            if (webResourceRequest.getUrl().toString().contains("tel:")) {
                                // Keeps the text after the last colon and rebuilds a dial Intent
                                // from it; for example "tel:123" gives "123". ACTION_DIAL only
                                // opens the dialer with the number and does not place the call.
                                String phoneNumber = webResourceRequest.getUrl().toString().substring(webResourceRequest.getUrl().toString().lastIndexOf(":") + 1);
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, such as no app to handle ACTION_DIAL, ends up here and
                        // shows the call tip.
                        ToastUtil.show(FirstActivity.this, getString(R.string.call_tip));
                    }
                }
            });
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }

        // API 23+ variant: it flags receivedError for any failed request, but only the
        // disconnected message switches to the no-network layout, and the page is not blanked
        // here.
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            //获取网络错误信息
            receivedError = true;
            // contentEquals is used because getDescription returns a CharSequence, not a String.
            if ("net::ERR_INTERNET_DISCONNECTED".contentEquals(error.getDescription())) {
                noNetworkTip(view);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest req, WebResourceResponse rerr) {
            int statusCode = rerr.getStatusCode();
            Log.d("data", "状态码--" + statusCode);
            // Failing favicon requests from subframes are only logged; any other request that
            // returns 500, main frame or not, blanks the WebView and shows the no-network layout.
            if (!req.isForMainFrame() && req.getUrl().getPath().endsWith("/favicon.ico")) {
                Log.e("data", "favicon.ico 请求错误" + rerr.getStatusCode() + rerr.getReasonPhrase());
            } else {
                Log.d("data", "状态码--" + statusCode);
                if (500 == statusCode) {
                    view.loadUrl("about:blank");
                    noNetworkTip(view);
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on any certificate error, so such pages never load; the error is
            // only logged.
            handler.cancel();
            Log.d("data", "error===" + error);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Answers non-main-frame favicon requests with the bundled empty_favicon.ico asset, so
            // they never reach the network; returning null lets the WebView fetch every other
            // request normally.
            if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null,
                            new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
                } catch (Exception e) {
                    // If the asset cannot be opened, the method falls through to null and the
                    // request goes to the network.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Older variant: matches any URL containing /favicon.ico after lower-casing it, with
            // no main-frame test.
            if (url.toLowerCase().contains("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null,
                            new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        // String-based navigation hook: it logs the target and, on goods detail pages, shares
        // before letting the base client decide.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.d("data", "url-=-" + url);
            // Uses the current page's URL, so any navigation away from a goods detail page shares
            // it; if mShareBitmap is null, shareWeixin sends the message without a thumbnail.
            if (webView.getUrl().contains("shop/goods/detail")) {
                //调用分享
                if (!MediaUtils.isWeixinAvailable(FirstActivity.this)) {
                    // Without WeChat only a toast is shown, and navigation continues as usual.
                    ToastUtil.show(FirstActivity.this, getString(R.string.text_event_share_noweichat));
                } else {
                    //分享
                    shareWeixin(mShareBitmap);
                }
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }
    };


    /**
     * Binds the views, then branches on connectivity. The offline path shows static placeholders
     * and creates no WebView. The online path starts location, builds the WebView, and then shows
     * the welcome animation or the consent dialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_first);
        //默认布局
        contentLayout = (LinearLayout) this.findViewById(R.id.llContent);
        //无网布局
        noNetworkLayout = (LinearLayout) this.findViewById(R.id.llNoNetwork);
        contentContainer = (LinearLayout) findViewById(R.id.linear_content);
        refreshText = (TextView) this.findViewById(R.id.tvRefresh);
        netSettingText = (TextView) this.findViewById(R.id.tvNetSetting);
        // Opens the system Wi-Fi picker from the no-network layout.
        netSettingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(intent);
            }
        });
        //欢迎图
        welcomeImage = (ImageView) this.findViewById(R.id.img_welcome);
        //无网布局
        defaultLayout = (LinearLayout) this.findViewById(R.id.llDefault);
        firstLayout = (LinearLayout) this.findViewById(R.id.l1);
        secondLayout = (LinearLayout) this.findViewById(R.id.l2);
        rightLayout = (RelativeLayout) this.findViewById(R.id.r1);
        RelativeLayout rightSecondLayout = (RelativeLayout) this.findViewById(R.id.r2);
        RelativeLayout rightThirdLayout = (RelativeLayout) this.findViewById(R.id.r3);
        firstImage = (ImageView) this.findViewById(R.id.img1);
        ImageView secondImage = (ImageView) this.findViewById(R.id.img2);
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.srlContent);
        bannerView = (Banner) this.findViewById(R.id.home_banner);
        isNetworkAvailable = MediaUtils.isNetworkConnected(this);
        Log.d("data", "isNetwork===" + isNetworkAvailable);
        // Offline start: tints the bar, shows the refresh wrapper, and routes every placeholder
        // tap to onClick.
        if (!isNetworkAvailable) {
            ImmersionBar.with(FirstActivity.this)
                    .statusBarColor(R.color.home_top_blue)
                    .statusBarDarkFont(true)
                    .init();
            refreshLayout.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.VISIBLE);
            //点击事件
            defaultLayout.setOnClickListener(this);
            firstLayout.setOnClickListener(this);
            secondLayout.setOnClickListener(this);
            rightLayout.setOnClickListener(this);
            rightSecondLayout.setOnClickListener(this);
            rightThirdLayout.setOnClickListener(this);
            firstImage.setOnClickListener(this);
            secondImage.setOnClickListener(this);
            bannerView.setOnClickListener(this);
            refreshLayout.setOnClickListener(this);
        } else {
            if (isNetworkAvailable) {
                defaultLayout.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
            }
            // Fixed start address; it must be set before initWebView, which finishes the activity
            // when url is empty.
            url = "https://store.example/";
            // Created before initWebView, because agentWb and the WebView client both work on this
            // static instance.
            mBwvContent = new BridgeWebView(this);
            // The welcome tint is applied only while the welcome image is still visible.
            if (welcomeImage.getVisibility() == View.VISIBLE) {
                ImmersionBar.with(this)
                        .statusBarColor(R.color.welcome_top)
                        .statusBarDarkFont(true)
                        .init();
            }
            mLocationClient = new LocationClient(getApplicationContext());
            //声明LocationClient类
            mLocationClient.registerLocationListener(locationListener);
            // 注册监听函数
            LocationClientOption option = new LocationClientOption();
            // Address details are requested because LocationReceiver puts getAddrStr into the JSON
            // it builds.
            option.setIsNeedAddress(true);
            option.setNeedNewVersionRgc(true);
            //设置是否需要最新版本的地址信息
            mLocationClient.setLocOption(option);
            //将配置好的LocationClientOption对象传递给LocationClient
            mLocationClient.start();
            //调用LocationClient的start()方法，便可发起定位请求

            initWebView();
            // Glide plays the welcome GIF into the image before the fade or the dialog decides how
            // long it stays.
            Glide.with(this).load(R.mipmap.welcom_gif).into(welcomeImage);
            //进入APP第一次显示隐私政策弹框
            if (MediaUtils.getBoolean(this, "is_first")) {
                // A stored true is written when the user agrees in showLoadTipDialog. In that case
                // the image fades in from half opacity over 3.5 s and is hidden when the fade
                // ends. Otherwise the consent dialog is shown, and agreeing hides the image.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                alphaAnimation.setDuration(3500);
                welcomeImage.startAnimation(alphaAnimation);
                alphaAnimation.setAnimationListener(new WelcomeAnimationListener());
            } else {
                showLoadTipDialog();
            }
        }
    }


    /**
     * 隐私政策弹框
     */
    public final void showLoadTipDialog() {
        // Builds a consent dialog that cannot be cancelled. show() comes before
        // window.setContentView, because showing an AlertDialog installs its own layout, which
        // would otherwise replace the custom one.
        @SuppressLint("ResourceType") AlertDialog alertDialog = new AlertDialog.Builder(FirstActivity.this).create();
        alertDialog.show();
        //不可取消
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_load_tip);
            window.setGravity(Gravity.CENTER);

            TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
            TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
            TextView tvAgree = (TextView) window.findViewById(R.id.tv_agree);
            String str = getString(R.string.load_tip);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            //支持HTML文本格式和样式的字符串
            spannableStringBuilder.append(str);
            // Each span covers six characters from a 《 mark. The first 《 links the user agreement
            // and the last 《 links the privacy policy, so with only one mark both spans cover the
            // same title. If the text has no 《 at all, indexOf gives -1 and setSpan throws.
            int agreementStart = str.indexOf("《");
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.login_forget_pwd_blue));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // Opens the agreement route in LoadUrlActivity; both links pass the same
                    // register_xy title.
                    toActivity("https://store.example/#/pages/agreement/argee", getString(R.string.register_xy));
                }
            }, agreementStart, agreementStart + 6, 0);

            int privacyStart = str.lastIndexOf("《");
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.login_forget_pwd_blue));
                    ds.setUnderlineText(false);

                }

                @Override
                public void onClick(View widget) {
                    toActivity("https://store.example/#/pages/agreement/law", getString(R.string.register_xy));
                }
            }, privacyStart, privacyStart + 6, 0);
            //需要添加这个方法，才能实现可点击
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

            tvCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining stores false and closes the activity, so the dialog comes back on
                    // the next launch.
                    MediaUtils.putBoolean(FirstActivity.this, "is_first", false);
                    alertDialog.cancel();
                    finish();

                }
            });
            tvAgree.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Agreeing stores true, so later launches take the welcome animation path. It
                    // then hides the welcome image and asks for location and the other
                    // permissions.
                    MediaUtils.putBoolean(FirstActivity.this, "is_first", true);
                    welcomeImage.setVisibility(View.GONE);
                    getPermissions();
                    alertDialog.cancel();
                }
            });
        }
    }

    /**
     * Turns each location fix into the JSON sent to the page, with the keys lat, lng, lcAddress
     * and isApp; every fix replaces the previous addressInfo.
     */
    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            String address = bdLocation.getAddrStr();
            String country = bdLocation.getCountry();
            String province = bdLocation.getProvince();
            String city = bdLocation.getCity();
            String county = bdLocation.getDistrict();
            String street = bdLocation.getStreet();
            String adcode = bdLocation.getAdCode();
            String townCode = bdLocation.getTown();
            double latitude = bdLocation.getLatitude();
            double longitude = bdLocation.getLongitude();
            //拿到地址信息后，转换为String类型
            JSONObject data = new JSONObject();
            try {
                // Coordinates are stored as strings; for example, latitude 31.23 becomes "31.23".
                data.put("lat", String.valueOf(latitude));
                data.put("lng", String.valueOf(longitude));
                data.put("lcAddress", address);
                data.put("isApp", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Later page finishes and navigations pick up this value through callHandler.
            addressInfo = data;
            Log.d("data", "mAddressInfo---" + addressInfo);
            Log.i("data", "mAddressInfo---" + addressInfo);
        }
    }

    /**
     * Hides the welcome image when its fade-in ends; the other two callbacks do nothing.
     */
    public class WelcomeAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            welcomeImage.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }


    /**
     * Routes picker results back to the page. A camera shot starts a crop into the same Uri. Crop
     * and gallery results are decoded, copied into MediaStore as new images, and passed to
     * filePathCallback, while a failure answers null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a missing Intent together with a non-OK result counts as a cancel. For example, a
        // camera capture with EXTRA_OUTPUT returns RESULT_OK with no Intent, passes this test, and
        // reaches the crop step.
        if (data == null && resultCode != RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
        } else {

            // Camera and crop results often carry no Intent, so pickedUri is null for them and
            // they work from cameraUri instead.
            pickedUri = data == null ? null : data.getData();

            switch (requestCode) {
                case 0:
                    Log.d("data", "取消选择-----");
                    ToastUtil.show(this, "取消选择");
                    if (cameraUri == null || pickedUri == null) {
                        filePathCallback.onReceiveValue(null);
                    }
                    break;
                case CAMERA_CROP:
                    //获得裁剪后的图片
                    try {
                        // Decodes the cropped image and inserts a copy into MediaStore;
                        // insertImage returns a content URI string for the page. If the insert
                        // fails it returns null, Uri.parse throws, and the catch answers null.
                        Bitmap bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(cameraUri));
                        Log.d("data", "bm----" + bm);
                        Uri newUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bm, null, null));
                        Log.d("data", "newUri----" + newUri);
                        if ((filePathCallback != null) && (newUri != null)) {
                            filePathCallback.onReceiveValue(new Uri[]{newUri});
                        }

                    } catch (Exception e) {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                        }
                    }
                    break;
                case CHOSE_FROM_CAMERA:
                    // Crop request that reads from and writes to cameraUri, with aspect 480:320
                    // (3:2) and a 480x320 output. return-data is false, so the crop result is read
                    // from the file, and it comes back as CAMERA_CROP.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(cameraUri, "image/*");
                    intent.putExtra("crop", "true");
                    //宽高的比例
                    intent.putExtra("aspectX", 480);
                    intent.putExtra("aspectY", 320);
                    //裁剪后的大小
                    intent.putExtra("outputX", 480);
                    intent.putExtra("outputY", 320);
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    startActivityForResult(intent, CAMERA_CROP);
                    break;
                case CHOSE_FROM_GALLERY:
                    try {
                        // pickedUri comes from the result Intent; if it is null, openInputStream
                        // throws and the catch answers the page with null.
                        Bitmap bm2 = BitmapFactory.decodeStream(getContentResolver().openInputStream(pickedUri));
                        Log.d("data", "bm----" + bm2);
                        Uri newUri2 = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bm2, null, null));
                        Log.d("data", "newUri----" + newUri2);
                        if ((filePathCallback != null) && (newUri2 != null)) {
                            filePathCallback.onReceiveValue(new Uri[]{newUri2});
                        }
                    } catch (Exception e) {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the take-photo / local-photo / cancel sheet at the bottom, at full display width and
     * 10 px up from the bottom edge. Its items reuse this activity's onClick.
     */
    public void picChoseView() {
        pickerDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = View.inflate(this, R.layout.dialog_camara, null);
        //将布局设置给Dialog
        pickerDialog.setContentView(view);
        Window dialogWindow = pickerDialog.getWindow();
        //在底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗口参数
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.y = 10;
        //设置Dialog的宽
        layoutParams.width = this.getWindowManager().getDefaultDisplay().getWidth();
        //将属性设置给窗口
        dialogWindow.setAttributes(layoutParams);

        //在这里添加监听
        TextView take_photo = (TextView) view.findViewById(R.id.me_take_photo);
        TextView local_photo = (TextView) view.findViewById(R.id.me_local_photo);
        TextView cancel = (TextView) view.findViewById(R.id.me_cancel);
        take_photo.setOnClickListener(this);
        local_photo.setOnClickListener(this);
        cancel.setOnClickListener(this);

        //设置dialog监听
        pickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back or a tap outside the sheet cancels it and answers the page with null;
                // dismiss() from the item handlers does not reach this listener.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
            }
        });
        //点击任意空白区域关闭dialog
        pickerDialog.setCancelable(true);
        // Each call creates a new Dialog and stores it in pickerDialog, replacing the previous
        // reference.
        pickerDialog.show();
    }

    /**
     * Evaluated once per instance; on Android 10 and above, the camera output Uri comes from
     * MediaStore instead of a FileProvider file.
     */
    public boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public Dialog pickerDialog;

    /**
     * Shared click handler for the picker sheet items and the offline placeholders, which all open
     * NoNetWorkActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the sheet first, then opens the gallery picker, whose result returns as
            // CHOSE_FROM_GALLERY.
            case R.id.me_local_photo:
                if (pickerDialog != null) {
                    pickerDialog.dismiss();
                }
                cropGallery();
                break;
            case R.id.me_take_photo:
                if (pickerDialog != null) {
                    pickerDialog.dismiss();
                }
                int REQUEST_CAMERA = 18;
                int hasCameraPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA);
                // Without CAMERA permission, this tap only requests it and no photo is taken; the
                // request code is the local 18.
                if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                    //有调起相机拍照。
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // resolveActivity returns null when no app can capture images, and then
                    // nothing happens.
                    if (openCameraIntent.resolveActivity(getPackageManager()) != null) {
                        Uri photoUri = null;

                        // Android 10+ gets a MediaStore Uri from MediaUtils. Older versions create
                        // a file and expose it through the "<package>.fileprovider" authority,
                        // which must match the provider the app declares.
                        if (isAndroidQ) {
                            // 适配android 10
                            photoUri = MediaUtils.createImageUri(this);
                        } else {
                            File photoFile = null;
                            try {
                                photoFile = MediaUtils.createImageFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (photoFile != null) {
                                photoFile.getAbsolutePath();
                                String pName = getPackageName();
                                String pathKey = pName + ".fileprovider";
                                photoUri = FileProvider.getUriForFile(this, pathKey, photoFile);
                            }
                        }

                        // Without a Uri the camera is not started, and cameraUri keeps its old
                        // value.
                        if (photoUri != null) {
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(openCameraIntent, CHOSE_FROM_CAMERA);
                            // Stored for onActivityResult, where the crop reads and writes this
                            // Uri.
                            cameraUri = photoUri;
                            // Decodes the target only for logging; any failure is logged and
                            // ignored.
                            try {
                                Bitmap bm2 = BitmapFactory.decodeStream(getContentResolver().openInputStream(cameraUri));
                                Log.d("data", "bm----" + bm2);
                            } catch (Exception e) {
                                Log.d("data", "e----" + e.getMessage());

                            }

                        }
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                }
                break;
            case R.id.me_cancel:
                // The page is answered with null only when the sheet exists.
                if (pickerDialog != null) {
                    pickerDialog.dismiss();
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }
                }
                break;
            case R.id.home_banner:
            case R.id.r1:
            case R.id.r2:
            case R.id.r3:
            case R.id.l1:
            case R.id.l2:
            case R.id.img1:
            case R.id.img2:
            case R.id.srlContent:
            case R.id.llDefault:
                // Every offline placeholder opens the same no-network screen.
                Intent intent = new Intent(this, NoNetWorkActivity.class);
                startActivity(intent);
                break;
            default:
        }
    }


    /**
     * Opens LoadUrlActivity with the page and its title in the load_url and load_title extras.
     */
    public void toActivity(String url, @NonNull String title) {
        Intent intent = new Intent(this, LoadUrlActivity.class);
        intent.putExtra("load_url", url);
        intent.putExtra("load_title", title);
        startActivity(intent);
    }

    /**
     * 权限
     */
    public void getPermissions() {
        // With GPS on, it requests the whole permissions array (code 1315), but only if fine
        // location is missing. With GPS off, it opens the location settings under the same code,
        // and no permission request is made on that path.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isOpen) {
            int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1315);
            }
        } else {
            //没有打开则跳转到定位设置
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1315);
        }
    }

    /**
     * 调起相册
     */
    public void cropGallery() {
        // Image content picker. The crop extras (2:1 aspect, 100x100 output, inline data) only
        // take effect in pickers that honour them, since onActivityResult reads the Uri from
        // getData rather than an inline bitmap.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);//XY比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CHOSE_FROM_GALLERY);
    }

    /**
     * Shows the no-network layout and binds the retry button to the given WebView. Retry checks
     * connectivity again and either restores the content and reloads that WebView, or keeps the
     * layout and shows a toast.
     */
    public void noNetworkTip(WebView view) {
        noNetworkLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        refreshText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view2) {
                isNetworkAvailable = MediaUtils.isNetworkConnected(FirstActivity.this);
                Log.d("data", "isNetwork===" + isNetworkAvailable);
                if (isNetworkAvailable) {
                    contentLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setVisibility(View.GONE);
                    view.reload();
                } else {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    ToastUtil.show(FirstActivity.this, getString(R.string.no_network_tip3));
                }
            }
        });
    }

    /**
     * 微信登录
     */
    public void wxLogin() {
        // Sends a WeChat auth request with the userinfo scope through the shared WXApiHolder.api,
        // or shows a toast when WeChat is not available.
        if (!MediaUtils.isWeixinAvailable(this)) {
            ToastUtil.show(FirstActivity.this, FirstActivity.this.getString(R.string.wechat_uninstall));
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";

            WXApiHolder.api.sendReq(req);
        }
    }

    /**
     * Methods exposed to page JavaScript under the name "nativeMethod"; WebView calls them on a
     * background thread, so the UI work is posted to the UI thread.
     */
    public class NativeJsInterface {
        @JavascriptInterface
        public void doAppShare(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Expects JSON with shareTitle, shareHref and shareText, plus an optional
                    // shareImg. A missing required key throws, and the empty catch drops the whole
                    // request without a message.
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject shareData = new JSONObject(json);
                            Log.d("data", "分享-0-----------" + shareData);
                            if (shareData.has("shareImg")) {
                                shareImageUrl = shareData.getString("shareImg");
                            } else {
                                // Without shareImg the URL is empty, so new URL throws inside the
                                // thread, the bitmap stays null, and the share is sent without a
                                // thumbnail.
                                shareImageUrl = "";
                            }
                            shareTitle = shareData.getString("shareTitle");
                            // shareHref is appended to a fixed site prefix, so for example
                            // "/goods/1" becomes prefix + "/goods/1".
                            shareUrl = "http://store.example" + shareData.getString("shareHref");
                            shareDescription = shareData.getString("shareText");
                            // Downloads the image off the UI thread, since network calls on the
                            // main thread are not allowed; the result, possibly null, goes to
                            // bitmapHandler, which does the sharing.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    HttpURLConnection conn = null;
                                    InputStream is = null;
                                    ByteArrayOutputStream baos = null;
                                    Bitmap bitmap = null;
                                    try {
                                        URL url = new URL(shareImageUrl);
                                        conn = (HttpURLConnection) url.openConnection();
                                        conn.setReadTimeout(15 * 1000);//设置请求超时为15秒
                                        conn.setConnectTimeout(15 * 1000);
                                        conn.setDoInput(true);
                                        conn.connect();
                                        is = conn.getInputStream();
                                        baos = new ByteArrayOutputStream();
                                        byte[] buffer = new byte[1024];
                                        int len = -1;
                                        // Reads the whole body into memory in 1 KB chunks before
                                        // decoding; decodeByteArray returns null for bytes that
                                        // are not an image.
                                        while ((len = is.read(buffer)) != -1) {
                                            baos.write(buffer, 0, len);
                                        }
                                        byte[] byteArray = baos.toByteArray();
                                        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (OutOfMemoryError out) { //OutOfMemoryError 不是 Exception 的子类，需单独捕获
                                        out.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (conn != null) {
                                            conn.disconnect();
                                        }
                                        if (baos != null) {
                                            try {
                                                baos.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (is != null) {
                                            try {
                                                is.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Set even when null, which clears any earlier image, so a
                                    // failed download never sends an old thumbnail.
                                    mShareBitmap = bitmap;

                                    // The message carries the bitmap to the handler's thread,
                                    // where handleMessage starts the share.
                                    android.os.Message msg = bitmapHandler.obtainMessage();
                                    msg.obj = mShareBitmap;
                                    msg.sendToTarget();
                                }
                            }).start();
                            Log.d("data", "是否安装微信----" + WXApiHolder.api.isWXAppInstalled());
                            // Only a toast when WeChat is missing; the share itself waits for the
                            // handler message.
                            if (!MediaUtils.isWeixinAvailable(FirstActivity.this)) {
                                ToastUtil.show(FirstActivity.this, getString(R.string.text_event_share_noweichat));
                            } else {
                                Log.d("data", "mShareBitmap===" + mShareBitmap);

                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void doAppOrder(final String json) {
            // Creates and registers the shared WXApiHolder.api on the calling bridge thread; later
            // logins and shares reuse this instance.
            WXApiHolder.api = WXAPIFactory.createWXAPI(FirstActivity.this, "YOUR_WECHAT_APP_ID");
            WXApiHolder.api.registerApp("YOUR_WECHAT_APP_ID");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Expects appid, partnerid, prepayid, noncestr, timestamp, package, sign
                        // and out_trade_no. A missing key throws before sendReq, and the empty
                        // catch drops the payment silently.
                        JSONObject jsonObject = new JSONObject(json);
                        PayReq request = new PayReq();
                        request.appId = jsonObject.getString("appid");//微信支付appId
                        request.partnerId = jsonObject.getString("partnerid");//商户号
                        request.prepayId = jsonObject.getString("prepayid");//预支付交易会话ID
                        request.nonceStr = jsonObject.getString("noncestr");//随机字符串
                        request.timeStamp = jsonObject.getString("timestamp");//时间戳
                        request.packageValue = jsonObject.getString("package");//扩展字段
                        request.sign = jsonObject.getString("sign");//签名
                        // Stored so the order can be identified after the payment result comes
                        // back.
                        mOrderNum = jsonObject.getString("out_trade_no");//订单号
                        Log.d("data", "js==" + jsonObject);
                        Log.d("data", "mOrderNum==" + mOrderNum);
                        WXApiHolder.api.sendReq(request);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * 微信分享
     */
    public void shareWeixin(Bitmap bm) {
        // Builds a WeChat webpage message from the share fields and sends it to a chat; when a
        // bitmap is given, a compressed JPEG thumbnail is attached.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareDescription;
        Log.d("data", "bm---------------------" + bm);
        if (bm != null) {
            int height = 0;
            int width = 0;
            // The square side is the shorter edge, cut from the top-left corner without scaling;
            // for example, 800x600 gives a 600x600 crop.
            if (bm.getHeight() > bm.getWidth()) {
                width = bm.getWidth();
                height = bm.getWidth();
            } else {
                width = bm.getHeight();
                height = bm.getHeight();
            }
            Bitmap thumbBmp = Bitmap
                    .createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumbBmp);
            canvas.drawBitmap(bm, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int quality = 100;
            Log.d("data", "length-----" + baos.toByteArray().length + "bmp===" + bm);
            // Recompresses until the JPEG is at most 32 KB, restarting at quality 100 and dropping
            // by 10 each pass (100, 90, ..., 0). After the quality-0 pass the loop stops and keeps
            // that output whatever its size.
            while (baos.toByteArray().length > 32 * 1024 && quality >= 0) {
                baos.reset();
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality = quality - 10;
            }
            // The thumbnail bitmap is no longer needed once its bytes are in baos; the source
            // bitmap is left untouched.
            thumbBmp.recycle();
            byte[] thumbData = baos.toByteArray();
            try {
                baos.close();
            } catch (Exception e) {
                width = bm.getHeight();
                height = bm.getHeight();
            }
            msg.thumbData = thumbData;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Makes the transaction tag unique per send by adding the current time in milliseconds.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends the message to a chat rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Nothing is sent while the shared api has not been created.
        if (WXApiHolder.api != null) {
            WXApiHolder.api.sendReq(req);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates; the client exists only if the online start path ran.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys step both the music and DTMF streams, showing the volume UI only for music.
        // The key then goes to AgentWeb, which may consume it, and otherwise to the default
        // handling.
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_DTMF, AudioManager.ADJUST_LOWER, 0);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_DTMF, AudioManager.ADJUST_RAISE, 0);
                break;
        }
        if (agentWeb != null && agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With a non-empty url, makes sure one process-wide SonicEngine exists, then either hands the
     * bridge WebView to a Sonic session or loads url through AgentWeb; with an empty url the
     * activity finishes.
     */
    public void initWebView() {
        if (!TextUtils.isEmpty(url)) {
            boolean hasEngine;
            // Double-checked creation: a first locked read, then a second null test inside the
            // creating lock, so two callers cannot both create the engine.
            synchronized (SonicEngine.class) {
                hasEngine = SonicEngine.sInstance != null;
            }
            if (!hasEngine) {
                SonicRuntimeImpl sonicRuntime = new SonicRuntimeImpl(getApplication());
                SonicConfig config = new SonicConfig();
                synchronized (SonicEngine.class) {
                    if (SonicEngine.sInstance == null) {
                        SonicEngine engine = SonicEngine.sInstance = new SonicEngine(sonicRuntime, config);
                        // Opens the Sonic database right away when the config asks for it at
                        // creation.
                        if (config.AUTO_INIT_DB_WHEN_CREATE) {
                            SonicDBHelper.createInstance(engine.runtime.context).getWritableDatabase();
                        }
                    }
                }
            }
            Log.d("data", "sonicSessionClient=" + sonicSessionClient);
            // With a Sonic session, the WebView is handed over and the session is told the client
            // is ready; agentWb is not called on this path.
            if (sonicSessionClient != null) {
                sonicSessionClient.webView = mBwvContent;
                if (sonicSessionClient.session != null) {
                    sonicSessionClient.session.onClientReady();
                }
            } else { //没有会话时直接用AgentWeb加载
                // runOnUiThread runs the load at once when already on the UI thread, as it is from
                // onCreate and the refresh listener.
                FirstActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        agentWb(url);
                    }
                });
            }
        } else {
            finish();
        }
    }

    /**
     * Places the bridge WebView full-size in contentContainer with AgentWeb's default progress
     * indicator. It applies getSettings and both clients, exposes NativeJsInterface as
     * "nativeMethod", and starts loading url.
     */
    public void agentWb(String url) {
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(contentContainer, -1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(-1, 3)
                .setAgentWebWebSettings(getSettings())
                .setWebViewClient(webViewClient)
                .setWebChromeClient(chromeClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebView(mBwvContent)
                .addJavascriptInterface("nativeMethod", new NativeJsInterface())
                .createAgentWeb()
                .ready()
                .go(url);
    }

    /**
     * Settings turned on before loading: JavaScript, DOM storage, databases and app cache, with
     * cached content served before the network. File URLs may not reach other files or origins,
     * and HTTP content on HTTPS pages is refused. super.toSetting then runs AgentWeb's own setup
     * on the same WebView.
     */
    public IAgentWebSettings getSettings() {
        return new AbsAgentWebSettings() {
            @Override
            public void bindAgentWebSupport(AgentWeb agentWeb) {
                // Keeps the AgentWeb reference that the base settings class uses.
                this.mAgentWeb = agentWeb;
            }

            @SuppressLint({"SetJavaScriptEnabled", "ObsoleteSdkInt"})
            @Override
            public IAgentWebSettings toSetting(WebView webView) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setAllowContentAccess(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDefaultTextEncodingName("UTF-8");
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportZoom(true);
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setMediaPlaybackRequiresUserGesture(false);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                return super.toSetting(webView);
            }
        };
    }

    @Override
    public void onResume() {
        // Resumes the WebView only if AgentWeb exists. The refresh listener is attached again on
        // every resume, replacing the earlier one.
        super.onResume();
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh redoes the start-up. Offline, it keeps the placeholder wrapper visible
                // and hides the content. Online, it builds a fresh BridgeWebView, runs
                // initWebView, shows the content, and replays the welcome or consent step.
                isNetworkAvailable = MediaUtils.isNetworkConnected(FirstActivity.this);
                Log.d("data", "isNetwork---" + isNetworkAvailable + "icCon===" + receivedError);
                if (!isNetworkAvailable) {
                    ImmersionBar.with(FirstActivity.this)
                            .statusBarColor(R.color.home_top_blue)
                            .statusBarDarkFont(true)
                            .init();
                    refreshLayout.setVisibility(View.VISIBLE);
                    contentContainer.setVisibility(View.GONE);
                } else {
                    url = "https://store.example/";
                    mBwvContent = new BridgeWebView(FirstActivity.this);
                    initWebView();
                    refreshLayout.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    Glide.with(FirstActivity.this).load(R.mipmap.welcom_gif).into(welcomeImage);
                    //进入APP第一次显示隐私政策弹框
                    if (MediaUtils.getBoolean(FirstActivity.this, "is_first")) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                        alphaAnimation.setDuration(3500);
                        welcomeImage.startAnimation(alphaAnimation);
                        alphaAnimation.setAnimationListener(new WelcomeAnimationListener());
                    } else {
                        showLoadTipDialog();
                    }
                }
                // Stops the spinner whichever branch ran.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Refreshes the cached connectivity flag; nothing here acts on it directly.
        isNetworkAvailable = MediaUtils.isNetworkConnected(this);

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Refreshes the connectivity flag when the activity comes back from the stopped state.
        isNetworkAvailable = MediaUtils.isNetworkConnected(this);
    }
}
