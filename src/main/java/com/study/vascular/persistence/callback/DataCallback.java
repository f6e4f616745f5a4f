package com.study.vascular.persistence.callback;

/**
 * Result of an asynchronous database operation, delivered on the main thread.
 */
public interface DataCallback<T> {

    void onSuccess(T data);

    void onError(Throwable throwable);
}
