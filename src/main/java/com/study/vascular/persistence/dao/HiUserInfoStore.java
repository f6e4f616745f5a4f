/*
 * Saves, deletes and lists HiUserInfo rows (band user information, per the class doc) through
 * greenDAO, using one shared instance. Null beans are ignored on save and delete, and a save also
 * requires MemoryChecker to report enough memory. Listing is scoped to the user study id from
 * UserInfoManager and runs synchronously.
 */
package com.study.vascular.persistence.dao;

import android.text.TextUtils;

import com.study.common.log.LogUtils;
import com.study.vascular.utils.ToastUtils;
import com.study.common.utils.Utils;
import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.DaoSession;
import com.study.vascular.persistence.bean.HiUserInfo;
import com.study.vascular.persistence.bean.HiUserInfoDao;
import com.study.vascular.persistence.devices.DatabaseManager;
import com.study.vascular.utils.MemoryChecker;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 手环用户信息数据库操作帮助类
 */
public class HiUserInfoStore {

    private static final String TAG = HiUserInfoStore.class.getSimpleName();

    public static HiUserInfoStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final HiUserInfoStore INSTANCE = new HiUserInfoStore();
    }

    private DaoSession getSession() {
        return DatabaseManager.getInstance().getDaoSession();
    }

    private HiUserInfoDao getDao() {
        return getSession().getHiUserInfoDao();
    }

    /** 添加 或更新 */
    public void save(HiUserInfo bean) {
        // Logging happens before the null check, so a null bean is logged as null and then
        // ignored.
        LogUtils.d(TAG, " save bean " + bean);
        if (bean == null) return;
        if (MemoryChecker.hasEnoughMemory()) {
            getDao().insertOrReplace(bean);
        } else {
            ToastUtils.showShortToast(getMemoryNotEnoughMessage());
        }
    }

    private String getMemoryNotEnoughMessage() {
        return Utils.getApp().getString(R.string.memory_not_enough);
    }

    public void delete(HiUserInfo hiUserInfo) {
        LogUtils.d(TAG, " deleteHiUserInfo bean " + hiUserInfo);
        // A null argument returns silently instead of reaching the DAO, which deletes by primary
        // key.
        if (hiUserInfo == null) return;
        getDao().delete(hiUserInfo);
    }

    /** 查询所有用户信息 */
    public List<HiUserInfo> queryAll() {
        String userStudyId = UserInfoManager.getInstance().getUserStudyId();
        // Without a user study id, the method logs an error and returns null, not an empty list.
        if (TextUtils.isEmpty(userStudyId)) {
            LogUtils.e(TAG, " quereyAll userStudyId == null ");
            return null;
        }
        QueryBuilder<HiUserInfo> builder = getDao().queryBuilder()
                .where(HiUserInfoDao.Properties.UserStudyId.eq(userStudyId));
        Query<HiUserInfo> query = builder.build();
        return query.list();
    }
}
