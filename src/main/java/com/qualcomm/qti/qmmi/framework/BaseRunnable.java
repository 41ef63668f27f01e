package com.qualcomm.qti.qmmi.framework;

import com.qualcomm.qti.qmmi.utils.FileUtils;
import com.qualcomm.qti.qmmi.utils.LogUtils;

/**
 * Base of the background cases, which run on the global thread pool.
 */
public abstract class BaseRunnable implements Runnable {

    public abstract void stop();

    /**
     * Records the result ("PASS" or "FAIL") of the case in the background results file.
     */
    protected void updateResultForCase(String caseName, String result) {
        LogUtils.logd(caseName + " result:" + result);
        FileUtils.writeFileTxt(caseName, result);
    }
}
