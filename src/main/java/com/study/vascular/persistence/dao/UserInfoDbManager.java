/*
 * Gives single-instance access to the UserInfoBean table through greenDAO. Every query is limited
 * to the study id that UserInfoManager currently holds. The synchronous methods run on the calling
 * thread. The asynchronous ones open a fresh AsyncSession whose listener, wrapped in
 * AsyncCallbackWrapper, is delivered on the main thread.
 */
package com.study.vascular.persistence.dao;

import com.study.common.utils.Utils;
import com.study.vascular.utils.ToastUtils;
import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.callback.AsyncCallbackWrapper;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.bean.DaoSession;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.bean.UserInfoBeanDao;
import com.study.vascular.persistence.devices.DatabaseManager;
import com.study.vascular.utils.MemoryChecker;

import org.greenrobot.greendao.async.AsyncSession;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class UserInfoDbManager {

    private static final String TAG = UserInfoDbManager.class.getSimpleName();

    /**
     * The holder class is loaded on the first getInstance call. The JVM's class initialisation
     * then creates the single instance lazily and only once.
     */
    private static class InstanceHolder{
        private static final UserInfoDbManager INSTANCE = new UserInfoDbManager();
    }

    public static UserInfoDbManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Each call opens a new session, so each async operation has its own listener and does not
     * replace another's.
     */
    private AsyncSession getAsyncSession() {
        return getDaoSession().startAsyncSession();
    }

    private DaoSession getDaoSession() {
        return DatabaseManager.getInstance().getDaoSession();
    }


    private UserInfoBeanDao getUserInfoBeanDao() {
        return getDaoSession().getUserInfoBeanDao();
    }

    /**
     * A null bean returns before any work is done. Low memory shows a toast and skips the write.
     * In both cases dataCallback is never called.
     */
    public void saveUserInfoAsync(UserInfoBean userInfoBean, DataCallback dataCallback) {
        if (userInfoBean == null)
            return;
        if (MemoryChecker.hasEnoughMemory()) {
            AsyncSession asyncSession = this.getAsyncSession();
            asyncSession.setListenerMainThread(new AsyncCallbackWrapper(dataCallback));
            asyncSession.insertOrReplace(userInfoBean);
        } else {
            ToastUtils.showShortToast(this.getNotEnoughMemoryMessage());
        }
    }

    private String getNotEnoughMemoryMessage() {
        return Utils.getApp().getString(R.string.memory_not_enough);
    }

    /**
     * The write runs on the calling thread. insertOrReplace overwrites any row that has the same
     * key.
     */
    public void saveUserInfo(UserInfoBean userInfo) {
        if (userInfo == null)
            return;
        getUserInfoBeanDao().insertOrReplace(userInfo);
    }

    public void deleteUserInfo(UserInfoBean userInfo) {
        getUserInfoBeanDao().delete(userInfo);
    }

    /**
     * 获取当前登录用户的信息
     */
    public UserInfoBean getCurrentUserInfo() {
        // The count is taken over the whole table, not just this study. The query then wants flag
        // 0 for the current study id; unique() returns null when no row matches and throws when
        // more than one does.
        String studyId = getCurrentUserStudyId();
        long count = getUserInfoBeanDao().queryBuilder().count();
        if (count > 0) {
            return getUserInfoBeanDao().queryBuilder()
                    .where(UserInfoBeanDao.Properties.UserStudyId.eq(studyId))
                    .where(UserInfoBeanDao.Properties.Flag.eq(0))
                    .build().unique();
        }
        return null;
    }

    private String getCurrentUserStudyId() {
        return UserInfoManager.getInstance().getUserStudyId();
    }

    /**
     * This finds the current study's rows with flag 1, oldest first, and delivers the list to
     * dataCallback on the main thread.
     */
    public void queryUploadedUserInfoAsync(DataCallback<List<UserInfoBean>> dataCallback) {
        String studyId = getCurrentUserStudyId();
        AsyncSession asyncSession = this.getAsyncSession();
        asyncSession.setListenerMainThread(new AsyncCallbackWrapper(dataCallback));
        QueryBuilder<UserInfoBean> queryBuilder = getUserInfoBeanDao().queryBuilder()
                .where(UserInfoBeanDao.Properties.UserStudyId.eq(studyId))
                .where(UserInfoBeanDao.Properties.Flag.eq(1))
                .orderAsc(UserInfoBeanDao.Properties.Time);
        asyncSession.queryList(queryBuilder.build());
    }

    /**
     * This is synchronous and ignores the flag, so it returns every profile row for the current
     * study id in ascending time order.
     */
    public List<UserInfoBean> listAllUserInfo() {
        String studyId = getCurrentUserStudyId();
        QueryBuilder<UserInfoBean> queryBuilder = getUserInfoBeanDao().queryBuilder()
                .where(UserInfoBeanDao.Properties.UserStudyId
                                .eq(studyId))
                .orderAsc(UserInfoBeanDao.Properties.Time);
        return queryBuilder.build().list();
    }
}
