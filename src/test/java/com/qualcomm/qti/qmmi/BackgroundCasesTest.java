/*
 * Checks each background case by its line in the results file. Host sets the battery status, SIM
 * slot states and sensors, and feeds in sensor events. result() returns the last line recorded for
 * a case, so a test can run a case several times and check only the newest outcome; null means no
 * line has been written yet. Idling the main looper 3 s pushes timed cases past their timeouts,
 * and a fresh sensor instance serves each run.
 */
package com.qualcomm.qti.qmmi;

import static com.qualcomm.qti.qmmi.Host.addSensor;
import static com.qualcomm.qti.qmmi.Host.battery;
import static com.qualcomm.qti.qmmi.Host.idle;
import static com.qualcomm.qti.qmmi.Host.send;
import static com.qualcomm.qti.qmmi.Host.simStates;
import static com.qualcomm.qti.qmmi.Host.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.hardware.Sensor;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.qualcomm.qti.qmmi.framework.BaseSensor;
import com.qualcomm.qti.qmmi.testcase.Battery.Battery;
import com.qualcomm.qti.qmmi.testcase.Sensor.GravitySensor;
import com.qualcomm.qti.qmmi.testcase.Sensor.GyroscopeSensor;
import com.qualcomm.qti.qmmi.testcase.Sensor.LightSensor;
import com.qualcomm.qti.qmmi.testcase.Sensor.MagneticSensor;
import com.qualcomm.qti.qmmi.testcase.Sensor.ProximitySensor;
import com.qualcomm.qti.qmmi.testcase.Sim.SimCard;
import com.qualcomm.qti.qmmi.testcase.Touchpanelspi.TouchpanelSpi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCasesTest {
    private String result(String caseName) throws Exception {
        return ResultsFile.last().get(caseName);
    }

    @Test
    public void factoryBuildRunsEveryBackgroundCase() throws Exception {
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        simStates(TelephonyManager.SIM_STATE_READY);
        // With factory build 1, the configured background cases run on the pool, and startApp
        // returns only after the pool has drained.
        startApp("1");
        idle(3000);
        // No touch self-test node exists under Robolectric, so this case fails.
        assertEquals("FAIL", result("TOUCHPANELSPI"));
        assertEquals("PASS", result("BATTERY"));
        assertEquals("PASS", result("SIMCARD"));
        // No sensor ever reports here, so each timed sensor case fails on its timeout.
        for (String sensorCase : new String[] {"GYROSCOPE", "MAGNETIC_SENSOR", "LIGHT_SENSOR",
                "GRAVITY_SENSOR"}) {
            assertEquals(sensorCase, "FAIL", result(sensorCase));
        }
    }

    @Test
    public void otherBuildRunsNoCase() throws Exception {
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        // With 0 no case runs, so the results file is never created.
        startApp("0");
        idle(3000);
        assertFalse(ResultsFile.file().exists());
    }

    @Test
    public void batteryPassesOnlyWhenChargingOrFull() throws Exception {
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        // Each run reads the sticky battery status that Host set. Charging and full record PASS,
        // and discharging records FAIL.
        new Battery().run();
        assertEquals("PASS", result("BATTERY"));
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        new Battery().run();
        assertEquals("FAIL", result("BATTERY"));
        battery(BatteryManager.BATTERY_STATUS_FULL);
        new Battery().run();
        assertEquals("PASS", result("BATTERY"));
    }

    @Test
    public void axisSensorsPassOnChangeAndFailOnTimeout() throws Exception {
        BaseSensor[][] pairs = {
                {new GravitySensor(), new GravitySensor()},
                {new GyroscopeSensor(), new GyroscopeSensor()},
                {new MagneticSensor(), new MagneticSensor()}};
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD};
        String[] names = {"GRAVITY_SENSOR", "GYROSCOPE", "MAGNETIC_SENSOR"};
        // For each axis sensor, two equal readings record nothing, and a change in one axis (z
        // going from 3 to 4) records PASS. A second instance that sees only one reading and no
        // change records FAIL once its timeout passes within 3 s.
        for (int i = 0; i < types.length; i++) {
            Sensor sensor = addSensor(types[i]);
            pairs[i][0].run();
            send(sensor, 1f, 2f, 3f);
            send(sensor, 1f, 2f, 3f);
            // Two identical readings are no change yet, so no line exists and result returns null.
            assertEquals(names[i], null, result(names[i]));
            send(sensor, 1f, 2f, 4f);
            // Advances main-looper time so any pending timer runs before the check.
            idle(3000);
            assertEquals(names[i], "PASS", result(names[i]));
            pairs[i][0].stop();

            pairs[i][1].run();
            send(sensor, 1f, 2f, 3f);
            idle(3000);
            assertEquals(names[i], "FAIL", result(names[i]));
            pairs[i][1].stop();
        }
    }

    @Test
    public void lightSensorPassesOnAReadingAndFailsOnTimeoutOrSentinel() throws Exception {
        Sensor sensor = addSensor(Sensor.TYPE_LIGHT);
        LightSensor silent = new LightSensor();
        silent.run();
        // No reading within 3 s of looper time gives FAIL.
        idle(3000);
        assertEquals("FAIL", result("LIGHT_SENSOR"));
        silent.stop();

        LightSensor passing = new LightSensor();
        passing.run();
        send(sensor, 120f);
        idle(3000);
        assertEquals("PASS", result("LIGHT_SENSOR"));
        // The passing instance is still listening, and a reading of 0.0001 records FAIL after its
        // PASS.
        send(sensor, 0.0001f);
        assertEquals("FAIL", result("LIGHT_SENSOR"));
    }

    @Test
    public void proximityPassesOnlyAfterFarAndNearButNotAtHalf() throws Exception {
        Sensor sensor = addSensor(Sensor.TYPE_PROXIMITY);
        new ProximitySensor().run();
        // 0.5 records FAIL, and so does 5 on its own. Only the following 0 completes far-then-near
        // and records PASS.
        send(sensor, 0.5f);
        assertEquals("FAIL", result("PROXIMITY_SENSOR"));
        send(sensor, 5f);
        assertEquals("FAIL", result("PROXIMITY_SENSOR"));
        send(sensor, 0f);
        assertEquals("PASS", result("PROXIMITY_SENSOR"));
    }

    @Test
    public void simCardPassesOnlyWhenEverySlotHoldsACard() throws Exception {
        // A slot in PIN_REQUIRED still counts as holding a card, but ABSENT in any slot fails the
        // case.
        simStates(TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_PIN_REQUIRED);
        new SimCard().run();
        assertEquals("PASS", result("SIMCARD"));
        simStates(TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_ABSENT);
        new SimCard().run();
        assertEquals("FAIL", result("SIMCARD"));
    }

    @Test
    public void touchpanelFailsWithoutSelftestNode() throws Exception {
        new TouchpanelSpi().run();
        assertEquals("FAIL", result("TOUCHPANELSPI"));
    }
}
