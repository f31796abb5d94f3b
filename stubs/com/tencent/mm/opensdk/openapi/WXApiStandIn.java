// Stand-in for the WeChat open SDK's API object (not served here): a plain stand-in. Requests go to package com.tencent.mm
// as an Intent with "wx_*" extras; WeChat's answers come back as an Intent with "wx_command" and "wx_err_code" extras.
// A payment is always answered unpaid (ERR_COMM) by the stand-in itself.
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

class WXApiStandIn implements IWXAPI {

    private static final String TAG = "WXAPI";
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    static final String ACTION_REQUEST = "wx_request";
    static final String EXTRA_COMMAND = "wx_command";
    static final String COMMAND_AUTH = "auth";
    static final String COMMAND_SHARE = "share";
    static final String COMMAND_PAY = "pay";
    static final String EXTRA_APP_ID = "wx_app_id";
    static final String EXTRA_CALLER_PACKAGE = "wx_caller_package";
    static final String EXTRA_TRANSACTION = "wx_transaction";
    static final String EXTRA_SCOPE = "wx_scope";
    static final String EXTRA_STATE = "wx_state";
    static final String EXTRA_SCENE = "wx_scene";
    static final String EXTRA_TITLE = "wx_title";
    static final String EXTRA_DESCRIPTION = "wx_description";
    static final String EXTRA_THUMB_DATA = "wx_thumb_data";
    static final String EXTRA_WEBPAGE_URL = "wx_webpage_url";
    static final String EXTRA_PAY_APP_ID = "wx_pay_app_id";
    static final String EXTRA_PARTNER_ID = "wx_partner_id";
    static final String EXTRA_PREPAY_ID = "wx_prepay_id";
    static final String EXTRA_NONCE_STR = "wx_nonce_str";
    static final String EXTRA_TIME_STAMP = "wx_time_stamp";
    static final String EXTRA_PACKAGE_VALUE = "wx_package_value";
    static final String EXTRA_SIGN = "wx_sign";
    // Answers.
    static final String EXTRA_ERR_CODE = "wx_err_code";
    static final String EXTRA_ERR_STR = "wx_err_str";
    static final String EXTRA_CODE = "wx_code";

    private final Context context;
    private String appId;

    WXApiStandIn(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    // Registration needs WeChat: false when it is not installed.
    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !isWXAppInstalled()) {
            return false;
        }
        Intent intent = new Intent(ACTION_REQUEST);
        intent.setPackage(WECHAT_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_CALLER_PACKAGE, context.getPackageName());
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            intent.putExtra(EXTRA_COMMAND, COMMAND_AUTH);
            intent.putExtra(EXTRA_SCOPE, auth.scope);
            intent.putExtra(EXTRA_STATE, auth.state);
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            intent.putExtra(EXTRA_COMMAND, COMMAND_SHARE);
            intent.putExtra(EXTRA_SCENE, share.scene);
            if (share.message != null) {
                intent.putExtra(EXTRA_TITLE, share.message.title);
                intent.putExtra(EXTRA_DESCRIPTION, share.message.description);
                intent.putExtra(EXTRA_THUMB_DATA, share.message.thumbData);
                if (share.message.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra(EXTRA_WEBPAGE_URL, ((WXWebpageObject) share.message.mediaObject).webpageUrl);
                }
            }
        } else if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            intent.putExtra(EXTRA_COMMAND, COMMAND_PAY);
            intent.putExtra(EXTRA_PAY_APP_ID, pay.appId);
            intent.putExtra(EXTRA_PARTNER_ID, pay.partnerId);
            intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
            intent.putExtra(EXTRA_NONCE_STR, pay.nonceStr);
            intent.putExtra(EXTRA_TIME_STAMP, pay.timeStamp);
            intent.putExtra(EXTRA_PACKAGE_VALUE, pay.packageValue);
            intent.putExtra(EXTRA_SIGN, pay.sign);
        } else {
            // Only auth, share and pay requests are sent; any other request type gives false here,
            // while the WeChat SDK accepts more request types.
            return false;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "WeChat cannot take the request", e);
            return false;
        }
        if (req instanceof PayReq) {
            answerUnpaid(req.transaction);
        }
        return true;
    }

    // The stand-in never pays: it answers the app's WXPayEntryActivity with ERR_COMM.
    private void answerUnpaid(String transaction) {
        String packageName = context.getPackageName();
        Intent answer = new Intent();
        answer.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        answer.putExtra(EXTRA_COMMAND, COMMAND_PAY);
        answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        answer.putExtra(EXTRA_ERR_STR, "not paid");
        answer.putExtra(EXTRA_TRANSACTION, transaction);
        try {
            context.startActivity(answer);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no WXPayEntryActivity to answer", e);
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null) {
            return false;
        }
        String command = intent.getStringExtra(EXTRA_COMMAND);
        BaseResp resp;
        if (COMMAND_AUTH.equals(command)) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else if (COMMAND_PAY.equals(command)) {
            resp = new PayResp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        handler.onResp(resp);
        return true;
    }
}
