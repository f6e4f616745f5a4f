/*
 * Fetches the project's informed consents through the research platform's authentication provider
 * and hands the view either the list or a message and code. A reply is handled only while a view
 * is attached.
 */
package com.study.vascular.ui.detect.presenter;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.study.vascular.ui.detect.contract.AgreementContract;
import com.study.vascular.utils.AppConfig;

/**
 * Loads the project's consents from the research platform.
 */
public class AgreementPresenter extends AgreementContract.Presenter {

    @Override
    public void loadInformedConsents() {
        addSubscription(BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider()
                .getInformedConsents(AppConfig.PROJECT_ID).subscribe(resp -> {
                    if (mView == null) {
                        return;
                    }
                    // A successful reply counts only with at least two consents; a null list or
                    // one with zero or one entry goes to the failure callback with the reply's
                    // message and code.
                    if (resp.getSuccess() && resp.getData() != null && resp.getData().size() > 1) {
                        mView.onInformedConsentsSuccess(resp.getData());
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
