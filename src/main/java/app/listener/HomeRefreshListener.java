/*
 * Handles the home screen's pull-to-refresh. After one second it redraws the existing adapters, or
 * loads the data when they are absent, and then stops the spinner.
 */
package app.listener;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evlador.app.fragment.HomeFragment;

public class HomeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final HomeFragment fragment;
    public HomeRefreshListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // The delayed block is posted through couponRecycler, so it runs on the main thread after
        // 1000 ms.
        fragment.couponRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only redraws when both adapters exist; if either is null, loadHomeData runs
                // instead.
                if (fragment.couponAdapter != null && fragment.bsoAdapter != null) {
                    fragment.couponAdapter.notifyDataSetChanged();
                    fragment.bsoAdapter.notifyDataSetChanged();
                } else {
                    fragment.loadHomeData();
                }
                // Runs after either branch, so the spinner always stops.
                fragment.swipeRefresh.setRefreshing(false);
            }
        }, 1000L);
    }
}
