/*
 * Handles the reply to the password-reset request. The body string is read on the network thread,
 * then parsed on the UI thread. If ret is 0, it shows the success tip, starts MainActivity, asks
 * the application object to exit and finishes this screen. Any other ret shows the failure tip.
 */
package app.ui.handler;

import android.content.Intent;

import com.evlador.app.R;
import com.evlador.app.ui.ForgetPwdActivity;
import com.evlador.app.ui.MainActivity;
import com.evlador.app.ui.QzyApplication;

import com.evlador.app.util.ToastUtil;

import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码密码重置回调处理
 */
public class ForgetPwdResetCallback implements okhttp3.Callback {
    public final ForgetPwdActivity activity;
    public ForgetPwdResetCallback(ForgetPwdActivity activity) {
            this.activity = activity;
    }
    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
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
                        if (resultint == 0) {
                            ToastUtil.show(activity, activity.getString(R.string.forget_tip));
                            // MainActivity is started before exit() and finish() run, so the new
                            // screen is already requested when the current ones are torn down.
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            // QzyApplication.instance may still be null here, so a new object is
                            // assigned before exit() is called on it.
                            if (QzyApplication.instance==null){
                                QzyApplication.instance = new QzyApplication();
                            }
                            QzyApplication.instance.exit();
                            activity.finish();
                        } else {
                            ToastUtil.show(activity, activity.getString(R.string.forget_tip1));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
