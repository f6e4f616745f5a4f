/*
 * Reads and writes DayDetect rows (daily summary records, per the class doc) through greenDAO,
 * using one shared instance. Each operation asks DatabaseManager for the current DaoSession, so no
 * DAO or session is cached here. Synchronous methods return their results directly. The *Async
 * methods open a fresh AsyncSession, attach an AsyncCallbackWrapper around the caller's
 * DataCallback as a main-thread listener, and then queue the query or write. Every read filters by
 * account id, which is either passed in or taken from UserInfoManager at call time.
 */
package com.study.vascular.persistence.dao;

import android.text.TextUtils;

import com.study.common.log.LogUtils;
import com.study.vascular.utils.ToastUtils;
import com.study.common.utils.Utils;
import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.DaoSession;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DayDetectDao;
import com.study.vascular.persistence.callback.AsyncCallbackWrapper;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.devices.DatabaseManager;
import com.study.vascular.utils.MemoryChecker;

import org.greenrobot.greendao.async.AsyncSession;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 日结报告 数据的操作类
 */
public class DayDetectStore {
    private static final String TAG = DayDetectStore.class.getSimpleName();

    public static DayDetectStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE once, when getInstance first loads this holder class, so the store
     * is built lazily on first use.
     */
    private static class InstanceHolder {
        private static final DayDetectStore INSTANCE = new DayDetectStore();
    }

    /**
     * Each call starts a new AsyncSession, so a listener set on it only hears about operations
     * queued by that same caller.
     */
    private AsyncSession getAsyncSession() {
        DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
        return daoSession.startAsyncSession();
    }

    private DayDetectDao getDao() {
        DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
        return daoSession.getDayDetectDao();
    }

    /**
     * 保存
     */
    public void save(DayDetect bean) {
        // insertOrReplace returns the row id of the written row; the log labels it size, but the
        // number is that id.
        long rowId = getDao().insertOrReplace(bean);
        LogUtils.i(TAG, "insertOrReplace size " + rowId);
    }

    public void saveAll(List<DayDetect> allList) {
        // All rows are written in one transaction, and any existing row with the same primary key
        // is replaced.
        getDao().insertOrReplaceInTx(allList);
        LogUtils.i(TAG, "insert ");
    }

    public void saveAllAsync(List<DayDetect> allList, DataCallback callback) {
        LogUtils.i(TAG, "asyncSaveList ");
        // If the memory check fails, nothing is written and the callback is never invoked, because
        // the wrapper is only created in the writing branch.
        if (MemoryChecker.hasEnoughMemory()) {
            final AsyncSession session = getAsyncSession();
            AsyncCallbackWrapper wrapper = new AsyncCallbackWrapper(callback);
            // The listener is attached before the operation is queued, so it is already in place
            // when the completion is delivered on the main thread.
            session.setListenerMainThread(wrapper);
            session.insertOrReplaceInTx(DayDetect.class, allList);
        } else {
            ToastUtils.showShortToast(getMemoryNotEnoughMessage());
        }
    }

    private String getMemoryNotEnoughMessage() {
        return Utils.getApp().getString(R.string.memory_not_enough);
    }

    public void deleteAll() {
        getDao().deleteAll();
    }

