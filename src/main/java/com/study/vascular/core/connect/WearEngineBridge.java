/*
 * Connects the app's device layer to the Wear Engine SDK. It finds a device address in the
 * bonded-device list, checks that the matched watch is connected and offers PPG, ECG and ACC
 * sensors, and reports the result through a ConnectCallback or the shared BridgeCallback. Connect,
 * scan and out-of-connection scan all start with getBondedDevices and answer later from task
 * listeners. Connect and scan also arm a 10000 ms Timer, so a request that never answers still
 * ends in a failure. startMonitor keeps one ConnectionMonitorListener in monitorListener, which
 * stopMonitor and removeDevice share, and it turns connection-state changes into onConnected or
 * onDisconnected.
 */
package com.study.vascular.core.connect;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.wearengine.HiWear;
import com.huawei.wearengine.auth.AuthCallback;
import com.huawei.wearengine.auth.AuthClient;
import com.huawei.wearengine.auth.Permission;
import com.huawei.wearengine.client.ServiceConnectionListener;
import com.huawei.wearengine.client.WearEngineClient;
import com.huawei.wearengine.common.WearEngineErrorCode;
import com.huawei.wearengine.device.Device;
import com.huawei.wearengine.device.DeviceClient;
import com.huawei.wearengine.monitor.MonitorClient;
import com.huawei.wearengine.monitor.MonitorData;
import com.huawei.wearengine.monitor.MonitorItem;
import com.huawei.wearengine.monitor.MonitorListener;
import com.huawei.wearengine.sensor.Sensor;
import com.huawei.wearengine.sensor.SensorClient;
import com.study.common.log.LogUtils;
import com.study.vascular.utils.SpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 华为穿戴桥接
 */
public class WearEngineBridge implements BridgeApi {

    /**
     * Supplies the bonded-device list that connectByAddress, scanDevices and scanOutConnDevices
     * each start from.
     */
    private DeviceClient deviceClient;

    /**
     * Registers and unregisters monitorListener; only the listener currently in the field can be
     * unregistered by stopMonitor.
     */
    private MonitorClient monitorClient;
    private AuthClient authClient;

    /**
     * Queried for a device's sensor list to decide whether it has all of PPG, ECG and ACC.
     */
    private SensorClient sensorClient;

    private WearEngineClient wearEngineClient;

    /**
     * Null until the first startMonitor and again after removeDevice drops the monitored device;
     * when set it is always a ConnectionMonitorListener, which the casts in switchMonitorDevice
     * and removeDevice rely on.
     */
    private MonitorListener monitorListener;

    /**
     * Receives monitor state changes, out-of-connection scan results and, through
     * connect(address), connection results; being a BridgeCallback, it also gets onTargetFound
     * from handleDeviceListResult.
     */
    private BridgeCallback callback;

    /**
     * All four SDK clients come from the same context; the service connection listener only logs,
     * so losing the service is not passed on to callback.
     */
    WearEngineBridge(Context context, BridgeCallback bridgeCallback) {
        this.callback = bridgeCallback;
        deviceClient = HiWear.getDeviceClient(context);
        authClient = HiWear.getAuthClient(context);
        monitorClient = HiWear.getMonitorClient(context);
        sensorClient = HiWear.getSensorClient(context);

        wearEngineClient = HiWear.getWearEngineClient(context, new ServiceConnectionListener() {
            @Override
            public void onServiceConnect() {
                LogUtils.i("WearEngineBridge", "onServiceConnect");
            }

            @Override
            public void onServiceDisconnect() {
                LogUtils.w("WearEngineBridge", "onServiceDisconnect");
            }
        });
    }


