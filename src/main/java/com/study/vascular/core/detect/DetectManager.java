package com.study.vascular.core.detect;

import java.util.List;

/**
 * One measurement session. Series 1 and 3 hand out the next filtered ECG and PPG block (null when
 * none is waiting); series 2 and 4 are the whole filtered ECG and PPG kept so far.
 */
public interface DetectManager {
    void setCallback(DetectCallback callback);

    void startDetect();

    void stopDetect();

    void release();

    List<Double> getSeries1();

    List<Double> getSeries2();

    List<Double> getSeries3();

    List<Double> getSeries4();

    int getEcgSize();

    int getProcessedCount();

    void onDisconnect(int code);
}
