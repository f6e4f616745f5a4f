/*
 * Uploads a questionnaire's ID and answer list through the platform's data provider. The attached
 * callback hears submitted, rejected reply or failed request.
 */
package com.study.vascular.ui.detect.presenter;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.study.vascular.base.BasePresenter;
import com.study.vascular.model.StrategiedQuestionnaireInfo;
import com.study.vascular.persistence.listener.SubmitCallback;
import com.study.vascular.utils.AppConfig;

/**
 * Sends a questionnaire's answers to the research platform.
 */
public class QuestionnairePresenter extends BasePresenter<SubmitCallback> {

    public void submitQuestionnaire(StrategiedQuestionnaireInfo questionnaire) {
        addSubscription(BridgeManager2.getInstance(AppConfig.APP_ID).getBridgeDataProvider()
                .uploadQuestionnaire(questionnaire.getId(), questionnaire.getQuestionResultList()).subscribe(resp -> {
                    if (mView == null) {
                        return;
                    }
                    // A rejected reply hands the whole response to the callback, while a failed
                    // request passes only the exception's message.
                    if (resp.getSuccess()) {
                        mView.onSubmitted();
                    } else {
                        mView.onSubmitFailed(resp);
                    }
                }, error -> {
                    if (mView != null) {
                        mView.onSubmitError(error.getMessage());
                    }
                }));
    }
}
