/*
 * Clickable text span for the privacy policy link on the welcome screen. A click opens
 * LoadUrlActivity with a fixed policy page address and a title, and the text is drawn in a blue
 * link color without underline.
 */
package app.ui.handler;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evlador.app.R;
import com.evlador.app.ui.LoadUrlActivity;
import com.evlador.app.ui.WelcomeActivity;

/**
 * 隐私政策ClickableSpan
 */
public class PrivacyPolicySpan extends ClickableSpan {

    public final WelcomeActivity activity;

    public PrivacyPolicySpan(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String title = activity.getString(R.string.register_xy);
        String url = "https://shop.app.example/#/pages/agreement/law";
        Intent intent = new Intent(activity, LoadUrlActivity.class);
        // The load_url and load_title extras carry the address and the title. The title reuses the
        // register_xy string.
        intent.putExtra("load_url", url);
        intent.putExtra("load_title", title);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the default link style first. The next two lines then override its color
        // and underline.
        super.updateDrawState(ds);
        ds.setColor(activity.getResources().getColor(R.color.login_forget_pwd_blue));
        ds.setUnderlineText(false);
    }

}
