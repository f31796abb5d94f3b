/*
 * Smooths a stream of location fixes for a listener in two ways. updateLocation keeps an averaged
 * fix that moves to the midpoint between itself and each new fix, or jumps straight to a fix more
 * than 10 m away. A separate PID-like filter in filterStep pulls filteredPos toward the latest
 * fix. start() runs SmoothingTask once to apply that filter, and SmoothingTask then hands over to
 * LocationPostTask, which sends the averaged fix every interval on the handler's thread. stop()
 * removes both tasks and clears the filter state.
 */
package com.baidu.location.indoor;

import android.location.Location;
import android.os.Handler;

import com.baidu.location.BDLocation;

/**
 * Location Send Filter
 */
public class LocationSmoother {

    /**
     * Location Callback Listener Interface
     */
    public interface LocationCallback {
        /**
         * Send Location
         *
         * @param location Location
         */
        public void onLocation(BDLocation location);
    }

    /**
     * Send Location Interval
     */
    public long interval = 450L;
    /**
     * Latest raw fix as (latitude, longitude); while it is null, filterStep returns null and
     * SmoothingTask sends nothing.
     */
    public Vector2D currentPos = null;
    /**
     * Output of the step filter, seeded with the first fix and then advanced only by SmoothingTask
     * adding each correction.
     */
    public Vector2D filteredPos = null;
    /**
     * Memory of the filter step: the two most recent deltas and their running sum, all set back to
     * zero by reset().
     */
    public Vector2D deltaBeforeLast = new Vector2D();
    public Vector2D previousAcc = new Vector2D();
    public Vector2D lastDelta = new Vector2D();
    public Vector2D deltaSum = new Vector2D();

    public BDLocation lastLocation;
    /**
     * Null until the first fix; after that it is edited in place by updateLocation and read by
     * LocationPostTask.
     */
    public BDLocation smoothedLocation = null;
    /**
     * -1 means nothing has been sent yet, so SmoothingTask's elapsed-time check passes on its
     * first send.
     */
    public long lastUpdateTime = -1L;

    public boolean running = false;

    /**
     * new Handler() binds to the Looper of the constructing thread, so this object must be built
     * on a looper thread, and both tasks then run on that thread.
     */
    public Handler handler = new Handler();
    public Runnable updateTask = new SmoothingTask(this);
    public Runnable postTask = new LocationPostTask(this);
    public LocationCallback listener;

    /**
     * Starts smoothing: updateTask runs at once and hands on to postTask, which then sends the
     * smoothed fix every interval until stop().
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.post(updateTask);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        // Both tasks are removed because either may be pending: updateTask until it has run once,
        // and postTask from then on.
        handler.removeCallbacks(updateTask);
        handler.removeCallbacks(postTask);
        reset();
    }

    /**
     * Read at postTask's next repost and by SmoothingTask's send gate; SmoothingTask's own
     * hand-off delay stays fixed at 450 ms.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Feeds both smoothers: it sets the filter target currentPos and updates smoothedLocation in
     * place.
     */
    public synchronized void updateLocation(BDLocation location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        lastLocation = location;
        currentPos = new Vector2D(latitude, longitude);
        // Seeded only on the first fix, so filteredPos starts there and later fixes move it only
        // through filterStep.
        if (filteredPos == null) {
            filteredPos = new Vector2D(latitude, longitude);
        }
        if (smoothedLocation == null) {
            smoothedLocation = new BDLocation(location);
        } else {
            double lastLatitude = smoothedLocation.getLatitude();
            double lastLongitude = smoothedLocation.getLongitude();
            double currentLatitude = location.getLatitude();
            double currentLongitude = location.getLongitude();
            // Location.distanceBetween writes the distance in metres to index 0 and the initial
            // bearing to index 1; only the distance is used.
            float[] distance = new float[2];
            Location.distanceBetween(
                lastLatitude,
                lastLongitude,
                currentLatitude,
                currentLongitude,
                distance
            );
            // Example: an averaged fix at (30.00000, 120.00000) and a new fix at (30.00004,
            // 120.00004) are about 6 m apart, so the result is the midpoint (30.00002, 120.00002);
            // a fix 0.0001° away in both directions is about 15 m off and is taken as is.
            if (distance[0] > 10.0F) {
                smoothedLocation.setLatitude(currentLatitude);
                smoothedLocation.setLongitude(currentLongitude);
            } else {
                smoothedLocation.setLatitude(
                    (lastLatitude + currentLatitude) / 2.0D
                );
                smoothedLocation.setLongitude(
                    (lastLongitude + currentLongitude) / 2.0D
                );
            }
        }
    }

