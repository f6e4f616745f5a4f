package com.study.vascular.core.detect;

/**
 * What a detect device reports to the session: each 100 ms packet, and errors.
 */
public interface DetectMonitor {
    void onDataResponse(RawData data);

    void onError(int code);

    void onDisconnect(int code);
}
