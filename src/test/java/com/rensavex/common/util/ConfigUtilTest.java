/*
 * Checks ConfigUtil.getConfig against application meta-data placed straight into Robolectric's
 * package info, covering an Integer value, a String value and a key that is absent.
 */
package com.rensavex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {

    /**
     * android:value="0" reaches the Bundle as an Integer; FloatView parses the text to turn
     * hardware acceleration off, and an absent key must stay null so that it falls back to on.
     */
    @Test
    public void numericMetaDataIsReadAsTextAndAnAbsentKeyIsNull() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putInt("FLOAT_HW_STATUS", 0);
        metaData.putString("EWAN_SUPERSDK_SCREENORIENTATION", "portrait");
        // Replacing metaData on the mutable package info makes the PackageManager hand this Bundle
        // to ConfigUtil, just as it would values from the manifest.
        shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;

        // The Integer 0 stored above comes back as the text "0", not as null.
        assertEquals("0", ConfigUtil.getConfig(context, "FLOAT_HW_STATUS"));
        assertEquals("portrait", ConfigUtil.getConfig(context, "EWAN_SUPERSDK_SCREENORIENTATION"));
        assertNull(ConfigUtil.getConfig(context, "MY_ENABLE_HOTFIX"));
    }
}
