package com.study.vascular.ui.callback;

import com.study.vascular.base.BaseView;

/**
 * View of the Parse query presenters. The account presenter's callbacks lead to the same methods.
 */
public interface LoadListener extends BaseView {
    void onResult(int goal, String accountId);

    void onFailure(int goal, String msg, String accountId);

    void onSessionExpired();

    default void onUserInfoLoaded(int flag, String accountId) {
        onResult(flag, accountId);
    }

    default void onUserInfoFailed(int flag, String msg, String studyId) {
        onFailure(flag, msg, studyId);
    }

    default void onSessionInvalid() {
        onSessionExpired();
    }
}
