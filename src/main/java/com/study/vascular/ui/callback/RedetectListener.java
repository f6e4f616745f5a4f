package com.study.vascular.ui.callback;

/**
 * "Measure again" from the error screen.
 */
public interface RedetectListener {
    void onRedetect();
}
