/*
 * Passes the GRAVITY_SENSOR case when the accelerometer reports two consecutive events that
 * differ, and fails it if that does not happen within 3 seconds. run posts the timeout before the
 * base class starts listening. onSensorChanged compares each event with the one before it, and the
 * first pass removes the pending timeout.
 */
package com.qualcomm.qti.qmmi.testcase.Sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;

import com.qualcomm.qti.qmmi.framework.BaseSensor;
import com.qualcomm.qti.qmmi.utils.LogUtils;

import java.util.ArrayList;

public class GravitySensor extends BaseSensor {

    /**
     * Sentinel meaning no previous reading; while any stored axis equals it, an event is only
     * stored.
     */
    private static final float TEMP_XYZ = 0.0001f;
    private float mTempAx = TEMP_XYZ;
    private float mTempAy = TEMP_XYZ;
    private float mTempAz = TEMP_XYZ;
    private boolean mIsExecutePass = false;
    private ArrayList<Integer> mSensors = new ArrayList<Integer>();

    //fast test
    private Handler mTestTimeOutHandler = new TestTimeOutHandler();
    private final static int TEST_TIMEOUT = 3000;
    private static final String CASE_NAME = "GRAVITY_SENSOR";
    private Runnable mFastTestTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.logd("GracitySensor test fail,time out");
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
        // Each call appends another accelerometer entry to the same list.
        if (mSensors != null) {
            mSensors.add(Sensor.TYPE_ACCELEROMETER);
        }
        return mSensors;
    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        float ax = event.values[0];
        float ay = event.values[1];
        float az = event.values[2];

        // Example: a first event (0, 0, 9.8) is only stored, and a second (0.1, 0, 9.8) differs
        // and passes. A real axis value of exactly 0.0001 counts as unset, so the event after it
        // cannot pass.
        if (mTempAx != TEMP_XYZ && mTempAy != TEMP_XYZ && mTempAz != TEMP_XYZ) {
            if (!(mTempAx == ax && mTempAy == ay && mTempAz == az)) {
                if (!mIsExecutePass) {
                    LogUtils.logd("GracitySensor test passed ");
                    updateResultForCase(CASE_NAME, "PASS");
                    mIsExecutePass = true;
                    mTestTimeOutHandler.removeCallbacks(mFastTestTimeOutRunnable);
                }
            }
        }
        mTempAx = ax;
        mTempAy = ay;
        mTempAz = az;
    }

}
