/*
 * Holds the acc, ECG and PPG sample lists of a session plus the packets they came from. The lists
 * are kept by reference, so clear empties the lists the caller passed in.
 */
package com.study.vascular.core.detect;

import java.util.List;

/**
 * The samples buffered for the final result, and the packets they came in.
 */
public class AlgData {
    private final List<Integer> acc;
    private final List<Integer> ecg;
    private final List<Integer> ppg;
    public final List<RawData> rawData;

    public AlgData(List<Integer> acc, List<Integer> ecg, List<Integer> ppg, List<RawData> rawData) {
        this.acc = acc;
        this.ecg = ecg;
        this.ppg = ppg;
        this.rawData = rawData;
    }

    public List<Integer> getAcc() {
        return acc;
    }

    public List<Integer> getEcg() {
        return ecg;
    }

    public List<Integer> getPpg() {
        return ppg;
    }

    public void clear() {
        acc.clear();
        ecg.clear();
        ppg.clear();
        rawData.clear();
    }

    /**
     * Judged by packets only: true once any packet is stored, whatever the sample lists hold.
     */
    public boolean isEffective() {
        return !rawData.isEmpty();
    }
}
