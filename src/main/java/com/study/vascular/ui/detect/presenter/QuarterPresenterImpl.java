/*
 * Queries the stored day summaries between two times and folds them into one StatsDetect. The
 * result list holds each day's average; the totals are the overall max, min, count-weighted
 * average and total count. An empty result and a query error both end in onGetDataError. The
 * query, fold and accumulation steps are protected so subclasses can reuse or replace them.
 */
package com.study.vascular.ui.detect.presenter;

import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.DetectSpecial;
import com.study.vascular.persistence.bean.StatsDetect;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.ui.detect.contract.DayStatsContract;
import com.study.vascular.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored day summaries of a range and reports their max, min, average and count.
 */
public class QuarterPresenterImpl extends DayStatsContract.QuarterPresenter {

    @Override
    public void loadStats(long start, long end) {
        queryDayRange(start, end);
    }

    protected void queryDayRange(long begin, long end) {
        DayDetectStore.getInstance().queryBetweenAsync(begin, end, new DataCallback<List<DayDetect>>() {
            @Override
            public void onSuccess(List<DayDetect> data) {
                if (data == null || data.isEmpty()) {
                    notifyNoData();
                    return;
                }
                StatsDetect detect = calculateStats(data);
                if (mView != null) {
                    mView.showDayStats(detect);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                notifyNoData();
            }
        });
    }

    protected StatsDetect calculateStats(List<DayDetect> list) {
        // Slots are max, min, weighted sum and count.
        float[] calc = new float[4];
        initStats(calc);
        int number = 0;
        List<DetectResult> results = new ArrayList<>(list.size());
        for (DayDetect detect : list) {
            accumulate(calc, detect);
            number += detect.getNumber();
            results.add(new DetectResult(detect.getTime(), detect.getAvg()));
        }
        DetectSpecial special = new DetectSpecial();
        special.setMax(calc[0]);
        special.setMin(calc[1]);
        // Days with avg 80 over 2 readings and avg 90 over 3 give 430 / 5 = 86 before rounding. If
        // every day has number 0, this is 0 / 0, a float NaN.
        special.setAvg(MathUtils.round(calc[2] / calc[3]));
        special.setNumber(number);
        StatsDetect detect = new StatsDetect();
        detect.setList(results);
        detect.setSpecial(special);
        return detect;
    }

    protected void notifyNoData() {
        if (mView != null) {
            mView.onGetDataError();
        }
    }

    protected void initStats(float[] calc) {
        calc[0] = 0f;
        // Min starts at Float.MAX_VALUE so the first day replaces it; max starts at 0, so it never
        // drops below 0.
        calc[1] = Float.MAX_VALUE;
        calc[2] = 0f;
        calc[3] = 0f;
    }

    /**
     * Counts one reading per call, unlike the DayDetect overload, which weighs a day's average by
     * its reading count.
     */
    protected void accumulate(float[] calc, float velocity) {
        calc[0] = Math.max(calc[0], velocity);
        calc[1] = Math.min(calc[1], velocity);
        calc[2] += velocity;
        calc[3]++;
    }

    protected void accumulate(float[] calc, DayDetect detect) {
        calc[0] = Math.max(calc[0], detect.getMax());
        calc[1] = Math.min(calc[1], detect.getMin());
        calc[2] += detect.getAvg() * detect.getNumber();
        calc[3] += detect.getNumber();
    }
}
