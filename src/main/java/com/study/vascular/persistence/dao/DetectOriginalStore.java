/*
 * Stores and reads DetectOriginal rows (raw detection data, per the class doc) through greenDAO,
 * using one shared instance. Writes run only when MemoryChecker reports enough memory; otherwise a
 * toast is shown. Reads are scoped to the user study id from UserInfoManager and run synchronously
 * on the calling thread.
 */
package com.study.vascular.persistence.dao;

import android.text.TextUtils;

import com.study.common.log.LogUtils;
import com.study.vascular.utils.ToastUtils;
import com.study.common.utils.Utils;
import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.DaoSession;
import com.study.vascular.persistence.bean.DetectOriginal;
import com.study.vascular.persistence.bean.DetectOriginalDao;
import com.study.vascular.persistence.devices.DatabaseManager;
import com.study.vascular.utils.MemoryChecker;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 检测原始数据 数据的操作类
 */
public class DetectOriginalStore {

    private static final String TAG = DetectOriginalStore.class.getSimpleName();

    public static DetectOriginalStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final DetectOriginalStore INSTANCE = new DetectOriginalStore();
    }

    private DaoSession getSession() {
        return DatabaseManager.getInstance().getDaoSession();
    }

    private DetectOriginalDao getDao() {
        return getSession().getDetectOriginalDao();
    }

    /**
     * 保存
     */
    public void save(DetectOriginal bean) {
        LogUtils.i(TAG, " save bean ");
        // When the check fails, the bean is dropped with no return signal to the caller; only the
        // toast tells the user.
        if (MemoryChecker.hasEnoughMemory()) {
            getDao().insertOrReplace(bean);
        } else {
            ToastUtils.showShortToast(getMemoryNotEnoughMessage());
        }
    }

    private String getMemoryNotEnoughMessage() {
        return Utils.getApp().getString(R.string.memory_not_enough);
    }

    public void delete(DetectOriginal bean) {
        // greenDAO deletes the row matching this entity's primary key.
        getDao().delete(bean);
    }

    /**
     * 查询未上传的
     */
    public List<DetectOriginal> queryNotUploaded() {
        String userStudyId = UserInfoManager.getInstance().getUserStudyId();
        // Returns null rather than an empty list when no user study id is available, so callers
        // must check for null.
        if (TextUtils.isEmpty(userStudyId)) return null;
        QueryBuilder<DetectOriginal> builder = getDao().queryBuilder()
                .where(DetectOriginalDao.Properties.UserStudyId.eq(userStudyId))
                .where(DetectOriginalDao.Properties.IsUpload.eq(0));
        Query<DetectOriginal> query = builder.build();
        return query.list();
    }
}
