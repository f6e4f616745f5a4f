/*
 * Defines the measuring presenter's operations: starting with a result callback, polling, timeout
 * and countdown handling, ending with a code, and stopping.
 */
package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.core.detect.DetectCallback;
import com.study.vascular.persistence.bean.DetectResult;

/**
 * The measuring screen and its presenter.
 */
public interface DetectContract {

    /**
     * Adds nothing to the top-level DetectingView, which is the type the presenter below is bound
     * to.
     */
    interface DetectingView extends com.study.vascular.ui.detect.contract.DetectingView {
    }

    abstract class DetectingBasePresenter extends BasePresenter<com.study.vascular.ui.detect.contract.DetectingView> {
        public abstract void start(DetectCallback<DetectResult> callback);

        public abstract void onDetectEnd(int code);

        public abstract void stop();

        public abstract void pollData();

        public abstract void startTimeout();

        public abstract void cancelTimeout();

        public abstract void onCountdown(int countDown);
    }
}
