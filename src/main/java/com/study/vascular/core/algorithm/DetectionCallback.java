package com.study.vascular.core.algorithm;

import com.study.vascular.core.detect.RawData;

/**
 * VascularDetector's report: 30 good seconds were diagnosed, or a packet failed with a code.
 */
public interface DetectionCallback {
    void onFinish();

    void onError(int code, RawData data);
}
