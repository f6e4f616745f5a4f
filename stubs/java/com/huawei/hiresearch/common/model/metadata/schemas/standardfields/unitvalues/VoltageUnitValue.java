package com.huawei.hiresearch.common.model.metadata.schemas.standardfields.unitvalues;

import com.huawei.hiresearch.common.model.metadata.schemas.units.VoltageUnit;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): one voltage sample with its unit (getters for fastjson).
 */
public class VoltageUnitValue {
    private Number value;
    private VoltageUnit unit;

    public VoltageUnitValue(Number value, VoltageUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    public Number getValue() {
        return value;
    }

    public VoltageUnit getUnit() {
        return unit;
    }
}
