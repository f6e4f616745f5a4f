package com.study.vascular.core.detect;

/**
 * Session to screen. onResult codes: 0 result ready, 10020 first data, 5002 already running,
 * 5003 algorithm failure, 4003 no result from the algorithm.
 */
public interface DetectCallback<T> {
    void onResult(int code, T result);

    void onDataFull();

    void onReady();

    void onError(int code);
}
