/*
 * Saves, deletes and lists DeviceInfo rows (band information, per the class doc) through greenDAO,
 * using one shared instance. A save is skipped with a toast when MemoryChecker reports low memory.
 * Listing is limited to the user study id held by UserInfoManager and runs synchronously.
 */
package com.study.vascular.persistence.dao;

import android.text.TextUtils;

import com.study.common.log.LogUtils;
import com.study.vascular.utils.ToastUtils;
import com.study.common.utils.Utils;
import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.DaoSession;
import com.study.vascular.persistence.bean.DeviceInfo;
import com.study.vascular.persistence.bean.DeviceInfoDao;
import com.study.vascular.persistence.devices.DatabaseManager;
import com.study.vascular.utils.MemoryChecker;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 手环信息数据库操作帮助类
 */
public class DeviceInfoStore {

    private static final String TAG = DeviceInfoStore.class.getSimpleName();

    public static DeviceInfoStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final DeviceInfoStore INSTANCE = new DeviceInfoStore();
    }

    private DaoSession getSession() {
        return DatabaseManager.getInstance().getDaoSession();
    }

    private DeviceInfoDao getDao() {
        return getSession().getDeviceInfoDao();
    }

    /** 添加 或更新 */
    public void save(DeviceInfo bean) {
        // The bean is concatenated into the log message before the memory check, so its string
        // form is logged even when nothing is saved.
        LogUtils.d(TAG, " save bean " + bean);
        if (MemoryChecker.hasEnoughMemory()) {
            getDao().insertOrReplace(bean);
        } else {
            ToastUtils.showShortToast(getMemoryNotEnoughMessage());
        }
    }

    private String getMemoryNotEnoughMessage() {
        return Utils.getApp().getString(R.string.memory_not_enough);
    }

    public void delete(DeviceInfo deviceInfo) {
        // greenDAO deletes the row matching this entity's primary key.
        getDao().delete(deviceInfo);
    }

    /** 查询所有设备信息 */
    public List<DeviceInfo> queryAll() {
        String userStudyId = UserInfoManager.getInstance().getUserStudyId();
        // Having no user study id yields null rather than an empty list.
        if (TextUtils.isEmpty(userStudyId)) return null;
        QueryBuilder<DeviceInfo> builder = getDao().queryBuilder()
                .where(DeviceInfoDao.Properties.UserStudyId.eq(userStudyId));
        Query<DeviceInfo> query = builder.build();
        return query.list();
    }
}
