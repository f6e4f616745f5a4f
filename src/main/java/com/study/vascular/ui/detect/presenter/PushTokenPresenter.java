/*
 * Keeps the Parse PUSH_TOKEN row for the current study id in step with the device push token, and
 * tells the view whether to keep polling or to log out. queryPushToken fetches the row for the
 * cached studyId. The callback creates a row when none exists, or hands the found row to
 * checkPushToken, which compares the tokens. Every save ends in onTokenSaved, which signals
 * polling on success. studyId is shared state and must be set, through initStudyId or getStudyId,
 * before queryPushToken does anything.
 */
package com.study.vascular.ui.detect.presenter;

import android.text.TextUtils;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.study.common.log.LogUtils;
import com.study.vascular.base.BasePresenter;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.ui.detect.contract.PushTokenContract;

public class PushTokenPresenter extends BasePresenter<PushTokenContract.PushTokenView> {
    /**
     * Cached user study id. It stays empty until initStudyId or getStudyId fills it from
     * UserInfoManager.
     */
    private String studyId;

    public void initStudyId() {
        this.studyId = getStudyId();
    }

    public void queryPushToken(String pushToken, int flag) {
        LogUtils.i(TAG, "polling query token queryToken flag " + flag);
        // With no study id or no logged-in user, the call returns silently and the view gets no
        // callback.
        if (TextUtils.isEmpty(studyId)) {
            LogUtils.i(TAG, "queryToken mUserStudyId isEmpty flag " + flag);
            return;
        }
        if (ParseUser.getCurrentUser() == null) {
            return;
        }
        ParseQuery.getQuery("PUSH_TOKEN")
                .whereEqualTo("userStudyId", studyId)
                .getFirstInBackground((parseObject, parseException) -> {
                    onPushTokenQuery(pushToken, flag, parseObject, parseException);
                });
    }

    private void onPushTokenQuery(String pushToken, int flag, ParseObject parseObject, ParseException parseException) {
        if (parseObject != null) {
            LogUtils.i(TAG, " queryToken 查询成功");
            checkPushToken(parseObject, pushToken, flag);
        } else if (ParseException.OBJECT_NOT_FOUND == parseException.getCode()) {
            LogUtils.i(TAG, " queryToken 查询无数据");
            ParseObject pushTokenBean = new ParseObject("PUSH_TOKEN");
            ParseUser user = ParseUser.getCurrentUser();
            if (user == null) {
                LogUtils.i(TAG, " queryToken ParseUser.getCurrentUser() == null");
                notifySessionInvalid();
                return;
            }

            pushTokenBean.put("userStudyId", studyId);
            saveToken(pushTokenBean, pushToken);
        } else {
            LogUtils.i(TAG, " queryToken handleOther");
            handleError(parseException);
        }
    }

    /**
     * Puts pushToken on the given row, whether new or existing, and saves it. Success leads to
     * onPolling.
     */
    public void saveToken(ParseObject pushTokenBean, String pushToken) {
        LogUtils.i(TAG, "saveToken ");
        //保存token
        pushTokenBean.put("pushToken", pushToken);
        pushTokenBean.saveInBackground(e -> {
            onTokenSaved(e);
        });
    }

    private void onTokenSaved(ParseException e) {
        if (e == null) {
            LogUtils.i(TAG, "saveToken onPolling");
            notifyPolling();
        } else {
            LogUtils.i(TAG, "saveToken handleOther");
            handleError(e);
        }
    }

    /**
     * Only an invalid session token reaches the view, with code 108. Other errors are logged and
     * the view is not called.
     */
    private void handleError(ParseException e) {
        if (ParseException.INVALID_SESSION_TOKEN == e.getCode()) {
            LogUtils.e(TAG, "parse 服务 session 失效");
            notifySessionInvalid();
        } else {
            LogUtils.e(TAG, "code " + e.getCode() + " errMsg " + e.getMessage());
        }
    }

    private void checkPushToken(ParseObject parseObject, String pushToken, int flag) {
        String queryPushToken = parseObject.getString("pushToken");
        LogUtils.i(TAG, "onQuerySuccess pushToken " + queryPushToken + "\n" + "token " + pushToken);
        // An empty stored token is filled in rather than compared.
        if (TextUtils.isEmpty(queryPushToken) || queryPushToken == null) {
            saveToken(parseObject, pushToken);
            return;
        }
        // pushToken must be non-null here. Example: stored "A" and device "A" gives polling.
        // Stored "A" and device "B" with flag 2 overwrites the row with "B" and polls after the
        // save. With any other flag, the view is told to log out.
        if (pushToken.equals(queryPushToken)) {
            LogUtils.i(TAG, "onQuerySuccess onPolling ");
            notifyPolling();
        } else {
            if (flag == 2) {
                saveToken(parseObject, pushToken);
            } else {
                LogUtils.i(TAG, "onQuerySuccess onLoginOut ");
                notifyLoginOut();
            }
        }
    }

    /**
     * Reads from UserInfoManager only while the cached value is empty. Once studyId is set, later
     * changes in UserInfoManager are not picked up.
     */
    public String getStudyId() {
        if (TextUtils.isEmpty(studyId)) {
            this.studyId = UserInfoManager.getInstance().getUserStudyId();
        }
        return studyId;
    }

    private void notifySessionInvalid() {
        if (mView != null) {
            mView.onSessionInvalid(108);
        }
    }

    private void notifyPolling() {
        if (mView != null) {
            mView.onPolling();
        } else {
            LogUtils.i(TAG, "polling query mView == null ");
        }
    }

    private void notifyLoginOut() {
        if (mView != null) {
            mView.onLoginOut();
        }
    }
}
