/*
 * Describes one supported watch model by a filter name, a numeric product type, a display name and
 * descriptions, each reached through getters and setters. It is Serializable, so an instance can
 * be serialized whole as long as the list given to it is.
 */
package com.study.vascular.persistence.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A supported watch model, from a string-array resource (see SupportDeviceProvider).
 */
public class DeviceType implements Serializable {

    private String filterName;
    /**
     * Defaults to 0 until setProductType is called.
     */
    private int productType;
    private String typeName;
    private String describe;
    /**
     * Read and written through getDeviceDescribes and setDeviceDescribes; the list is stored as
     * given, not copied, so later changes to it show here.
     */
    private List<String> deviceDesrcribes;

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public List<String> getDeviceDescribes() {
        return deviceDesrcribes;
    }

    public void setDeviceDescribes(List<String> deviceDesrcribes) {
        this.deviceDesrcribes = deviceDesrcribes;
    }
}
