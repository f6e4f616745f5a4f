package com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sensor;

import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.unitvalues.VoltageUnitValue;

import java.util.List;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): an ECG series: samples and the start time (getters for fastjson).
 */
public class ECG {
    private List<VoltageUnitValue> values;
    private long timeFrame;

    private ECG(List<VoltageUnitValue> values, long timeFrame) {
        this.values = values;
        this.timeFrame = timeFrame;
    }

    public List<VoltageUnitValue> getValues() {
        return values;
    }

    public long getTimeFrame() {
        return timeFrame;
    }

    public static class Builder {
        private final List<VoltageUnitValue> values;
        private long timeFrame;

        public Builder(List<VoltageUnitValue> values) {
            this.values = values;
        }

        public Builder setTimeFrame(long timeFrame) {
            this.timeFrame = timeFrame;
            return this;
        }

        public ECG build() {
            return new ECG(values, timeFrame);
        }
    }
}
