package com.study.vascular.ui.detect.contract;

import com.huawei.hiresearch.bridge.model.consent.InformedConsent;
import com.study.vascular.base.BasePresenter;
import com.study.vascular.base.BaseView;

import java.util.List;

/**
 * The splash asks whether the user is signed in to the research platform and for its consents.
 */
public interface SplashContract {

    interface SplashView extends BaseView {
        void onCheckSignIn(boolean isSignIn);

        void onInformedConsentsLoaded(List<InformedConsent> informedConsents);

        void onInformedConsentsFail(String errorMsg, String type);
    }

    abstract class SplashPresenter extends BasePresenter<SplashView> {
        public abstract void checkSignIn(String projectId);

        public abstract void getInformedConsents(String projectId);
    }
}
