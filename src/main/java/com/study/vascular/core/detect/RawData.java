package com.study.vascular.core.detect;

import java.util.ArrayList;
import java.util.List;

/**
 * 100 ms of readings: 50 ECG samples (500 Hz), 10 PPG samples (100 Hz) and 10 ACC triples x, y, z
 * (100 Hz, 4096 = 1 g), each with the time of its first sample.
 */
public class RawData {
    public long accTimeStamp;
    public long ecgTimeStamp;
    public long ppgTimeStamp;
    public List<Integer> accData = new ArrayList<>();
    public List<Integer> ecgData = new ArrayList<>();
    public List<Integer> ppgData = new ArrayList<>();
}
