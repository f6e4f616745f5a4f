/*
 * Plain value for a watch. createDevice builds it from a WearEngine Device, it travels between
 * components through Parcel, and BltDeviceManager stores it as JSON. The store matches and
 * replaces entries by deviceIdentify. clone is a shallow copy; since every field is a String or an
 * int, copy and original change independently.
 */
package com.study.vascular.core.connect;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.wearengine.device.Device;

/**
 * The app's watch. State: 1 connecting, 2 connected, 3 disconnected, 4 failed, 5 removed,
 * 6 check failed.
 */
public class BltDevice implements Parcelable, Cloneable {
    private String deviceIdentify;
    private String deviceName;
    private String model;
    private int productType;
    private int deviceConnectState;
    private String version;

    /**
     * Leaves every field null or 0; state 0 is none of the listed states.
     */
    public BltDevice() {
    }

    public BltDevice(String deviceIdentify) {
        this.deviceIdentify = deviceIdentify;
    }

    public static BltDevice createDevice(Device device) {
        BltDevice bltDevice = new BltDevice(device.getUuid());
        bltDevice.deviceName = device.getName();
        bltDevice.model = device.getModel();
        bltDevice.productType = device.getProductType();
        // A freshly read device is only ever 2 (connected) or 3 (disconnected) here, taken from
        // the Device's current connection.
        bltDevice.deviceConnectState = device.isConnected() ? 2 : 3;
        bltDevice.version = device.getSoftwareVersion();
        return bltDevice;
    }

    public String getDeviceIdentify() {
        return deviceIdentify;
    }

    public void setDeviceIdentify(String deviceIdentify) {
        this.deviceIdentify = deviceIdentify;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getModel() {
        return model;
    }

    public int getProductType() {
        return productType;
    }

    public int getDeviceConnectState() {
        return deviceConnectState;
    }

    public void setDeviceConnectState(int deviceConnectState) {
        this.deviceConnectState = deviceConnectState;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    protected BltDevice(Parcel in) {
        deviceIdentify = in.readString();
        deviceName = in.readString();
        model = in.readString();
        productType = in.readInt();
        deviceConnectState = in.readInt();
        version = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceIdentify);
        dest.writeString(deviceName);
        dest.writeString(model);
        dest.writeInt(productType);
        dest.writeInt(deviceConnectState);
        dest.writeString(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BltDevice> CREATOR = new Creator<BltDevice>() {
        @Override
        public BltDevice createFromParcel(Parcel in) {
            return new BltDevice(in);
        }

        @Override
        public BltDevice[] newArray(int size) {
            return new BltDevice[size];
        }
    };

    @Override
    public String toString() {
        // Used in the controller's log lines for connection events.
        return "BltDevice{" + deviceIdentify + ", " + deviceName + ", state " + deviceConnectState + "}";
    }
}
