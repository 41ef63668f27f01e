/*
 * Decides the LIGHT_SENSOR case from light sensor readings, with a FAIL posted after 3 seconds
 * unless a pass cancels it first. run posts the timeout and then lets the base class register for
 * the light sensor. From then on, every reading reports PASS or FAIL directly.
 */
package com.qualcomm.qti.qmmi.testcase.Sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;

import com.qualcomm.qti.qmmi.framework.BaseSensor;
import com.qualcomm.qti.qmmi.utils.LogUtils;

import java.util.ArrayList;

public class LightSensor extends BaseSensor {

    /**
     * mTemp starts at this value and is not reassigned here, so each reading is compared with
     * 0.0001.
     */
    private static final float TEMP_DAC = 0.0001f;
    private float mTemp = TEMP_DAC;
    /**
     * Static, so every instance shares it; it holds the most recent reading.
     */
    private static float lightsensor_value;
    private boolean mIsExecutePass = false;
    private ArrayList<Integer> mSensors = new ArrayList<Integer>();

    //fast test
    private Handler mTestTimeOutHandler = new TestTimeOutHandler();
    private final static int TEST_TIMEOUT = 3000;
    private static final String CASE_NAME = "LIGHT_SENSOR";
    private static boolean mThreadExit = true;
    private Runnable mFastTestTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.logd("light sensor test fail,time out");
            updateResultForCase(CASE_NAME, "FAIL");
        }
    };

    private static class TestTimeOutHandler extends Handler {
    }

    @Override
    public void run() {
        // Posted before the listener is registered, so a pass can always remove it.
        mTestTimeOutHandler.postDelayed(mFastTestTimeOutRunnable, TEST_TIMEOUT);
        super.run();
    }

    @Override
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        // Each call appends a TYPE_LIGHT entry to the same list.
        if (mSensors != null) {
            mSensors.add(Sensor.TYPE_LIGHT);
        }
        return mSensors;
    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        lightsensor_value = event.values[0];
        LogUtils.logd("start fast test");
        LogUtils.logd("mTemp: " + mTemp + ",lightsensor_value: " + lightsensor_value);
        // Every event overwrites the result: a reading of 20 gives PASS and cancels the timeout,
        // and a later reading of exactly 0.0001 would report FAIL.
        if (lightsensor_value != mTemp) {
            LogUtils.logd("light sensor test pass");
            mIsExecutePass = true;
            mTestTimeOutHandler.removeCallbacks(mFastTestTimeOutRunnable);
            updateResultForCase(CASE_NAME, "PASS");
        } else {
            LogUtils.logd("light sensor test fail");
            updateResultForCase(CASE_NAME, "FAIL");
        }
    }
}
