/*
 * Checks under Robolectric that the running app is the test application and that AppSettings
 * reports parse application id "vascular" and a non-production build by default, while a system
 * property set at run time wins over the default for its key.
 */
package com.study.vascular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.study.common.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    @After
    public void clearOverride() {
        // Cleared after each test so a later test reads the default value again.
        System.clearProperty("hiresearch.studyCode");
    }

    @Test
    public void appStartsAndSettingsComeFromTheAssetUnlessOverridden() {
        assertSame(RuntimeEnvironment.getApplication(), Utils.getApp());
        assertEquals("vascular", AppSettings.getParseApplicationId());
        assertFalse(AppSettings.isProduction());
        System.setProperty("hiresearch.studyCode", "other-study");
        assertEquals("other-study", AppSettings.get("hiresearch.studyCode"));
    }
}
