/*
 * Completes the registration request. The reply body is read off the UI thread. On the UI thread,
 * ret 0 opens MainActivity and closes the registration screen, while any other ret toasts the
 * server's msg.
 */
package app.ui.handler;

import android.content.Intent;

import com.evlador.app.ui.MainActivity;
import com.evlador.app.ui.RegisterActivity;

import com.evlador.app.util.ToastUtil;

import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册回调处理
 */
public class RegisterCallback implements okhttp3.Callback {
    public final RegisterActivity activity;
    public RegisterCallback(RegisterActivity activity) {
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
                        // msg is read before the branch even though only the failure path uses it.
                        // A successful reply without msg therefore throws JSONException, and
                        // nothing happens.
                        String msg = jsRet.getString("msg");
                        if (resultint==0) {
                            // MainActivity is started before finish so the user moves straight on.
                            // No token is stored by this callback.
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            activity.finish();
                        } else {
                            ToastUtil.show(activity,msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
