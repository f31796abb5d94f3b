/*
 * Application start-up: keeps itself in the static instance field and creates the shared WeChat
 * IWXAPI in WXApiHolder, registered under WX_APP_ID. The static activities list is read by exit,
 * which finishes each listed activity.
 */
package com.evlador.app.ui;

import android.app.Activity;
import android.app.Application;

import com.evlador.app.wxapi.WXApiHolder;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：记录打开的页面，创建并注册共享的微信接口
 */
public class QzyApplication extends Application {
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static List<Activity> activities = new ArrayList<>();
    public static QzyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WXApiHolder.api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        WXApiHolder.api.registerApp(WX_APP_ID);
    }

    /**
     * 关闭所有打开的页面
     */
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Emptied after the loop rather than during it, since removing from the ArrayList while
        // iterating it would throw ConcurrentModificationException.
        activities.clear();
    }
}
