/*
 * Handles payment results. onCreate creates the IWXAPI and stores it in WXApiHolder.api, which
 * WXEntryActivity also reads. onResp reloads the order page in FirstActivity.mBwvContent when an
 * order number is set, and picks its cache mode from the result code.
 */
package com.evlador.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.evlador.app.R;
import com.evlador.app.ui.FirstActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxpay_result);
        // 创建接收各种消息的接口
        WXApiHolder.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXApiHolder.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WXApiHolder.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WebSettings webSettings = FirstActivity.mBwvContent.getSettings();
        // Skipped when mOrderNum is null or empty; otherwise the number is appended as
        // out_trade_no.
        if (!TextUtils.isEmpty(FirstActivity.mOrderNum)) {
            FirstActivity.mBwvContent.loadUrl("https://store.mallhost.example/#/pages/shop/order/paysuccess?out_trade_no=" + FirstActivity.mOrderNum);
        }
        // Success allows cached content, while cancel or send failure forces network loads; any
        // other code leaves the mode as it was.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                break;
        }
        finish();
    }
}
