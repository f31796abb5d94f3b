/*
 * Bridge handler for a login result the page sends unasked: it passes the data to a new
 * WxLoginCallback and never calls function, so the page receives no answer.
 */
package common.app.main.bridge;

import android.app.Activity;

import com.evlador.app.jsbridge.BridgeHandler;
import com.evlador.app.jsbridge.CallBackFunction;

/**
 * 网页主动调用 doAppWxLogin 送回的登录结果，与 WxLoginCallback 同样处理
 */
public class WxLoginHandler implements BridgeHandler {
    public final Activity activity;

    public WxLoginHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        new WxLoginCallback(activity).onCallBack(data);
    }
}