    /**
     * The listener is chosen or reused before register is called, because register needs the
     * listener tied to this device; three items are watched, but the listener acts only on the
     * connection item, and the register outcome is only logged.
     */
    void startMonitor(BltDevice device) {
        LogUtils.i("WearEngineBridge", "beginMonitorState");
        Device sdkDevice = toSdkDevice(device);

        LogUtils.i("WearEngineBridge", "监控：" + sdkDevice.toString());
        switchMonitorDevice(device);
        List<MonitorItem> monitorItemList = Arrays.asList(
                MonitorItem.MONITOR_ITEM_CONNECTION,
                MonitorItem.MONITOR_ITEM_SLEEP,
                MonitorItem.MONITOR_ITEM_LOW_POWER);

        monitorClient.register(sdkDevice, monitorItemList, monitorListener).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                LogUtils.i("WearEngineBridge", "register task success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                String errMsg = exception.getMessage();
                // 获取对应的错误码
                int errorCode = WearEngineErrorCode.getErrorCodeFromErrorMsg(errMsg);
                LogUtils.e("WearEngineBridge", errorCode + " register task fail " + errMsg);
            }
        });

    }

    /**
     * Builds an SDK Device from four fields: identifier as UUID, product type, model and name; the
     * connection state is not copied.
     */
    private Device toSdkDevice(BltDevice device) {
        Device sdkDevice = new Device();
        sdkDevice.setUuid(device.getDeviceIdentify());
        sdkDevice.setProductType(device.getProductType());
        sdkDevice.setModel(device.getModel());
        sdkDevice.setName(device.getDeviceName());
        return sdkDevice;
    }

    /**
     * Three cases: no listener yet gives a new one; a listener for another identifier is
     * unregistered through stopMonitor and replaced; the same identifier keeps the existing
     * listener. If clone throws, monitorListener keeps its previous value.
     */
    private void switchMonitorDevice(BltDevice device) {
        try {
            BltDevice deviceClone = (BltDevice) device.clone();
            if (monitorListener == null) {
                monitorListener = new ConnectionMonitorListener(this, deviceClone);
            } else {
                String deviceId = ((ConnectionMonitorListener) monitorListener).device.getDeviceIdentify();
                LogUtils.i("WearEngineBridge", "之前监听 " + deviceId);
                // TextUtils.equals treats two nulls as equal, so a device with no identifier
                // matches a listened device that also has none.
                if (!TextUtils.equals(device.getDeviceIdentify(), deviceId)) {
                    stopMonitor();
                    monitorListener = new ConnectionMonitorListener(this, deviceClone);
                } else {
                    LogUtils.i("WearEngineBridge", "又是你");
                }
            }
        } catch (CloneNotSupportedException e) {
            LogUtils.e("WearEngineBridge", "设备拷贝失败");
        }

    }

    /**
     * Unregisters the current listener but leaves the field set; removeDevice clears it
     * afterwards, and switchMonitorDevice overwrites it.
     */
    void stopMonitor() {
        LogUtils.i("WearEngineBridge", "stopMonitorState");
        monitorClient.unregister(monitorListener).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtils.i("WearEngineBridge", "unregister task success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.e("WearEngineBridge", "unregister task fail");
            }
        });
    }


    /**
     * Only state 2 is reported as connected; any other value, for example 3 or 6, goes to
     * onDisconnected. With a null callback nothing is sent.
     */
    private void dispatchConnectState(BltDevice bltDevice) {
        int deviceState = bltDevice.getDeviceConnectState();
        LogUtils.i("WearEngineBridge", "onConnectionStateChanged: " + deviceState);
        if (callback != null) {
            if (deviceState == 2) {
                callback.onConnected(bltDevice);
            } else {
                callback.onDisconnected(bltDevice);
            }
        }
    }

    /**
     * 用户授权
     */
    @Override
    public void checkAuth(AuthorizedCallback authorizedCallback) {
        // Reports authorized at once, without asking the SDK; the real permission request happens
        // only in requestAuth.
        authorizedCallback.onAuthorized();
    }

    /**
     * Asks for DEVICE_MANAGER and SENSOR. In onOk, "max_scope" becomes true only when exactly two
     * permissions come back: both granted gives true, one gives false, and a null array leaves the
     * stored flag as it was. onCancel only logs.
     */
    @Override
    public void requestAuth() {

        AuthCallback authCallback = new AuthCallback() {
            @Override
            public void onOk(Permission[] permissions) {
                LogUtils.i("WearEngineBridge", "授权完成");
                if (permissions != null) {
                    for (Permission i : permissions) {
                        LogUtils.i("WearEngineBridge", "permission:" + i.getName());
                    }
                    SpUtils.putBoolean("max_scope", permissions.length == 2);
                }
            }

            @Override
            public void onCancel() {
                LogUtils.i("WearEngineBridge", "授权失败");
            }
        };
        authClient.requestPermission(authCallback, Permission.DEVICE_MANAGER, Permission.SENSOR).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });

    }

    /**
     * 根据地址直接连接
     */
    @Override
    public void connect(String address) {
        // Passes the bridge's own callback, so the connection result and onTargetFound both reach
        // the BridgeCallback.
        LogUtils.i("WearEngineBridge", "connect address:" + address);
        connectByAddress(address, callback);
    }


    /**
     * 根据地址连接
     *
     * @param address 地址
     */
    private void connectByAddress(String address, ConnectCallback connectCallback) {
        // Each call gets its own Timer. The 10000 ms timeout is armed before the request so that a
        // request that never answers still ends in onConnectFailed with -2. Both the success and
        // failure paths cancel it, and drop an answer that comes after the timeout has fired.
        Timer timer = new Timer();
        TimerTask timeout = scheduleConnectTimeout(address, timer, connectCallback);

        deviceClient.getBondedDevices().addOnSuccessListener(new OnSuccessListener<List<Device>>() {
            @Override
            public void onSuccess(List<Device> devices) {
                timer.cancel();
                if (!timeout.cancel()) {
                    return;
                }
                // An empty list fails with 2000 and a placeholder device that carries only the
                // address.
                if (!devices.isEmpty()) {
                    handleDeviceListResult(devices, address, connectCallback);

                } else {
                    reportErrorCode(2000, address, connectCallback);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (!timeout.cancel()) {
                    return;
                }
                String errMsg = e.getMessage();
                // 获取对应的错误码
                int errorCode = WearEngineErrorCode.getErrorCodeFromErrorMsg(errMsg);
                int deviceErrCode;
                // Worked mapping: SDK code 7 or 9 becomes 1000, 2 becomes 1002, 3 becomes 1003,
                // and anything else, for example 8, becomes -2, the same code the timeout sends.
                if (errorCode == 7) {
                    deviceErrCode = 1000;
                } else if (errorCode == 9) {
                    deviceErrCode = 1000;
                } else if (errorCode == 2) {
                    deviceErrCode = 1002;
                } else if (errorCode == 3) {
                    deviceErrCode = 1003;
                } else {
                    deviceErrCode = -2;
                }
                connectCallback.onConnectFailed(createBltDeviceById(address), deviceErrCode);
                // The timeout task was already cancelled above, so cancelling the Timer here ends
                // its thread without anything left to run.
                timer.cancel();
            }
        });
    }

    /**
     * Returns the task so both listeners can cancel it; it fires once after 10000 ms. Only this
     * path checks connectCallback for null.
     */
    private TimerTask scheduleConnectTimeout(String address, Timer timer, ConnectCallback connectCallback) {
        TimerTask timeout = new TimerTask() {
            @Override
            public void run() {
                // The Timer's thread ends with this, its only task.
                timer.cancel();
                LogUtils.w("WearEngineBridge", "获取设备列表api没有响应");
                //超时无响应
                if (connectCallback != null) {
                    connectCallback.onConnectFailed(createBltDeviceById(address), -2);
                }
            }
        };
        timer.schedule(timeout, 10000L);
        return timeout;
    }

    /**
     * Placeholder used for failures when no SDK Device matched, so the callback still learns which
     * address failed.
     */
    private BltDevice createBltDeviceById(String address) {
        BltDevice bltDevice = new BltDevice();
        bltDevice.setDeviceIdentify(address);
        return bltDevice;
    }

    /**
     * Keeps the order and size of the SDK list, converting each entry with BltDevice.createDevice.
     */
    private List<BltDevice> toBltDevices(List<Device> devices) {
        List<BltDevice> deviceList = new ArrayList<>(devices.size());
        for (Device device : devices) {
            deviceList.add(BltDevice.createDevice(device));
        }
        return deviceList;
    }


    /**
     * Linear search for the first device whose UUID equals the address. A match that is not
     * connected fails with 2001, a connected match goes on to the sensor check, and no match fails
     * with 2002. onTargetFound is sent before the connected check, so a target is announced even
     * when it then fails.
     */
    private void handleDeviceListResult(List<Device> devices, String address, ConnectCallback connectCallback) {
        LogUtils.i("WearEngineBridge", "handleSuccessResult:" + devices.size());
        // 遍历集合，寻找设备
        Device aimDevice = null;
        for (Device device : devices) {
            String uuid = device.getUuid();
            if (TextUtils.equals(uuid, address)) {
                aimDevice = device;
                LogUtils.w("WearEngineBridge", "找到目标设备 " + address);
                if (connectCallback instanceof BridgeCallback) {
                    BridgeCallback bridgeCallback = (BridgeCallback) connectCallback;
                    bridgeCallback.onTargetFound(BltDevice.createDevice(aimDevice));
                }
                break;
            }
        }
        if (aimDevice != null) {
            if (!aimDevice.isConnected()) {// 找到了设备但未连接
                connectCallback.onConnectFailed(BltDevice.createDevice(aimDevice), 2001);
            } else {
                fetchSensors(connectCallback, aimDevice);
            }
        } else {// 没有找到设备
            connectCallback.onConnectFailed(createBltDeviceById(address), 2002);
        }
    }

    /**
     * The sensor query decides the outcome: a list goes to filterSensors, and a failure goes
     * through handleSensorError to reportError's code mapping.
     */
    private void fetchSensors(ConnectCallback connectCallback, Device aimDevice) {
        sensorClient.getSensorList(aimDevice).addOnSuccessListener(sensors -> filterSensors(aimDevice, connectCallback, sensors)).addOnFailureListener(e -> handleSensorError(connectCallback, aimDevice,
                e));
    }

    /**
     * Counts the entries named PPG, ECG or ACC and needs at least three. For example [PPG, ECG,
     * ACC, HR] gives 3 and passes, while [PPG, ACC] gives 2 and fails with 3002. The count is by
     * entry, so a repeated name counts each time.
     */
    private void filterSensors(Device aimDevice, ConnectCallback connectCallback, List<Sensor> sensors) {
        List<Sensor> sensorList = new ArrayList<>(3);
        LogUtils.i("WearEngineBridge", "getSensorList sensor size is: " + sensors.size());
        for (int i = 0; i < sensors.size(); i++) {
            LogUtils.i("WearEngineBridge", "getSensorList sensor name is: " + sensors.get(i).getName());
            if ("PPG".equals(sensors.get(i).getName())) {
                sensorList.add(sensors.get(i));
            } else if ("ECG".equals(sensors.get(i).getName())) {
                sensorList.add(sensors.get(i));
            } else if ("ACC".equals(sensors.get(i).getName())) {
                sensorList.add(sensors.get(i));
            }
        }
        if (sensorList.size() < 3) {
            LogUtils.i("WearEngineBridge", "不足3个sensor");
            // The state is set on the SDK Device before conversion, so the reported BltDevice
            // carries 3.
            aimDevice.setConnectState(3);
            connectCallback.onConnectFailed(BltDevice.createDevice(aimDevice), 3002);
        } else {
            checkConnectState(aimDevice, connectCallback);
        }

    }


    private void handleSensorError(ConnectCallback connectCallback, Device aimDevice, Exception sensorTaskException) {
        reportError(connectCallback, BltDevice.createDevice(aimDevice), sensorTaskException);
    }

    /**
     * 查看是否真的连接上
     *
     * @param aimDevice 目标设备
     */
    private void checkConnectState(Device aimDevice, ConnectCallback connectCallback) {
        // Reads the state from the converted BltDevice, where only 2 counts as connected. In that
        // case the device is stored in DevicesManager before onConnected is sent. Any other state
        // is set to 6 and sent as onDisconnected to the bridge's own callback rather than to
        // connectCallback.
        LogUtils.w("WearEngineBridge", "checkConnectState device:" + aimDevice.toString());
        BltDevice aimBluetoothDevice = BltDevice.createDevice(aimDevice);
        int connectState = aimBluetoothDevice.getDeviceConnectState();
        if (connectState == 2) {
            DevicesManager.getInstance().setDevice(aimDevice);
            connectCallback.onConnected(aimBluetoothDevice);
        } else {
            aimBluetoothDevice.setDeviceConnectState(6);
            callback.onDisconnected(aimBluetoothDevice);
        }
    }


    /**
     * Worked mapping: SDK code 7 or 9 becomes 1000, 8 becomes 1001, 14 becomes 1004, 13 becomes
     * 3002, the same code as too few sensors, and anything else becomes -2.
     */
    private void reportError(ConnectCallback connectCallback, BltDevice aimBluetoothDevice, Exception e) {
        String errMsg = e.getMessage();
        // 获取对应的错误码
        int errorCode = WearEngineErrorCode.getErrorCodeFromErrorMsg(errMsg);
        LogUtils.i("WearEngineBridge", errorCode + " getApiLevel " + errMsg);
        int deviceErrCode;
        if (errorCode == 9 || errorCode == 7) {
            deviceErrCode = 1000;
        } else if (errorCode == 8) {
            deviceErrCode = 1001;
        } else if (errorCode == 14) {
            deviceErrCode = 1004;
        } else if (errorCode == 13) {
            deviceErrCode = 3002;
        } else {
            deviceErrCode = -2;
        }
        connectCallback.onConnectFailed(aimBluetoothDevice, deviceErrCode);
    }

    /**
     * Passes an app-level code straight through, with a placeholder device carrying only the
     * address.
     */
    private void reportErrorCode(int errorCode, String address, ConnectCallback connectCallback) {
        LogUtils.i("WearEngineBridge", "errorCode:" + errorCode);
        BltDevice bltDevice = createBltDeviceById(address);
        connectCallback.onConnectFailed(bltDevice, errorCode);
    }

    /**
     * Only the identifier of bltDevice is used. Unlike connect(address), results go to the given
     * connectCallback, which gets onTargetFound only if it is itself a BridgeCallback.
     */
    @Override
    public void connectDevice(BltDevice bltDevice, ConnectCallback connectCallback) {
        final String address = bltDevice.getDeviceIdentify();
        LogUtils.i("WearEngineBridge", "connect device:" + address);
        connectByAddress(address, connectCallback);
    }


    /**
     * Stops and clears the monitor only when the identifier matches the monitored device. Whenever
     * removeCallback is non-null it gets onResult(0, 0), whether or not anything was monitored.
     */
    @Override
    public void removeDevice(String deviceIdentify, RemoveCallback removeCallback) {
        LogUtils.i("WearEngineBridge", "removeDevice " + deviceIdentify);
        if (monitorListener != null) {
            if (TextUtils.equals(deviceIdentify, ((ConnectionMonitorListener) monitorListener).device.getDeviceIdentify())) {
                stopMonitor();
                monitorListener = null;
            }
        }
        if (removeCallback != null) {
            removeCallback.onResult(0, 0);
        }

    }

    /**
     * Unlike scanDevices, no timeout is armed. An empty list gives onScanFailed(2000); with a
     * target the list goes to matchTargetDevice, and without one to notifyConnectedDevices.
     */
    @Override
    public void scanOutConnDevices(BltDevice targetDevice) {
        LogUtils.i("WearEngineBridge", "outConnScanDevices");
        deviceClient.getBondedDevices().addOnSuccessListener(new OnSuccessListener<List<Device>>() {
            @Override
            public void onSuccess(List<Device> devices) {
                LogUtils.i("WearEngineBridge", "onSuccess devices " + devices);
                if (devices.isEmpty()) {// 没有找到设备
                    LogUtils.i("WearEngineBridge", "onSuccess devices isEmpty ");
                    callback.onScanFailed(2000, null);
                } else {
                    if (targetDevice != null) {
                        matchTargetDevice(devices, targetDevice);
                    } else {
                        notifyConnectedDevices(devices);
                    }
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                String errMsg = e.getMessage();
                int errorCode = WearEngineErrorCode.getErrorCodeFromErrorMsg(errMsg);
                LogUtils.i("WearEngineBridge", errorCode + " getBondedDevices失败 " + errMsg);
                // Same idea as the other mappings: 7 or 9 becomes 1000, 8 becomes 1001, 2 or 3
                // becomes 1003, and the rest, including 4, becomes -2.
                int deviceErrCode = errorCode == 9 || errorCode == 7 ? 1000 : errorCode == 8 ? 1001 : errorCode == 2 || errorCode == 3 ? 1003 : -2;
                callback.onScanFailed(deviceErrCode, null);
            }
        });
    }

    /**
     * Each connected device starts its own sensor check, and each answer arrives separately
     * through onOutConnScanResult. The placeholder BltDevice("null") is sent only when the last
     * entry is not connected. For example, [connected A, unconnected B] gives a sensor check for A
     * and a placeholder for B.
     */
    private void notifyConnectedDevices(List<Device> devices) {
        LogUtils.i("WearEngineBridge", "有设备 " + devices.size());
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).isConnected()) {
                Device slDevice = devices.get(i);
                fetchSensorsForDevice(slDevice);
            } else {
                if (i == (devices.size() - 1)) {
                    callback.onOutConnScanResult(new BltDevice("null"));
                }
            }
        }
    }

    /**
     * Stops at the first connected device. If its UUID equals the target identifier, a full
     * connect(address) runs, which queries the bonded list again; otherwise that device gets the
     * out-of-connection sensor check. If no device is connected, the target is marked 3 at the
     * last index and reported both disconnected and as a placeholder result.
     */
    private void matchTargetDevice(List<Device> devices, BltDevice targetDevice) {
        LogUtils.i("WearEngineBridge", "有设备 " + devices.size());
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).isConnected()) {
                if (devices.get(i).getUuid().equals(targetDevice.getDeviceIdentify())) {
                    connect(targetDevice.getDeviceIdentify());
                } else {
                    Device slDevice = devices.get(i);
                    fetchSensorsForDevice(slDevice);
                }
                break;
            } else {
                if (i == (devices.size() - 1)) {
                    targetDevice.setDeviceConnectState(3);
                    callback.onDisconnected(targetDevice);
                    callback.onOutConnScanResult(new BltDevice("null"));
                }
            }
        }
    }

    /**
     * Same sensor query as fetchSensors, but the outcome goes to onOutConnScanResult, and failures
     * go to logSensorError.
     */
    private void fetchSensorsForDevice(Device slDevice) {
        sensorClient.getSensorList(slDevice).addOnSuccessListener(sensors -> checkSensorsAndNotify(slDevice, sensors)).addOnFailureListener(e -> logSensorError(slDevice, e));
    }

    /**
     * Same three-entry rule as filterSensors; a device that fails it is reported as an empty
     * BltDevice result, not as a failure.
     */
    private void checkSensorsAndNotify(Device slDevice, List<Sensor> sensors) {
        List<Sensor> sensorList = new ArrayList<>(3);
        LogUtils.i("WearEngineBridge", "getSensorList sensor size is: " + sensors.size());
        for (int i = 0; i < sensors.size(); i++) {
            LogUtils.i("WearEngineBridge", "getSensorList sensor name is: " + sensors.get(i).getName());
            if ("PPG".equals(sensors.get(i).getName())) {
                sensorList.add(sensors.get(i));
            } else if ("ECG".equals(sensors.get(i).getName())) {
                sensorList.add(sensors.get(i));
            } else if ("ACC".equals(sensors.get(i).getName())) {
                sensorList.add(sensors.get(i));
            }
        }
        if (sensorList.size() < 3) {
            LogUtils.i("WearEngineBridge", "不足3个sensor");
            callback.onOutConnScanResult(new BltDevice());
        } else {
            callback.onOutConnScanResult(BltDevice.createDevice(slDevice));
        }
    }

    private void logSensorError(Device slDevice, Exception e) {
        int errCode = WearEngineErrorCode.getErrorCodeFromErrorMsg(e.getMessage());
        LogUtils.e("WearEngineBridge", "checkMatchSensor 失败: " + e.getMessage() + " errCode: " + errCode);
        // The raw SDK code is sent without the mapping the connect path uses.
        callback.onConnectFailed(BltDevice.createDevice(slDevice), errCode);
    }

    /**
     * A null scanCallback returns before any request. Otherwise a 10000 ms timer reports 1001 if
     * the bonded-device query does not answer.
     */
    @Override
    public void scanDevices(ScanCallback scanCallback) {
        if (scanCallback == null) {
            return;
        }
        LogUtils.i("WearEngineBridge", "scanDevices");
        Timer timer = new Timer();
        scheduleScanTimeout(timer, scanCallback);
        deviceClient.getBondedDevices().addOnSuccessListener(new OnSuccessListener<List<Device>>() {
            @Override
            public void onSuccess(List<Device> devices) {
                timer.cancel();
                if (devices.isEmpty()) {// 没有找到设备
                    scanCallback.onScanFailed(2000, null);
                } else {
                    LogUtils.i("WearEngineBridge", "有设备 " + devices.size());
                    List<BltDevice> aimDeviceList = toBltDevices(devices);
                    // Runs on the success listener's thread and sleeps 100 ms before each device,
                    // so onScanFinished follows the last onDeviceFound; three devices take about
                    // 300 ms.
                    pushDevicesWithDelay(aimDeviceList, scanCallback);
                    scanCallback.onScanFinished(null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                timer.cancel();
                String errMsg = e.getMessage();
                // 获取对应的错误码
                int errorCode = WearEngineErrorCode.getErrorCodeFromErrorMsg(errMsg);
                LogUtils.i("WearEngineBridge", errorCode + " getBondedDevices失败 " + errMsg);
                int deviceErrCode;
                if (errorCode == 9 || errorCode == 7) {
                    deviceErrCode = 1000;
                } else if (errorCode == 8) {
                    deviceErrCode = 1001;
                } else if (errorCode == 4) {
                    deviceErrCode = 2000;
                } else if (errorCode == 2 || errorCode == 3) {
                    deviceErrCode = 1003;
                } else {
                    deviceErrCode = -2;
                }
                scanCallback.onScanFailed(deviceErrCode, null);

            }
        });
    }

    /**
     * The task is not kept; the success and failure listeners stop it through timer.cancel.
     */
    private void scheduleScanTimeout(Timer timer, ScanCallback scanCallback) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils.w("WearEngineBridge", "获取设备列表api没有响应");
                //超时无响应
                scanCallback.onScanFailed(1001, null);
            }
        }, 10000L);
    }

    /**
     * An interrupt stops delivery of the remaining devices, but the caller still sends
     * onScanFinished.
     */
    private void pushDevicesWithDelay(List<BltDevice> aimDeviceList, ScanCallback scanCallback) {
        try {
            for (BltDevice device : aimDeviceList) {
                Thread.sleep(100);
                scanCallback.onDeviceFound(device);
            }
        } catch (InterruptedException e) {
            LogUtils.e("WearEngineBridge", "假休息时发生异常.");
        }
    }

    /**
     * One listener per monitored device. It holds the device copy and overwrites that copy's state
     * with each connection update before passing it on.
     */
    private class ConnectionMonitorListener implements MonitorListener {
        private BltDevice device;
        private WeakReference<WearEngineBridge> bridgeRef;

        ConnectionMonitorListener(WearEngineBridge bridge, BltDevice deviceClone) {
            bridgeRef = new WeakReference<>(bridge);
            this.device = deviceClone;
        }


        @Override
        public void onChanged(int i, MonitorItem monitorItem, MonitorData monitorData) {
            // Codes 0 and 207 are both handled as state updates; any other code is only logged.
            if (i == 0 || i == 207) {
                LogUtils.i("WearEngineBridge", device.getDeviceIdentify() + " 状态有变化:" + monitorItem.getName());
                //连接状态发生变化后，回调
                if (monitorItem.getName().equals(MonitorItem.MONITOR_ITEM_CONNECTION.getName())) {
                    // The integer from monitorData becomes the device's connect state, which
                    // dispatchConnectState treats as connected only when it is 2.
                    int deviceState = monitorData.asInt();
                    device.setDeviceConnectState(deviceState);
                    WearEngineBridge bridge = bridgeRef.get();
                    // When the weak reference has been cleared, the update is stored on the device
                    // but not sent anywhere.
                    if (bridge != null) {
                        bridge.dispatchConnectState(device);
                    }
                }
            } else {
                LogUtils.i("WearEngineBridge", "register " + i);
            }
        }

    }

}
