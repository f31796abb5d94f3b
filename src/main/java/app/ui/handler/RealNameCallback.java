package app.ui.handler;

import com.evlador.app.ui.RealNameActivity;

import e.h0;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证回调处理
 */

public class RealNameCallback implements e.j {
    public final RealNameActivity activity;
    public RealNameCallback(RealNameActivity activity) {
        this.activity = activity;
    }
    @Override
    public void b(e.i call, IOException e) {
    }
    @Override
    public void a(e.i call,final h0 response) {
        if (response.o()) {
            final String result = response.g.s();  //返回的数据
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
