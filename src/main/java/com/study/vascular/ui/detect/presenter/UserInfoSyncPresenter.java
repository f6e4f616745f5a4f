/*
 * Uploads a user's profile to the Parse class USER_INFO_BEAN, updating the account's existing row
 * or creating one. syncUserInfo queries by account id, onUserInfoQueried picks the found row or a
 * new object, updateUserInfo fills and saves it, and onUserInfoSaved reports success, session
 * expiry or error to the view. Subclasses can add fields through prepareParseObject just before
 * the save.
 */
package com.study.vascular.ui.detect.presenter;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.study.common.log.LogUtils;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.bean.UserInfoBeanDao;
import com.study.vascular.ui.detect.contract.UserInfoSyncBasePresenter;

public class UserInfoSyncPresenter extends UserInfoSyncBasePresenter {

    @Override
    public void syncUserInfo(final UserInfoBean user) {
        //先查询parse中该账号的记录
        ParseQuery<ParseObject> query = ParseQuery.getQuery("USER_INFO_BEAN");
        query.whereEqualTo(UserInfoBeanDao.Properties.AccountId.name, user.getAccountId());
        query.getFirstInBackground((parseObject, e) -> onUserInfoQueried(user, parseObject, e));
    }

    /**
     * getFirstInBackground reports no match as OBJECT_NOT_FOUND, so that code leads to creating a
     * new row rather than to an error.
     */
    private void onUserInfoQueried(UserInfoBean user, ParseObject parseObject, ParseException e) {
        if (parseObject != null) {
            updateUserInfo(user, parseObject);
        } else {
            if (ParseException.OBJECT_NOT_FOUND == e.getCode()) {
                updateUserInfo(user, null);
            } else if (ParseException.INVALID_SESSION_TOKEN == e.getCode()) {
                notifySessionExpired();
            } else {
                notifyError(e);
                LogUtils.e(TAG, "修改失败 Code " + e.getCode() + " errMsg " + e.getMessage());
            }
        }
    }

    private void updateUserInfo(UserInfoBean user, ParseObject parseObject) {
        ParseObject target = parseObject;
        if (target == null) {
            target = new ParseObject("USER_INFO_BEAN");
        }

        UserInfoManager.getInstance().putUserInfo(user, target);
        // Runs after putUserInfo, so a subclass can add fields or override ones set from the bean.
        prepareParseObject(target);
        target.saveInBackground(e -> onUserInfoSaved(e));
    }

    private void onUserInfoSaved(ParseException e) {
        if (e == null) {
            notifySuccess();
            LogUtils.e(TAG, "insertUserToParse parse 修改成功：");
        } else {
            if (ParseException.INVALID_SESSION_TOKEN == e.getCode()) {
                notifySessionExpired();
            } else {
                notifyError(e);
            }
        }
    }

    private void notifySuccess() {
        if (view != null) {
            view.onSyncSuccess();
        }
    }

    private void notifyError(ParseException e) {
        LogUtils.e(TAG, "修改失败 Code " + e.getCode() + " errMsg " + e.getMessage());
        if (view != null) {
            view.onSyncError();
        }
    }

    private void notifySessionExpired() {
        LogUtils.e(TAG, "parse 服务 session 失效");
        if (view != null) {
            view.onSessionExpired();
        }
    }

    /**
     * Empty here, so the base class saves only what putUserInfo sets.
     */
    protected void prepareParseObject(ParseObject parseObject) {

    }

}
