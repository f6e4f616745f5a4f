/*
 * Turns WearEngine bridge events into app state. connect stores the caller's callback in pending,
 * and the first of onConnected, onDisconnected or onConnectFailed to arrive takes and clears it,
 * so each request gets one answer. Every state change also goes to AccountManager and the
 * preference "devcie_state". onConnected and onDisconnected also save the device and post it on
 * EventBus. A scan marks AccountManager as scanning until the bridge ends it in any of its three
 * ways.
 */
package com.study.vascular.core.connect;

import android.content.Context;
import android.text.TextUtils;

import com.study.common.log.LogUtils;
import com.study.vascular.helper.AccountManager;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.bean.DeviceInfo;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Controller for WearEngine watches. It owns the bridge, keeps the device store and the
 * connection flags in step with what the bridge reports, posts each state change as a BltDevice
 * on EventBus, and hands a connect's result to the caller that asked for it.
 */
public class WearEngineController implements DeviceController, BridgeCallback {
    private static final String TAG = "WearEngineController";
    /**
     * Created lazily by getInstance; only the first caller's Context is used to build the bridge,
     * and later Contexts are ignored.
     */
    private static WearEngineController instance;

    private final WearEngineBridge bridge;
    private BltConnection connection;
    /**
     * Holds at most one connect request: a second connect before an answer replaces the first
     * callback, which then hears nothing.
     */
    private ConnectCallback pending;

    private WearEngineController(Context context) {
        bridge = new WearEngineBridge(context.getApplicationContext(), this);
    }

    public static synchronized DeviceController getInstance(Context context) {
        if (instance == null) {
            instance = new WearEngineController(context);
        }
        return instance;
    }

    @Override
    public void setBltConnection(BltConnection connection) {
        this.connection = connection;
    }

    @Override
    public void checkAuth(AuthorizedCallback callback) {
        // Both calls go to the bridge in this order on every check; no local flag remembers an
        // earlier grant.
        bridge.requestAuth();
        bridge.checkAuth(callback);
    }

    @Override
    public void disconnect() {
        // Only stops monitoring the watch; the stored device and its state are left unchanged.
        bridge.stopMonitor();
    }

    @Override
    public void startScan(ScanCallback callback) {
        // Set before the bridge call so the flag is already on if the bridge answers at once; only
        // the three ending callbacks clear it, not onDeviceFound.
        AccountManager.setScanning(true);
        bridge.scanDevices(new ScanCallback() {
            @Override
            public void onDeviceFound(BltDevice device) {
                callback.onDeviceFound(device);
            }

            @Override
            public void onScanFinished(String message) {
                AccountManager.setScanning(false);
                callback.onScanFinished(message);
            }

            @Override
            public void onScanComplete() {
                AccountManager.setScanning(false);
                callback.onScanComplete();
            }

            @Override
            public void onScanFailed(int code, String message) {
                AccountManager.setScanning(false);
                callback.onScanFailed(code, message);
            }
        });
    }

    @Override
    public void connect(BltDevice device, ConnectCallback callback) {
        pending = callback;
        // The global state goes to 1 (connecting) at once; the device's own state is set only when
        // the bridge answers.
        AccountManager.setConnectState(1);
        bridge.connectDevice(device, this);
    }

    @Override
    public void autoConnect(BltDevice device) {
        bridge.scanOutConnDevices(device);
    }

    @Override
    public void removeDevice(String deviceIdentify, RemoveCallback callback) {
        bridge.removeDevice(deviceIdentify, callback);
    }

    @Override
    public void onConnected(BltDevice device) {
        LogUtils.i(TAG, "onConnected " + device);
        // updateState runs before startMonitor and before the caller's callback, so the store and
        // EventBus listeners see state 2 first.
        updateState(device, 2);
        bridge.startMonitor(device);
        // The connected watch's info goes to the platform (kept for a retry when that fails).
        HiResearchUploader.getInstance().uploadDeviceInfo(new DeviceInfo(null, device.getDeviceIdentify(), device.getDeviceName(),
                device.getModel(), TextUtils.isEmpty(device.getVersion()) ? "无" : device.getVersion(),
                System.currentTimeMillis(), UserInfoManager.getInstance().getUserStudyId()), true);
        // Taken and cleared before calling, so a callback that starts a new connect sets a fresh
        // pending that is not wiped afterwards.
        ConnectCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onConnected(device);
        }
    }

    @Override
    public void onDisconnected(BltDevice device) {
        LogUtils.i(TAG, "onDisconnected " + device);
        // Keeps whatever state the bridge put on the device, and saves it only when it is the
        // stored newest entry.
        updateState(device, device.getDeviceConnectState());
        ConnectCallback callback = pending;
        pending = null;
        if (callback != null) {
            // A pending connect that ends in a disconnect is reported as failure 2001.
            callback.onConnectFailed(device, 2001);
        }
    }

    @Override
    public void onConnectFailed(BltDevice device, int code) {
        LogUtils.i(TAG, "onConnectFailed " + code);
        // Unlike updateState, a failure leaves the device store untouched and posts nothing on
        // EventBus.
        AccountManager.setConnectState(3);
        SpUtils.putInt("devcie_state", 3);
        ConnectCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onConnectFailed(device, code);
        }
    }

    @Override
    public void onTargetFound(BltDevice device) {
        LogUtils.i(TAG, "onTargetFound " + device);
    }

    @Override
    public void onScanFailed(int code, String message) {
        LogUtils.i(TAG, "onScanFailed " + code);
    }

    /**
     * A watch the phone reaches but the app has not connected: the main screen and the devices
     * tab offer to pair it (sticky event 12; the identifier "null" means none).
     */
    @Override
    public void onOutConnScanResult(BltDevice device) {
        EventBusBean bean = new EventBusBean(12);
        bean.setObject(device);
        EventBus.getDefault().postSticky(bean);
    }

    /**
     * The state is set on the device, AccountManager and preferences before the save and the
     * EventBus post. When a connection is set, a connected device (2) is saved and becomes the
     * newest entry. Other states are saved only over the current newest entry, so a state change
     * from an unrelated watch does not enter the store.
     */
    private void updateState(BltDevice device, int state) {
        device.setDeviceConnectState(state);
        AccountManager.setConnectState(state);
        SpUtils.putInt("devcie_state", state);
        if (connection != null && (state == 2 || isStored(device))) {
            connection.saveDevice(device);
        }
        EventBus.getDefault().post(device);
    }

    private boolean isStored(BltDevice device) {
        BltDevice last = connection.getLastDevice();
        // Compares with the newest entry only; the device's identifier must not be null, or equals
        // throws.
        return last != null && device.getDeviceIdentify().equals(last.getDeviceIdentify());
    }
}
