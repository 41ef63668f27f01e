/*
 * Runs a touch panel self-test through a proc file. run() writes the text "i2c" to
 * /proc/tp_selftest, then reads the file back and counts a first line of exactly 2 as success. The
 * read follows the write, so the value checked is what the file holds after receiving the command.
 * Both helpers clear haveTPSelftest when the file is absent, which lets run() log a missing file
 * apart from a wrong value, though both record FAIL.
 */
package com.qualcomm.qti.qmmi.testcase.Touchpanelspi;

import com.qualcomm.qti.qmmi.framework.BaseRunnable;
import com.qualcomm.qti.qmmi.utils.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TouchpanelSpi extends BaseRunnable{

    private static final String CASE_NAME = "TOUCHPANELSPI";

    private static final String TP_PATH = "/proc/tp_selftest";
    private static final String TP_VALUE = "i2c";
    /**
     * Static, so it is shared by every instance. It is reset at the start of each run so that an
     * earlier pass is not carried over.
     */
    private static int test = 0;
    /**
     * Cleared by either helper when the file is missing and never set back to true, so once
     * cleared it stays cleared for this instance.
     */
    private boolean haveTPSelftest = true;

    public void run(){
      test = 0;
      LogUtils.logi("TouchpanelSpi start to run");
      writeSysFile(TP_VALUE, TP_PATH);
      // Example: content "2" makes test 1 and the case passes, while "1", an empty file or a
      // missing file all give a value other than 2.
      if(readSysFile(TP_PATH) == 2){
          test += 1;
      }
      if(test == 1){
         LogUtils.logd("Touchpanel test pass");
         updateResultForCase(CASE_NAME, "PASS");
      }else if(!haveTPSelftest){
            LogUtils.logd("TP_PATH is not exists");
            updateResultForCase(CASE_NAME, "FAIL");
      }else{
         LogUtils.logd("Touchpanel test fail");
         updateResultForCase(CASE_NAME, "FAIL");
      }
    }
    

    public void stop() {
    }

    /**
     * Writes only to a file that already exists, so this helper never creates one, and a null loc
     * does nothing. FileWriter opens without append, so the command replaces any content. An
     * IOException is printed and swallowed, so run goes on to the read.
     */
    private void writeSysFile(String command, String loc) {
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
     * Returns the first line parsed as an int. If the file is missing, or an IOException is thrown
     * before the read, the default "0" gives 0. An empty file or non-numeric content also gives
     * 0.
     */
    private int readSysFile(String loc) {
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

}