    /**
     * @param accountId 账号
     */
    public void deleteByAccountId(String accountId) {
        LogUtils.i(TAG, "deleteByAccountId ");
        // An empty id is only logged; execution continues and the delete runs with that value.
        if (TextUtils.isEmpty(accountId)) {
            LogUtils.e(TAG, "deleteByAccountId accountId isEmpty ");
        }
        // The delete runs directly in SQL without detaching entities from the session's identity
        // scope, so entities that were already loaded can stay in the session cache.
        getDao().queryBuilder()
                .where(DayDetectDao.Properties.AccountId.eq(accountId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public DayDetect queryByTime(long time, String accountId) {
        LogUtils.i(TAG, "queryDayDetect time " + time);
        if (TextUtils.isEmpty(accountId)) {
            LogUtils.e(TAG, "queryDayDetect accountId isEmpty ");
        }
        // Both conditions are ANDed. If several rows share this account and time, the first one
        // the database returns is used, and an empty result gives null.
        List<DayDetect> list = getDao().queryBuilder()
                .where(DayDetectDao.Properties.AccountId.eq(accountId))
                .where(DayDetectDao.Properties.Time.eq(time))
                .build().list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public DayDetect queryLast(String accountId) {
        LogUtils.i(TAG, "queryLast ");
        if (TextUtils.isEmpty(accountId)) {
            LogUtils.e(TAG, "queryLast accountId isEmpty ");
        }
        // Sorting by Time descending with a limit of one picks the newest row; unique() returns
        // null when the account has no rows.
        return getDao().queryBuilder()
                .where(DayDetectDao.Properties.AccountId.eq(accountId))
                .orderDesc(DayDetectDao.Properties.Time).limit(1)
                .build().unique();
    }

    public DayDetect queryYesterdayLast(String accountId, long time) {
        LogUtils.i(TAG, "queryYesterdayLast time " + time);
        if (TextUtils.isEmpty(accountId)) {
            LogUtils.e(TAG, "queryYesterdayLast accountId isEmpty ");
        }
        // This matches the exact time given rather than ordering rows. unique() returns null when
        // nothing matches and throws a DaoException when more than one row matches.
        return getDao().queryBuilder()
                .where(DayDetectDao.Properties.AccountId.eq(accountId))
                .where(DayDetectDao.Properties.Time.eq(time))
                .build().unique();
    }

    public DayDetect queryByKey(String key) {
        LogUtils.i(TAG, "query ");
        // The account comes from UserInfoManager rather than a parameter, so the result depends on
        // which account is current at call time.
        List<DayDetect> allList = getDao().queryBuilder()
                .where(DayDetectDao.Properties.AccountId.eq(getAccountId()))
                .where(DayDetectDao.Properties.Key.eq(key))
                .build().list();
        if (allList != null && allList.size() > 0) {
            return allList.get(0);
        }
        return null;
    }

    private String getAccountId() {
        return UserInfoManager.getInstance().getAccountId();
    }


    /**
     * 异步查询 uploadState 为 '2' 的数据
     */
    public void queryNotUploadedAsync(DataCallback<List<DayDetect>> dataCallback) {
        String accountId = getAccountId();
        LogUtils.i(TAG, "queryLegacy time ");
        AsyncSession session = getAsyncSession();
        AsyncCallbackWrapper wrapper = new AsyncCallbackWrapper(dataCallback);
        session.setListenerMainThread(wrapper);
        // The query is built on the calling thread and handed to the async session, which runs it
        // and passes the resulting list to the wrapped callback.
        Query<DayDetect> query = getDao().queryBuilder()
                .where(DayDetectDao.Properties.AccountId.eq(accountId))
                .where(DayDetectDao.Properties.UploadState.eq(DayDetect.NOT_UPLOADED))
                .build();
        session.queryList(query);
    }

    public void queryBetweenAsync(long startTime, long endTime, DataCallback dataCallback) {
        String accountId = getAccountId();
        LogUtils.i(TAG, "asyncGetData startTime " + startTime + " endTime " + endTime);
        AsyncSession session = getAsyncSession();
        AsyncCallbackWrapper wrapper = new AsyncCallbackWrapper(dataCallback);
        session.setListenerMainThread(wrapper);

        // Both bounds are inclusive. With startTime 1000 and endTime 2000, rows at 1000 and at
        // 2000 are both returned, in ascending Time order.
        QueryBuilder<DayDetect> builder = getDao().queryBuilder()
                .where(DayDetectDao.Properties.AccountId.eq(accountId))
                .where(DayDetectDao.Properties.Time.ge(startTime))
                .where(DayDetectDao.Properties.Time.le(endTime))
                .orderAsc(DayDetectDao.Properties.Time);
        Query<DayDetect> query = builder.build();
        session.queryList(query);
    }
}
