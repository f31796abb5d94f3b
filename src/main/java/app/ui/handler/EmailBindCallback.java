package app.ui.handler;

import com.evlador.app.ui.EmailActivity;

import app.util.ToastUtil;

import e.h0;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱绑定回调处理
 */
public class EmailBindCallback implements e.j {
    public final EmailActivity activity;
    public EmailBindCallback(EmailActivity activity) {
        this.activity = activity;
    }
    @Override
    public void b(e.i call, IOException e) {
    }
    @Override
    public void a(e.i call, final h0 response) {
        if (response.o()) {
            final String result = response.g.s();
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
