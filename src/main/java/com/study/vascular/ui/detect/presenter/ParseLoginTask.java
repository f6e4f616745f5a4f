/*
 * Registers a listener on SessionStore and starts it. The first result decides the outcome, and
 * the listener is removed after it. Subclasses override onLoginSuccess and onLoginFailed.
 */
package com.study.vascular.ui.detect.presenter;

import com.study.common.log.LogUtils;
import com.study.common.login.LoginListener;
import com.study.vascular.base.BaseView;
import com.study.vascular.helper.SessionStore;

/**
 * Logs in to Parse again with the research platform's session (through SessionStore), then calls
 * back once, on the main thread: onLoginSuccess() or onLoginFailed(). release() stops listening.
 */
public abstract class ParseLoginTask {
    private static final String TAG = "ParseLoginTask";
    /**
     * True between start() and the first result or release(); finish() checks it so only one
     * callback fires.
     */
    private boolean waiting;

    private final LoginListener listener = new LoginListener() {
        @Override
        public void onSuccess() {
            if (finish()) {
                onLoginSuccess();
            }
        }

        @Override
        public void onFailure(Throwable e) {
            LogUtils.e(TAG, "Parse login failed " + e);
            if (finish()) {
                onLoginFailed();
            }
        }

        @Override
        public void onCancel() {
            // A cancelled login is reported the same way as a failed one.
            if (finish()) {
                onLoginFailed();
            }
        }
    };

    public ParseLoginTask(BaseView host) {
    }

    public void start() {
        waiting = true;
        SessionStore.getInstance().addListener(listener);
        SessionStore.getInstance().start();
    }

    public void release() {
        waiting = false;
        SessionStore.getInstance().removeListener(listener);
    }

    /**
     * Returns true once per start(): it clears waiting and unregisters the listener, so later
     * events from SessionStore are ignored.
     */
    private boolean finish() {
        if (!waiting) {
            return false;
        }
        release();
        return true;
    }

    public void onLoginSuccess() {
    }

    public void onLoginFailed() {
        LogUtils.w(TAG, "onLoginFailed");
    }
}
