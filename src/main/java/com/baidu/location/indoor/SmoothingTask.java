/*
 * Applies one step of the smoother's filter: it adds the correction to filteredPos and sends that
 * position unless the step is tiny or the interval has not passed. It then hands over to the post
 * task after a fixed 450 ms instead of reposting itself.
 */
package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

public class SmoothingTask implements Runnable {

    public final LocationSmoother smoother;

    public SmoothingTask(LocationSmoother owner) {
        smoother = owner;
    }

    @Override
    public void run() {
        LocationSmoother.Vector2D previous = smoother.getFilteredPos();
        LocationSmoother.Vector2D filtered = smoother.filterPosition(previous);
        // filterPosition returns null before the first fix, which skips sending and only schedules
        // the hand-over.
        if (filtered != null && smoother.getListener() != null) {
            previous = smoother.getFilteredPos();
            smoother.setFilteredPos(previous.add(filtered));
            long now = System.currentTimeMillis();
            // lastUpdateTime starts at -1, so the first non-tiny step is always sent.
            if (!filtered.isSmallDelta(0.000002)
                && now - smoother.getLastUpdateTime() > smoother.getInterval()) {
                BDLocation location = new BDLocation(
                    smoother.getLastLocation()
                );
                location.setLatitude(smoother.getFilteredPos().latitude);
                location.setLongitude(smoother.getFilteredPos().longitude);
                smoother.getListener().onLocation(location);
                smoother.setLastUpdate(now);
            }
        }
        smoother.getHandler().postDelayed(
            smoother.getPostTask(), 450L
        );
    }

}
