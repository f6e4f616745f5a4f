/*
 * A vendor sensor stream: set the listener, then start and stop delivery.
 */
package com.study.vascular.core.detect;

public interface DetectBridge {
    void setListener(DetectListener listener);

    void start();

    void stop();
}
