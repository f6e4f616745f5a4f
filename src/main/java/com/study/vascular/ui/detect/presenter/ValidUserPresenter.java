/*
 * Finds the most recently updated USER_INFO_BEAN row with flag 0 and effective 1. When one exists,
 * its user study id is recorded in UserInfoManager, the join_study preference is set, and the view
 * is told a valid user was found. Failures reach the view as onQueryFailed with the Parse
 * exception. The exception is an invalid session token, which raises onSessionInvalid instead.
 */
package com.study.vascular.ui.detect.presenter;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.study.common.log.LogUtils;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.UserInfoBeanDao;
import com.study.vascular.ui.detect.contract.ValidUserBasePresenter;
import com.study.vascular.utils.SpUtils;

public class ValidUserPresenter extends ValidUserBasePresenter {

    public void checkValidUser() {
        ParseQuery.getQuery("USER_INFO_BEAN")
                .whereEqualTo(UserInfoBeanDao.Properties.Flag.name, 0)
                .whereEqualTo(UserInfoBeanDao.Properties.Effective.name, 1)
                .orderByDescending("updatedAt")
                .getFirstInBackground((parseObject, parseException) -> {
                    onValidUserResult(parseObject, parseException);
                });
    }

    private void onValidUserResult(ParseObject parseObject, ParseException parseException) {
        if (parseObject != null) {
            LogUtils.d(TAG, "parse 查询成功： object " + parseObject);
            String userStudyId = parseObject.getString(UserInfoBeanDao.Properties.UserStudyId.name);
            UserInfoManager.getInstance().setUserStudyId(userStudyId);
            LogUtils.d(TAG, "downValidUser userStudyId " + userStudyId);
            // join_study is set before the view callback, so the preference is already true when
            // onValidUserFound runs.
            SpUtils.putBoolean("join_study", true);
            notifyJoined();
        } else {
            // OBJECT_NOT_FOUND, CONNECTION_FAILED and unknown codes all reach onQueryFailed. The
            // branches differ only in what they log.
            if (ParseException.OBJECT_NOT_FOUND == parseException.getCode()) {
                LogUtils.d(TAG, "OBJECT_NOT_FOUND");
                notifyError(parseException);
            } else if (ParseException.INVALID_SESSION_TOKEN == parseException.getCode()) {
                LogUtils.e(TAG, "INVALID_SESSION_TOKEN  getCode " + parseException.getCode());
                notifySessionInvalid();
            } else if (ParseException.CONNECTION_FAILED == parseException.getCode()) {
                LogUtils.e(TAG, "CONNECTION_FAILED getCode " + parseException.getCode());
                notifyError(parseException);
            } else {
                LogUtils.e(TAG, "parse queryVisit其他类型错误码 " + parseException.getCode());
                notifyError(parseException);
            }
        }
    }

    private void notifyJoined() {
        if (mView != null) {
            mView.onValidUserFound();
        }
    }

    private void notifyError(ParseException e) {
        if (mView != null) {
            mView.onQueryFailed(e);
        }
    }

    private void notifySessionInvalid() {
        if (mView != null) {
            mView.onSessionInvalid();
        }
    }
}
