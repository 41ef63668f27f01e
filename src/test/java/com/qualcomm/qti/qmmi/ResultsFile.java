/*
 * Reads the results file from the same path FileUtils writes to. lines() gives an empty list when
 * the file is missing, so last() then gives an empty map and get returns null.
 */
package com.qualcomm.qti.qmmi;

import com.qualcomm.qti.qmmi.model.BlMmiApplication;
import com.qualcomm.qti.qmmi.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads the background results file that the cases and services write. */
public class ResultsFile {
    public static File file() {
        return new File(BlMmiApplication.getApplication().getFilesDir(), FileUtils.RESULT_FILE);
    }

    public static List<String> lines() throws IOException {
        return file().exists() ? Files.readAllLines(file().toPath()) : new ArrayList<>();
    }

    /** The last result recorded for each case. */
    public static Map<String, String> last() throws IOException {
        Map<String, String> results = new HashMap<>();
        for (String line : lines()) {
            // A later line for the same case replaces the earlier one, so BATTERY:PASS followed by
            // BATTERY:FAIL gives FAIL.
            String[] parts = line.split(":");
            results.put(parts[0], parts[1]);
        }
        return results;
    }
}
