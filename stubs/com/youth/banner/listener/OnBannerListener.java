// Stand-in for Banner's click listener (not served here).
package com.youth.banner.listener;

public interface OnBannerListener {

    // Called with the position of the tapped page.
    void OnBannerClick(int position);
}
