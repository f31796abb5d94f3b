/*
 * Handles the reply to the SMS code request on the binding screen. The body is read on the network
 * thread. The UI thread then logs the parsed JSON and shows the fixed register_img_sms_tip1
 * message for any nonzero ret.
 */
package app.ui.handler;

import android.util.Log;

import com.evlador.app.R;
import com.evlador.app.ui.UserBindActivity;

import com.evlador.app.util.ToastUtil;

import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户绑定短信发送回调处理
 */
public class UserBindSmsCallback implements okhttp3.Callback {
    public final UserBindActivity activity;

    public UserBindSmsCallback(UserBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {

    }

    @Override
    public void onResponse(okhttp3.Call call, final Response response) throws IOException {
        if (response.isSuccessful()) {
            // The body can be read only once, so the string is captured here and handed to the
            // Runnable.
            final String result = response.body().string();  //返回的数据
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsRet;
                    try {
                        jsRet = new JSONObject(result);
                        Log.i("data", "js===" + jsRet);
                        int resultint = jsRet.getInt("ret");
                        // A ret of 0 shows nothing. A reply without an integer ret throws
                        // JSONException, which is printed and shows no message.
                        if (resultint != 0) {
                            ToastUtil.show(activity, activity.getString(R.string.register_img_sms_tip1));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
