/*
 * Handles the real-name verification reply. The body is read on the network thread and parsed on
 * the UI thread, where only ret matters. A ret of 0 closes RealNameActivity; any other value, or
 * an unparseable body, leaves it open with no message.
 */
package app.ui.handler;

import com.evlador.app.ui.RealNameActivity;

import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证回调处理
 */

public class RealNameCallback implements okhttp3.Callback {
    public final RealNameActivity activity;
    public RealNameCallback(RealNameActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
    }
    @Override
    public void onResponse(okhttp3.Call call, final Response response) throws IOException {
        if (response.isSuccessful()) {
            // string() is called here rather than inside the Runnable because reading the body can
            // block, and that reading must stay off the UI thread.
            final String result = response.body().string();  //返回的数据
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsRet = new JSONObject(result);
                        int resultint = jsRet.getInt("ret");
                        if (resultint==0) {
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
