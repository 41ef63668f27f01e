/*
 * Lazily creates one shared holder whose executor has a single worker thread. Every task submitted
 * through it runs one at a time, in submission order.
 */
package com.qualcomm.qti.qmmi.model;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolModel {
    private static final String TAG = "FactoryMmiThreadPoolModel";
    private static ThreadPoolModel threadPoolInstance = null;
    private ExecutorService mGlobalThreadPool;

    private ThreadPoolModel() {
        // One worker thread: submitted tasks wait in a queue until the previous task returns.
        mGlobalThreadPool = Executors.newSingleThreadExecutor();
    }

    public static ThreadPoolModel getThreadPoolInstance() {
        if (threadPoolInstance == null) {
            synchronized (ThreadPoolModel.class) {
                if (threadPoolInstance == null) {
                    threadPoolInstance = new ThreadPoolModel();
                }
            }
        }
        return threadPoolInstance;
    }

    public ExecutorService getGlobalThreadPool() {
        return mGlobalThreadPool;
    }
}
