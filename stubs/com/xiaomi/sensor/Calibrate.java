/*
 * Stand-in for the device's hall sensor calibration library, whose native code talks to the hall
 * daemon over a socket. Neither the daemon nor the hall device exists here, so this stand-in reads
 * the hall state from a text file named by the Java system property "hall.state.file": its first
 * line is the state (1 near, 0 far, 3 poll timeout, negative an error). Opening fails when the
 * property is unset or the file is missing.
 */
package com.xiaomi.sensor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class Calibrate {
    private static final String STATE_FILE_PROPERTY = "hall.state.file";

    private static Path sStateFile;

    /**
     * 1 opens the connection and returns 0 on success, -1 on failure; 0 closes it and returns 0.
     */
    public static synchronized int nativeInitHallSocket(int open) {
        if (open == 0) {
            sStateFile = null;
            return 0;
        }
        String name = System.getProperty(STATE_FILE_PROPERTY);
        if (name == null || !Files.isRegularFile(Paths.get(name))) {
            return -1;
        }
        sStateFile = Paths.get(name);
        return 0;
    }

    /**
     * The current hall state, or -1 when the connection is closed or the state can't be read.
     */
    public static synchronized int nativeHallEventListener() {
        if (sStateFile == null) {
            return -1;
        }
        try {
            List<String> lines = Files.readAllLines(sStateFile);
            return lines.isEmpty() ? -1 : Integer.parseInt(lines.get(0).trim());
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }
}
