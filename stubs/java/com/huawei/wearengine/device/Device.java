// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.device;

/**
 * A plain holder filled through its setters; isConnected is true only for connect state 2, so any
 * other value, 3 included, counts as disconnected.
 */
public class Device {
    private String uuid;
    private String name;
    private String model;
    private int productType;
    private String softwareVersion;
    private int connectState;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /** 2 connected, 3 disconnected (the values the connection monitor reports). */
    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public boolean isConnected() {
        return connectState == 2;
    }

    @Override
    public String toString() {
        return "Device{uuid=" + uuid + ", name=" + name + ", model=" + model + ", productType=" + productType
                + ", connectState=" + connectState + "}";
    }
}
