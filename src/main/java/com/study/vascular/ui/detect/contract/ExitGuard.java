package com.study.vascular.ui.detect.contract;

import android.app.Activity;

import com.study.vascular.base.BasePresenter;

/**
 * The main screen's back handling: the screen is the view, the presenter decides whether a back
 * press leaves the app.
 */
public interface ExitGuard {

    interface View {
        boolean isFlagEnabled();

        void openDevicePage();
    }

    abstract class Presenter extends BasePresenter<View> {
        public abstract void handleBackPressed(Activity activity);
    }
}
