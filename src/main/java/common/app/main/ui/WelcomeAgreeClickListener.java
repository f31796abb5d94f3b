/*
 * On the welcome dialog's click it stores is_first as true in preferences, cancels the dialog,
 * then starts the WelcomeActivity's fade-in.
 */
package common.app.main.ui;

import android.app.AlertDialog;
import android.view.View;

import com.evlador.app.ui.WelcomeActivity;
import com.evlador.app.util.MediaUtils;

/**
 * 欢迎弹框同意点击：记住同意，继续进入应用
 */
public class WelcomeAgreeClickListener implements View.OnClickListener {

    public final WelcomeActivity activity;
    public final AlertDialog dialog;

    public WelcomeAgreeClickListener(WelcomeActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        MediaUtils.putBoolean(activity, "is_first", true);
        dialog.cancel();
        activity.startFadeIn();
    }
}
