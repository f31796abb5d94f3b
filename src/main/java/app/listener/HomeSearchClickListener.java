/*
 * Opens the goods search page through the home fragment's openPage, with an empty title, when the
 * search view is tapped.
 */
package app.listener;

import android.view.View;

import com.evlador.app.fragment.HomeFragment;

public class HomeSearchClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public HomeSearchClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String url = "http://shop.example/#/pages/shop/goods/search";
        fragment.openPage(url, "");
    }
}
