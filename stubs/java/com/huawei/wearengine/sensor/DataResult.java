// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.sensor;

import java.util.Collections;
import java.util.List;

/**
 * One batch of one sensor: ACC carries x,y,z triples in asFloats(); ECG and PPG carry one entry
 * per channel in asList() (ECG one channel, PPG channel 3).
 */
public class DataResult {
    private final Sensor sensor;
    private final long timestamp;
    private final int channel;
    private final float[] values;
    private final List<DataResult> channels;

    public DataResult(Sensor sensor, long timestamp, int channel, float[] values, List<DataResult> channels) {
        this.sensor = sensor;
        this.timestamp = timestamp;
        this.channel = channel;
        this.values = values;
        this.channels = channels == null ? Collections.emptyList() : channels;
    }

    public Sensor getSensor() {
        return sensor;
    }

    /** Time of the batch's first sample, in milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getChannel() {
        return channel;
    }

    public float[] asFloats() {
        return values;
    }

    public List<DataResult> asList() {
        return channels;
    }
}
