package com.study.vascular.ui.detect.contract;

import com.huawei.hiresearch.bridge.model.consent.InformedConsent;
import com.study.vascular.base.BasePresenter;
import com.study.vascular.base.BaseView;

import java.util.List;

/**
 * The agreements screen asks the research platform for the project's consents (user agreement,
 * privacy statement) when none are cached.
 */
public interface AgreementContract {

    interface View extends BaseView {
        void onInformedConsentsFail(String errorMsg, String type);

        void onInformedConsentsSuccess(List<InformedConsent> informedConsents);
    }

    abstract class Presenter extends BasePresenter<View> {
        public abstract void loadInformedConsents();
    }
}
