/*
 * Uploads the latest DetectResult to DETECT_RESULT, reusing the session check, error handling and
 * notifications of DayDetectPresenter. Only the success and failure notifications are overridden,
 * so they report code 107. A row matching time and account id is updated, or a new one is created
 * when the query returns OBJECT_NOT_FOUND. After a successful save the record is marked uploaded,
 * stored locally and reported to DetectDataManager by its time. Errors from the query or the save
 * go straight to handleError.
 */
package com.study.vascular.ui.detect.presenter;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.study.common.log.LogUtils;
import com.study.vascular.helper.DetectDataManager;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.DetectResultDao;
import com.study.vascular.persistence.dao.DetectResultStore;

import org.greenrobot.eventbus.EventBus;

public class LastDetectResultPresenter extends DayDetectPresenter {

    public void uploadLastDetectResult(DetectResult lastDetectResult, boolean showToast) {
        // This is the inherited public checkSession. Its session-invalid callback, like the one
        // from the inherited handleError, uses the parent's notifySessionInvalid. That method is
        // not overridden here, so it reports 105.
        if (checkSession()) return;
        ParseQuery.getQuery("DETECT_RESULT")
                .whereEqualTo(DetectResultDao.Properties.Time.name, lastDetectResult.getTime())
                .whereEqualTo(DetectResultDao.Properties.AccountId.name, lastDetectResult.getAccountId())
                .getFirstInBackground((parseObject, e) -> {
                    onLastDetectResultQuery(lastDetectResult, showToast, parseObject, e);
                });
    }

    private void onLastDetectResultQuery(DetectResult lastDetectResult, boolean showToast, ParseObject object, ParseException e) {
        if (object != null) {
            // 更新数据
            saveLastDetectResult(lastDetectResult, object, showToast);
        } else if (ParseException.OBJECT_NOT_FOUND == e.getCode()) {
            // 保存新的数据
            saveLastDetectResult(lastDetectResult, null, showToast);
        } else {
            handleError(e);
        }
    }

    private void saveLastDetectResult(DetectResult lastDetectResult, ParseObject object, boolean showToast) {
        if (object == null) {
            object = new ParseObject("DETECT_RESULT");
        }

        // Checked again because the session may have expired during the query.
        if (checkSession()) return;
        DetectDataManager.getInstance().fillDetectResultObject(lastDetectResult, object);

        object.saveInBackground(e -> {
            onLastDetectResultSaved(lastDetectResult, showToast, e);
        });
    }

    private void onLastDetectResultSaved(DetectResult lastDetectResult, boolean showToast, ParseException e) {
        if (e == null) {
            lastDetectResult.setUploadState("1");
            DetectResultStore.getInstance().save(lastDetectResult);
            DetectDataManager.getInstance().onDetectResultUploaded(lastDetectResult.getTime());
            LogUtils.i(TAG, "insertUserToParse parse 上传成功 last " + showToast);
            // With showToast false, the save completes without a view callback, without changing
            // the uploading flag and without posting an event.
            if (showToast) {
                notifySuccess();
                DetectDataManager.getInstance().setUploading(false);
                EventBus.getDefault().post(new EventBusBean(11));
            }
        } else {
            handleError(e);
        }
    }

    @Override
    protected void notifySuccess() {
        if (mView != null) {
            mView.onUploadSuccess(107);
        }
    }

    @Override
    protected void notifyFailure() {
        if (mView != null) {
            mView.onUploadFailure(107);
        }
    }
}
