/*
 * The presenter loads the latest local result and the remote questionnaire list; the view gets
 * each of them or its failure.
 */
package com.study.vascular.ui.detect.contract;

import com.huawei.hiresearch.bridge.model.bridge.QuestionnaireInfos;
import com.huawei.hiresearch.bridge.model.response.bridge.QuestionnaireInfosResp;
import com.study.vascular.base.BasePresenter;
import com.study.vascular.base.BaseView;
import com.study.vascular.persistence.bean.DetectResult;

/**
 * The home tab's latest local result and the platform's questionnaire list.
 */
public interface HomeContract {

    interface HomeTabView extends BaseView {
        void onLatestResult(DetectResult result);

        void onQueryError(Throwable throwable);

        void onQuestionnaireLoaded(QuestionnaireInfos questionnaireInfos);

        /**
         * Questionnaire failures come two ways: a response that arrived, or just a message.
         */
        void onQuestionnaireError(QuestionnaireInfosResp resp);

        void onQuestionnaireRequestFailed(String msg);
    }

    abstract class HomePresenter extends BasePresenter<HomeTabView> {
        public abstract void loadRemoteData();

        public abstract void queryLastResult();
    }
}
