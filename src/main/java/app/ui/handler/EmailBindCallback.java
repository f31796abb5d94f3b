/*
 * Handles the reply to the email binding request. A successful HTTP reply is read on the OkHttp
 * thread and then parsed on the UI thread, where the server's msg is toasted and the screen closes
 * when ret is 0.
 */
package app.ui.handler;

import com.evlador.app.ui.EmailActivity;

import com.evlador.app.util.ToastUtil;

import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱绑定回调处理
 */
public class EmailBindCallback implements okhttp3.Callback {
    public final EmailActivity activity;
    public EmailBindCallback(EmailActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
    }
    @Override
    public void onResponse(okhttp3.Call call, final Response response) throws IOException {
        if (response.isSuccessful()) {
            // The body is read here, off the UI thread, because it can be consumed only once and
            // reading may block. Only the resulting string crosses to the UI thread.
            final String result = response.body().string();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsRet;
                    try {
                        jsRet = new JSONObject(result);
                        int resultint = jsRet.getInt("ret");
                        String msg = jsRet.getString("msg");
                        ToastUtil.show(activity, msg);
                        if (resultint == 0) {
                            activity.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
