/*
 * Lights a torch LED by writing values into sysfs LED brightness nodes, then turns them off on
 * stop. run starts a worker thread that sets the torch level and picks which of two switch nodes
 * to enable from the product name property, then shows the on/off prompt. stop waits for that
 * thread before writing zero to both switches and the torch, so the off values land after the on
 * values.
 */
package com.qualcomm.qti.qmmi.testcase.Flashlightcold;

import com.qualcomm.qti.qmmi.R;
import com.qualcomm.qti.qmmi.bean.TestCase;
import com.qualcomm.qti.qmmi.framework.BaseService;
import com.qualcomm.qti.qmmi.utils.LogUtils;
import com.qualcomm.qti.qmmi.utils.SystemProperty;

import java.io.FileWriter;
import java.io.IOException;

public class FlashlightcoldService extends BaseService {
    private static final String DEVICE_1 = "/sys/class/leds/led:torch_1/brightness";
    private static final String DEVICE_SWITCH_0 = "/sys/class/leds/led:switch_0/brightness";
    private static final String DEVICE_SWITCH_1 = "/sys/class/leds/led:switch_1/brightness";
    Runnable mRunnable;
    Thread mThread;
    private String torch_OFF = "0";
    /**
     * These values are written to the nodes as text: level 10 for the torch, and 1 or 0 for a
     * switch.
     */
    private String torch_ON = "10";
    private String switch_OFF = "0";
    private String switch_ON = "1";
    private FileWriter mWriter = null;

    @Override
    public void register() {

    }

    @Override
    public int run(TestCase testCase) {
        LogUtils.logi("start to flash light cold");
        mRunnable = new Runnable() {
            @Override
            public void run() {
                flashLigt2Flicker();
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
                // The worker does only a few writes, so join returns quickly; without it the off
                // writes below could run before the worker's on writes.
                mThread.join();
                mThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        setPathValue(DEVICE_SWITCH_1, switch_OFF);
        setPathValue(DEVICE_SWITCH_0, switch_OFF);
        setPathValue(DEVICE_1, torch_OFF);
        return 0;
    }

    private void flashLigt2Flicker() {
        setPathValue(DEVICE_1, torch_ON);
        String product = SystemProperty.getProperty("ro.product.name");
        // The four listed product names get switch_1 enabled and switch_0 disabled; every other
        // name gets the reverse.
        if(product.equals("picasso") || product.equals("picassoin") ||
           product.equals("monet") || product.equals("monetin")) {
            setPathValue(DEVICE_SWITCH_0, switch_OFF);
            setPathValue(DEVICE_SWITCH_1, switch_ON);
        } else {
            setPathValue(DEVICE_SWITCH_0, switch_ON);
            setPathValue(DEVICE_SWITCH_1, switch_OFF);
        }
    }

    /**
     * Opens the node fresh for each value and closes it in finally; an I/O error is only printed,
     * so a missing node does not stop the other writes.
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
