/*
 * Maps background test case names to runnable test objects and hands out one shared instance of
 * the holder. getBackCaseClass rebuilds the static map with a new object for each of eight names.
 * Callers read the map directly by name and get null for a name it lacks. The map stays null until
 * getBackCaseClass has run once.
 */
package com.qualcomm.qti.qmmi.bean;

import com.qualcomm.qti.qmmi.testcase.Battery.Battery;
import com.qualcomm.qti.qmmi.testcase.Sensor.GravitySensor;
import com.qualcomm.qti.qmmi.testcase.Sensor.GyroscopeSensor;
import com.qualcomm.qti.qmmi.testcase.Sensor.LightSensor;
import com.qualcomm.qti.qmmi.testcase.Sensor.MagneticSensor;
import com.qualcomm.qti.qmmi.testcase.Sensor.ProximitySensor;
import com.qualcomm.qti.qmmi.testcase.Sim.SimCard;
import com.qualcomm.qti.qmmi.testcase.Touchpanelspi.TouchpanelSpi;

import java.util.LinkedHashMap;

public class BlMmiBackgroudCaseClass {
    /**
     * Stays null until getBackCaseClass runs; each later call swaps in a new map with new test
     * objects.
     */
    public static LinkedHashMap<String, Runnable> mAllTestClasses = null;
    private static BlMmiBackgroudCaseClass mInstance = null;
    /**
     * Keys must match the names returned by the config parser exactly, because BlMmiApplication
     * looks cases up by TestCase.getName(); LinkedHashMap keeps this insertion order when
     * iterated.
     */
    public void getBackCaseClass(){
        mAllTestClasses = new LinkedHashMap<>();
        mAllTestClasses.put("TOUCHPANELSPI",new TouchpanelSpi());
        mAllTestClasses.put("GYROSCOPE",new GyroscopeSensor());
        mAllTestClasses.put("MAGNETIC_SENSOR",new MagneticSensor());
        mAllTestClasses.put("LIGHT_SENSOR",new LightSensor());
        mAllTestClasses.put("PROXIMITY_SENSOR",new ProximitySensor());
        mAllTestClasses.put("BATTERY",new Battery());
        mAllTestClasses.put("GRAVITY_SENSOR",new GravitySensor());
        mAllTestClasses.put("SIMCARD",new SimCard());
    }

    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * that both passed the first check from each building one.
     */
    public static BlMmiBackgroudCaseClass getInstance(){
        if (mInstance == null) {
            synchronized (BlMmiBackgroudCaseClass.class) {
                if (mInstance == null) {
                    mInstance = new BlMmiBackgroudCaseClass();
                }
            }
        }
        return mInstance;
    }
}
