package com.qualcomm.qti.qmmi.utils;

import android.util.Log;

/**
 * Logs every message of the app under one tag.
 */
public class LogUtils {
    private static final String TAG = "QMMI";

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }

    public static void logi(String msg) {
        Log.i(TAG, msg);
    }

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }
}
