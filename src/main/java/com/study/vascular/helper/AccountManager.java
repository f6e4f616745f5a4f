package com.study.vascular.helper;

import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.BltDeviceManager;
import com.study.vascular.core.connect.ControllerType;

/**
 * App-wide flags about the watch: the connection state (2 = connected), the state of the last
 * pairing attempt, whether the last connect was started by the user, and whether a scan runs.
 */
public final class AccountManager {
    private static volatile int state;
    private static volatile int connectState = 3;
    private static volatile boolean manualConnect;
    private static volatile boolean scanning;

    private AccountManager() {
    }

    public static void setState(int value) {
        state = value;
    }

    public static int getState() {
        return state;
    }

    public static void setConnectState(int value) {
        connectState = value;
    }

    public static boolean isConnected() {
        return connectState == 2;
    }

    public static void setManualConnect(boolean manual) {
        manualConnect = manual;
    }

    public static void setScanning(boolean value) {
        scanning = value;
    }

    public static boolean isScanning() {
        return scanning;
    }

    /**
     * ControllerType type of the last bound watch, -1 when there is none.
     */
    public static int getLastDeviceType() {
        BltDevice device = BltDeviceManager.getInstance().getLastDevice();
        return device == null ? -1 : ControllerType.recognizeDeviceType(device.getProductType()).getType();
    }
}
