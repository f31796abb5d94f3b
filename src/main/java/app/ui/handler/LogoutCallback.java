package app.ui.handler;

import android.content.Intent;
import android.util.Log;

import com.evlador.app.ui.AccountActivity;
import com.evlador.app.ui.QzyApplication;

import app.util.AppConfig;
import app.util.MediaUtils;
import app.util.ToastUtil;

import e.h0;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出登录回调处理
 */
public class LogoutCallback implements e.j {
    public final AccountActivity activity;
    public LogoutCallback(AccountActivity activity) {
        this.activity = activity;
    }
    @Override
    public void b(e.i call, IOException e) {

    }
    @Override
    public void a(e.i call,final h0 response) {
        String result = "";
        if (response.o()) {
            result = response.g.s();  //返回的数据
            final String finalResult = result;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsRet = new JSONObject(finalResult);
                        jsRet.getInt("ret");
                        String msg = jsRet.getString("msg");
                        ToastUtil.show(activity,msg);
                        AppConfig.isLogin = false;
                        AppConfig.token = "";
                        MediaUtils.saveBoolean(activity, "isLogin", AppConfig.isLogin);
                        MediaUtils.saveString(activity, "X-Crane-Token", AppConfig.token);
                        Log.d("data","loginout-------"+AppConfig.token);
                        Intent intent = activity.getBaseContext().getPackageManager().
                                getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        if (QzyApplication.instance==null){
                            QzyApplication.instance = new QzyApplication();
                        }
                        QzyApplication.instance.exit();
                        activity.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