    /**
     * Clears only the step filter's state; lastLocation and smoothedLocation survive, so a restart
     * continues from them.
     */
    public void reset() {
        lastUpdateTime = -1L;
        filteredPos = null;
        currentPos = null;
        deltaBeforeLast = new Vector2D();
        previousAcc = new Vector2D();
        lastDelta = new Vector2D();
        deltaSum = new Vector2D();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Latitude and longitude pair whose operations each return a new instance and never change
     * this one, so the filter fields can share instances.
     */
    public class Vector2D {
        public double latitude;
        public double longitude;

        public Vector2D() {
            longitude = latitude = 0.0;
        }

        public Vector2D(double lat, double lng) {
            latitude = lat;
            longitude = lng;
        }

        public Vector2D(Vector2D other) {
            latitude = other.latitude;
            longitude = other.longitude;
        }

        public Vector2D scale(double scale) {
            return new Vector2D(
                latitude * scale, longitude * scale
            );
        }

        public Vector2D subtract(Vector2D other) {
            return new Vector2D(
                latitude - other.latitude,
                longitude - other.longitude
            );
        }

        public Vector2D add(Vector2D other) {
            return new Vector2D(
                latitude + other.latitude,
                longitude + other.longitude
            );
        }

        /**
         * Example: with a threshold of 0.000002, (1e-6, -1e-6) counts as small, but (0, 1e-6) does
         * not, because a zero component fails the greater-than-zero test.
         */
        public boolean isSmallDelta(double threshold) {
            double absLat = Math.abs(latitude);
            double absLng = Math.abs(longitude);
            return absLat > 0.0
                && absLat < threshold
                && absLng > 0.0
                && absLng < threshold;
        }
    }

    /**
     * PID-like step: 0.2 × delta + 0.01 × running sum of deltas − 0.02 × change between the two
     * previous deltas. A first call with current 0.001 away gives 0.0002 + 0.00001 − 0 = 0.00021.
     * deltaChange must be read before deltaBeforeLast and lastDelta shift. Returns null before the
     * first fix.
     */
    private Vector2D filterStep(Vector2D previous) {
        if (currentPos == null || previous == null) {
            return null;
        }
        Vector2D delta = currentPos.subtract(previous);
        // deltaSum keeps growing across calls until reset(), and it forms the integral term.
        deltaSum = deltaSum.add(delta);
        Vector2D deltaChange = lastDelta.subtract(deltaBeforeLast);
        deltaBeforeLast = new Vector2D(lastDelta);
        lastDelta = new Vector2D(delta);
        return delta.scale(0.2)
            .add(deltaSum.scale(0.01))
            .add(deltaChange.scale(-0.02));
    }

    // Accessors used by the scheduled tasks.

    public Vector2D getFilteredPos() {
        return filteredPos;
    }

    public void setFilteredPos(Vector2D position) {
        filteredPos = position;
    }

    /**
     * Wrapper that lets SmoothingTask run the private step; each call shifts deltaSum, lastDelta
     * and deltaBeforeLast, so repeated calls do not give the same result.
     */
    public Vector2D filterPosition(Vector2D previous) {
        return filterStep(previous);
    }

    public LocationCallback getListener() {
        return listener;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdate(long time) {
        lastUpdateTime = time;
    }

    public long getInterval() {
        return interval;
    }

    public BDLocation getLastLocation() {
        return lastLocation;
    }

    public Runnable getPostTask() {
        return postTask;
    }

    public Handler getHandler() {
        return handler;
    }

    public BDLocation getSmoothedLocation() {
        return smoothedLocation;
    }

}
