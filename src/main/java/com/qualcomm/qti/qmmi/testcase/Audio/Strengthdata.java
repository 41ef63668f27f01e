/*
 * Holds the last microphone pass result and volume readings in static fields, so every instance
 * reads and writes the same shared values through its setters and getters.
 */
package com.qualcomm.qti.qmmi.testcase.Audio;

public class Strengthdata {
    public static boolean result = false;
    public static double topmicVolume;
    public static double mainmicVolume;

    public void setResult(boolean res) {
        result = res;
    }

    public boolean getResult() {
        return result;
    }

    public void setTopmicVolume(double set) {
        topmicVolume = set;
    }

    public void setMainmicVolume(double set) {
        mainmicVolume = set;
    }

    public double getTopmicVolume(){
        return topmicVolume;
    }

    public double getMainmicVolume(){
        return mainmicVolume;
    }

}
