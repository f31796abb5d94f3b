/*
 * Completes the logout request. Once a successful reply is read, the UI thread toasts the server's
 * msg and clears the token and login flag in both AppConfig and MediaUtils storage. It then
 * relaunches the app's launch activity with CLEAR_TOP, asks the application object to exit and
 * finishes the account screen.
 */
package app.ui.handler;

import android.content.Intent;
import android.util.Log;

import com.evlador.app.ui.AccountActivity;
import com.evlador.app.ui.QzyApplication;

import com.evlador.app.util.AppConfig;
import com.evlador.app.util.MediaUtils;
import com.evlador.app.util.ToastUtil;

import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出登录回调处理
 */
public class LogoutCallback implements okhttp3.Callback {
    public final AccountActivity activity;
    public LogoutCallback(AccountActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onFailure(okhttp3.Call call, IOException e) {

    }
    @Override
    public void onResponse(okhttp3.Call call, final Response response) throws IOException {
        String result = "";
        if (response.isSuccessful()) {
            result = response.body().string();  //返回的数据
            final String finalResult = result;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The local session is cleared for any parseable reply, whatever its ret. Only
                    // a JSONException, from a missing ret or msg, skips the clearing and the
                    // relaunch.
                    try {
                        JSONObject jsRet = new JSONObject(finalResult);
                        jsRet.getInt("ret");
                        String msg = jsRet.getString("msg");
                        ToastUtil.show(activity,msg);
                        AppConfig.isLogin = false;
                        AppConfig.token = "";
                        MediaUtils.putBoolean(activity, "isLogin", AppConfig.isLogin);
                        MediaUtils.putString(activity, "X-Crane-Token", AppConfig.token);
                        Log.d("data","loginout-------"+AppConfig.token);
                        // getLaunchIntentForPackage returns the intent of the app's launcher
                        // entry, so the user lands on the start screen. CLEAR_TOP removes any
                        // activities above that screen if it is already in the task.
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
