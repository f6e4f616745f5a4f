// Stand-in for the cardiovascular algorithm library (com.example.createaar), not served by any registry: see README "Stand-ins".
package com.example.createaar.bean;

import java.util.List;

/** A whole measurement's raw samples (written to a record file by the app). */
public class InputDataOneMinBean {
    private long accStartTime;
    private long ppgStartTime;
    private long ecgStartTime;
    private List<Integer> accData;
    private List<Integer> ppgData;
    private List<Integer> ecgData;

    public InputDataOneMinBean(long accStartTime, long ppgStartTime, long ecgStartTime, List<Integer> accData,
                               List<Integer> ppgData, List<Integer> ecgData) {
        this.accStartTime = accStartTime;
        this.ppgStartTime = ppgStartTime;
        this.ecgStartTime = ecgStartTime;
        this.accData = accData;
        this.ppgData = ppgData;
        this.ecgData = ecgData;
    }
}
