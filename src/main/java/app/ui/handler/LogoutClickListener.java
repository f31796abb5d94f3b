/*
 * Confirm handler of the logout dialog. It posts an empty form to the logout endpoint with the
 * current token in a header and hands the reply to LogoutCallback. The dialog is dismissed right
 * away, without waiting for the reply.
 */
package app.ui.handler;

import android.content.DialogInterface;

import com.evlador.app.ui.AccountActivity;

import com.evlador.app.util.AppConfig;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;

/**
 * 退出登录确认点击处理，发送退出登录请求
 */
public class LogoutClickListener implements DialogInterface.OnClickListener {

    public final AccountActivity activity;

    public LogoutClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        OkHttpClient client = new OkHttpClient();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        FormBody body = new FormBody.Builder().build();
        Request.Builder request0 = new Request.Builder();
        request0.url("https://api.app.example/api/auth/logout");
        request0.method("POST", body);
        // AppConfig.token is read at click time. LogoutCallback later resets it to an empty
        // string.
        String xToken = AppConfig.token;
        request0.addHeader("X-Crane-Token", xToken);
        okhttp3.Call call = client.newCall(request0.build());
        call.enqueue(new LogoutCallback(activity));

        dialog.dismiss();

    }

}
