package com.huawei.hiresearch.common.model.metadata.schemas.units;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): a unit of voltage samples.
 */
public enum VoltageUnit {
    μA_OF_VOLTAGE, nV_OF_VOLTAGE
}
