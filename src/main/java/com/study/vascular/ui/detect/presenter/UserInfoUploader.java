/*
 * Saves user info to Parse as a USER_INFO_BEAN object, but only while a Parse user is logged in.
 * UserInfoManager fills the object from the bean, and the save runs in the background. The result
 * maps to one of three view calls: saved, failed or session expired. Session expired is also used
 * when there is no current user.
 */
package com.study.vascular.ui.detect.presenter;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.study.common.log.LogUtils;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.ui.detect.contract.BaseUploadPresenter;

public class UserInfoUploader extends BaseUploadPresenter {


    public void saveUserInfo(UserInfoBean bean) {
        ParseObject parseObject = new ParseObject("USER_INFO_BEAN");
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            LogUtils.i(TAG, "saveUserInfo ParseUser.getCurrentUser() == null");
            onSessionExpired();
            return;
        }
        UserInfoManager.getInstance().saveUserInfo(bean, parseObject);
        parseObject.saveInBackground(ex -> onSaveResult(ex));
    }

    private void onSaveResult(ParseException error) {
        if (error == null) {
            onSaveSuccess();
            LogUtils.i(TAG, "insertUserToParse parse 上传成功：");
        } else {
            handleError(error);
        }
    }

    private void handleError(ParseException error) {
        LogUtils.e(TAG, "handleOther Error");
        // Only INVALID_SESSION_TOKEN is treated as an expired session. Any other Parse error code
        // counts as an ordinary save failure.
        if (ParseException.INVALID_SESSION_TOKEN == error.getCode()) {
            LogUtils.e(TAG, "parse 服务 session 失效");
            onSessionExpired();
        } else {
            onSaveFailure();
        }
    }

    /**
     * Each of these view calls is skipped when no view is attached.
     */
    private void onSaveSuccess() {
        if (null != mView) {
            mView.showSaveSuccess();
        }
    }

    private void onSaveFailure() {
        if (null != mView) {
            mView.showSaveFailure();
        }
    }

    private void onSessionExpired() {
        if (mView != null) {
            mView.showSessionExpired();
        }
    }
}
