/*
 * Downloads user information rows from the Parse class USER_INFO_BEAN and stores them locally,
 * including an optional profile photo. queryUserInfo fetches the single flag-0 row for a study id.
 * queryValidUser fetches the flag-1, effective rows. Both hand their results to
 * AsyncExecutor.TaskExecutor and end in downloadPhoto. downloadPhoto turns each row into a
 * UserInfoBean, saves the photo file when there is one, and then calls saveUserInfoLocally. That
 * method writes the database and calls onResult with the caller's flag.
 */
package com.study.vascular.ui.detect.presenter;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.study.common.log.LogUtils;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.bean.UserInfoBeanDao;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.ui.detect.contract.AccountBasePresenter;
import com.study.vascular.utils.AsyncExecutor;
import com.study.vascular.utils.BitmapUtils;
import com.study.vascular.utils.SpUtils;

import java.util.List;

public class UserInfoPresenter extends AccountBasePresenter {

    @Override
    public void queryUserInfo(String userStudyId, int flag) {
        ParseQuery.getQuery("USER_INFO_BEAN")
                .whereEqualTo(UserInfoBeanDao.Properties.UserStudyId.name, userStudyId)
                .whereEqualTo(UserInfoBeanDao.Properties.Flag.name, 0)
                .getFirstInBackground((parseObject, parseException) -> {
                    onUserInfoQuery(flag, userStudyId, parseObject, parseException);
                });
    }

    private void onUserInfoQuery(int flag, String userStudyId, ParseObject parseObject, ParseException parseException) {
        if (parseObject != null) {
            // Parsing, the photo download and the database writes run on the executor rather than
            // on the Parse callback thread.
            AsyncExecutor.TaskExecutor.execute(() -> saveUserInfo(parseObject, flag));
        } else {
            // OBJECT_NOT_FOUND and other errors reach onFailure along with the study id. Only an
            // invalid session token raises onSessionExpired.
            if (ParseException.OBJECT_NOT_FOUND == parseException.getCode()) {
                notifyError("parse OBJECT_NOT_FOUND 查询无数据", userStudyId);
                LogUtils.i(TAG, "parse 查询无数据");
            } else if (ParseException.INVALID_SESSION_TOKEN == parseException.getCode()) {
                LogUtils.e(TAG, "parse INVALID_SESSION_TOKEN " + parseException.getCode());
                notifySessionInvalid();
            } else {
                notifyError("parse 查询无数据" + parseException.getMessage(), userStudyId);
                LogUtils.e(TAG, "parse 其他类型错误" + parseException.getCode());
            }
        }
    }

    private void saveUserInfo(ParseObject parseObject, int flag) {
        downloadPhoto(parseObject, flag);
    }

    @Override
    public void queryValidUser(String userStudyId) {
        ParseQuery.getQuery("USER_INFO_BEAN")
                .whereEqualTo(UserInfoBeanDao.Properties.UserStudyId.name, userStudyId)
                .whereEqualTo(UserInfoBeanDao.Properties.Flag.name, 1)
                .whereEqualTo(UserInfoBeanDao.Properties.Effective.name, 1)
                .whereEqualTo("effective", 1)
                .findInBackground((objects, e) -> {
                    onValidUserQuery(userStudyId, objects, e);
                });
    }

    /**
     * An empty list is reported as no data, and so is OBJECT_NOT_FOUND. Every other error code is
     * reported to the view as an expired session.
     */
    private void onValidUserQuery(String userStudyId, List objects, ParseException e) {
        if (objects != null) {
            if (objects.size() == 0) {
                notifyError("parse 查询无数据", userStudyId);
                return;
            }
            AsyncExecutor.TaskExecutor.execute(() -> saveUserInfoList(objects));
        } else if (ParseException.OBJECT_NOT_FOUND == e.getCode()) {
            LogUtils.i(TAG, "parse 查询无数据");
            notifyError("parse 查询无数据", userStudyId);
        } else {
            LogUtils.e(TAG, "parse onSessionInValid " + e.getCode());
            notifySessionInvalid();
        }
    }

    private void saveUserInfoList(List objects) {
        saveUserInfoEntries(objects);
    }

    public void downloadPhoto(ParseObject parseObject, int flag) {
        // For flag 101 only, consent versions are synced from the row before it is parsed.
        if (flag == 101) {
            UserInfoManager.getInstance().syncConsentVersions(parseObject);
        }
        UserInfoBean userInfoBean = UserInfoManager.getInstance().parseUserInfo(parseObject);
        ParseFile parseFile = parseObject.getParseFile("photo");
        // A row without a photo is saved at once. Otherwise saving waits for the download
        // callback.
        if (parseFile == null) {
            saveUserInfoLocally(userInfoBean, flag);
            LogUtils.i(TAG, " downLoadFile imageFile2 == null ");
            return;
        }

        parseFile.getDataInBackground(((data, e) -> {
            onPhotoDownloaded(userInfoBean, flag, data, e);
        }));
    }

    private void onPhotoDownloaded(UserInfoBean userInfoBean, int flag, byte[] data, com.parse.ParseException exception) {
        if (data != null) {
            // The image is written to the path held in userPhoto. A failed write or missing data
            // is only logged.
            if (BitmapUtils.getInstance().saveImage(data, userInfoBean.getUserPhoto())) {
                LogUtils.i(TAG, " downloadImage 本地保存成功 ");
                LogUtils.i(TAG, " downPhoto data length " + data.length);
            } else {
                LogUtils.i(TAG, " downloadImage 本地保存失败 ");
            }
        } else {
            LogUtils.i(TAG, "没有数据");
        }
        // Runs whether or not the photo was saved, so the record is still stored and onResult
        // still fires.
        saveUserInfoLocally(userInfoBean, flag);
    }

    private void saveUserInfoLocally(UserInfoBean userInfoBean, int flag) {
        UserInfoDbManager.getInstance().saveUserInfo(userInfoBean);
        // Only flag 101 replaces the current user info and sets QUERY_ACCOUNT. Flag 102 rows from
        // queryValidUser are only stored.
        if (flag == 101) {
            UserInfoManager.getInstance().setUserInfo(userInfoBean);
            SpUtils.putBoolean("QUERY_ACCOUNT", true);
        }

        // 查询成功
        // 所有的UserBean 都存储
        String accountId = userInfoBean.getAccountId();
        // Every stored account gets a false value in SpUtils under its own account id as the key.
        SpUtils.putBoolean(accountId, false);
        notifyUserInfoLoaded(flag, accountId);
    }


    /**
     * Each download completes on its own, so onResult fires once per row, in no fixed
     * order.
     */
    private void saveUserInfoEntries(List<ParseObject> objects) {
        for (ParseObject parseObject : objects) {
            // Flag 102 keeps these rows from changing the current user or the consent versions.
            downloadPhoto(parseObject, 102);
        }
    }

    private void notifyUserInfoLoaded(int flag, String accountId) {
        if (mView != null) {
            mView.onResult(flag, accountId);
        }
    }

    private void notifyError(String errorMsg, String userStudyId) {
        if (mView != null) {
            // The error code is always 0, so the message text and the study id are what tell
            // failures apart.
            mView.onFailure(0, errorMsg, userStudyId);
        }
    }

    private void notifySessionInvalid() {
        if (mView != null) {
            mView.onSessionExpired();
        }
    }
}
