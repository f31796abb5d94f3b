/*
 * Handles the mall screen's pull-to-refresh. After a one second delay posted on newestRecycler, it
 * redraws newestAdapter if it exists, or else calls loadShopData.
 */
package app.listener;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evlador.app.fragment.MallHomeFragment;

public class MallRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MallHomeFragment fragment;
    public MallRefreshListener(MallHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.newestRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragment.newestAdapter != null) {
                    fragment.newestAdapter.notifyDataSetChanged();
                } else {
                    fragment.loadShopData();
                }
                // Runs on both branches, so the refresh spinner stops either way.
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000L);
    }
}
