/*
 * Uploads one DetectResult to the Parse class DETECT_RESULT and reports results to the view with
 * code 106. An existing row is matched by account id and time. The query callback updates the
 * found row or builds a new one, DetectDataManager fills its fields, and the background save's
 * callback stores the record locally as uploaded. On a failed query or save, the record's time
 * goes to addDetectResultKey and the error goes to handleError. Every successful save notifies the
 * view.
 */
package com.study.vascular.ui.detect.presenter;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.study.common.log.LogUtils;
import com.study.vascular.helper.DetectDataManager;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.DetectResultDao;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.ui.detect.contract.DetectResultBasePresenter;

public class DetectResultPresenter extends DetectResultBasePresenter {

    public void uploadDetectResult(DetectResult detectResult) {
        // Returns early when no user is logged in. checkSession has already notified the view.
        if (checkSession()) return;
        ParseQuery.getQuery("DETECT_RESULT")
                .whereEqualTo(DetectResultDao.Properties.AccountId.name, detectResult.getAccountId())
                .whereEqualTo(DetectResultDao.Properties.Time.name, detectResult.getTime())
                .getFirstInBackground(((object, e) -> {
                    onDetectResultQuery(detectResult, object, e);
                }));
    }

    /**
     * An existing row is overwritten. OBJECT_NOT_FOUND leads to a new row. Any other error counts
     * as a failed upload.
     */
    private void onDetectResultQuery(DetectResult detectResult, ParseObject object, ParseException e) {
        if (object != null) {
            LogUtils.i(TAG, " saveDetectResult 已经保存过 ");
            saveDetectResult(detectResult, object);
        } else if (ParseException.OBJECT_NOT_FOUND == e.getCode()) {
            LogUtils.i(TAG, " saveDetectResult 没有保存过");
            // 保存新的数据
            saveNewDetectResult(detectResult);
        } else {
            DetectDataManager.getInstance().addDetectResultKey(detectResult.getTime());
            handleError(e);
        }
    }

    private void saveNewDetectResult(DetectResult detectResult) {
        ParseObject parseObject = new ParseObject("DETECT_RESULT");
        saveDetectResult(detectResult, parseObject);
    }

    private void saveDetectResult(DetectResult detectResult, ParseObject object) {
        // The check is repeated because the session can lapse between the query and the save.
        if (checkSession()) return;
        DetectDataManager.getInstance().fillDetectResultObject(detectResult, object);
        object.saveInBackground(e -> {
            onDetectResultSaved(detectResult, e);
        });
    }

    private void onDetectResultSaved(DetectResult detectResult, ParseException e) {
        if (e == null) {
            // Marks the record as uploaded ("1") and writes it back to DetectResultStore before
            // notifying the view.
            detectResult.setUploadState("1");
            DetectResultStore.getInstance().save(detectResult);
            notifySuccess();
            LogUtils.i(TAG, "insertUserToParse parse 上传成功：");
        } else {
            DetectDataManager.getInstance().addDetectResultKey(detectResult.getTime());
            handleError(e);
        }
    }

    private boolean checkSession() {
        if (ParseUser.getCurrentUser() == null) {
            LogUtils.i(TAG, "checkSession ParseUser.getCurrentUser() == null");
            notifySessionInvalid();
            return true;
        }
        return false;
    }

    /**
     * Session-token errors raise the 106 session-invalid callback. Other codes are logged and
     * reported as an upload failure.
     */
    private void handleError(ParseException e) {
        if (ParseException.INVALID_SESSION_TOKEN == e.getCode()) {
            LogUtils.e(TAG, "parse 服务 session 失效");
            notifySessionInvalid();
        } else {
            LogUtils.e(TAG, "code " + e.getCode() + " errMsg " + e.getMessage());
            notifyFailure();
        }
    }

    private void notifySuccess() {
        if (mView != null) {
            mView.onUploadSuccess(106);
        }
    }

    private void notifyFailure() {
        if (mView != null) {
            mView.onUploadFailure(106);
        }
    }

    private void notifySessionInvalid() {
        if (mView != null) {
            mView.onUploadSessionInvalid(106);
        }
    }
}
