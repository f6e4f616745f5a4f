/*
 * Requests the project's questionnaires from the research platform and reads the newest detection
 * record from the local result store. Each result goes to the home view only while it is attached.
 * Questionnaire replies split into loaded, unsuccessful reply and failed request.
 */
package com.study.vascular.ui.detect.presenter;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.ui.detect.contract.HomeContract;
import com.study.vascular.utils.AppConfig;

import java.util.List;

/**
 * The current account's latest stored result (none counts as a query error, the empty state) and
 * the research project's questionnaires.
 */
public class HomePresenterImpl extends HomeContract.HomePresenter {

    @Override
    public void loadRemoteData() {
        addSubscription(BridgeManager2.getInstance(AppConfig.APP_ID).getBridgeDataProvider()
                .getQuestionnaires(AppConfig.PROJECT_ID)
                .subscribe(resp -> {
                    if (mView == null) {
                        return;
                    }
                    if (resp.getSuccess()) {
                        mView.onQuestionnaireLoaded(resp.getData());
                    } else {
                        mView.onQuestionnaireError(resp);
                    }
                }, error -> {
                    if (mView != null) {
                        mView.onQuestionnaireRequestFailed(error.getMessage());
                    }
                }));
    }

    @Override
    public void queryLastResult() {
        // The store answers with a list, and only its first element reaches the view as the latest
        // result.
        DetectResultStore.getInstance().queryLastAsync(new DataCallback<List<DetectResult>>() {
            @Override
            public void onSuccess(List<DetectResult> data) {
                if (mView == null) {
                    return;
                }
                // A null or empty list is reported through onQueryError with an
                // IllegalStateException, so the view handles it in the same path as a database
                // error.
                if (data == null || data.isEmpty()) {
                    mView.onQueryError(new IllegalStateException("no result"));
                } else {
                    mView.onLatestResult(data.get(0));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (mView != null) {
                    mView.onQueryError(throwable);
                }
            }
        });
    }
}
