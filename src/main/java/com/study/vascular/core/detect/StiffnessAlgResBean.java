package com.study.vascular.core.detect;

/**
 * Average heart rate (bpm), PWV (m/s, smoothed with the history), raw PWV, and stiffness class
 * 1 soft, 2 a little hard, 3 hard.
 */
public class StiffnessAlgResBean {
    private int averHeartRate;
    private float pwvData;
    private int stiffnessType;
    private float pwvDataOri;

    public int getAverHeartRate() {
        return averHeartRate;
    }

    public float getPwvData() {
        return pwvData;
    }

    public int getStiffnessType() {
        return stiffnessType;
    }

    public float getPwvDataOri() {
        return pwvDataOri;
    }

    @Override
    public String toString() {
        return "StiffnessAlgResBean{hr " + averHeartRate + ", pwv " + pwvData + ", type " + stiffnessType
                + ", pwvOri " + pwvDataOri + "}";
    }
}
