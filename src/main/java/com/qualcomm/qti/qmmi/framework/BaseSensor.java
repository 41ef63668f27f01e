/*
 * Runs a sensor-based test. run gets SensorManager from the application and builds one listener
 * that forwards events to the subclass hooks. It then registers that listener for each requested
 * sensor type the device actually has. stop filters the same way and unregisters the listener from
 * those sensors, so it depends on fields set in run and must come after it. Subclasses supply the
 * type list through getRegisteredSensors and handle readings in onSensorChanged and
 * onAccuracyChanged.
 */
package com.qualcomm.qti.qmmi.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.qualcomm.qti.qmmi.model.BlMmiApplication;
import com.qualcomm.qti.qmmi.utils.LogUtils;

import java.util.ArrayList;

public abstract class BaseSensor extends BaseRunnable {

    /**
     * Assigned in run and reused by stop; calling stop before run leaves this null.
     */
    protected SensorManager mSensorManager;
    protected SensorEventListener mSensorListener;

    @Override
    public void run() {
        mSensorManager = (SensorManager) BlMmiApplication.getApplication().getApplicationContext()
                .getSystemService(Context.SENSOR_SERVICE);
        // Forwarding to the abstract methods lets subclasses handle readings without implementing
        // SensorEventListener themselves.
        mSensorListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                BaseSensor.this.onAccuracyChanged(sensor, accuracy);
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                BaseSensor.this.onSensorChanged(event);
            }
        };
        ArrayList<Integer> registeredSensors = getRegisteredSensors();
        // A null list means the subclass wants no sensors; the listener has already been built but
        // is never registered.
        if (registeredSensors == null) {
            return;
        }
        //get real sensor types
        ArrayList<Integer> realRegisteredSensors = new ArrayList<>();
        // getDefaultSensor returns null for a type the device lacks, so only present types are
        // kept; for example, a request for gyroscope and light on a device with no gyroscope
        // registers light only.
        for (int i = 0; i < registeredSensors.size(); i++) {
            Sensor sensor = mSensorManager.getDefaultSensor(registeredSensors.get(i));
            if (sensor != null) {
                realRegisteredSensors.add(registeredSensors.get(i));
            }
        }

        //register real sensor types
        if (realRegisteredSensors.size() == 0) {
            LogUtils.logd("not have Sensor");
        } else {
            for (int i = 0; i < realRegisteredSensors.size(); i++) {
                LogUtils.logd("register the sensor:" + realRegisteredSensors.get(i));
                // The same listener is registered once per sensor at the normal delivery rate, so
                // all events from every type arrive through one callback.
                mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(realRegisteredSensors.get(i)), SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }



    @Override
    public void stop() {
        // Asks the subclass for the list again, so it must return the same types as during run for
        // every registered sensor to be unregistered.
        ArrayList<Integer> registeredSensors = getRegisteredSensors();
        if (registeredSensors == null) {
            return;
        }

        //get real sensor types
        ArrayList<Integer> realRegisteredSensors = new ArrayList<>();
        for (int i = 0; i < registeredSensors.size(); i++) {
            Sensor sensor = mSensorManager.getDefaultSensor(registeredSensors.get(i));
            if (sensor != null) {
                realRegisteredSensors.add(registeredSensors.get(i));
            }
        }

        //unregister real sensor types
        if (realRegisteredSensors.size() == 0) {
            LogUtils.logd("not have Sensor");
        } else {
            for (int i = 0; i < realRegisteredSensors.size(); i++) {
                LogUtils.logd("unregister the sensor:" + realRegisteredSensors.get(i));
                // Removes the listener from this one sensor only; types that were never present
                // are skipped by the filter above.
                mSensorManager.unregisterListener(mSensorListener, mSensorManager.getDefaultSensor(realRegisteredSensors.get(i)));
            }
        }
    }


    /**
     * Returns Sensor.TYPE_* values to listen for, or null to register nothing.
     */
    protected abstract ArrayList<Integer> getRegisteredSensors();

    protected abstract void onSensorChanged(SensorEvent event);

    protected abstract void onAccuracyChanged(Sensor sensor, int accuracy);
}
