// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine;

import android.content.Context;

import com.huawei.wearengine.auth.AuthClient;
import com.huawei.wearengine.client.ServiceConnectionListener;
import com.huawei.wearengine.client.WearEngineClient;
import com.huawei.wearengine.device.DeviceClient;
import com.huawei.wearengine.monitor.MonitorClient;
import com.huawei.wearengine.sensor.SensorClient;

/**
 * Each getter ignores its context and returns one shared client created when the class loads; only
 * getWearEngineClient builds a new client on every call.
 */
public final class HiWear {
    private static final DeviceClient DEVICE_CLIENT = new DeviceClient();
    private static final AuthClient AUTH_CLIENT = new AuthClient();
    private static final MonitorClient MONITOR_CLIENT = new MonitorClient();
    private static final SensorClient SENSOR_CLIENT = new SensorClient();

    private HiWear() {
    }

    public static DeviceClient getDeviceClient(Context context) {
        return DEVICE_CLIENT;
    }

    public static AuthClient getAuthClient(Context context) {
        return AUTH_CLIENT;
    }

    public static MonitorClient getMonitorClient(Context context) {
        return MONITOR_CLIENT;
    }

    public static SensorClient getSensorClient(Context context) {
        return SENSOR_CLIENT;
    }

    public static WearEngineClient getWearEngineClient(Context context, ServiceConnectionListener listener) {
        return new WearEngineClient(listener);
    }
}
