/*
 * Robolectric tests of PedometerTracker fed through a shadow SensorManager with an accelerometer
 * and an orientation sensor. Each test starts a tracker whose listener records length, raw heading
 * and heading for every step, points the phone with orientation samples, then walks in real time
 * by alternating the vertical acceleration until four steps arrive. They check the step length for
 * an 8 m/s² swing, its clamping to 0.5–0.85 m, declination added with wrap at 360, and that stop
 * unregisters the listener, clears the timer and loses no counted step.
 */
package com.baidu.location.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.evlador.app.AppTestCase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class PedometerTrackerTest extends AppTestCase {

    private SensorManager sensors;
    /**
     * Shadow sensors created here are registered with the SensorManager in addSensors before each
     * test.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    /** Each step the listener got: length, raw heading, heading. */
    private final List<double[]> steps = new CopyOnWriteArrayList<>();

    @Before
    public void addSensors() {
        sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(orientation);
    }

    private PedometerTracker startTracker(float declination) {
        // Cleared so a second tracker in the same test starts with no steps from the first.
        steps.clear();
        PedometerTracker tracker = new PedometerTracker(app(), (length, raw, heading, time) ->
                steps.add(new double[]{length, raw, heading}));
        // Declination is set before start, ahead of any sample.
        tracker.declination = declination;
        tracker.start();
        return tracker;
    }

    private void send(Sensor sensor, float... values) {
        // Each event carries the current nanoTime and goes only to listeners registered for that
        // sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build(), sensor);
    }

    /** Points the phone: 20 azimuths at from, then on in steps of 10 up to to. */
    private void turn(int from, int to) {
        for (int i = 0; i < 80; i++) {
            // For turn(10, 355): i 0 to 20 send 10, then 20, 30 and so on to 350 at i 54, and min
            // caps every later value at 355 from i 55 to 79; turn(90, 90) sends 90 eighty times.
            send(orientation, Math.min(to, from + 10 * Math.max(0, i - 20)), 0, 0);
        }
    }

    /**
     * Walks in real time (|a| swings between high and low every 300 ms) until 4 steps arrived,
     * stops, and checks that every step counted reached the listener.
     */
    private List<double[]> walk(PedometerTracker tracker, float high, float low, float azimuth) {
        long start = System.currentTimeMillis();
        waitFor(() -> {
            // x and y stay 0, so the magnitude equals z; elapsed/300 % 2 is 0 for 0–299 ms and 1
            // for 300–599 ms, so z alternates between high and low every 300 ms.
            send(accelerometer, 0, 0, (System.currentTimeMillis() - start) / 300 % 2 == 0 ? high : low);
            // An orientation sample each round holds the heading at azimuth while walking.
            send(orientation, azimuth, 0, 0);
            return steps.size() >= 4;
        });
        tracker.stop();
        // After stop, waits until every counted step has reached the listener, so the returned
        // list is complete.
        waitFor(() -> tracker.getStepCount() == steps.size());
        return new ArrayList<>(steps);
    }

    @Test
    public void walkingSamplesBecomeStepsWithLengthAndHeadingUntilStop() {
        PedometerTracker tracker = startTracker(0);
        assertTrue(shadowOf(sensors).hasListener(tracker.listener, accelerometer));
        assertTrue(shadowOf(sensors).hasListener(tracker.listener, orientation));
        // getStepCount is -1 before any step is counted.
        assertEquals(-1, tracker.getStepCount());
        turn(90, 90);
        List<double[]> walked = walk(tracker, 14, 6, 90);
        // Only steps after the first are checked here.
        for (double[] step : walked.subList(1, walked.size())) {
            // The swing is 14 − 6 = 8, so the expected length is 0.42 × 8^0.25 ≈ 0.706 m.
            assertEquals(0.42 * Math.pow(8, 0.25), step[0], 1e-6);
            assertEquals(90, step[2], 1e-3);
        }
        // After stop the status is 1, no sensor has the listener and the timer is cleared.
        assertEquals(1, tracker.getStatus());
        assertFalse(shadowOf(sensors).hasListener(tracker.listener));
        assertNull(tracker.timer);
    }

    @Test
    public void stepLengthIsClampedTo50To85cm() {
        PedometerTracker tracker = startTracker(0);
        turn(90, 90);
        // A swing of 28 gives 0.42 × 28^0.25 ≈ 0.966 m, above the 0.85 m upper bound.
        List<double[]> walked = walk(tracker, 30, 2, 90);
        for (double[] step : walked.subList(1, walked.size())) {
            assertEquals(0.85, step[0], 1e-9);
        }
        tracker = startTracker(0);
        turn(90, 90);
        // A swing of 1.8 gives 0.42 × 1.8^0.25 ≈ 0.487 m, below the 0.5 m lower bound; here every
        // step, the first included, must be clamped.
        for (double[] step : walk(tracker, 11.2f, 9.4f, 90)) {
            assertEquals(0.5, step[0], 1e-9);
        }
    }

    @Test
    public void headingPlusDeclinationWrapsAt360() {
        // Declination 10 is added to the raw heading: 355 + 10 = 365 wraps to 5.
        PedometerTracker tracker = startTracker(10);
        turn(10, 355);
        for (double[] step : walk(tracker, 14, 6, 355)) {
            assertEquals(355, step[1], 1e-3);
            assertEquals(5, step[2], 1e-3);
        }
    }
}
