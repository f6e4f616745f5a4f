package com.study.vascular.ui.callback;

import com.study.vascular.base.BaseView;

/**
 * View of the Parse query presenters.
 */
public interface LoadListener extends BaseView {
    void onResult(int goal, String accountId);

    void onFailure(int goal, String msg, String accountId);

    void onSessionExpired();
}
