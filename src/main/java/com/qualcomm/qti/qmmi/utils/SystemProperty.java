/*
 * Wraps android.os.SystemProperties in static getters and a setter that never throw. A null or
 * empty key short-circuits to a fallback, and any exception from the platform call is printed and
 * turned into that fallback. The build and platform helpers read fixed read-only properties
 * through getProperty and map them to the constants declared at the top, giving UNKNOWN (-1) or
 * NONE when the property is empty or unmatched.
 */
package com.qualcomm.qti.qmmi.utils;

import android.os.SystemProperties;
import android.text.TextUtils;

public class SystemProperty {
    /**
     * Returned by getPlatformType when the hardware version is absent or not recognised.
     */
    public static final int UNKNOWN = -1;
    public static final int ROM_TYPE_FACTORY = 0;
    public static final int ROM_TYPE_MIUI = 1;
    public static final int CIT_PLATFORM_TYPE_SAGIT = 1;
    public static final int CIT_PLATFORM_TYPE_CENTAUR = 2;
    public static final int CIT_PLATFORM_TYPE_JASON = 8;

    public static final String PRODUCT_SAGIT = "sagit";
    public static final String PRODUCT_CENTAUR = "centaur";
    public static final String PRODUCT_JASON = "jason";
    public static final String NONE = "none";

    public static final String FP_VENDOR_FPC = "fpc";
    public static final String FP_VENDOW_GOODIX = "goodix";

    public static String getProperty(String key) {
        String value = "";
        // An empty key returns "" without any lookup.
        if (TextUtils.isEmpty(key)) return value;
        try {
            value = SystemProperties.get(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getProperty(String key, String defValue) {
        String value = "";
        // An empty key returns "", not defValue; defValue is used only once the lookup runs. If
        // the lookup throws, the result is also "", not defValue.
        if (TextUtils.isEmpty(key)) return value;
        try {
            value = SystemProperties.get(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getProperty(String key, int defVal) {
        int value = 0;
        // An empty key returns 0 rather than defVal, and an exception during the lookup also
        // leaves 0.
        if (TextUtils.isEmpty(key)) return value;
        try {
            value = SystemProperties.getInt(key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean isMiuiBuild() {
        String miuiVersionName = SystemProperty.getProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(miuiVersionName);
    }

    public static boolean isEngBuild() {
        String buildDesc = SystemProperty.getProperty("ro.build.description");
        // True when the build description contains "-eng" anywhere; an empty description gives
        // false.
        return buildDesc != null && -1 != buildDesc.indexOf("-eng");
    }

    public static int getPlatformType() {
        String prop = SystemProperty.getProperty("ro.boot.hwversion");
        if (TextUtils.isEmpty(prop))
            return UNKNOWN;
        // Only the first character counts. Example: "2.1" gives 2, which maps to CENTAUR. A letter
        // gives 10 or more, and a character such as '-' gives -1; both fall through to UNKNOWN, as
        // does an unlisted digit like 3.
        int version = Character.getNumericValue(prop.charAt(0));
        if (CIT_PLATFORM_TYPE_SAGIT == version) {
            return CIT_PLATFORM_TYPE_SAGIT;
        } else if (CIT_PLATFORM_TYPE_CENTAUR == version) {
            return CIT_PLATFORM_TYPE_CENTAUR;
        } else if (CIT_PLATFORM_TYPE_JASON == version) {
            return CIT_PLATFORM_TYPE_JASON;
        }
        return UNKNOWN;
    }

    public static String getProductName() {
        String product = NONE;
        String arch = SystemProperty.getProperty("ro.product.name");
        // Falls back to "none" when the product name property is empty.
        if (!TextUtils.isEmpty(arch)) {
            product = arch;
        }
        return product;
    }

    public static void setProperty(String key,String value) {
        // An empty key or value makes the call do nothing. Failures from SystemProperties.set are
        // printed and swallowed, so callers cannot tell whether the value was stored.
        if (TextUtils.isEmpty(key)||TextUtils.isEmpty(value)) return;
        try {
            SystemProperties.set(key,value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
