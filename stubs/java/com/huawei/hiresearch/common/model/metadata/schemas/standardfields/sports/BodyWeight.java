package com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports;

import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.unitvalues.MassUnitValue;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): a standard field holding one value.
 */
public class BodyWeight {
    private MassUnitValue value;

    private BodyWeight(MassUnitValue value) {
        this.value = value;
    }

    public static class Builder {
        private final MassUnitValue value;

        public Builder(MassUnitValue value) {
            this.value = value;
        }

        public BodyWeight build() {
            return new BodyWeight(value);
        }
    }
}
