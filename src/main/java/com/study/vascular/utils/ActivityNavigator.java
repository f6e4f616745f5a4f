/*
 * Starts the target activity from the given one and nests an optional Bundle as a single extra
 * under EXTRA_BUNDLE. The target reads it with getBundleExtra(EXTRA_BUNDLE), not from its
 * top-level extras.
 */
package com.study.vascular.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityNavigator {
    /** Extra under which the target screen finds the Bundle passed here. */
    public static final String EXTRA_BUNDLE = "bundle";

    public static void navigate(Activity activity, Class<? extends Activity> target) {
        navigate(activity, target, null);
    }

    public static void navigate(Activity activity, Class<? extends Activity> target, Bundle bundle) {
        Intent intent = new Intent(activity, target);
        // Without a bundle no extra is set, and the target reads null.
        if (bundle != null) {
            intent.putExtra(EXTRA_BUNDLE, bundle);
        }
        activity.startActivity(intent);
    }
}
