// Stand-in for Huawei HMS Account Kit (com.huawei.hms.support), not served by any registry: see README "Stand-ins".
package com.huawei.hms.support.hwid.service;

import android.app.Activity;
import android.content.Intent;

public class HuaweiIdAuthService {
    private final Activity activity;

    public HuaweiIdAuthService(Activity activity) {
        this.activity = activity;
    }

    /** Opens the stand-in's sign-in screen, which answers with the account of the settings. */
    public Intent getSignInIntent() {
        return new Intent(activity, HuaweiIdSignInActivity.class);
    }
}
