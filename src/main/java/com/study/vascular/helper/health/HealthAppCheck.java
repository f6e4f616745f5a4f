package com.study.vascular.helper.health;

import android.app.Activity;

import com.study.vascular.R;
import com.study.vascular.core.connect.DevicesManager;
import com.study.vascular.core.connect.WearEngineManager;
import com.study.vascular.utils.ToastUtils;

/**
 * The app's access to the watch through the Huawei Health app: asking for the watch permissions
 * (device manager and sensors), and checking that the installed Health app serves the watch API.
 */
public final class HealthAppCheck {
    private static final HealthAppCheck INSTANCE = new HealthAppCheck();

    private HealthAppCheck() {
    }

    public static HealthAppCheck getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the watch permissions; once granted, looks for the watch again so it can be
     * offered for pairing or reconnected.
     */
    public void requestPermission(Activity activity) {
        DevicesManager.getInstance().checkAuth(() -> DevicesManager.getInstance().reconnect());
    }

    public void checkCapability(Activity activity) {
        WearEngineManager.getInstance().checkApi(code -> ToastUtils.showShortToast(activity.getString(
                code == 0 ? R.string.toast_healthapp_capability_ok : R.string.toast_healthapp_version_error)));
    }
}
