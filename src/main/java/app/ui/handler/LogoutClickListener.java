package app.ui.handler;

import android.content.DialogInterface;

import com.evlador.app.ui.AccountActivity;

import app.util.AppConfig;
import e.a0;
import e.d0;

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

        a0 client = new a0();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        e.t body = new e.t(names, values);
        d0.a_2 request0 = new d0.a_2();
        request0.e("https://api.app.example/api/auth/logout");
        request0.d("POST", body);
        String xToken = AppConfig.token;
        request0.a("X-Crane-Token", xToken);
        e.i call = client.a(request0.b());
        call.a(new LogoutCallback(activity));

        dialog.dismiss();

    }

}
