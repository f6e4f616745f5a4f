package com.huawei.hiresearch.common.model.metadata.schemas.standardfields.health;

import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.unitvalues.HeartRateUnitValue;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): a standard field holding one value.
 */
public class HeartRate {
    private HeartRateUnitValue value;

    private HeartRate(HeartRateUnitValue value) {
        this.value = value;
    }

    public static class Builder {
        private final HeartRateUnitValue value;

        public Builder(HeartRateUnitValue value) {
            this.value = value;
        }

        public HeartRate build() {
            return new HeartRate(value);
        }
    }
}
