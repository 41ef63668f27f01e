/*
 * Sets the device conditions the app reads under Robolectric: the factory-build property, a sticky
 * battery broadcast, per-slot SIM states and shadow sensors. It also delivers sensor events
 * straight to registered listeners. Every call acts on the shared Robolectric application, so its
 * effects last for the rest of the test. idle advances the main looper's fake clock so delayed
 * timeouts fire without real waiting, while waitForPool blocks on the real pool thread.
 */
package com.qualcomm.qti.qmmi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.qualcomm.qti.qmmi.model.BlMmiApplication;
import com.qualcomm.qti.qmmi.model.ThreadPoolModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The device's part under Robolectric: properties, battery, SIM slots, sensors and the start. */
public class Host {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the application as Android does, with ro.boot.factorybuild set to the value. */
    public static void startApp(String factoryBuild) throws Exception {
        // Must be set before onCreate, since the tests show that onCreate chooses from this value
        // whether to run the cases.
        ShadowSystemProperties.override("ro.boot.factorybuild", factoryBuild);
        ((BlMmiApplication) app()).onCreate();
        waitForPool();
    }

    /** Waits until the single-thread pool has run every case handed to it. */
    public static void waitForPool() throws Exception {
        // On a single thread, an empty task queued behind the cases completes only after all of
        // them. get throws TimeoutException after 10 s.
        ThreadPoolModel.getThreadPoolInstance().getGlobalThreadPool().submit(() -> { })
                .get(10, TimeUnit.SECONDS);
    }

    public static void idle(long millis) {
        // Runs every main-looper task due within millis of fake time, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void battery(int status) {
        // The broadcast is sticky, so a receiver registered later still gets the latest status.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    public static void simStates(int... states) {
        ShadowTelephonyManager telephony =
                shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
        // The phone count equals the number of states given, so simStates(READY) means one slot.
        telephony.setPhoneCount(states.length);
        for (int slot = 0; slot < states.length; slot++) {
            telephony.setSimState(slot, states[slot]);
        }
    }

    public static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensorManager().addSensor(sensor);
        return sensor;
    }

    private static ShadowSensorManager sensorManager() {
        return shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
    }

    public static void send(Sensor sensor, float... values) {
        // Delivers the event to the listeners registered for this sensor before returning.
        sensorManager().sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }
}
