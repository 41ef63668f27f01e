/*
 * Passes the MAGNETIC_SENSOR case when the magnetometer delivers two consecutive events that
 * differ on some axis, and posts FAIL when no pass arrives within 3 seconds. run queues the
 * timeout and then lets the base class register the field sensor. onSensorChanged compares each
 * event with the previous one, removes the timeout before reporting PASS once, and always stores
 * the new reading.
 */
package com.qualcomm.qti.qmmi.testcase.Sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;

import com.qualcomm.qti.qmmi.framework.BaseSensor;
import com.qualcomm.qti.qmmi.utils.LogUtils;

import java.util.ArrayList;

public class MagneticSensor extends BaseSensor {

    /**
     * Stands for no earlier reading; until all three stored axes move off it, no event can pass.
     */
    private static final float TEMP_XYZ = 0.0001f;
    private ArrayList<Integer> mSensors = new ArrayList<Integer>();

    //fast test
    private Handler mTestTimeOutHandler = new TestTimeOutHandler();
    private final static int TEST_TIMEOUT = 3000;
    private float mTempX = TEMP_XYZ;
    private float mTempY = TEMP_XYZ;
    private float mTempZ = TEMP_XYZ;
    private static final String CASE_NAME = "MAGNETIC_SENSOR";
    private boolean mIsExecutePass = false;
    private Runnable mFastTestTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.logd("auto test fail");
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
        // Each call appends a magnetic field entry to the same list.
        if (mSensors != null)
            mSensors.add(Sensor.TYPE_MAGNETIC_FIELD);
        return mSensors;
    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        boolean isPass = false;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Example: after (30.0, -12.5, 40.0) is stored, a reading of (30.2, -12.5, 40.0) passes,
        // while repeating (30.0, -12.5, 40.0) does not.
        if (mTempX != TEMP_XYZ && mTempY != TEMP_XYZ) {
            if (mTempZ != TEMP_XYZ && !(mTempX == x && mTempY == y && mTempZ == z)) {
                isPass = true;
            }
        }
        LogUtils.logd("isPass: " + isPass);
        // If the timeout has already run, its FAIL is followed by this PASS.
        if (isPass && !mIsExecutePass) {
            LogUtils.logd("magnetic sensor test pass");
            mIsExecutePass = true;
            mTestTimeOutHandler.removeCallbacks(mFastTestTimeOutRunnable);
            updateResultForCase(CASE_NAME, "PASS");
        }
        mTempX = x;
        mTempY = y;
        mTempZ = z;
    }
}
