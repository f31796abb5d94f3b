/*
 * Click handler for a view in the welcome dialog. It stores is_first as false through MediaUtils,
 * then cancels the dialog and finishes WelcomeActivity, in that order.
 */
package app.ui.handler;

import android.app.AlertDialog;
import android.view.View;

import com.evlador.app.util.MediaUtils;

import com.evlador.app.ui.WelcomeActivity;

/**
 * 欢迎弹框点击事件处理
 */
public class WelcomeDialogClickListener implements View.OnClickListener {

    public final WelcomeActivity activity;
    public final AlertDialog dialog;

    public WelcomeDialogClickListener(WelcomeActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        MediaUtils.putBoolean(activity, "is_first", false);
        dialog.cancel();
        activity.finish();
    }

}
