/*
 * Writes and queries PpgBean rows through greenDAO as one shared instance, and also holds one
 * in-memory timestamp that callers set and read. Every write first checks MemoryChecker and shows
 * a toast instead of writing when memory is short. Each async operation opens its own
 * AsyncSession, attaches an AsyncCallbackWrapper as a main-thread listener and then queues the
 * work, so results arrive through the caller's DataCallback.
 */
package com.study.vascular.persistence.dao;

import com.study.vascular.utils.ToastUtils;
import com.study.common.utils.Utils;
import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.DaoSession;
import com.study.vascular.persistence.bean.PpgBean;
import com.study.vascular.persistence.bean.PpgBeanDao;
import com.study.vascular.persistence.callback.AsyncCallbackWrapper;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.devices.DatabaseManager;
import com.study.vascular.utils.MemoryChecker;

import org.greenrobot.greendao.async.AsyncSession;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class PpgStore {

    /**
     * Kept only in memory on the singleton and starts at 0; no method here persists it or uses it
     * in a query.
     */
    private long ppgTimestamp;

    private static final class InstanceHolder {
        private static final PpgStore INSTANCE = new PpgStore();
    }

    /**
     * The constructor is private, so getInstance is the way to obtain the store.
     */
    private PpgStore() {
    }

    public static PpgStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setPpgTimestamp(long timestamp) {
        this.ppgTimestamp = timestamp;
    }

    public long getPpgTimestamp() {
        return ppgTimestamp;
    }

    private AsyncSession getAsyncSession() {
        DaoSession daoSession = getSession();
        return daoSession.startAsyncSession();
    }

    private DaoSession getSession() {
        return DatabaseManager.getInstance().getDaoSession();
    }

    private PpgBeanDao getDao() {
        return getSession().getPpgBeanDao();
    }

    /**
     * Synchronized on the singleton, so two saveAll transactions cannot run at the same time; save
     * and saveAsync do not take this lock.
     */
    public synchronized void saveAll(List<PpgBean> allList) {
        if (MemoryChecker.hasEnoughMemory()) {
            getDao().insertOrReplaceInTx(allList);
        } else {
            ToastUtils.showShortToast(getMemoryNotEnoughMessage());
        }
    }

    public void save(PpgBean ppgBean) {
        if (MemoryChecker.hasEnoughMemory()) {
            getDao().insertOrReplace(ppgBean);
        } else {
            ToastUtils.showShortToast(getMemoryNotEnoughMessage());
        }
    }

    public void saveAsync(PpgBean bean, DataCallback dataCallback) {
        // When memory is short, the callback is never called, because the wrapper is only created
        // in the writing branch.
        if (MemoryChecker.hasEnoughMemory()) {
            AsyncSession session = getAsyncSession();
            AsyncCallbackWrapper wrapper = new AsyncCallbackWrapper(dataCallback);
            session.setListenerMainThread(wrapper);
            session.insertOrReplace(bean);
        } else {
            ToastUtils.showShortToast(getMemoryNotEnoughMessage());
        }
    }

    private String getMemoryNotEnoughMessage() {
        return Utils.getApp().getString(R.string.memory_not_enough);
    }

    /**
     * 查询没有上传的 count条
     */
    public void queryNotUploadedAsync(int count, DataCallback<List<PpgBean>> dataCallback) {
        AsyncSession session = getAsyncSession();
        AsyncCallbackWrapper wrapper = new AsyncCallbackWrapper(dataCallback);
        session.setListenerMainThread(wrapper);
        // There is no account filter and no ordering, so up to count rows with Isupload false may
        // come back from any account, in whatever order the database returns.
        Query<PpgBean> query = getDao().queryBuilder()
                .where(PpgBeanDao.Properties.Isupload.eq(false))
                .limit(count)
                .build();
        session.queryList(query);
    }

    public void queryByTimeAsync(long time, DataCallback<PpgBean> dataCallback) {
        AsyncSession session = getAsyncSession();
        AsyncCallbackWrapper wrapper = new AsyncCallbackWrapper(dataCallback);
        session.setListenerMainThread(wrapper);

        // The account id is read when the query is built. queryUnique delivers a single bean or
        // null, and fails if more than one row matches.
        QueryBuilder<PpgBean> queryBuilder = getDao().queryBuilder()
                .where(PpgBeanDao.Properties.AccountId.eq(UserInfoManager.getInstance().getAccountId()))
                .where(PpgBeanDao.Properties.Time.eq(time));
        Query<PpgBean> query = queryBuilder.build();
        session.queryUnique(query);
    }

}
