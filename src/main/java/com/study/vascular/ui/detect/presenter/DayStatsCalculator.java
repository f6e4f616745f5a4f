/*
 * Loads the single measurements between two timestamps and, when any exist, condenses them into
 * one day's statistics for the view. A null result, an empty result and a failed query each go to
 * notifyNoData. Otherwise analyzeDay folds every velocity into a four-slot accumulator and packs
 * the list plus a summary into a StatsDetect.
 */
package com.study.vascular.ui.detect.presenter;

import com.study.common.log.LogUtils;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.DetectSpecial;
import com.study.vascular.persistence.bean.StatsDetect;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.MathUtils;

import java.util.List;

public class DayStatsCalculator extends QuarterPresenterImpl {

    @Override
    protected void queryDayRange(long begin, long end) {
        LogUtils.d(TAG, "查询单次测量数据 start " + begin + " end " + end);
        DetectResultStore.getInstance().queryBetweenAsync(begin, end, new DataCallback<List<DetectResult>>() {
            @Override
            public void onSuccess(List<DetectResult> data) {
                if (data == null) {
                    LogUtils.d(TAG, "getDaytimeData data == null ");
                    notifyNoData();
                    return;
                }
                if (data.isEmpty()) {
                    LogUtils.d(TAG, "无测量数据");
                    notifyNoData();
                    return;
                }
                // The statistics are computed before the view check, so with no view attached the
                // work is done and then discarded.
                StatsDetect detect = analyzeDay(data);
                if (mView == null) {
                    LogUtils.d(TAG, "getDaytimeData mView == null ");
                    return;
                }
                mView.showDayStats(detect);
            }

            @Override
            public void onError(Throwable error) {
                LogUtils.d(TAG, "没有数据");
                notifyNoData();
            }
        });
    }

    /**
     * dbRes must be non-empty, which the caller's checks ensure. The time and first value come
     * from element 0, so they are the earliest measurement only if the query returns rows in time
     * order.
     */
    private StatsDetect analyzeDay(List<DetectResult> dbRes) {
        LogUtils.d(TAG, "analysisDayData data " + dbRes);
        float[] calc = new float[4];
        initStats(calc);
        for (DetectResult velocity : dbRes) {
            accumulate(calc, velocity.getVelocity());
        }
        DetectSpecial special = new DetectSpecial();
        special.setTime(DateUtils.toDateString(dbRes.get(0).getTime()));
        special.setFirst(dbRes.get(0).getVelocity());
        // Slot 0 is reported as the maximum and slot 1 as the minimum.
        special.setMax(calc[0]);
        special.setMin(calc[1]);
        // Slot 2 divided by slot 3 is rounded by MathUtils.round to give the average.
        special.setAvg(MathUtils.round(calc[2] / calc[3]));
        special.setNumber(dbRes.size());
        StatsDetect detect = new StatsDetect();
        detect.setList(dbRes);
        detect.setSpecial(special);
        LogUtils.d(TAG, "analysisDayData detect " + detect);
        return detect;
    }

}
