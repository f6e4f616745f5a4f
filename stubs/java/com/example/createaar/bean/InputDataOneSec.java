// Stand-in for the cardiovascular algorithm library (com.example.createaar), not served by any registry: see README "Stand-ins".
package com.example.createaar.bean;

import java.util.List;

/** Ten packets (one second) with the ECG filter's quality of each. */
public class InputDataOneSec {
    private List<EcgRawData> rawData;
    private List<Integer> qualities;

    public InputDataOneSec(List<EcgRawData> rawData, List<Integer> qualities) {
        this.rawData = rawData;
        this.qualities = qualities;
    }

    public List<EcgRawData> getRawData() {
        return rawData;
    }
}
