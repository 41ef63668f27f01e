/*
 * Service form of the same touch panel self-test, reporting text to the view and a numeric result
 * (1 for pass, -1 for fail) instead of strings. run(TestCase) builds a Runnable that writes "i2c"
 * to /proc/tp_selftest, reads the file back and checks for 2. It starts that Runnable on a new
 * Thread and returns 0 at once, so the result arrives asynchronously. stop(TestCase) joins that
 * thread, so a caller that stops the case blocks until the write and read finish. The static
 * counter test and the haveTPSelftest flag carry state between run, the worker thread and stop.
 */
package com.qualcomm.qti.qmmi.testcase.Touchpanelspi;

import com.qualcomm.qti.qmmi.bean.TestCase;
import com.qualcomm.qti.qmmi.framework.BaseService;
import com.qualcomm.qti.qmmi.utils.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TouchpanelspiService extends BaseService {

    private boolean mDoInit = true;

    public void register() {}

    /**
     * Cleared by either helper when the file is missing and never reset. After one miss, any later
     * run whose value is not 2 reports the file as missing.
     */
    private boolean haveTPSelftest = true;
    private static final String TP_PATH = "/proc/tp_selftest";
    private static final String TP_VALUE = "i2c";
    /**
     * Static, so it is shared across instances and with the worker thread. It is reset by both run
     * and stop.
     */
    private static int test = 0;

    Runnable mRunnable;
    Thread mThread;

    /**
     * Writes only into an existing file, replacing its content. A missing file clears
     * haveTPSelftest, and an IOException is printed rather than rethrown.
     */
    public void writeSysFile(String command, String loc) {
        File file;
        try {
            if (null != loc) {
                file = new File(loc);
                if(file.exists()) {
                    try (BufferedWriter bufWriter = new BufferedWriter(new FileWriter(loc))) {
                        bufWriter.write(command);
                        bufWriter.flush();
                    }
                    LogUtils.logi("write number:" + command);
                } else {
                    haveTPSelftest = false;
                    LogUtils.logi("write tp_selftest is not exists");
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives 0 when the file is missing or empty, when its first line is not a number, or when an
     * IOException is thrown before the read.
     */
    public int readSysFile(String loc) {
        String str = "0";
        File file;
        try {
            if (null != loc) {
                file = new File(loc);
                if(file.exists()) {
                    try (BufferedReader bufRead = new BufferedReader(new FileReader(loc))) {
                        str = bufRead.readLine();
                    }
                    LogUtils.logi("read number:" + str);
                } else {
                    haveTPSelftest = false;
                    LogUtils.logi("read tp_selftest is not exists");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int run(TestCase testCase) {
        test = 0;
        LogUtils.logi("TouchpanelspiService start to run");
        mRunnable = new Runnable() {
            public void run() {
                writeSysFile(TP_VALUE, TP_PATH);
                // Example: a first line of "2" makes test 1, so the view shows the pass message
                // and the result is 1. Any other value gives -1.
                if(readSysFile(TP_PATH) == 2){
                     test += 1;
                }
                if(test == 1){
                    updateView(testCase.getName(), "Touchpanel test pass" + "\n");
                    updateResultForCase(testCase.getName(), 1);
                }else if(!haveTPSelftest){
                    updateView(testCase.getName(), "TP_PATH is not exists" + "\n");
                    updateResultForCase(testCase.getName(), -1);
                }else{
                    updateView(testCase.getName(), "Touchpanel test fail" + "\n");
                    updateResultForCase(testCase.getName(), -1);
                }
            }
        };

        // Each call replaces mThread without joining the previous thread, so stop waits only for
        // the latest one.
        mThread = new Thread(mRunnable);
        mThread.start();
        return 0;
    }

    public int stop(TestCase testCase) {
        mDoInit = false;
        test = 0;
        // The null checks cover stop being called before any run. join blocks the caller until the
        // worker ends; if it is interrupted, mThread keeps its reference.
        if(mRunnable != null && mThread != null) {
           try {
                mThread.join();
                mThread = null;
              } catch (InterruptedException e) {
                 e.printStackTrace();
              }
           }
        return 0;
    }

}
