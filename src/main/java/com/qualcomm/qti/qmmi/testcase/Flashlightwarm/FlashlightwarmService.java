/*
 * Runs the warm flashlight test by writing sysfs LED brightness nodes. run starts a worker thread
 * that sets torch_0 to level 10, enables switch_0 and disables switch_1, then shows the on/off
 * prompt. stop joins that thread before writing zero to switch_0 and torch_0, so the off writes
 * follow the on writes; switch_1 is not written on stop.
 */
package com.qualcomm.qti.qmmi.testcase.Flashlightwarm;

import com.qualcomm.qti.qmmi.R;
import com.qualcomm.qti.qmmi.bean.TestCase;
import com.qualcomm.qti.qmmi.framework.BaseService;
import com.qualcomm.qti.qmmi.utils.LogUtils;

import java.io.FileWriter;
import java.io.IOException;

public class FlashlightwarmService extends BaseService {
    private static final String DEVICE_0 = "/sys/class/leds/led:torch_0/brightness";
    private static final String DEVICE_SWITCH_0 = "/sys/class/leds/led:switch_0/brightness";
    private static final String DEVICE_SWITCH_1 = "/sys/class/leds/led:switch_1/brightness";

    Runnable mRunnable;
    Thread mThread;
    /**
     * Brightness values are written as text: 10 for the torch, and 1 or 0 for a switch.
     */
    private String torch_OFF = "0";
    private String torch_ON = "10";
    private String switch_OFF = "0";
    private String switch_ON = "1";
    private FileWriter mWriter = null;

    @Override
    public void register() {

    }

    @Override
    public int run(TestCase testCase) {
        LogUtils.logi("start to flash light wram");
        mRunnable = new Runnable() {
            @Override
            public void run() {
                flashLigt1Flicker();
            }
        };
        mThread = new Thread(mRunnable);
        mThread.start();
        updateView(testCase.getName(), getString(R.string.flashlisht_onoff));

        return 0;
    }

    @Override
    public int stop(TestCase testCase) {
        if (mRunnable != null && mThread != null) {
            try {
                // Waiting here keeps the worker's on writes from landing after the off writes
                // below.
                mThread.join();
                mThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        setPathValue(DEVICE_SWITCH_0, switch_OFF);
        setPathValue(DEVICE_0, torch_OFF);
        return 0;
    }

    private void flashLigt1Flicker() {
        setPathValue(DEVICE_0, torch_ON);
        setPathValue(DEVICE_SWITCH_0, switch_ON);
        setPathValue(DEVICE_SWITCH_1, switch_OFF);

    }

    /**
     * Each call opens, writes, flushes and closes the node; I/O errors are printed and swallowed,
     * so one failing node does not stop the rest.
     */
    private void setPathValue(String path, String value) {
        try {
            mWriter = new FileWriter(path);
            mWriter.write(value);
            mWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mWriter != null) {
                try {
                    mWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mWriter = null;
                }
            }
        }
    }
}
