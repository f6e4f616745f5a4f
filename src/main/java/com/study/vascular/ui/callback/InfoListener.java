package com.study.vascular.ui.callback;

import com.study.vascular.base.BaseView;

/**
 * A screen whose Parse upload of the user's record can find the session expired.
 */
public interface InfoListener extends BaseView {
    void onSessionExpired();
}
