/*
 * Persists DetectResult rows (detection results, per the class doc) and answers time-based queries
 * on them through greenDAO, using one shared instance. Most queries take the account id from
 * UserInfoManager at call time, while queryLast and deleteByAccountId use the id they are given.
 * Synchronous queries return rows directly. The *Async ones build the query, start a new
 * AsyncSession with an AsyncCallbackWrapper listening on the main thread, and queue the query so
 * the result reaches the caller's DataCallback. Single-row lookups identify a row by account and
 * Time.
 */
package com.study.vascular.persistence.dao;

import com.study.common.log.LogUtils;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.DaoSession;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.DetectResultDao;
import com.study.vascular.persistence.callback.AsyncCallbackWrapper;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.devices.DatabaseManager;
import com.study.vascular.utils.DateUtils;

import org.greenrobot.greendao.async.AsyncSession;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 检测计算结果数据 数据的操作类
 */
public class DetectResultStore {

    private static final String TAG = DetectResultStore.class.getSimpleName();

    public static DetectResultStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final DetectResultStore INSTANCE = new DetectResultStore();
    }

    private AsyncSession getAsyncSession() {
        DaoSession daoSession = getSession();
        return daoSession.startAsyncSession();
    }

    private DaoSession getSession() {
        return DatabaseManager.getInstance().getDaoSession();
    }

    private DetectResultDao getDao() {
        return getSession().getDetectResultDao();
    }

    /**
     * 异步查询 uploadState 为 '2' 的数据
     */
    public void queryNotUploadedAsync(DataCallback<List<DetectResult>> dataCallback) {
        String accountId = getAccountId();
        LogUtils.i(TAG, "queryLegacy time ");
        AsyncSession session = getAsyncSession();
        AsyncCallbackWrapper wrapper = new AsyncCallbackWrapper(dataCallback);
        // The listener is set before queryList, so the main-thread callback is in place when the
        // query finishes.
        session.setListenerMainThread(wrapper);
        // Selects the current account's rows whose UploadState equals DetectResult.NOT_UPLOADED,
        // with no ordering.
        Query<DetectResult> query = getDao().queryBuilder()
                .where(DetectResultDao.Properties.AccountId.eq(accountId))
                .where(DetectResultDao.Properties.UploadState.eq(DetectResult.NOT_UPLOADED))
                .build();
        session.queryList(query);
    }

    /**
     * 保存
     */
    public void save(DetectResult bean) {
        // The logged value is the row id returned by insertOrReplace, not a count.
        long rowId = getDao().insertOrReplace(bean);
        LogUtils.i(TAG, "insertOrReplace size " + rowId);
    }

    /**
     * 同步 查询时间段内的数据
     */
    public List<DetectResult> queryBetween(long startTime, long endTime) {
        String accountId = getAccountId();
        LogUtils.i(TAG, "getDataBetween startTime " + startTime + " endTime " + endTime);
        // The range is half-open. With startTime 1000 and endTime 2000, a row at 1000 is returned
        // but one at 2000 is not; queryBetweenAsync includes both ends.
        QueryBuilder<DetectResult> builder = getDao().queryBuilder()
                .where(DetectResultDao.Properties.AccountId.eq(accountId))
                .where(DetectResultDao.Properties.Time.ge(startTime))
                .where(DetectResultDao.Properties.Time.lt(endTime))
                .orderAsc(DetectResultDao.Properties.Time);
        Query<DetectResult> query = builder.build();
        return query.list();
    }

    /**
     * 异步 查询时间段内的数据
     */
    public void queryBetweenAsync(long startTime, long endTime, DataCallback<List<DetectResult>> dataCallback) {
        String accountId = getAccountId();
        LogUtils.i(TAG, "asyncGetData startTime " + startTime + " endTime " + endTime);
        AsyncSession session = getAsyncSession();
        AsyncCallbackWrapper wrapper = new AsyncCallbackWrapper(dataCallback);
        session.setListenerMainThread(wrapper);

        // Both bounds are inclusive. Rows are ordered by Type descending first and only then by
        // Time descending, so they are grouped by type with the newest first within each group.
        QueryBuilder<DetectResult> builder = getDao().queryBuilder()
                .where(DetectResultDao.Properties.AccountId.eq(accountId))
                .where(DetectResultDao.Properties.Time.ge(startTime))
                .where(DetectResultDao.Properties.Time.le(endTime))
                .orderDesc(DetectResultDao.Properties.Type)
                .orderDesc(DetectResultDao.Properties.Time);
        Query<DetectResult> query = builder.build();
        session.queryList(query);
    }

    public void deleteByAccountId(String accountId) {
        LogUtils.i(TAG, "deleteByAccountId  ");
        // Deletes directly in SQL, leaving already loaded entities in the session's identity
        // scope.
        getDao().queryBuilder()
                .where(DetectResultDao.Properties.AccountId.eq(accountId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 根据时间查询一条数据
     */
    public DetectResult queryByTime(long time) {
        String accountId = getAccountId();
        LogUtils.i(TAG, "query time " + time);
        // unique() returns null when no row matches and throws a DaoException when more than one
        // row for this account has the same time.
        return getDao().queryBuilder()
                .where(DetectResultDao.Properties.AccountId.eq(accountId))
                .where(DetectResultDao.Properties.Time.eq(time))
                .build().unique();
    }

    /**
     * @return 最后一条检测数据
     */
    public DetectResult queryLast(String accountId) {
        LogUtils.i(TAG, "queryLast  ");
        // Returns the newest row for the given account, or null if it has none.
        return getDao().queryBuilder()
                .where(DetectResultDao.Properties.AccountId.eq(accountId))
                .orderDesc(DetectResultDao.Properties.Time)
                .limit(1)
                .build().unique();
    }

    /**
     * @return 今日检测次数
     */
    public int queryDetectTimes() {
        String accountId = getAccountId();
        long currentTimeMillis = System.currentTimeMillis();
        // startTime is whatever DateUtils.getDayStart returns for now. The count covers rows from
        // that moment up to now with both ends inclusive, so rows with a later Time are not
        // counted.
        long startTime = DateUtils.getDayStart(currentTimeMillis);
        LogUtils.i(TAG, "queryDetectTimes start " + startTime + " end " + currentTimeMillis);
        // Every matching row is loaded into a list only to read its size.
        return getDao().queryBuilder()
                .where(DetectResultDao.Properties.AccountId.eq(accountId))
                .where(DetectResultDao.Properties.Time.le(currentTimeMillis))
                .where(DetectResultDao.Properties.Time.ge(startTime))
                .build().list()
                .size();
    }

    private String getAccountId() {
        return UserInfoManager.getInstance().getAccountId();
    }


    public void queryLastAsync(DataCallback<List<DetectResult>> dataCallback) {
        String accountId = getAccountId();
        LogUtils.i(TAG, "asyncGetLastData  ");
        AsyncSession session = getAsyncSession();
        AsyncCallbackWrapper wrapper = new AsyncCallbackWrapper(dataCallback);
        session.setListenerMainThread(wrapper);

        // Uses the same selection as queryLast but for the current account, delivered
        // asynchronously as a list of at most one element that is empty when the account has no
        // rows.
        Query<DetectResult> query = getDao().queryBuilder()
                .where(DetectResultDao.Properties.AccountId.eq(accountId))
                .orderDesc(DetectResultDao.Properties.Time)
                .limit(1)
                .build();
        session.queryList(query);
    }

}
