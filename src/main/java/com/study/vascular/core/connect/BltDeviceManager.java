package com.study.vascular.core.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.study.common.utils.Utils;
import com.study.vascular.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The watches this phone has bound, newest last, kept as JSON in their own preferences file
 * "blt_devices", apart from the app's preferences (LoginManager clears those first). The last entry
 * is the device the app reconnects to.
 */
public class BltDeviceManager implements BltConnection {
    private static final String KEY = "blt_devices";
    private static final BltDeviceManager INSTANCE = new BltDeviceManager();

    public static BltDeviceManager getInstance() {
        return INSTANCE;
    }

    public synchronized List<BltDevice> getDevices() {
        String json = prefs().getString(KEY, "");
        List<BltDevice> devices = TextUtils.isEmpty(json) ? null
                : GsonUtils.getGson().fromJson(json, new TypeToken<List<BltDevice>>() {}.getType());
        return devices == null ? new ArrayList<>() : devices;
    }

    @Override
    public synchronized BltDevice getLastDevice() {
        List<BltDevice> devices = getDevices();
        return devices.isEmpty() ? null : devices.get(devices.size() - 1);
    }

    /**
     * The last device when it is connected, else null.
     */
    public BltDevice getConnectedDevice() {
        BltDevice device = getLastDevice();
        return device != null && device.getDeviceConnectState() == 2 ? device : null;
    }

    /**
     * Stores the device as the newest entry, replacing an entry with the same identifier.
     */
    @Override
    public synchronized void saveDevice(BltDevice device) {
        List<BltDevice> devices = getDevices();
        remove(devices, device);
        devices.add(device);
        prefs().edit().putString(KEY, GsonUtils.getGson().toJson(devices)).apply();
    }

    public synchronized void removeDevice(BltDevice device) {
        List<BltDevice> devices = getDevices();
        remove(devices, device);
        prefs().edit().putString(KEY, GsonUtils.getGson().toJson(devices)).apply();
    }

    public synchronized void clear() {
        prefs().edit().putString(KEY, "").apply();
    }

    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    private void remove(List<BltDevice> devices, BltDevice device) {
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(devices.get(i).getDeviceIdentify(), device.getDeviceIdentify())) {
                devices.remove(i);
            }
        }
    }
}
