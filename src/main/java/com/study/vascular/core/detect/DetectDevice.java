package com.study.vascular.core.detect;

/**
 * A source of measurement packets. attach(null) stops the reports.
 */
public interface DetectDevice {
    void attach(DetectMonitor monitor);

    void start();

    void stop();
}
