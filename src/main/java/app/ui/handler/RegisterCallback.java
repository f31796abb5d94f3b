package app.ui.handler;

import android.content.Intent;

import com.evlador.app.ui.MainActivity;
import com.evlador.app.ui.RegisterActivity;

import app.util.ToastUtil;

import e.h0;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册回调处理
 */
public class RegisterCallback implements e.j {
    public final RegisterActivity activity;
    public RegisterCallback(RegisterActivity activity) {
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
                    JSONObject jsRet;
                    try {
                        jsRet = new JSONObject(result);
                        int resultint = jsRet.getInt("ret");
                        String msg = jsRet.getString("msg");
                        if (resultint==0) {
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
