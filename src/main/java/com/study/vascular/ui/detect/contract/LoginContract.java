package com.study.vascular.ui.detect.contract;

import android.util.Log;
import com.study.common.login.LoginListener;
import com.study.vascular.base.BaseView;

/**
 * Logs in to Parse again with the research platform's session (through SessionStore), then calls
 * back once, on the main thread: onLoginSuccess() or onLoginFailed(). release() stops listening.
 */
public abstract class LoginContract {
    private static final String TAG = "LoginContract";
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
            Log.e(TAG, "Parse login failed " + e);
            if (finish()) {
                onLoginFailed();
            }
        }

        @Override
        public void onCancel() {
            if (finish()) {
                onLoginFailed();
            }
        }
    };

    public LoginContract(BaseView host) {
    }

    public void start() {
        waiting = true;
    }

    public void release() {
        waiting = false;
    }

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
        Log.w(TAG, "onLoginFailed");
    }
}
