// Stand-in for the cardiovascular algorithm library (com.example.createaar), not served by any registry: see README "Stand-ins".
package com.example.createaar.bean;

import java.util.List;

/** One 100 ms PPG packet (100 Hz). */
public class PpgRawData {
    private long ppgTimeStamp;
    private List<Integer> ppgSignalS;

    public void setPpgTimeStamp(long ppgTimeStamp) {
        this.ppgTimeStamp = ppgTimeStamp;
    }

    public void setPpgSignalS(List<Integer> ppgSignalS) {
        this.ppgSignalS = ppgSignalS;
    }

    public List<Integer> getPpgSignalS() {
        return ppgSignalS;
    }
}
