/*
 * Both calls go through HiResearchUploader's authentication provider and report to the LoginView
 * only while one is attached. Sign-in splits its result four ways: unsuccessful query, missing
 * project data, success, and request error.
 */
package com.study.vascular.ui.detect.presenter;

import com.huawei.hiresearch.bridge.model.consent.InformedConsent;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.study.vascular.base.BasePresenter;
import com.study.vascular.model.AuthInfo;
import com.study.vascular.ui.callback.LoginView;
import com.study.vascular.upload.HiResearchUploader;

import java.util.List;

/**
 * Signs the Huawei account in to the research project and signs the consents the user accepted.
 */
public class AuthPresenter extends BasePresenter<LoginView> {

    public void authenticate(String projectId, AuthHuaweiId authHuaweiId) {
        addSubscription(HiResearchUploader.getInstance().getAuthenticationProvider().signIn(projectId, authHuaweiId.getUnionId()).subscribe(resp -> {
            if (mView == null) {
                return;
            }
            // An unsuccessful reply passes the whole response, a successful one without data
            // passes only its message, and returned data is paired with the account in an
            // AuthInfo.
            if (!resp.getSuccess()) {
                mView.onSignInQueryFail(resp);
            } else if (resp.getData() == null) {
                mView.onSignInProjectFail(resp.getMessage());
            } else {
                mView.onHiResearchSignInSuccess(new AuthInfo(authHuaweiId, resp.getData()));
            }
        }, error -> {
            if (mView != null) {
                mView.onSignInProjectError(error.getMessage());
            }
        }));
    }

    /**
     * signedIdsJson goes back to the view on success, for it to store.
     */
    public void saveConsents(String projectId, List<InformedConsent> consents, String signedIdsJson) {
        addSubscription(HiResearchUploader.getInstance().getAuthenticationProvider().signInformedConsents(projectId, consents).subscribe(resp -> {
            if (mView == null) {
                return;
            }
            // The caller's JSON is not read here; it passes through unchanged, so the view stores
            // it only after the platform has accepted the signatures.
            if (resp.getSuccess()) {
                mView.onConsentsSuccess(signedIdsJson);
            } else {
                mView.onConsentsFail(resp.getMessage());
            }
        }, error -> {
            if (mView != null) {
                mView.onConsentsFail(error.getMessage());
            }
        }));
    }
}
