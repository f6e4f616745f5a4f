package com.study.vascular.helper;

import com.study.vascular.App;
import com.study.vascular.core.connect.DevicesManager;

/** The app's entry to the watch connection: started by the main screen, stopped at logout. */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        DevicesManager.getInstance().init(App.getAppContext());
    }

    /** The watch side keeps no push token: nothing to hand over. */
    public void syncToken() {
    }

    public void clear() {
        DevicesManager.getInstance().disconnect();
    }
}
