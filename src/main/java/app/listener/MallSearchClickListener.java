/*
 * Opens the goods search page through the mall fragment's openUrl, with an empty title, when the
 * search view is tapped.
 */
package app.listener;

import android.view.View;

import com.evlador.app.fragment.MallHomeFragment;

public class MallSearchClickListener implements View.OnClickListener {
    public final MallHomeFragment fragment;
    public MallSearchClickListener(MallHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String url = "http://shop.example/#/pages/shop/goods/search";
        fragment.openUrl(url, "");
    }
}
