package com.study.vascular.core.detect;

import java.util.List;

/**
 * One measurement session. takeEcgData and takePpgData hand out the next filtered block (null when
 * none is waiting); getAllEcgData and getAllPpgData are the whole filtered ECG and PPG kept so far.
 */
public interface DetectManager {
    void setCallback(DetectCallback callback);

    void startDetect();

    void stopDetect();

    void release();

    List<Double> takeEcgData();

    List<Double> getAllEcgData();

    List<Double> takePpgData();

    List<Double> getAllPpgData();

    int getEcgSize();

    int getProcessedCount();

    void onDisconnect(int code);
}
