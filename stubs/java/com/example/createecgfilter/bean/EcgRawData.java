// Stand-in for the ECG filter library (com.example.createecgfilter), not served by any registry: see README "Stand-ins".
package com.example.createecgfilter.bean;

import java.util.List;

/** One 100 ms packet: ECG in mV at 500 Hz and the accelerometer samples of the same time. */
public class EcgRawData {
    private long accTimeStamp;
    private long ecgTimeStamp;
    private List<AccSignal> accData;
    private List<Double> ecgData;

    public void setAccTimeStamp(long accTimeStamp) {
        this.accTimeStamp = accTimeStamp;
    }

    public void setEcgTimeStamp(long ecgTimeStamp) {
        this.ecgTimeStamp = ecgTimeStamp;
    }

    public List<AccSignal> getAccData() {
        return accData;
    }

    public void setAccData(List<AccSignal> accData) {
        this.accData = accData;
    }

    public List<Double> getEcgData() {
        return ecgData;
    }

    public void setEcgData(List<Double> ecgData) {
        this.ecgData = ecgData;
    }
}
