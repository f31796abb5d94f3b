package app.ui.handler;

import android.util.Log;

import com.evlador.app.R;
import com.evlador.app.ui.ForgetPwdActivity;

import app.util.ToastUtil;

import e.h0;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码短信发送回调处理
 */
public class ForgetPwdSmsCallback implements e.j {
    public final ForgetPwdActivity activity;
    public ForgetPwdSmsCallback(ForgetPwdActivity activity) {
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
                        Log.i("data","js==="+jsRet);
                        int resultint = jsRet.getInt("ret");
                        if (resultint!=0) {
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
