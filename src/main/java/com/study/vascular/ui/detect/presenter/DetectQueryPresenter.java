/*
 * Pulls measurement records for an account from the Parse backend into the local stores.
 * queryDetects fetches single-measurement rows in a time range, queryLast fetches the newest one,
 * and queryDay fetches daily rows newer than the latest stored day. Each query runs in the
 * background, and its callback handles empty results and session expiry before handing conversion
 * and saving to AsyncExecutor.TaskExecutor. The view hears of results only for specific goals: 2
 * for range queries, and 101, which is reported as 103 for the last record and as 104 for daily
 * rows.
 */
package com.study.vascular.ui.detect.presenter;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.study.common.log.LogUtils;
import com.study.vascular.helper.DetectDataManager;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DayDetectDao;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.DetectResultDao;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.ui.detect.contract.DetectQueryBasePresenter;
import com.study.vascular.utils.AsyncExecutor;
import com.study.vascular.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class DetectQueryPresenter extends DetectQueryBasePresenter {

    @Override
    public void queryDetects(final int queryGoal, final long startTime, final long endTime, final String accountId) {
        LogUtils.d(TAG, " queryDetects  goal " + queryGoal + " start " + startTime + " end " + endTime + " accountId " + accountId);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("DETECT_RESULT");
        query.whereEqualTo(DetectResultDao.Properties.AccountId.name, accountId);
        query.whereGreaterThanOrEqualTo(DetectResultDao.Properties.Time.name, startTime);
        query.whereLessThanOrEqualTo(DetectResultDao.Properties.Time.name, endTime);
        query.findInBackground((list, e) -> onDetectsFound(queryGoal, accountId, list, e));
    }

    /**
     * A non-null list, even an empty one, means the query completed, and an empty list is reported
     * as a failure with the caller's goal. A null list means the query failed, and only an invalid
     * session token is handled apart from other errors.
     */
    private void onDetectsFound(int queryGoal, String accountId, List<ParseObject> list, ParseException e) {
        if (list != null) {
            LogUtils.d(TAG, " queryDetectResult  查询单次测量结果数据 查询成功 list.size() " + list.size());
            if (list.size() == 0) {
                notifyFailure(queryGoal, "parse 查询无数据", accountId);
                return;
            }
            // Conversion and database writes run on the executor, so the callback thread does not
            // wait for them.
            AsyncExecutor.TaskExecutor.execute(() -> saveDetectsAsync(queryGoal, list, accountId));
        } else {
            if (ParseException.INVALID_SESSION_TOKEN == e.getCode()) {
                LogUtils.e(TAG, "parse " + Log.getStackTraceString(e) + e.getCode());
                notifySessionExpired();
            } else {
                LogUtils.d(TAG, "parse 查询无数据");
                notifyFailure(queryGoal, "parse 查询无数据", accountId);
            }
        }
    }

    private void saveDetectsAsync(int queryGoal, List<ParseObject> list, String accountId) {
        saveDetects(queryGoal, list, accountId);
    }

    /**
     * Each row is converted, saved and the account marked synced. EventBusBean.post(3) is sent for
     * every non-empty result, but the view is told only when the goal is 2; other goals save
     * without a view callback.
     */
    private void saveDetects(int queryGoal, List<ParseObject> list, String accountId) {
        for (ParseObject parseObject : list) {
            DetectResult result = DetectDataManager.getInstance().toDetectResult(parseObject);
            DetectResultStore.getInstance().save(result);
            SpUtils.setDataSynced(accountId, true);
        }
        EventBusBean.post(3);
        if (queryGoal == 2) {
            notifyResult(queryGoal, accountId);
        }
    }

    @Override
    public void queryLast(final int queryGoal, final String accountId) {
        LogUtils.d(TAG, " queryLast  goal " + queryGoal + " accountId " + accountId);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("DETECT_RESULT");
        query.whereEqualTo(DetectResultDao.Properties.AccountId.name, accountId);
        query.orderByDescending(DetectResultDao.Properties.Time.name);
        query.setLimit(1);
        query.getFirstInBackground((object, e) -> onLastFound(accountId, queryGoal, object, e));
    }

    /**
     * Goal 101 is reported to the view as 103, both here on failure and in saveLast on success.
     * Other goals get no view callback except session expiry.
     */
    private void onLastFound(String accountId, int queryGoal, ParseObject object, ParseException e) {
        if (object != null) {
            AsyncExecutor.TaskExecutor.execute(() -> saveLast(object, accountId, queryGoal));
        } else {
            if (ParseException.INVALID_SESSION_TOKEN == e.getCode()) {
                LogUtils.e(TAG, "parse " + Log.getStackTraceString(e) + e.getCode());
                notifySessionExpired();
            } else {
                LogUtils.d(TAG, "parse 查询无数据 goal " + queryGoal + " accountId " + accountId);
                if (queryGoal == 101)
                    notifyFailure(103, "parse 查询无数据", accountId);
            }
        }
    }

    private void saveLast(ParseObject object, String accountId, int queryGoal) {
        DetectResult result1 = DetectDataManager.getInstance().toDetectResult(object);
        DetectResultStore.getInstance().save(result1);
        SpUtils.setDataSynced(accountId, true);

        if (queryGoal == 101) {
            LogUtils.d(TAG, "parse 最后一次测量 goal " + queryGoal + " result " + result1);
            notifyResult(103, accountId);
        }
    }


    @Override
    public void queryDay(final int queryGoal, final String accountId) {
        // The time of the newest locally stored day becomes the lower bound, so only days from
        // that point on are fetched. With no stored day, or a non-positive time, the query starts
        // at 0 and fetches everything up to now. Because the bound is inclusive, the newest stored
        // day comes back again and is filtered by the number check in saveDays.
        final DayDetect last = DayDetectStore.getInstance().queryLast(accountId);
        long start = 0;
        if (last != null && 0 < last.getTime()) {
            start = last.getTime();
        }
        LogUtils.d(TAG, " queryDay  goal " + queryGoal + " start " + start + " accountId " + accountId);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("DAY_DETECT");
        query.whereEqualTo(DayDetectDao.Properties.AccountId.name, accountId);
        query.whereGreaterThanOrEqualTo(DayDetectDao.Properties.Time.name, start);
        query.whereLessThanOrEqualTo(DayDetectDao.Properties.Time.name, System.currentTimeMillis());
        query.findInBackground((list, e) -> onDayFound(queryGoal, accountId, list, e));
    }

    /**
     * Unlike onDetectsFound, an empty list is a failure only for goal 101, reported as 104; other
     * goals just return.
     */
    private void onDayFound(int queryGoal, String accountId, List<ParseObject> list, ParseException e) {
        if (list != null) {
            if (list.size() == 0) {
                if (queryGoal == 101) {
                    notifyFailure(104, "parse 查询无数据", accountId);
                }
                return;
            }
            AsyncExecutor.TaskExecutor.execute(()-> saveDaysAsync(queryGoal, accountId, list));
        } else {
            if (ParseException.INVALID_SESSION_TOKEN == e.getCode()) {
                LogUtils.e(TAG, "parse " + Log.getStackTraceString(e) + e.getCode());
                notifySessionExpired();
            } else {
                LogUtils.d(TAG, "parse 查询无数据 goal " + queryGoal + " accountId " + accountId);
                if (queryGoal == 101) {
                    notifyFailure(104, "parse 查询无数据", accountId);
                }
            }
        }
    }

    private void saveDaysAsync(int queryGoal, String accountId, List<ParseObject> list) {
        saveDays(queryGoal, accountId, list);
    }

    /**
     * A fetched day replaces the stored one with the same key only when its number is larger.
     * Example: stored number 5 and fetched 5 means skipped, fetched 6 means saved. Days with no
     * stored match are always added. saveAll runs even when every row was skipped, then with an
     * empty list.
     */
    private void saveDays(int queryGoal, String accountId, List<ParseObject> list) {
        List<DayDetect> dayDetects = new ArrayList<>(list.size());
        for (ParseObject parseObject : list) {
            final DayDetect dayDetect = DetectDataManager.getInstance().toDayDetect(parseObject);
            final DayDetect exist = DayDetectStore.getInstance().queryByKey(dayDetect.getKey());
            if (exist != null && exist.getNumber() >= dayDetect.getNumber()) {
                continue;
            }

            dayDetects.add(dayDetect);
        }
        DayDetectStore.getInstance().saveAll(dayDetects);
        EventBusBean.post(3);

        if (queryGoal == 101) {
            notifyResult(104, accountId);
        }
    }

    /**
     * These notify helpers drop the call when no view is attached, so callbacks arriving after the
     * view detaches go nowhere.
     */
    private void notifyResult(int queryGoal, String accountId) {
        if (view != null)
            view.onResult(queryGoal, accountId);
    }

    private void notifyFailure(int queryGoal, String reason, String accountId) {
        if (view != null)
            view.onFailure(queryGoal, reason, accountId);
    }

    private void notifySessionExpired() {
        if (view != null) {
            view.onSessionExpired();
        }
    }


}
