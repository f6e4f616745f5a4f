// Stand-in for Huawei HMS Account Kit (com.huawei.hms.support), not served by any registry: see README "Stand-ins".
// Not a class of the real SDK: the sign-in screen the stand-in's sign-in intent opens. It signs
// in at once with the account ids of the settings hms.unionId and hms.openId.
package com.huawei.hms.support.hwid.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.study.vascular.AppSettings;

public class HuaweiIdSignInActivity extends Activity {
    public static final String EXTRA_UNION_ID = "hms.unionId";
    public static final String EXTRA_OPEN_ID = "hms.openId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra(EXTRA_UNION_ID, AppSettings.get("hms.unionId"));
        data.putExtra(EXTRA_OPEN_ID, AppSettings.get("hms.openId"));
        setResult(RESULT_OK, data);
        finish();
    }
}
