/*
 * Picks and holds one DeviceController according to a device product type, and forwards scanning,
 * connecting, authorization, disconnect and removal calls to it. init reads the last device from
 * BltDeviceManager to choose the first controller, so it must run before any forwarding method,
 * since those use the controller without a null check. setDeviceType maps a product type to a
 * ControllerType, and mayUpdateController rebuilds the controller only when that type differs from
 * the stored one, detaching the old controller's connection first. The selected wear-engine Device
 * is kept separately and cleared when a matching device is removed.
 */
package com.study.vascular.core.connect;

import android.content.Context;
import android.os.Build;

import com.huawei.wearengine.device.Device;
import com.study.common.log.LogUtils;
import com.study.common.utils.DateFormatUtil;
import com.study.vascular.helper.AccountManager;
import com.study.vascular.utils.LocationUtils;

public class DevicesManager implements DeviceManager {
    private static final String TAG = "DevicesManager";
    /**
     * Type of the active controller; it is -1 until updateController first runs, and
     * mayUpdateController compares against it to skip rebuilding for the same type.
     */
    private int deviceType = -1;
    private Context context;
    private static volatile DevicesManager instance;
    private BltConnection connectionState;
    private Device device;
    private DeviceController controller;

    private DevicesManager() {
        connectionState = BltDeviceManager.getInstance();
    }

    /**
     * Double-checked locking on the volatile field yields one shared instance, which is returned
     * as the DeviceManager interface.
     */
    public static DeviceManager getInstance(){
        if(instance==null){
            synchronized (DevicesManager.class){
                if(instance==null){
                    instance = new DevicesManager();
                }
            }
        }
        return instance;
    }


    @Override
    public void init(Context context) {
        this.context = context;
        // With no remembered device, product type 0 is used, which still selects a controller
        // through recognizeDeviceType.
        BltDevice device = connectionState.getLastDevice();
        if(device!=null){
            setDeviceType(device.getProductType());
        }else{
            setDeviceType(0);
        }
    }

    @Override
    public void setDeviceType(int deviceType) {
        ControllerType controllerType = ControllerType.recognizeDeviceType(deviceType);
        mayUpdateController(controllerType);
    }

    public void mayUpdateController(ControllerType controllerType) {
            int type = controllerType.getType();
            LogUtils.w(TAG, "mayUpdateController:" + type);
            if (this.deviceType != type) {
                // The outgoing controller is given a null connection so that it no longer holds
                // BltDeviceManager once it is replaced.
                if (controller != null) {
                    controller.setBltConnection(null);
                }
                updateController(context,controllerType);
            }
    }

    private void updateController(Context context, ControllerType controllerType) {
        LogUtils.i(TAG, "updateController: "+controllerType);
        this.controller = createController(context,controllerType);
        controller.setBltConnection(BltDeviceManager.getInstance());
        // deviceType is stored only after the new controller is attached, so later calls with the
        // same type keep this controller.
        this.deviceType = controllerType.getType();
    }

    private DeviceController createController(Context context, ControllerType controllerType) {
        DeviceController controller = null;
        switch (controllerType){
            case DEVICE_FROM_WE:
                controller = WearEngineController.getInstance(context);
                break;
            case DEVICE_NONE:
                LogUtils.e(TAG,"未知设备类型:"+controllerType);
                controller = NoDeviceController.getInstance();
                break;
        }
        return controller;
    }
    
    @Override
    public void checkAuth(AuthorizedCallback callback){
        controller.checkAuth(callback);
    }

    @Override
    public void disconnect() {
        controller.disconnect();
    }

    @Override
    public void startScan(final ScanCallback callback){
        LogUtils.i(TAG,"BT->startScan:"+ DateFormatUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")+"扫描列表界面触发");
        controller.startScan(callback);
    }

    @Override
    public void connect(final BltDevice device, final ConnectCallback connectCallback) {
        LogUtils.i(TAG,"connect() "+device.getDeviceIdentify());
        // Flags the connection as user-initiated before delegating; reconnectDevice sets the same
        // flag to false for automatic reconnects.
        AccountManager.setManualConnect(true);
        controller.connect(device, connectCallback);
    }

    @Override
    public void reconnect() {
        BltDevice device = BltDeviceManager.getInstance().getLastDevice();
        if (device == null) {
            LogUtils.i(TAG,"无设备");
        }
        LogUtils.i(TAG,"有设备,重连");
        reconnectDevice(device);

    }

    private void reconnectDevice(BltDevice device) {
        if (device != null) {
            // Sensor Pro devices need system location enabled on Android 6.0+
            if(ControllerType.isSensorProDevice(device.getProductType()) && Build.VERSION.SDK_INT >= 23 && !LocationUtils.isLocationEnabled()){
                LogUtils.i(TAG,"系统定位未打开，无法进行设备连接");
                return;
            }
            LogUtils.w(TAG,"有设备, 发起自动重连");
            // The controller is switched to match the remembered device before removal and
            // autoConnect, so both act through the controller for that device's type.
            setDeviceType(device.getProductType());
            removeDevice(device);
            AccountManager.setManualConnect(false);
            controller.autoConnect(device);
        } else {
            LogUtils.i(TAG,"没连接过任何设备");
            controller.autoConnect(null);
        }
    }

    @Override
    public void removeDevice(BltDevice device) {
        removeDevice(device,null);
    }

    @Override
    public void removeDevice(BltDevice device, RemoveCallback callback) {
        // Clears the held Device when its uuid equals the removed device's identifier, so
        // getDevice stops returning it.
        if(this.device!=null&&device.getDeviceIdentify().equals(this.device.getUuid())){
            LogUtils.i(TAG,"设备被删除");
            setDevice(null);
        }
        int type = device.getProductType();
        LogUtils.i(TAG,"removeDevice:"+type);
        ControllerType controllerType = ControllerType.recognizeDeviceType(type);
        // Removal goes through a controller built for the removed device's own product type, not
        // the active one, so a device of another type is removed without switching the active
        // controller.
        DeviceController controller = createController(context,controllerType);
        controller.removeDevice(device.getDeviceIdentify(),callback);
    }

    @Override
    public Device getDevice() {
        return device;
    }

    @Override
    public void setDevice(Device device) {
        this.device = device;
    }
}
