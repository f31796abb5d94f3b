package app.ui.handler;

import android.content.Intent;

import com.evlador.app.R;
import com.evlador.app.ui.ForgetPwdActivity;
import com.evlador.app.ui.MainActivity;
import com.evlador.app.ui.QzyApplication;

import app.util.ToastUtil;

import e.h0;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码密码重置回调处理
 */
public class ForgetPwdResetCallback implements e.j {
    public final ForgetPwdActivity activity;
    public ForgetPwdResetCallback(ForgetPwdActivity activity) {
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
                        if (resultint == 0) {
                            ToastUtil.show(activity, activity.getString(R.string.forget_tip));
                            activity.startActivity(new Intent(activity, MainActivity.class));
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
