package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BaseView;

/**
 * Outcome of saving the user record on Parse.
 */
public interface UserInfoView extends BaseView {
    void showSaveSuccess();

    void showSaveFailure();

    /** No valid Parse session: log in again, then save again. */
    void showSessionExpired();
}
