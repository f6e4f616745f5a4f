/*
 * Reads the sign-in state synchronously from the uploader's authentication provider and fetches
 * the consent list asynchronously, reporting both to the splash view.
 */
package com.study.vascular.ui.detect.presenter;

import com.study.vascular.ui.detect.contract.SplashContract;
import com.study.vascular.upload.HiResearchUploader;

/**
 * Asks the research platform whether the user is signed in, and for the project's consents.
 */
public class SplashPresenterImpl extends SplashContract.SplashPresenter {

    @Override
    public void checkSignIn(String projectId) {
        if (mView != null) {
            mView.onCheckSignIn(HiResearchUploader.getInstance().getAuthenticationProvider().isSignedIn());
        }
    }

    @Override
    public void getInformedConsents(String projectId) {
        addSubscription(HiResearchUploader.getInstance().getAuthenticationProvider().getInformedConsents(projectId).subscribe(resp -> {
            if (mView == null) {
                return;
            }
            // Success needs a non-empty consent list. An empty or null list goes to the failure
            // callback with the reply's message and code, and a failed request with the
            // exception's message and class name.
            if (resp.getSuccess() && resp.getData() != null && !resp.getData().isEmpty()) {
                mView.onInformedConsentsLoaded(resp.getData());
            } else {
                mView.onInformedConsentsFail(resp.getMessage(), String.valueOf(resp.getCode()));
            }
        }, error -> {
            if (mView != null) {
                mView.onInformedConsentsFail(error.getMessage(), error.getClass().getSimpleName());
            }
        }));
    }
}
