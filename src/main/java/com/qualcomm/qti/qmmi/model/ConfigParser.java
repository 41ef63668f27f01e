package com.qualcomm.qti.qmmi.model;

import android.content.Context;

import com.qualcomm.qti.qmmi.R;
import com.qualcomm.qti.qmmi.bean.TestCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the test case config that ships with the app (res/values/config.xml).
 */
public class ConfigParser {

    /**
     * The background cases, in the order the config lists them.
     */
    public static List<TestCase> parserBackgroundCase(Context context) {
        List<TestCase> cases = new ArrayList<>();
        for (String name : context.getResources().getStringArray(R.array.background_cases)) {
            cases.add(new TestCase(name));
        }
        return cases;
    }
}
