/*
 * Runs the whole factory start with every sensor registered and each fed readings the tests show
 * pass, then prints the log and the results file for a person to read. It asserts nothing. The
 * readings are sent after startApp returns, once the pool has run the cases.
 */
package com.qualcomm.qti.qmmi;

import static com.qualcomm.qti.qmmi.Host.addSensor;
import static com.qualcomm.qti.qmmi.Host.battery;
import static com.qualcomm.qti.qmmi.Host.idle;
import static com.qualcomm.qti.qmmi.Host.send;
import static com.qualcomm.qti.qmmi.Host.simStates;
import static com.qualcomm.qti.qmmi.Host.startApp;

import android.hardware.Sensor;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start on a factory build, with Robolectric as the host: `mvn -B test -Dtest=FactoryStart`.
 * `mvn -B test` leaves it out. It prints the log and then the background results file.
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryStart {
    @Test
    public void start() throws Exception {
        // The Android log, which LogUtils writes to, goes to standard output.
        ShadowLog.stream = System.out;
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        simStates(TelephonyManager.SIM_STATE_READY);
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        Sensor magnetic = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);

        startApp("1");
        // Two different readings per axis sensor give each case a change. Proximity then goes far
        // at 5 and near at 0.
        for (Sensor sensor : new Sensor[] {gyroscope, magnetic, accelerometer}) {
            send(sensor, 0.1f, 0.2f, 9.8f);
            send(sensor, 0.2f, 0.1f, 9.7f);
        }
        send(light, 250f);
        send(proximity, 5f);
        send(proximity, 0f);
        // Lets the timed cases reach their timeouts before the file is printed.
        idle(3000);

        System.out.println("== " + ResultsFile.file());
        for (String line : ResultsFile.lines()) {
            System.out.println(line);
        }
    }
}
