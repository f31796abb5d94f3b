/*
 * TimerTask that runs one tracker processing pass per tick and prints and swallows exceptions,
 * since an exception escaping a TimerTask would end the Timer's thread.
 */
package com.baidu.location.indoor;

import java.util.TimerTask;

public class SampleTask extends TimerTask {

    public final PedometerTracker tracker;

    public SampleTask(PedometerTracker owner) {
        tracker = owner;
    }

    @Override
    public void run() {
        try {
            tracker.runSample();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
