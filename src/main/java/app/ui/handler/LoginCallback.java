/*
 * Completes a login request. A transport failure shows the login_fail message. A successful HTTP
 * reply is read off the UI thread and parsed on it. Any token in the reply is saved to AppConfig
 * and persisted through MediaUtils along with the isLogin flag. Then ret decides the outcome:
 * either MainActivity opens with the token and the login screen closes, or the server's msg is
 * toasted.
 */
package app.ui.handler;

import android.content.Intent;

import com.evlador.app.R;
import com.evlador.app.ui.LoginActivity;
import com.evlador.app.ui.MainActivity;

import com.evlador.app.util.AppConfig;
import com.evlador.app.util.MediaUtils;
import com.evlador.app.util.ToastUtil;

import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录回调处理
 */
public class LoginCallback implements okhttp3.Callback {
    public final LoginActivity activity;
    public LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        ToastUtil.show(activity,activity.getString(R.string.login_fail));
    }
    @Override
    public void onResponse(okhttp3.Call call, final Response response) throws IOException {
        if (response.isSuccessful()) {
            final String result = response.body().string();  //返回的数据
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsRet;
                    try {
                        jsRet = new JSONObject(result);
                        int resultint = jsRet.getInt("ret");
                        // The token is stored whenever it is present, before ret is checked. A
                        // reply that carries a token with a nonzero ret therefore still sets
                        // isLogin to true.
                        if (jsRet.has("token")) {
                            AppConfig.token = jsRet.getString("token");
                            AppConfig.isLogin = true;
                            MediaUtils.putBoolean(activity, "isLogin", AppConfig.isLogin);
                            MediaUtils.putString(activity, "X-Crane-Token", AppConfig.token);
                        }
                        // error stays null when msg is absent, and that null is what the failure
                        // branch passes to ToastUtil.show.
                        String error = null;
                        if (jsRet.has("msg")) {
                            error = jsRet.getString("msg");
                        }
                        if  (resultint == 0) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("token",AppConfig.token);
                            activity.startActivity(intent);
                            ToastUtil.show(activity,activity.getString(R.string.login_success));
                            activity.finish();
                        }else  {
                            ToastUtil.show(activity,error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
