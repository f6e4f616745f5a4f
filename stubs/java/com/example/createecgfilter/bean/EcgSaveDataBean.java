// Stand-in for the ECG filter library (com.example.createecgfilter), not served by any registry: see README "Stand-ins".
package com.example.createecgfilter.bean;

import java.util.List;

public class EcgSaveDataBean {
    private List<Double> ecgSaveData;

    public EcgSaveDataBean(List<Double> ecgSaveData) {
        this.ecgSaveData = ecgSaveData;
    }

    public List<Double> getEcgSaveData() {
        return ecgSaveData;
    }
}
