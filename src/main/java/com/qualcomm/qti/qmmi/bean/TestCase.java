package com.qualcomm.qti.qmmi.bean;

/**
 * One test case, known by its name (e.g. "BATTERY").
 */
public class TestCase {
    private final String mName;

    public TestCase(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }
}
