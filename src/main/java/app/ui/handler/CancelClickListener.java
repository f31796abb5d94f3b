/*
 * Dialog button handler whose only effect is to dismiss the dialog that received the click.
 */
package app.ui.handler;

import android.content.DialogInterface;

import com.evlador.app.ui.AccountActivity;

/**
 * 取消按钮点击事件处理
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(AccountActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

}
