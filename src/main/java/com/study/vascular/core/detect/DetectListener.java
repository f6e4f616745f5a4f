package com.study.vascular.core.detect;

/**
 * Sensor readings as a vendor bridge delivers them.
 */
public interface DetectListener {
    void onSensorItem(SensorItem item);

    void onError(int code);
}
