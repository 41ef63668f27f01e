/*
 * Android application entry point that keeps a static reference to itself and, only on factory
 * builds, starts the background tests. It reads a boot system property and calls init only when
 * that property equals "1". init clears text files through FileUtils and parses the background
 * case list from config. It then fills the name-to-Runnable map and queues each matching Runnable
 * on the shared single-thread executor.
 */
package com.qualcomm.qti.qmmi.model;

import android.app.Application;
import android.text.TextUtils;

import com.qualcomm.qti.qmmi.bean.BlMmiBackgroudCaseClass;
import com.qualcomm.qti.qmmi.bean.TestCase;
import com.qualcomm.qti.qmmi.utils.FileUtils;
import com.qualcomm.qti.qmmi.utils.LogUtils;
import com.qualcomm.qti.qmmi.utils.SystemProperty;

import java.util.List;

public class BlMmiApplication extends Application {
    private static final String FACTORY_BUILD_PROP = "ro.boot.factorybuild";
    private static final String FACTORY_BUILD = "1";
    /**
     * Set in onCreate; getApplication returns null before that, and BaseSensor.run relies on it
     * being set.
     */
    private static BlMmiApplication mInstance = null;
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before init so background tests started below can already reach the application
        // context.
        mInstance = this;
        LogUtils.logd("application onCreat");
        String isFactoryBuild = SystemProperty.getProperty(FACTORY_BUILD_PROP);
        // A missing or empty property, or any value other than "1", skips init entirely.
        if (!TextUtils.isEmpty(isFactoryBuild) && FACTORY_BUILD.equals(isFactoryBuild)) {
            LogUtils.logd("factory build");
            init();
        }
    }
    private void init() {
        LogUtils.logd("back case init");
        FileUtils.deleteFileTxt();
        // parse background test cases
        List<TestCase> backGroundTestCaseList = ConfigParser.parserBackgroundCase(this.getApplicationContext());
        LogUtils.logd("application backGroundTestCaseList"+ backGroundTestCaseList.toString());
        // The map must be built before the loop below looks names up in it.
        BlMmiBackgroudCaseClass.getInstance().getBackCaseClass();
        //start all test case
        for(TestCase testCase : backGroundTestCaseList){
            LogUtils.logd("testcase name" + testCase.getName());
            Runnable runnable = BlMmiBackgroudCaseClass.mAllTestClasses.get(testCase.getName());
            // Config names without a matching entry are skipped without logging.
            if (runnable == null) {
                continue;
            }
            // Tasks run one at a time in list order, so a run() that blocks holds back every case
            // queued after it.
            ThreadPoolModel.getThreadPoolInstance().getGlobalThreadPool().execute(runnable);
        }


    }
    public static BlMmiApplication getApplication() {
        return mInstance;
    }
}
