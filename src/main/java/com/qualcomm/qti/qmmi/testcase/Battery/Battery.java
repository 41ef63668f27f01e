/*
 * Reads the last battery-changed broadcast once and records PASS for the BATTERY case when the
 * status is charging or full, FAIL otherwise; stop has nothing to undo because no receiver stays
 * registered.
 */
package com.qualcomm.qti.qmmi.testcase.Battery;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.qualcomm.qti.qmmi.framework.BaseRunnable;
import com.qualcomm.qti.qmmi.model.BlMmiApplication;
import com.qualcomm.qti.qmmi.utils.LogUtils;

public class Battery extends BaseRunnable {
    private static final String CASE_NAME = "BATTERY";

    @Override
    public void run() {
        LogUtils.logi("Battery Start");
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing and just returns the sticky
        // ACTION_BATTERY_CHANGED intent, so this is a one-shot read.
        Intent batteryStatus = BlMmiApplication.getApplication().registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A missing status extra gives -1, which matches neither state and leads to FAIL.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        LogUtils.logd("battery isCharging:" + isCharging);
        if (isCharging) {
            updateResultForCase(CASE_NAME, "PASS");
            LogUtils.logd("battery pass");
        } else {
            updateResultForCase(CASE_NAME, "FAIL");
            LogUtils.logd("battery fail");
        }
    }

    @Override
    public void stop() {
    }
}
