/*
 * Checks that every SIM slot on the device holds a card. run() gets the TelephonyManager from the
 * application context, reads the slot count, and passes it to getSIMCardInfo, which counts the
 * slots whose state shows an inserted card. The case passes only when that count equals the slot
 * count, so an empty slot on a two-slot phone fails it. When no TelephonyManager is returned, an
 * error is logged and no result is recorded.
 */
package com.qualcomm.qti.qmmi.testcase.Sim;

import android.telephony.TelephonyManager;

import com.qualcomm.qti.qmmi.framework.BaseRunnable;
import com.qualcomm.qti.qmmi.model.BlMmiApplication;
import com.qualcomm.qti.qmmi.utils.LogUtils;

public class SimCard extends BaseRunnable {

    private static final String CASE_NAME = "SIMCARD";
    /**
     * Slot count from getPhoneCount, refreshed on each run.
     */
    private int simCardCount;
    TelephonyManager mTelephonyManager;

    @Override
    public void run() {
        LogUtils.logi("simcard Start");
        mTelephonyManager = TelephonyManager.from(BlMmiApplication.getApplication());
        if (mTelephonyManager == null) {
            LogUtils.loge("No mTelephonyManager service here");
        } else {
            simCardCount = mTelephonyManager.getPhoneCount();
            int simCardNumber = getSIMCardInfo(simCardCount);
            LogUtils.logi("identify simcard number:" + simCardNumber);
            // Example: getPhoneCount gives 2, and slot 0 is READY while slot 1 is ABSENT, so the
            // count is 1 and the case records FAIL.
            if (simCardNumber == simCardCount) {
                updateResultForCase(CASE_NAME, "PASS");
                LogUtils.logi("simcard pass");
            } else {
                updateResultForCase(CASE_NAME, "FAIL");
                LogUtils.logi("simcard fail");
            }
        }
    }

    @Override
    public void stop() {

    }


    /**
     * Walks slot indexes 0 to phoneCount-1, so the result lies between 0 and phoneCount. ABSENT,
     * UNKNOWN and any unlisted state add nothing. A phoneCount of 0 gives 0, which run then finds
     * equal to the slot count and passes.
     */
    private int getSIMCardInfo(int phoneCount) {
        int simCardNumber = 0;
        LogUtils.logi("phone have simcard number" + phoneCount);
        for(int i=0;i<phoneCount;i++) {
            int state = mTelephonyManager.getSimState(i);
            switch (state) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    LogUtils.logd("SIM_STATE_ABSENT");
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    LogUtils.logd("SIM_STATE_UNKNOWN");
                    break;
                // PIN, PUK and network-locked states still mean a card is inserted, so they count
                // the same as READY.
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                    simCardNumber++;
                    break;
                case TelephonyManager.SIM_STATE_READY:
                    simCardNumber++;
                    break;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    simCardNumber++;
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    simCardNumber++;
                    break;
                default:
                    break;
            }
        }
        return simCardNumber;
    }

}
