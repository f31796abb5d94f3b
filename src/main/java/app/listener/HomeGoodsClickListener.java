/*
 * Opens a goods detail screen for a tapped row of the home fragment's coupon list. It starts
 * LoadUrlActivity with an empty title, a base detail address and the goods id as separate extras.
 */
package app.listener;

import android.content.Intent;
import android.view.View;

import app.home.adapter.NewestLiftAdapter;

import com.evlador.app.fragment.HomeFragment;
import com.evlador.app.ui.LoadUrlActivity;

public class HomeGoodsClickListener implements NewestLiftAdapter.NewestLiftClickListener {
    public final HomeFragment fragment;
    public HomeGoodsClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View v, int position) {
        // The position indexes fragment.couponItems, so that list must match the rows of the
        // adapter using this listener.
        String goodId = fragment.couponItems.get(position).id;
        Intent intent = new Intent(fragment.getActivity(), LoadUrlActivity.class);
        intent.putExtra("load_title", "");
        // The address ends at "id=" and the id itself travels in the good_id extra.
        intent.putExtra("load_url", "http://shop.example/#/pages/shop/goods/detail?id=");
        intent.putExtra("good_id", goodId);
        fragment.startActivity(intent);
    }
}
