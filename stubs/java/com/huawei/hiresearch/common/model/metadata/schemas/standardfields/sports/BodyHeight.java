package com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports;

import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.unitvalues.LengthUnitValue;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): a standard field holding one value.
 */
public class BodyHeight {
    private LengthUnitValue value;

    private BodyHeight(LengthUnitValue value) {
        this.value = value;
    }

    public static class Builder {
        private final LengthUnitValue value;

        public Builder(LengthUnitValue value) {
            this.value = value;
        }

        public BodyHeight build() {
            return new BodyHeight(value);
        }
    }
}
