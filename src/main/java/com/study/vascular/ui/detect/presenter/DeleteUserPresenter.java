/*
 * Finds every Parse object whose account ID column matches the user and deletes them all in one
 * background call. The query error and the delete result both go to one handler.
 */
package com.study.vascular.ui.detect.presenter;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.study.common.log.LogUtils;
import com.study.vascular.base.BasePresenter;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.bean.UserInfoBeanDao;
import com.study.vascular.ui.callback.PersonalInfoView;

/**
 * Deletes a relative's USER_INFO_BEAN record on Parse and tells the view the outcome.
 */
public class DeleteUserPresenter extends BasePresenter<PersonalInfoView> {

    public void deleteUser(UserInfoBean user) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("USER_INFO_BEAN");
        // The column is looked up by the same name as the local DAO property for AccountId.
        query.whereEqualTo(UserInfoBeanDao.Properties.AccountId.name, user.getAccountId());
        query.findInBackground((objects, e) -> {
            if (e != null) {
                onResult(e);
            } else {
                ParseObject.deleteAllInBackground(objects, this::onResult);
            }
        });
    }

    private void onResult(ParseException e) {
        if (view == null) {
            return;
        }
        // A null exception means success. An invalid session token is reported on its own so the
        // view can react to the expired session; any other code is logged and shown as a sync
        // error.
        if (e == null) {
            view.onSyncSuccess();
        } else if (ParseException.INVALID_SESSION_TOKEN == e.getCode()) {
            view.onSessionExpired();
        } else {
            LogUtils.e(TAG, "deleteUser Code " + e.getCode() + " errMsg " + e.getMessage());
            view.onSyncError();
        }
    }
}
