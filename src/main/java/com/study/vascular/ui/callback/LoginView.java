/*
 * Each step of signing in, first to the research platform and then the consents step, has its own
 * success and failure callbacks.
 */
package com.study.vascular.ui.callback;

import com.huawei.hiresearch.bridge.model.response.authentication.UserSessionResp;
import com.study.vascular.base.BaseView;
import com.study.vascular.model.AuthInfo;

/**
 * The sign-in screen as AuthPresenter reports to it.
 */
public interface LoginView extends BaseView {
    void onHiResearchSignInSuccess(AuthInfo authInfo);

    void onSignInProjectFail(String errorMsg);

    void onSignInQueryFail(UserSessionResp response);

    void onSignInProjectError(String errorMsg);

    void onConsentsSuccess(String signedIdsJson);

    void onConsentsFail(String errorMsg);
}
