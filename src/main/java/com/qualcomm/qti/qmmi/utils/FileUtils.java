/*
 * Appends one CASE_NAME:RESULT line to a single file in the application's files directory each
 * time a result is recorded, so a case recorded twice has two lines. Both public methods are
 * synchronized on the class, so writes from the pool thread and from services never interleave
 * with each other or with a delete.
 */
package com.qualcomm.qti.qmmi.utils;

import com.qualcomm.qti.qmmi.model.BlMmiApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The background results file: one CASE_NAME:RESULT line for each result, in the app's files
 * directory.
 */
public class FileUtils {
    public static final String RESULT_FILE = "background_result.txt";

    private static File getFileTxt() {
        return new File(BlMmiApplication.getApplication().getFilesDir(), RESULT_FILE);
    }

    public static synchronized void deleteFileTxt() {
        File file = getFileTxt();
        if (file.exists() && !file.delete()) {
            LogUtils.loge("delete " + file + " fail");
        }
    }

    public static synchronized void writeFileTxt(String caseName, String result) {
        // Passing true opens the file for append. An IOException is only logged, so callers never
        // see a failed write.
        try (FileWriter writer = new FileWriter(getFileTxt(), true)) {
            writer.write(caseName + ":" + result + "\n");
        } catch (IOException e) {
            LogUtils.loge("write result fail: " + e);
        }
    }
}
