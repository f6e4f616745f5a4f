package com.study.vascular;

import android.app.Application;
import android.content.Context;

import com.study.common.log.LogUtils;
import com.study.common.utils.Utils;
import com.study.vascular.core.connect.DevicesManager;
import com.study.vascular.model.sensor.SensorSyncManager;
import com.study.vascular.persistence.devices.DatabaseManager;

/**
 * The Application: registers itself for {@link Utils#getApp()} and {@link #getAppContext()} and
 * starts what the app needs at process start.
 */
public class App extends Application {
    private static App instance;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        LogUtils.init(this);
        DatabaseManager.getInstance().init(this);
        DevicesManager.getInstance().init(this);
        SensorSyncManager.init(this);
    }
}
