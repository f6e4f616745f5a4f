package com.study.vascular.core.detect;

/**
 * One delivery from one sensor. Type 0 ECG, 1 PPG, 2 ACC (x, y, z repeated).
 */
public class SensorItem {
    private final float[] values;
    private final long timestamp;
    private int type;

    public SensorItem(float[] values, long timestamp) {
        this.values = values;
        this.timestamp = timestamp;
    }

    public float[] getValues() {
        return values;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
