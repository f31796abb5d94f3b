/*
 * Runnable that, once started, resends the smoother's latest averaged fix to its listener every
 * interval milliseconds by reposting itself on the smoother's handler until stop() removes it.
 */
package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

public class LocationPostTask implements Runnable {

    public final LocationSmoother smoother;

    public LocationPostTask(LocationSmoother owner) {
        smoother = owner;
    }

    @Override
    public void run() {
        if (smoother.getSmoothedLocation() != null
            && smoother.getListener() != null) {
            // Starting from a copy of lastLocation keeps its other fields; only latitude and
            // longitude come from the averaged fix.
            BDLocation location = new BDLocation(
                smoother.getLastLocation()
            );
            location.setLatitude(
                smoother.getSmoothedLocation().getLatitude()
            );
            location.setLongitude(
                smoother.getSmoothedLocation().getLongitude()
            );
            smoother.getListener().onLocation(location);
        }
        // Reposts even when nothing was sent, so the loop keeps waiting for a first fix or a
        // listener.
        smoother.getHandler().postDelayed(
            smoother.getPostTask(), smoother.getInterval()
        );
    }
}
