package com.study.vascular.persistence.callback;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;

/**
 * Hands the result or the error of a greenDAO async operation to a DataCallback. The stores set
 * it with setListenerMainThread, so it runs on the main thread. A null callback drops the outcome.
 */
public class AsyncCallbackWrapper implements AsyncOperationListener {

    private final DataCallback callback;

    public AsyncCallbackWrapper(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAsyncOperationCompleted(AsyncOperation operation) {
        if (callback == null) {
            return;
        }
        if (operation.isFailed()) {
            callback.onError(operation.getThrowable());
        } else {
            callback.onSuccess(operation.getResult());
        }
    }
}
