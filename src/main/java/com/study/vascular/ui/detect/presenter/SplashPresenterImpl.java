package com.study.vascular.ui.detect.presenter;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.provider.AuthenticationProvider;
import com.study.vascular.ui.detect.contract.SplashContract;
import com.study.vascular.utils.AppConfig;

/**
 * Asks the research platform whether the user is signed in, and for the project's consents.
 */
public class SplashPresenterImpl extends SplashContract.SplashPresenter {

    @Override
    public void checkSignIn(String projectId) {
        if (mView != null) {
            mView.onCheckSignIn(provider().isSignedIn());
        }
    }

    @Override
    public void getInformedConsents(String projectId) {
        addSubscription(provider().getInformedConsents(projectId).subscribe(resp -> {
            if (mView == null) {
                return;
            }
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

    private static AuthenticationProvider provider() {
        return BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider();
    }
}
