/*
 * Counts steps and estimates the length and heading of each one from phone sensors.
 * SensorDispatcher receives accelerometer and orientation events and stores here the raw
 * acceleration, a smoothed azimuth and a 0/1 motion state. SampleTask calls runSample every 30 ms
 * on the Timer thread, and it finds a step when the acceleration magnitude falls by more than 1.6
 * against one of the five samples before it, more than 440 ms after the previous step. Each step
 * gets a length from the magnitude swing since the last step and a heading from the orientation
 * sensor, or from IndoorSensorFusion when frozen, and the result goes to the StepListener.
 * getStatus and getStepCount return fixed values until 20 accelerometer samples have arrived.
 */
package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.location.indoor.mapversion.IndoorSensorFusion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class PedometerTracker {

    /**
     * Number of accelerometer events needed before any processing or reporting; it is also the
     * length of the azimuth ring.
     */
    private static final int STEP_MIN_SAMPLES = 20;
    /**
     * A step that comes this many processing passes or more after the last one (about 1.2 s at 30
     * ms) gets the minimum length.
     */
    private static final int STEP_MAX_SAMPLES = 40;

    /**
     * Step length is 0.42 times the fourth root of the magnitude swing, clamped to between 0.50
     * and 0.85; 0.50 is also the value before any step.
     */
    private static final double STEP_LENGTH_MIN = 0.50;
    private static final double STEP_LENGTH_MAX = 0.85;
    private static final double STEP_LENGTH_FACTOR = 0.42;
    private static final double STEP_LENGTH_INIT = 0.50;

	/**
	 * One variance window covers 31 passes, which is about 0.93 s at 30 ms.
	 */
	private static final int VARIANCE_WINDOW_SIZE = 31;

    /**
     * Counts orientation events; from the 20th onward each event updates the heading.
     */
    public int orientationEventCount = 0;

    /**
     * Holds 0 or 1. SensorDispatcher sets it from high-pass acceleration, and each full variance
     * window sets it too; it is volatile because both the sensor listener and the timer task write
     * it.
     */
    public volatile int state = 1;

    public int stepCount;
    public int sampleCount;

    /**
     * Period in ms between SampleTask runs, which begin after a 500 ms delay.
     */
    public final long updatePeriod = 30L;

    public double[] orientation;

    public Sensor gyroscope;

    public Sensor orientationSensor;

    public Sensor accelerometer;

    public Timer timer;

    public int samplingRate;

    public boolean running;

    /**
     * Sticky status: it starts at 1, resetStatus clears it, and it is OR-ed with 1 whenever a
     * variance window counts as moving.
     */
    public int status = 1;

    /**
     * A step needs the newest magnitude to be more than stepThreshold below one of the five before
     * it, and more than minIntervalMs to have passed since the last step.
     */
    public double stepThreshold = 1.6;
    public int minIntervalMs = 440;

    public double[] magnitudeWindow;

    public float[] lowPassAcc;

    public float[] accValues;

    public int windowIndex;

    public int windowSize;

    /**
     * Ring of the last six magnitudes; recentIndex is the slot for the next one and stays in 0..5.
     */
    public double[] recentValues;

    public int recentIndex;

    /**
     * Wall-clock time of the last step in ms; 0 lets the first interval check pass.
     */
    public long lastStepTime;

    /**
     * Processing passes since the last step; it is set to 1 at each step because that pass's
     * sample starts the new span.
     */
    public int sampleCountSinceStep;

    public double baseline;

    /**
     * Magnitude extremes since the last step; their difference drives the step length.
     */
    public double maxMagnitude;

    public double minMagnitude;

    public double minStepLength;

    public double stepLength;

    public double maxStepLength;
    public double stepLengthFactor;

    /**
     * Cleared by a failed listener registration or by setFrozen(true); while it is false, no data
     * goes to IndoorSensorFusion and the fused heading is not used.
     */
    public boolean valid = true;

    public SensorManager sensorManager;

    public int mode = -1;

    /**
     * Added to every heading before the wrap-around, and 0 unless changed from outside.
     */
    public float declination = 0.0f;

    /**
     * recentAzimuths is a ring of the last minSamples (20) azimuths filled by the listener, and
     * sampleCounter is its next slot.
     */
    public int minSamples;

    public int sampleCounter;

    public double[] recentAzimuths;

    /**
     * headingUpdate is true when the azimuth ring holds a nonzero value; it is one of the two
     * conditions for notifying the callback.
     */
    public boolean headingUpdate;
    public boolean frozen;
    /**
     * Makes setFrozen(true) invalidate only once until stop() clears it.
     */
    public boolean stepLocked;

    /**
     * -1 until the first step, then the declination-corrected heading of the latest step.
     */
    public double heading;

    /**
     * Availability string built by buildSensorMask; it stays null if listing the sensors failed.
     */
    public String sensorMask = null;

    public SensorEventListener listener;

    public StepListener callback;

    public interface StepListener {
        /**
         * Receives the step length, the heading before declination and wrap-around, the corrected
         * heading, and the wall-clock time in ms.
         */
        void onStep(double stepLength, double rawHeading, double heading, long time);
    }

    /**
     * sampleRate is passed to registerListener for each sensor; any exception during lookup is
     * swallowed, leaving unfound sensors null so that start() skips them.
     */
    public PedometerTracker(Context context, int sampleRate) {
        // Initialize core parameters and algorithm buffers.
        frozen = false;
        stepLocked = false;
        lastStepTime = 0L;
        stepCount = 0;
        sampleCountSinceStep = 0;
        baseline = 0.0;
        maxMagnitude = 0.0;
        minMagnitude = 100.0;
        minStepLength = STEP_LENGTH_MIN;
        stepLength = STEP_LENGTH_INIT;
        maxStepLength = STEP_LENGTH_MAX;
        stepLengthFactor = STEP_LENGTH_FACTOR;
        windowSize = VARIANCE_WINDOW_SIZE;
        magnitudeWindow = new double[VARIANCE_WINDOW_SIZE];
        windowIndex = 0;
        lowPassAcc = new float[3];
        accValues = new float[3];
        // Azimuth, pitch and roll from the orientation sensor; the listener smooths index 0 and
        // copies the other two.
        orientation = new double[] {0.0D, 0.0D, 0.0D };
        recentValues = new double[6];
        recentIndex = 0;
        declination = 0.0f;
        valid = true;
        minSamples = STEP_MIN_SAMPLES;
        sampleCounter = 0;
        recentAzimuths = new double[STEP_MIN_SAMPLES];
        headingUpdate = false;
        heading = -1.0D;
        // The dispatcher holds a back reference and writes its results into this tracker through
        // the accessors.
        listener = new SensorDispatcher(this);
        sensorMask = null;
        try {
            // Acquire sensor manager.
            sensorManager = (SensorManager) context.getSystemService(
                Context.SENSOR_SERVICE
            );
            // Apply sampling rate requested by the caller.
            samplingRate = sampleRate;
            // Bind required motion/orientation sensors.
            accelerometer = sensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER
            );
            orientationSensor = sensorManager.getDefaultSensor(
                Sensor.TYPE_ORIENTATION
            );
            // Enable gyroscope only when sensor fusion is enabled.
            if (IndoorSensorFusion.isEnabled()) {
                gyroscope = sensorManager.getDefaultSensor(
                    Sensor.TYPE_GYROSCOPE
                );
            }
            // Record which sensor types are available.
            buildSensorMask();
        } catch (Exception exception) {
            // Sensor setup failures leave the tracker without sensors.
        }
    }

    /**
     * Uses SENSOR_DELAY_GAME for every sensor and stores the receiver for detected steps.
     */
    public PedometerTracker(Context context, StepListener callback) {
        this(context, SensorManager.SENSOR_DELAY_GAME);
        this.callback = callback;
    }

    /**
     * Builds a nine-character '0'/'1' string, one position per sensor type in the map order; for
     * example, a device with only an accelerometer and a gyroscope gives "100100000".
     */
    private void buildSensorMask() {
        try {
            List<Sensor> sensors = sensorManager
                .getSensorList(Sensor.TYPE_ALL);
            Map<Integer, Integer> sensorTypeMap = new HashMap<>();
            sensorTypeMap.put(Sensor.TYPE_ACCELEROMETER, 0);
            sensorTypeMap.put(Sensor.TYPE_LINEAR_ACCELERATION, 1);
            sensorTypeMap.put(Sensor.TYPE_GRAVITY, 2);
            sensorTypeMap.put(Sensor.TYPE_GYROSCOPE, 3);
            sensorTypeMap.put(Sensor.TYPE_MAGNETIC_FIELD, 4);
            sensorTypeMap.put(Sensor.TYPE_ROTATION_VECTOR, 5);
            sensorTypeMap.put(Sensor.TYPE_PRESSURE, 6);
            sensorTypeMap.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, 7);
            sensorTypeMap.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, 8);
            int maskLength = sensorTypeMap.size();
            char[] mask = new char[maskLength];
            for (int i = 0; i < maskLength; i++) {
                mask[i] = '0';
            }
            for (Sensor sensor : sensors) {
                int type = sensor.getType();
                // Sensor types outside the map leave the mask unchanged.
                if (sensorTypeMap.get(type) == null) {
                    continue;
                }
                int index = sensorTypeMap.get(type);
                if (index >= maskLength) {
                    continue;
                }
                mask[index] = '1';
            }
            // Assigned only when the listing succeeded, so an exception leaves sensorMask null.
            sensorMask = new String(mask);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void start() {
        // Keep idempotent behavior: ignore retry while timer is active.
        if (running) {
            return;
        }
        // Register accelerometer listener for movement waveform.
        if (accelerometer != null) {
            try {
                sensorManager.registerListener(
                    listener,
                    accelerometer,
                    samplingRate
                );
            } catch (Exception exception) {
                // A failed registration still starts the timer below; valid=false only keeps data
                // away from IndoorSensorFusion.
                valid = false;
            }
            // Start periodic aggregation timer.
            timer = new Timer("UpdateData", false);
            // The Timer's thread is not a daemon; the first pass comes after 500 ms and the next
            // ones every 30 ms.
            timer.schedule(
                new SampleTask(this), 500L,
                updatePeriod
            );
            // running becomes true only when an accelerometer exists. Without one, no timer runs
            // and stop() only removes the orientation listener.
            running = true;
        }
        // Register orientation sensor listener for heading.
        if (orientationSensor != null) {
            try {
                sensorManager.registerListener(
                    listener,
                    orientationSensor,
                    samplingRate
                );
            } catch (Exception exception) {
                valid = false;
            }
        }
    }

    /**
     * Enabling the flag switches the step heading to the fused one. The first enable also sets
     * valid to false, which both the listener and processSensorData check.
     */
    public void setFrozen(boolean enable) {
        frozen = enable;
        if (enable && !stepLocked) {
            invalidate();
            stepLocked = true;
        }
    }

    /**
     * Clears the sticky status so that later variance windows decide it again.
     */
    public synchronized void resetStatus() {
        status = 0;
    }

    public void stop() {
        // unregisterListener(listener) drops every sensor attached to this listener, both
        // accelerometer and orientation.
        if (running) {
            running = false;
            try {
                sensorManager.unregisterListener(listener);
            } catch (Exception exception) {
                // Ignore unregister failure.
            }
            // cancel stops further SampleTask runs, though a pass already running may still
            // finish; the timer is rebuilt on the next start().
            timer.cancel();
            timer.purge();
            timer = null;
            stepLocked = false;
            if (IndoorSensorFusion.isEnabled()) {
                IndoorSensorFusion.release();
            }
        } else if (orientationSensor != null) {
            sensorManager.unregisterListener(listener);
        }
    }

    /**
     * Reports 1 until 20 accelerometer samples have arrived, whatever the stored status is.
     */
    public synchronized int getStatus() {
        // Require enough samples before publishing reliable state bits.
        if (sampleCount < STEP_MIN_SAMPLES) {
            return 1;
        }
        return status;
    }

    public synchronized int getStepCount() {
        // No step count is reported before enough samples arrived.
        if (sampleCount < STEP_MIN_SAMPLES) {
            // -1 signals that too few samples have arrived to report a count.
            return -1;
        }
        return stepCount;
    }

    private void processSensorData() {
        // Wait until bootstrap samples are sufficiently collected.
        if (sampleCount < STEP_MIN_SAMPLES) {
            return;
        }
        // Gate processing by running state.
        if (!running) {
            return;
        }
        // Wall-clock time, compared with lastStepTime for the step interval and passed to the
        // callback.
        long now = System.currentTimeMillis();
        float[] acceleration = new float[3];
        // Sensor values are copied once, so the whole pass works on one set even if the listener
        // updates them in the meantime.
        System.arraycopy(accValues, 0, acceleration, 0, 3);
        double[] orientationCopy = new double[3];
        System.arraycopy(orientation, 0, orientationCopy, 0, 3);
        // The raw acceleration includes gravity, so this magnitude sits near 9.8 when the phone is
        // at rest.
        double magnitude = Math.sqrt(
                acceleration[0] * acceleration[0]
                    + acceleration[1] * acceleration[1]
                    + acceleration[2] * acceleration[2]
            );
        magnitudeWindow[windowIndex] = magnitude;
        pushRecent(magnitude);
        ++sampleCountSinceStep;
        // Track local extrema for step-length estimation.
        if (magnitude > maxMagnitude) {
            // Because of the else-if, a single sample updates at most one of the two extremes.
            maxMagnitude = magnitude;
        } else if (magnitude < minMagnitude) {
            minMagnitude = magnitude;
        }
        ++windowIndex;
        // Every 31 passes the window is full. The state stays 0 only if the listener already saw
        // stillness and the sample variance is below 0.3; otherwise it becomes 1 and status gains
        // bit 1.
        if (windowIndex == windowSize) {
            windowIndex = 0;
            double variance = variance(magnitudeWindow);
            if (state == 0
                && variance < 0.3) {
                addStatus(0);
                state = 0;
            } else {
                addStatus(1);
                state = 1;
            }
        }

        // Step-heading update flow and callback dispatch.
        if (now - lastStepTime > minIntervalMs
            && hasMotionAbove(stepThreshold)) {
            // Reached when more than 440 ms have passed since the last step and the magnitude has
            // just dropped by more than 1.6.
            ++stepCount;
            lastStepTime = now;
            double stepHeading = orientationCopy[0];
            double headingUnCorr = orientationCopy[0];
            boolean needHeadingUpdate = false;
            double baseHeading = stepHeading;
            // While frozen, a valid tracker with fusion enabled takes the fused azimuth, and falls
            // back to the sensor azimuth if that value is NaN or negative.
            if (valid
                && frozen
                && IndoorSensorFusion.isEnabled()) {
                double[] fusionHeading = IndoorSensorFusion.getOrientation();
                baseHeading = fusionHeading[0];
                if (Double.isNaN(baseHeading) || baseHeading < 0.0D) {
                    baseHeading = stepHeading;
                }
                needHeadingUpdate = true;
            }
            // Example: a swing of 4 gives 0.42 × 4^0.25 ≈ 0.594; a swing of 1 gives 0.42, which is
            // clamped to 0.50; 40 or more passes since the last step give 0.50 directly.
            if (sampleCountSinceStep < STEP_MAX_SAMPLES
                && sampleCountSinceStep > 0) {
                double range = maxMagnitude - minMagnitude;
                stepLength = stepLengthFactor * Math.sqrt(Math.sqrt(range));
                if (stepLength > maxStepLength) {
                    stepLength = maxStepLength;
                } else if (stepLength < minStepLength) {
                    stepLength = minStepLength;
                }
            } else {
                stepLength = minStepLength;
            }
            // Wraps by one turn in each direction; for example, 350 + 15 = 365 becomes 5.
            double compensatedHeading = baseHeading + declination;
            if (compensatedHeading > 360.0D) {
                compensatedHeading -= 360.0D;
            }
            if (compensatedHeading < 0.0D) {
                compensatedHeading += 360.0D;
            }
            // The current sample becomes the first of the next step's span and its only extreme so
            // far.
            sampleCountSinceStep = 1;
            minMagnitude = magnitude;
            maxMagnitude = magnitude;
            heading = compensatedHeading;
            // The callback fires only when the orientation sensor gave a nonzero azimuth or the
            // fused heading was used; the step still counts otherwise.
            if (headingUpdate || needHeadingUpdate) {
                callback.onStep(
                    stepLength,
                    headingUnCorr,
                    compensatedHeading,
                    now
                );
            }
        }
    }

    /**
     * Bits are only ever added here; resetStatus is the only way to clear them.
     */
    private synchronized void addStatus(int mask) {
        status |= mask;
    }

    /**
     * An exponential average with weight 0.2 on each new sample tracks the slow part, mostly
     * gravity, and the return value is the remainder. A constant input leaves 0.8^n of itself
     * after n calls, for example about 1.2% after 20.
     */
    private float[] highPassFilter(float x, float y, float z) {
        float[] highPassValues = new float[3];
        float factor = 0.8f;
        lowPassAcc[0] = factor * lowPassAcc[0]
            + (1.0f - factor) * x;
        lowPassAcc[1] = factor * lowPassAcc[1]
            + (1.0f - factor) * y;
        lowPassAcc[2] = factor * lowPassAcc[2]
            + (1.0f - factor) * z;
        highPassValues[0] = x - lowPassAcc[0];
        highPassValues[1] = y - lowPassAcc[1];
        highPassValues[2] = z - lowPassAcc[2];
        return highPassValues;
    }

    /**
     * Moves from start toward end by factor times the shortest signed difference. Example: 350 to
     * 10 gives -340, corrected to +20, so factor 0.7 yields 364; the result is not reduced modulo
     * 360.
     */
    private double lerpAngle(double start, double end, double factor) {
        double delta = end - start;
        if (delta < -180.0D) {
            delta += 360.0D;
        } else if (delta > 180.0D) {
            delta -= 360.0D;
        }
        return start + factor * delta;
    }

    /**
     * Sample variance over the whole fixed-size array, divided by n-1 (30 for the 31-entry
     * window).
     */
    private double variance(double[] data) {
        double sum = 0.0;
        for (double value : data) {
            sum += value;
        }
        double mean = sum / data.length;
        double sq = 0.0;
        for (double value : data) {
            double delta = value - mean;
            sq += delta * delta;
        }
        return sq / (data.length - 1);
    }

    public double getHeading() {
        return heading;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public String getSensorMask() {
        return sensorMask;
    }

    /**
     * Only values above 1e-7 count, so a ring of all zeros returns false.
     */
    private boolean hasNonZeroAzimuth() {
        boolean found = false;
        for (int i = 0; i < minSamples; ++i) {
            if (!(recentAzimuths[i] > 1.0E-7D)) {
                continue;
            }
            found = true;
            break;
        }
        return found;
    }

    /**
     * Compares the newest magnitude with each of the five before it. Example: after a write to
     * slot 5, recentIndex is 0, the newest value is at slot 5, and i=1 reads slot (0-1-1+12)%6 =
     * 4; the +12 keeps the index non-negative.
     */
    private boolean hasMotionAbove(double threshold) {
        for (int i = 1; i <= 5; ++i) {
            double previous = recentValues[
                (recentIndex - 1 - i + 6 + 6) % 6
            ];
            double current = recentValues[
                (recentIndex - 1 + 6) % 6
            ];
            if (previous - current > threshold) {
                return true;
            }
        }
        return false;
    }

    private void pushRecent(double value) {
        recentValues[recentIndex % 6] = value;
        recentIndex = (recentIndex + 1) % 6;
    }

    private void invalidate() {
        valid = false;
    }

    // Accessors used by the sensor listener and the sampling task.

    public boolean isValid() {
        return valid;
    }

    /**
     * Replaces the array reference; the listener passes a fresh clone on each event.
     */
    public void setAccValues(float[] values) {
        accValues = values;
    }

    public float[] filterAccel(float x, float y, float z) {
        return highPassFilter(x, y, z);
    }

    /**
     * Returns the new count, so the 20th accelerometer event returns 20.
     */
    public int nextSample() {
        return ++sampleCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int newState) {
        state = newState;
    }

    public double[] getRecentAzimuths() {
        return recentAzimuths;
    }

    public int getSampleCounter() {
        return sampleCounter;
    }

    public int nextSampleCounter() {
        // Post-increment returns the slot just used; the listener wraps the counter back to 0 at
        // minSamples.
        return sampleCounter++;
    }

    public void setSampleCounter(int counter) {
        sampleCounter = counter;
    }

    public int getMinSamples() {
        return minSamples;
    }

    public int incrementOrientationEventCount() {
        // Returns the new count, so the 20th orientation event returns 20.
        return ++orientationEventCount;
    }

    public boolean checkNonZeroAzimuth() {
        return hasNonZeroAzimuth();
    }

    public void setHeadingUpdate(boolean update) {
        headingUpdate = update;
    }

    public boolean isHeadingUpdate() {
        return headingUpdate;
    }

    public SensorManager getSensorManager() {
        return sensorManager;
    }

    public Sensor getOrientationSensor() {
        return orientationSensor;
    }

    public double[] getOrientation() {
        return orientation;
    }

    public double lerpAngleOf(double start, double end, double factor) {
        return lerpAngle(start, end, factor);
    }

    public void runSample() {
        processSensorData();
    }

}
