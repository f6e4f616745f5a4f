package com.huawei.hiresearch.common.model.metadata.schemas.standardfields.unitvalues;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): a value with its unit.
 */
public class LengthUnitValue<U> {
    private Number value;
    private U unit;

    public LengthUnitValue(Number value, U unit) {
        this.value = value;
        this.unit = unit;
    }
}
