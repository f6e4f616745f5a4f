package com.study.vascular.ui.detect.contract;

import android.app.Activity;

import com.study.vascular.base.BasePresenter;

/**
 * The main screen's back handling: the screen is the view, the presenter decides whether a back
 * press leaves the app.
 */
public interface ExitGuard {

    interface SaveCallback2 {
        boolean isFlagEnabled();

        void openDevicePage();
    }

    abstract class ExitGuardImpl extends BasePresenter<SaveCallback2> {
        public abstract void handleBackPressed(Activity activity);
    }
}
