package app.ui.handler;

import android.content.Intent;
import android.util.Log;

import com.evlador.app.ui.MainActivity;
import com.evlador.app.ui.UserBindActivity;

import e.h0;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户绑定回调处理
 */
public class UserBindCallback implements e.j {
    public final UserBindActivity activity;
    public UserBindCallback(UserBindActivity activity) {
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
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                        Log.d("data","ret=bind="+resultint);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
