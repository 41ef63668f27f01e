/*
 * Checks the SystemProperty helpers against properties overridden through ShadowSystemProperties.
 * It covers the platform type from hwversion, the product name with its NONE fallback, the build
 * kind read from the description and a version-name property, and the getters' defaults for empty
 * and unset keys.
 */
package com.qualcomm.qti.qmmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualcomm.qti.qmmi.utils.SystemProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SystemPropertyTest {

    @Test
    public void platformTypeComesFromTheFirstCharacterOfHwVersion() {
        // With no hwversion set, the type is UNKNOWN.
        assertEquals(SystemProperty.UNKNOWN, SystemProperty.getPlatformType());
        // Only the first character counts, so 1.0 maps as 1 would and 8x as 8 would, while 3 and a
        // map to UNKNOWN.
        String[] versions = {"1.0", "2", "8x", "3", "a"};
        int[] types = {SystemProperty.CIT_PLATFORM_TYPE_SAGIT, SystemProperty.CIT_PLATFORM_TYPE_CENTAUR,
                SystemProperty.CIT_PLATFORM_TYPE_JASON, SystemProperty.UNKNOWN, SystemProperty.UNKNOWN};
        for (int i = 0; i < versions.length; i++) {
            ShadowSystemProperties.override("ro.boot.hwversion", versions[i]);
            assertEquals(versions[i], types[i], SystemProperty.getPlatformType());
        }
    }

    @Test
    public void productNameFallsBackToNone() {
        // An empty product name counts as unset.
        ShadowSystemProperties.override("ro.product.name", "");
        assertEquals(SystemProperty.NONE, SystemProperty.getProductName());
        ShadowSystemProperties.override("ro.product.name", "jason");
        assertEquals("jason", SystemProperty.getProductName());
    }

    @Test
    public void buildKindsReadTheirProperties() {
        ShadowSystemProperties.override("ro.build.description", "jason-user 9 release-keys");
        // A user description reads as not eng and an eng description as eng. The version-name
        // property alone decides the next check.
        assertFalse(SystemProperty.isEngBuild());
        ShadowSystemProperties.override("ro.build.description", "jason-eng 9 test-keys");
        assertTrue(SystemProperty.isEngBuild());
        assertFalse(SystemProperty.isMiuiBuild());
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V10");
        assertTrue(SystemProperty.isMiuiBuild());
    }

    @Test
    public void emptyKeyReadsEmptyOrZeroAndSetIgnoresEmptyValue() {
        // An empty key gives an empty string instead of the fallback and 0 instead of 7. An unset
        // non-empty key still returns the default 7.
        assertEquals("", SystemProperty.getProperty("", "fallback"));
        assertEquals(0, SystemProperty.getProperty("", 7));
        assertEquals(7, SystemProperty.getProperty("qmmi.test.unset", 7));
        SystemProperty.setProperty("qmmi.test.key", "on");
        // Setting an empty value leaves the earlier "on" in place.
        SystemProperty.setProperty("qmmi.test.key", "");
        assertEquals("on", SystemProperty.getProperty("qmmi.test.key"));
    }
}
