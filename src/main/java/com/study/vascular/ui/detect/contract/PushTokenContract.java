/*
 * Callbacks for polling, logging out, and an invalid session that carries its goal.
 */
package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BaseView;

/** The view of PushTokenPresenter. */
public interface PushTokenContract {

    interface PushTokenView extends BaseView {
        void onPolling();

        void onLoginOut();

        void onSessionInvalid(int goal);
    }
}
