package com.study.vascular.core.connect;

/**
 * The device store as a controller sees it: the last bound device, and where a controller puts a
 * device whose state changed.
 */
public interface BltConnection {
    BltDevice getLastDevice();

    void saveDevice(BltDevice device);
}
