package com.qualcomm.qti.qmmi.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualcomm.qti.qmmi.bean.TestCase;
import com.qualcomm.qti.qmmi.utils.FileUtils;
import com.qualcomm.qti.qmmi.utils.LogUtils;

/**
 * Base of the test services. The start intent names the test case (EXTRA_CASE_NAME); the service
 * runs it when started and stops it when destroyed. Messages for the test screen go out as
 * ACTION_UPDATE_VIEW broadcasts.
 */
public abstract class BaseService extends Service {
    public static final String EXTRA_CASE_NAME = "com.qualcomm.qti.qmmi.extra.CASE_NAME";
    public static final String EXTRA_MESSAGE = "com.qualcomm.qti.qmmi.extra.MESSAGE";
    public static final String ACTION_UPDATE_VIEW = "com.qualcomm.qti.qmmi.action.UPDATE_VIEW";

    private TestCase mTestCase;

    public abstract void register();

    public abstract int run(TestCase testCase);

    public abstract int stop(TestCase testCase);

    @Override
    public void onCreate() {
        super.onCreate();
        register();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mTestCase = new TestCase(intent.getStringExtra(EXTRA_CASE_NAME));
        LogUtils.logi("service start: " + mTestCase.getName());
        run(mTestCase);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stop(mTestCase);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void updateView(String caseName, String message) {
        LogUtils.logd(caseName + " view:" + message);
        Intent intent = new Intent(ACTION_UPDATE_VIEW);
        intent.putExtra(EXTRA_CASE_NAME, caseName);
        intent.putExtra(EXTRA_MESSAGE, message);
        sendBroadcast(intent);
    }

    /**
     * Records 1 as PASS and -1 as FAIL in the results file, as BaseRunnable does.
     */
    public void updateResultForCase(String caseName, int result) {
        String text = result == 1 ? "PASS" : "FAIL";
        LogUtils.logd(caseName + " result:" + text);
        FileUtils.writeFileTxt(caseName, text);
    }
}
