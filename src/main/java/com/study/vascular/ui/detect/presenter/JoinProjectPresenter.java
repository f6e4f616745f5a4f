/*
 * Sends a join request for the given project through the platform's authentication provider and
 * reports success or failure to the attached view.
 */
package com.study.vascular.ui.detect.presenter;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.study.vascular.base.BasePresenter;
import com.study.vascular.ui.callback.JoinProjectView;
import com.study.vascular.utils.AppConfig;

/**
 * Joins the study on the research platform with the signed-in session.
 */
public class JoinProjectPresenter extends BasePresenter<JoinProjectView> {

    public void joinProject(String projectId) {
        addSubscription(BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider()
                .joinProject(projectId).subscribe(resp -> {
                    if (mView == null) {
                        return;
                    }
                    // An unsuccessful reply and a failed request both end in onJoinProjectFail,
                    // carrying the reply's or the exception's message.
                    if (resp.getSuccess()) {
                        mView.onJoinProjectSuccess();
                    } else {
                        mView.onJoinProjectFail(resp.getMessage());
                    }
                }, error -> {
                    if (mView != null) {
                        mView.onJoinProjectFail(error.getMessage());
                    }
                }));
    }
}
