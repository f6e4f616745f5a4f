package com.study.vascular.ui.callback;

import com.study.vascular.base.BaseView;

/**
 * Outcome of joining the study on the research platform.
 */
public interface JoinProjectView extends BaseView {
    /** Joined. */
    void onJoinProjectSuccess();

    /** Not joined; the platform's message ("user has joined in app" when already a member). */
    void onJoinProjectFail(String errorMsg);
}
