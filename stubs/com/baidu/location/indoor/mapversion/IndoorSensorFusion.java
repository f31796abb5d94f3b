// Stand-in for Baidu's native indoor sensor fusion (not served here; the native engine is absent): a plain stand-in that
// reports no engine and no fusion heading.
package com.baidu.location.indoor.mapversion;

public final class IndoorSensorFusion {

    private IndoorSensorFusion() {
    }

    // No native engine here.
    public static boolean isEnabled() {
        return false;
    }

    // Sensor samples are dropped: there is no engine to feed.
    public static void onSensorData(int sensorType, float[] values, long timestamp) {
    }

    // No fusion heading: azimuth, pitch and roll are all NaN.
    public static double[] getOrientation() {
        return new double[] {Double.NaN, Double.NaN, Double.NaN};
    }

    public static void release() {
    }
}
