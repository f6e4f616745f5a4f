package com.study.vascular.core.connect;

/**
 * Which controller serves a product type. WearEngine reports a product type of 0 or more for the
 * watches it knows; anything below is a device no bridge serves.
 */
public enum ControllerType {
    DEVICE_FROM_WE(1),
    DEVICE_NONE(0);

    private final int type;

    ControllerType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static ControllerType recognizeDeviceType(int productType) {
        return productType >= 0 ? DEVICE_FROM_WE : DEVICE_NONE;
    }

    /**
     * Sensor Pro devices (Bluetooth LE sensors that need location on) are not among the types this
     * app serves.
     */
    public static boolean isSensorProDevice(int productType) {
        return false;
    }
}
