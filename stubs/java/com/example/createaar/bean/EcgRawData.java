// Stand-in for the cardiovascular algorithm library (com.example.createaar), not served by any registry: see README "Stand-ins".
package com.example.createaar.bean;

import java.util.List;

/** One 100 ms packet of raw samples: ECG in uV at 500 Hz, PPG at 100 Hz, ACC at 100 Hz. */
public class EcgRawData {
    private long accTimeStamp;
    private long ppgTimeStamp;
    private long ecgTimeStamp;
    private List<AccSignal> accData;
    private List<Integer> ppgData;
    private List<Integer> ecgData;
    private int flag;

    public EcgRawData(long accTimeStamp, long ppgTimeStamp, long ecgTimeStamp, List<AccSignal> accData,
                      List<Integer> ppgData, List<Integer> ecgData, int flag) {
        this.accTimeStamp = accTimeStamp;
        this.ppgTimeStamp = ppgTimeStamp;
        this.ecgTimeStamp = ecgTimeStamp;
        this.accData = accData;
        this.ppgData = ppgData;
        this.ecgData = ecgData;
        this.flag = flag;
    }

    public long getPpgTimeStamp() {
        return ppgTimeStamp;
    }

    public long getEcgTimeStamp() {
        return ecgTimeStamp;
    }

    public List<AccSignal> getAccData() {
        return accData;
    }

    public List<Integer> getPpgData() {
        return ppgData;
    }

    public List<Integer> getEcgData() {
        return ecgData;
    }
}
