/*
 * Completes the account-binding request. The body is read off the UI thread. On the UI thread, ret
 * 0 opens MainActivity and finishes UserBindActivity, while any other ret toasts the server's msg.
 * The ret is logged in both cases.
 */
package app.ui.handler;

import android.content.Intent;
import android.util.Log;

import com.evlador.app.ui.MainActivity;
import com.evlador.app.ui.UserBindActivity;
import com.evlador.app.util.ToastUtil;

import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户绑定回调处理
 */
public class UserBindCallback implements okhttp3.Callback {
    public final UserBindActivity activity;
    public UserBindCallback(UserBindActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onFailure(okhttp3.Call call, IOException e) {

    }
    @Override
    public void onResponse(okhttp3.Call call, final Response response) throws IOException {
        if (response.isSuccessful()) {
            final String result = response.body().string();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsRet;
                    try {
                        jsRet = new JSONObject(result);
                        int resultint = jsRet.getInt("ret");
                        if (resultint == 0) {
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            activity.finish();
                        } else {
                            // msg is read only on this branch, so a success reply needs just ret.
                            // A failure reply without msg throws, which skips both the toast and
                            // the log.
                            ToastUtil.show(activity, jsRet.getString("msg"));
                        }
                        // For ret 0 this still runs, because startActivity and finish only
                        // schedule work and return.
                        Log.d("data","ret=bind="+resultint);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
