package com.huawei.hiresearch.common.model.metadata.schemas.units;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): a unit.
 */
public enum HeartRateUnit {
    BEATS_PER_MINUTE
}
