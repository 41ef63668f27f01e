package com.qualcomm.qti.qmmi.testcase.Sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.qualcomm.qti.qmmi.framework.BaseSensor;
import com.qualcomm.qti.qmmi.utils.LogUtils;

import java.util.ArrayList;

public class ProximitySensor extends BaseSensor {
    private ArrayList<Integer> mSensors = new ArrayList<Integer>();
    private int[] data;
    private static final String CASE_NAME = "PROXIMITY_SENSOR";

    @Override
    public void run() {
        super.run();
        // Both flags are reset to -1 on each run, after super.run().
        data = new int[2];
        data[0] = data[1] = -1;
    }

    @Override
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        if (mSensors != null) {
            mSensors.add(Sensor.TYPE_PROXIMITY);
        }
        return mSensors;
    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        LogUtils.logd("distance: " + distance);
        // Exactly 0.5 sets neither flag, so it reports FAIL unless earlier events already set
        // both.
        if (distance > 0.5) {
            data[0] = 1;
        }

        if (distance < 0.5) {
            data[1] = 1;
        }
        LogUtils.logd("proximity data[] = {" + data[0] + ", " + data[1] + "}");
        // Passes once both a far and a near reading are seen. The flags stay set until the next
        // run, so every later event also reports PASS.
        if (data[0] == 1 && data[1] == 1) {
            LogUtils.logd("proximity test pass");
            updateResultForCase(CASE_NAME, "PASS");
        } else {
            LogUtils.logd("proximity test fail");
            updateResultForCase(CASE_NAME, "FAIL");
        }
    }

}
