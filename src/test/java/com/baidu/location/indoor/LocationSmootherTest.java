/*
 * Robolectric tests of LocationSmoother. The first checks that a started smoother hands its
 * smoothed fix to listener once per 450 ms of main-looper time and sends nothing after stop; the
 * second checks that a new fix within 10 m moves the smoothed position halfway while a farther one
 * replaces it. Time moves only through idleFor on the main looper.
 */
package com.baidu.location.indoor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.evlador.app.AppTestCase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LocationSmootherTest extends AppTestCase {

    /**
     * Every location the listener received, in order of sending.
     */
    private final List<BDLocation> sent = new ArrayList<>();

    private static BDLocation fix(double latitude, double longitude) {
        BDLocation location = new BDLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Advances the main looper's clock by millis and runs every task that comes due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Checks the number of sends so far and the coordinates of the latest to 1e-9 degrees.
     */
    private void assertSent(int count, double latitude, double longitude) {
        assertEquals(count, sent.size());
        assertEquals(latitude, sent.get(count - 1).getLatitude(), 1e-9);
        assertEquals(longitude, sent.get(count - 1).getLongitude(), 1e-9);
    }

    @Test
    public void startSendsTheSmoothedFixEveryIntervalUntilStop() {
        LocationSmoother smoother = new LocationSmoother();
        smoother.listener = sent::add;
        smoother.start();
        smoother.updateLocation(fix(30.0, 120.0));
        // A zero-length idle runs only tasks already due, so the first fix goes out without
        // waiting an interval.
        idleFor(0);
        assertSent(1, 30.0, 120.0);
        smoother.updateLocation(fix(30.00004, 120.0));
        idleFor(450);
        // 0.00004° of latitude is about 4.4 m, under 10 m, so the smoothed latitude is the
        // midpoint 30.00002.
        assertSent(2, 30.00002, 120.0);
        idleFor(450);
        // With no new fix the next tick sends the same smoothed position again.
        assertSent(3, 30.00002, 120.0);
        smoother.stop();
        idleFor(2000);
        assertEquals(3, sent.size());
        smoother.start();
        // start followed at once by stop sends nothing, so stop also cancels the send start
        // scheduled.
        smoother.stop();
        idleFor(2000);
        assertEquals(3, sent.size());
    }

    @Test
    public void fixWithin10mMovesHalfwayAndFartherJumps() {
        // 0.0001° is 9.6 m of longitude and 11.1 m of latitude here
        LocationSmoother smoother = new LocationSmoother();
        smoother.updateLocation(fix(30.0, 120.0));
        smoother.updateLocation(fix(30.0, 120.0001));
        // 9.6 m is under 10 m, so the smoothed longitude is the midpoint of 120.0 and 120.0001.
        assertEquals(120.00005, smoother.smoothedLocation.getLongitude(), 1e-9);
        smoother.updateLocation(fix(30.0001, 120.00005));
        // 11.1 m is over 10 m, so the latitude jumps to the new fix instead of the midpoint
        // 30.00005.
        assertEquals(30.0001, smoother.smoothedLocation.getLatitude(), 1e-9);
    }
}
