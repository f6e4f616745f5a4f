package com.study.common;

import com.study.vascular.AppSettings;

/**
 * "Gamma" is the test environment: every build that is not a production build.
 */
public class AppEnv {
    public static boolean isGamma() {
        return !AppSettings.isProduction();
    }
}
