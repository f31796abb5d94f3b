/*
 * Routes each sensor event to the tracker by type. Accelerometer readings become stored raw values
 * and a 0/1 motion state. Orientation readings fill the azimuth ring and smooth the heading.
 * Gyroscope readings only go to IndoorSensorFusion. Each type is forwarded to the fusion module
 * only while the tracker is valid and fusion is enabled.
 */
package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.location.indoor.mapversion.IndoorSensorFusion;

public class SensorDispatcher implements SensorEventListener {

    public final PedometerTracker tracker;

    public SensorDispatcher(PedometerTracker owner) {
        tracker = owner;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type != Sensor.TYPE_ACCELEROMETER) {
            if (type != Sensor.TYPE_ORIENTATION) {
                if (type == Sensor.TYPE_GYROSCOPE) {
                    float[] omega = event.values.clone();
                    if (tracker.isValid()
                        && IndoorSensorFusion.isEnabled()) {
                        IndoorSensorFusion.onSensorData(
                                Sensor.TYPE_GYROSCOPE, omega, event.timestamp
                            );
                    }
                }
            } else {
                float[] angles = event.values.clone();
                if (tracker.isValid()
                    && IndoorSensorFusion.isEnabled()) {
                    IndoorSensorFusion.onSensorData(
                            5, angles,
                            event.timestamp
                        );
                }
                // Stores the azimuth in the current slot and wraps the counter to 0 when it
                // reaches minSamples (20), so the ring holds up to the latest 20 values.
                tracker.getRecentAzimuths()[tracker.getSampleCounter()] = angles[0];
                tracker.nextSampleCounter();
                if (tracker.getSampleCounter() == tracker.getMinSamples()) {
                    tracker.setSampleCounter(0);
                }
                // From the 20th orientation event on, headingUpdate is refreshed each time; if all
                // 20 stored azimuths are near zero, the orientation sensor is unregistered, yet
                // this event still updates the heading.
                if (tracker.incrementOrientationEventCount() >= 20) {
                    tracker.setHeadingUpdate(tracker.checkNonZeroAzimuth());
                    if (!tracker.isHeadingUpdate()) {
                        SensorManager sm = tracker.getSensorManager();
                        sm.unregisterListener(
                            tracker.listener,
                            tracker.getOrientationSensor()
                        );
                    }
                    // The heading moves 70% of the shortest way toward the new azimuth, while
                    // pitch and roll are taken as they are.
                    tracker.getOrientation()[0] = tracker.lerpAngleOf(
                        tracker.getOrientation()[0], angles[0], 0.7
                    );
                    tracker.getOrientation()[1] = angles[1];
                    tracker.getOrientation()[2] = angles[2];
                }
            }
        } else {
            float[] acc = event.values.clone();
            // The stored copy stays raw, including gravity, for the magnitude in
            // processSensorData; only the motion state below uses the high-pass values.
            tracker.setAccValues(acc.clone());
            if (tracker.isValid()
                && IndoorSensorFusion.isEnabled()) {
                IndoorSensorFusion.onSensorData(Sensor.TYPE_ACCELEROMETER, acc, event.timestamp);
            }
            float[] filteredAcc = tracker.filterAccel(
                acc[0], acc[1], acc[2]
            );
            // Waits 20 samples so the filter's gravity estimate has settled, leaving about 0.8^20
            // ≈ 1.2% of it.
            if (tracker.nextSample() >= 20) {
                float x = filteredAcc[0];
                float y = filteredAcc[1];
                float z = filteredAcc[2];
                double norm = x * x + y * y + z * z;
                // Hysteresis on the squared norm: the state goes from 0 to 1 above 4 (|a| > 2) and
                // from 1 to 0 below 0.01 (|a| < 0.1), and values in between keep the current
                // state.
                if (tracker.getState() == 0) {
                    if (norm > 4.0) {
                        tracker.setState(1);
                    }
                } else if (norm < 0.01f) {
                    tracker.setState(0);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
