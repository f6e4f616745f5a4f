/*
 * Uploads one DayDetect record to the Parse class DAY_DETECT and reports the outcome to the view
 * with code 105. uploadDayDetect looks for a row with the record's key and account id. The query
 * callback either reuses the row it finds or creates a new one. DetectDataManager then fills the
 * row, and the row is saved in the background. A successful save marks the record as uploaded in
 * the local store. A failed query or save passes the key back to addDayDetectKey and sends the
 * error to handleError.
 */
package com.study.vascular.ui.detect.presenter;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.study.common.log.LogUtils;
import com.study.vascular.helper.DetectDataManager;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DayDetectDao;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.ui.detect.contract.DayDetectBasePresenter;

import org.greenrobot.eventbus.EventBus;

public class DayDetectPresenter extends DayDetectBasePresenter {

    /**
     * showToast controls the success path. When true, a successful save also notifies the view,
     * clears the uploading flag and posts an event. When false, the view hears nothing on success.
     */
    public void uploadDayDetect(DayDetect dayDetect, boolean showToast) {
        // checkSession returns true when no user is logged in, so true here means stop. The view
        // has already been told the session is invalid.
        if (checkSession()) return;
        ParseQuery.getQuery("DAY_DETECT")
                .whereEqualTo(DayDetectDao.Properties.Key.name, dayDetect.getKey())
                .whereEqualTo(DayDetectDao.Properties.AccountId.name, dayDetect.getAccountId())
                .getFirstInBackground(((parseObject, e) -> {
                    onDayDetectQuery(dayDetect, showToast, parseObject, e);
                }));
    }

    /**
     * There are three outcomes. A found row is updated in place. OBJECT_NOT_FOUND means no row
     * exists yet, so a new one is created. Any other error counts as a failed upload.
     */
    private void onDayDetectQuery(DayDetect dayDetect, boolean showToast, ParseObject object, ParseException e) {
        if (object != null) {
            saveDayDetect(dayDetect, object, showToast);
        } else if (ParseException.OBJECT_NOT_FOUND == e.getCode()) {
            saveDayDetect(dayDetect, null, showToast);
        } else {
            DetectDataManager.getInstance().addDayDetectKey(dayDetect.getKey());
            handleError(e);
        }
    }

    public boolean checkSession() {
        if (ParseUser.getCurrentUser() == null) {
            LogUtils.i(TAG, "checkSession ParseUser.getCurrentUser() == null");
            notifySessionInvalid();
            return true;
        }
        return false;
    }

    private void saveDayDetect(DayDetect dayDetect, ParseObject object, boolean showToast) {
        if (object == null) {
            object = new ParseObject("DAY_DETECT");
        }
        // The session is checked again because it may have ended while the lookup query was
        // running.
        if (checkSession()) return;
        DetectDataManager.getInstance().fillDayDetectObject(dayDetect, object);
        object.saveInBackground(e -> {
            onDayDetectSaved(dayDetect, showToast, e);
        });
    }

    private void onDayDetectSaved(DayDetect dayDetect, boolean showToast, ParseException e) {
        if (e == null) {
            // Upload state "1" marks the record as uploaded before it is written back to
            // DayDetectStore.
            dayDetect.setUploadState("1");
            DayDetectStore.getInstance().save(dayDetect);
            DetectDataManager.getInstance().onDayDetectUploaded(dayDetect.getKey());
            if (showToast) {
                notifySuccess();
                LogUtils.i(TAG, "insertUserToParse parse 上传成功：");
                DetectDataManager.getInstance().setUploading(false);
                EventBus.getDefault().post(new EventBusBean(11));
            }
        } else {
            DetectDataManager.getInstance().addDayDetectKey(dayDetect.getKey());
            handleError(e);
        }
    }

    /**
     * An invalid session token gets the session-invalid callback. Every other Parse error code is
     * logged with its message and reported as a plain failure.
     */
    protected void handleError(ParseException e) {
        if (ParseException.INVALID_SESSION_TOKEN == e.getCode()) {
            LogUtils.e(TAG, "parse 服务 session 失效");
            notifySessionInvalid();
        } else {
            LogUtils.e(TAG, "code " + e.getCode() + " errMsg " + e.getMessage());
            notifyFailure();
        }
    }

    protected void notifySuccess() {
        if (mView != null) {
            mView.onUploadSuccess(105);
        }
    }

    protected void notifyFailure() {
        if (mView != null) {
            mView.onUploadFailure(105);
        }
    }

    protected void notifySessionInvalid() {
        if (mView != null) {
            mView.onUploadSessionInvalid(105);
        }
    }
}
