/*
 * Reports a hall sensor's near/far state through a native calibration library on a worker thread.
 * run clears the shared exit flag and starts the worker, which calls the native init with 1, then
 * polls for a hall event every 500 ms, updating the view and case result until the flag is set.
 * stop sets the flag and joins the worker. Once its loop ends, the worker calls the native init
 * again with 0.
 */
package com.qualcomm.qti.qmmi.testcase.Hallsensor;

import com.qualcomm.qti.qmmi.bean.TestCase;
import com.qualcomm.qti.qmmi.framework.BaseService;
import com.qualcomm.qti.qmmi.utils.LogUtils;
import com.xiaomi.sensor.Calibrate;

public class HallsensorService extends BaseService {
    Runnable mRunnable;
    Thread mThread;
    private boolean mDoInit = false;
    /**
     * These fields are static, so every instance shares them. run clears thread_exit before the
     * worker starts and a failed init sets it again, so the poll loop runs only after a successful
     * init and not after stop.
     */
    private static boolean thread_exit = true;
    private static String name;

    @Override
    public void register() {
    }

    /**
     * Holds the native init return value; 0 is treated as success, and any other value sets the
     * exit flag so polling never starts.
     */
    private static int binder_status = 0;

    @Override
    public int run(final TestCase testCase) {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                name = testCase.getName();
                LogUtils.logi("testCase :" + name);
                LogUtils.logi("run hall test thread!");
                binder_status = Calibrate.nativeInitHallSocket(1);
                if (binder_status == 0) {
                    LogUtils.logi(" Get binder for CIT daemon conmunication:" + binder_status);
                } else {
                    thread_exit = true;
                }

                // Result codes: 1 shows near with result 1, 0 shows far with result -1, any
                // negative value shows an error and ends the loop, 3 is logged as a timeout, and
                // any other value is ignored.
                while (!thread_exit) {
                    int hall_status = Calibrate.nativeHallEventListener();
                    LogUtils.logi("Got Sensor Hall Status: " + hall_status);
                    if (hall_status == 1) {
                        LogUtils.logi("near");
                        updateView(name, "  near");
                        updateResultForCase(name, 1);
                    } else if (hall_status == 0) {
                        LogUtils.logi("far");
                        updateView(name, "  far");
                        updateResultForCase(name, -1);
                    } else if (hall_status < 0) {
                        thread_exit = true;
                        LogUtils.logi("error");
                        updateView(name, "  error");
                        updateResultForCase(name, -1);
                    } else if (hall_status == 3) {
                        LogUtils.logi("poll timeout once, continue: " + hall_status);
                    }
                    try {
                        // An interrupt during the pause also ends the loop, so the closing
                        // nativeInitHallSocket(0) call below still runs.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        thread_exit = true;
                    }
                }
                binder_status = Calibrate.nativeInitHallSocket(0);

            }
        };
        thread_exit = false;
        mThread = new Thread(mRunnable);
        mThread.start();
        updateView(testCase.getName(), "ready");
        return 0;
    }

    @Override
    public int stop(TestCase testCase) {
        mDoInit = false;
        thread_exit = true;
        if (mRunnable != null && mThread != null) {
            try {
                // join returns only after the worker's current listener call and 500 ms pause
                // finish and it sees the flag.
                mThread.join();
                mThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
