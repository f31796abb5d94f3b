/*
 * Opens the goods detail page for a tapped row of the mall's newest list. It appends the item's id
 * to the detail address and passes it to the mall fragment's openUrl with an empty title.
 */
package app.listener;

import android.view.View;

import app.home.adapter.NewestLiftAdapter;

import com.evlador.app.fragment.MallHomeFragment;

public class MallGoodsClickListener implements NewestLiftAdapter.NewestLiftClickListener {
    public final MallHomeFragment fragment;
    public MallGoodsClickListener(MallHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View v, int position) {
        // The position indexes fragment.newestGoods, which must match the adapter's rows.
        String goodId = fragment.newestGoods.get(position).id;
        String url = "http://shop.example/#/pages/shop/goods/detail?id=" + goodId;
        fragment.openUrl(url, "");
    }
}
