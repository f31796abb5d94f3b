package app.ui.handler;

import android.content.Intent;

import com.evlador.app.R;
import com.evlador.app.ui.LoginActivity;
import com.evlador.app.ui.MainActivity;

import app.util.AppConfig;
import app.util.MediaUtils;
import app.util.ToastUtil;

import e.h0;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录回调处理
 */
public class LoginCallback implements e.j {
    public final LoginActivity activity;
    public LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public void b(e.i call, IOException e) {
        ToastUtil.show(activity,activity.getString(R.string.login_fail));
    }
    @Override
    public void a(e.i call, final h0 response) {
        if (response.o()) {
            final String result = response.g.s();  //返回的数据
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsRet;
                    try {
                        jsRet = new JSONObject(result);
                        int resultint = jsRet.getInt("ret");
                        if (jsRet.has("token")) {
                            AppConfig.token = jsRet.getString("token");
                            AppConfig.isLogin = true;
                            MediaUtils.saveBoolean(activity, "isLogin", AppConfig.isLogin);
                            MediaUtils.saveString(activity, "X-Crane-Token", AppConfig.token);
                        }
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
