/*
 * Hosts the shop web page in a bridge-enabled WebView and feeds it location data. On create it
 * checks GPS: if GPS is off it opens location settings. If GPS is on but fine location is not
 * granted, it requests permissions. Otherwise it copies the LocationHelper fix into AppConfig and
 * posts a reverse-geocode request, handled by a callback that receives this activity. Coming back
 * from settings with GPS on, or after the permission is granted, recreates the activity so that
 * path runs again. The page's getAppLocation handler answers with addressInfo, and
 * onActivityResult passes file-picker results to whichever upload callback is pending.
 */
package com.evlador.app.ui;

import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.evlador.app.util.ToastUtil;
import com.evlador.app.util.LocationHelper;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.HttpUtils;
import app.ui.handler.GeocodeCallback;

import com.evlador.app.R;
import com.evlador.app.jsbridge.BridgeHandler;
import com.evlador.app.jsbridge.BridgeWebView;
import com.evlador.app.jsbridge.CallBackFunction;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.FormBody;

import java.util.ArrayList;

/**
 * 商城界面
 */
public class LoadH5Activity extends AppCompatActivity implements View.OnClickListener{
    public BridgeWebView webView;
    /**
     * Returned to the page by the getAppLocation bridge handler. This class only reads it, so it
     * is null until assigned from outside.
     */
    public String addressInfo;
    public LocationManager locationManager;
    /**
     * Pending callbacks for single-URI and multi-URI file choosers. onActivityResult gives one of
     * them its result and then clears it, so each is answered once.
     */
    public ValueCallback<Uri> fileUploadCallback;
    public ValueCallback<Uri[]> fileUploadCallbackArray;
    @SuppressLint("InlinedApi")
    public static final String[] PERMISSIONS = new String[]{"android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE",
        "android.permission.READ_PHONE_STATE",
        "android.permission.CHANGE_NETWORK_STATE",
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.CAMERA",
        "android.permission.CALL_PHONE",
        "android.permission.READ_CONTACTS",
        "android.permission.READ_PHONE_NUMBERS",
        "android.permission.READ_PHONE_STATE",
        "android.permission.READ_PRECISE_PHONE_STATE",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            "android.permission.ACCESS_FINE_LOCATION"};

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_h5);
        ImmersionBar barHelper = ImmersionBar.with(this);
        barHelper.statusBarColor(R.color.home_top_blue);
        barHelper.statusBarDarkFont(true);
        barHelper.init();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //gps是否可用
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // 转到手机设置界面，用户设置GPS
            // 设置界面使用startActivityForResult
            // 启动回调函数onActivityResult
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1315);
        } else {
            // Only ACCESS_FINE_LOCATION is checked here, even though the full PERMISSIONS list is
            // requested when it is missing.
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,PERMISSIONS,1315);
            } else {
                LocationHelper locationHelper = LocationHelper.getInstance(this);
                // The helper's stored fix may be null. In that case no coordinates are stored and
                // no geocode request is made on this pass.
                Location location = locationHelper.location;
                if (location != null){
                    AppConfig.latitude = location.getLatitude();
                    AppConfig.longitude = location.getLongitude();
                    // Coordinates are stored in AppConfig before the URL is built. For example,
                    // latitude 30.5 and longitude 114.3 give location=30.5,114.3.
                    String geocodeUrl = "http://api.map.baidu.com/geocoder?output=json&ak=YOUR_BAIDU_AK&location="+AppConfig.latitude+","+AppConfig.longitude;
                    // 网络请求
                    OkHttpClient client = new OkHttpClient();
                    FormBody body = new FormBody.Builder().build();
                    // Enqueued asynchronously; GeocodeCallback receives this activity and handles
                    // the response.
                    Call call = HttpUtils.createCall(geocodeUrl, "POST", body, client);
                    GeocodeCallback geocodeCallback = new GeocodeCallback(this);
                    call.enqueue(geocodeCallback);
                }
            }
        }

        // WebView setup runs on every path, including while the settings screen or a permission
        // request is pending.
        webView = findViewById(R.id.wv_content);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //允许WebView访问文件系统
        //如果要阻止其加载文件系统，需调用此方法将WebView中的这些特性显式地禁用掉
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);  // 适应手机屏幕
        // Pages loaded from file URLs still cannot reach other origins, even though file access is
        // on.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webView.loadUrl("https://shop.mallapp.example/");
        ToastUtil.show(this,"哈哈f");
        // onCreate already runs on the UI thread, so this Runnable runs at once instead of being
        // posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = HttpUtils.newStringBuilder("thread---线程-w");
                sb.append(Thread.currentThread());
                Log.d("data",sb.toString());
                // Calls the page-side getAppLocation handler with a fixed string and only logs the
                // reply.
                webView.callHandler("getAppLocation", "mAddressInfo", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Log.d("data","data-call--"+data);
                    }
                });
                webView.registerHandler("getAppLocation", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        Log.d("data","回传----------"+data);
                    }
                });
                // Answers page requests for getAppLocation with addressInfo, which may still be
                // null.
                webView.registerHandler("getAppLocation", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        // data表示js传过来的值。
                        Log.d("data","data---"+data);
                        // 返回一个州市信息给js
                        function.onCallBack(addressInfo);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从定位设置返回且GPS已打开：重新创建界面以获取定位
        if (requestCode == 1315 && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            recreate();
        }
        // 文件选择的请求码
        if (requestCode == 10000){
            // With no pending chooser callback, the picker result has nothing to receive it.
            if (null == fileUploadCallback && null == fileUploadCallbackArray){
                return;
            }
            // The single-URI result is null when the user cancelled or no Intent came back.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (null != fileUploadCallbackArray){
                if (requestCode == 10000 && fileUploadCallbackArray != null){
                    Uri[] results = null;
                    // Check that the response is a good one
                    if (resultCode == RESULT_OK && data != null) {
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();
                        // A multi-select returns ClipData, and each item's URI fills the array in
                        // order.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }

                        // A data string replaces the ClipData array, so a single pick yields a
                        // one-element array.
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                    // Null results report a cancelled chooser to the WebView. Clearing the field
                    // prevents a second answer.
                    fileUploadCallbackArray.onReceiveValue(results);
                    fileUploadCallbackArray = null;
                }
            } else if (null != fileUploadCallback) {
                // Same handoff for the single-URI callback, which gets null on cancel.
                fileUploadCallback.onReceiveValue(result);
                fileUploadCallback = null;
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 定位权限已授予：重新创建界面以获取定位
        if (requestCode == 1315 && ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            recreate();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first, and only falls through to the activity when
        // there is no history.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown.
        if (webView != null){
            webView.destroy();
        }
    }
}
