/*
 * Receives SDK callbacks through WXApiHolder.api and handles auth results. On success it hands the
 * auth code to the web page in FirstActivity.mBwvContent; on other codes it only logs. Every
 * response ends by dropping FirstActivity.mShareBitmap and closing this activity.
 */
package com.evlador.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evlador.app.ui.FirstActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import common.app.main.bridge.WxLoginCallback;
import common.app.main.bridge.WxLoginHandler;
import app.ui.handler.BaseActivity;
import com.evlador.app.util.MediaUtils;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on WXApiHolder.api already holding an IWXAPI; this class never creates one. handleIntent
        // passes the result to onReq or onResp.
        WXApiHolder.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        WXApiHolder.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Only an ERR_OK SendAuth.Resp does any work; other responses fall through to the cleanup
     * below.
     */
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.d("data", "onResp OK");
                if (resp instanceof SendAuth.Resp) {
                    String authCode = ((SendAuth.Resp) resp).code;
                    Log.d("data", "code--wx-- received");
                    // Stores an empty value under "wxx_code" before the code is passed on.
                    MediaUtils.putString(this, "wxx_code", "");
                    // Calls the page's "doAppWxLogin" handler with the code and WxLoginCallback,
                    // then registers a native handler under the same name with WxLoginHandler.
                    FirstActivity.mBwvContent.callHandler("doAppWxLogin", authCode, new WxLoginCallback(this));
                    FirstActivity.mBwvContent.registerHandler("doAppWxLogin", new WxLoginHandler(this));
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d("data", "onResp ERR_USER_CANCEL ");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.d("data", "onResp ERR_AUTH_DENIED");
                break;
            default:
                Log.d("data", "onResp default errCode " + resp.errCode);
                break;
        }
        // Runs for every result code, so a kept share image is released after any response.
        try {
            if (FirstActivity.mShareBitmap != null) {
                FirstActivity.mShareBitmap = null;
            }
        } catch (Exception e) {
        }
        finish();
    }
}
