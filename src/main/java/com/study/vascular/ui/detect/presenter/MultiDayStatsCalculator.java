/*
 * Turns a run of per-day summaries into multi-day statistics. calculateStats groups DayDetect
 * entries by calendar day and averages each day through calculateDayValue into one DetectResult.
 * It also accumulates all entries into an overall max, min and average. The per-day results become
 * the list of the returned StatsDetect, and the overall values become its summary together with
 * the summed measurement count.
 */
package com.study.vascular.ui.detect.presenter;

import com.study.common.log.LogUtils;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.helper.VelocityClassifier;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.DetectSpecial;
import com.study.vascular.persistence.bean.StatsDetect;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiDayStatsCalculator extends QuarterPresenterImpl {

    /**
     * queryList must be non-empty and sorted by time. Entries are grouped into days only while
     * they run consecutively. calc[0] is reported as max, [1] as min, and [2]/[3] as the
     * average.
     */
    @Override
    protected StatsDetect calculateStats(List<DayDetect> queryList) {
        float[] calc = new float[4];
        initStats(calc);
        List<DetectResult> list = new ArrayList<>(0);
        List<DayDetect> tempList = new ArrayList<>(0);
        // The first day window starts at the first entry's day start and ends at getDayEnd of that
        // start.
        long time0 = queryList.get(0).getTime();
        long begin = DateUtils.getDayStart(time0);
        long end = DateUtils.getDayEnd(begin);
        LogUtils.d(TAG, " begin " + begin + " end " + end + " size " + queryList.size());
        int number = 0;
        for (DayDetect detect : queryList) {
            // Sums each entry's own count, so the total reports measurements rather than days.
            number += detect.getNumber();
            // An entry past the current window's end closes the buffered day and opens a window on
            // the entry's own day. For example, entries on day 1, day 1 and day 3 give two
            // results, one dated day 1 and one dated day 3.
            if (detect.getTime() > end) {
                if (!tempList.isEmpty()) {
                    DetectResult result = calculateDayValue(tempList, begin);
                    list.add(result);
                    tempList.clear();
                }
                begin = DateUtils.getDayStart(detect.getTime());
                end = DateUtils.getDayEnd(begin);
                LogUtils.d(TAG, " begin " + begin + " end " + end);
            }
            tempList.add(detect);
            // The last entry flushes whatever is buffered, so the final day is always emitted.
            // indexOf scans the list, so each check costs time linear in its size.
            if (queryList.indexOf(detect) == queryList.size() - 1) {
                DetectResult result = calculateDayValue(tempList, begin);
                list.add(result);
            }
            accumulate(calc, detect);
        }
        LogUtils.d(TAG, " results " + list);
        DetectSpecial special = new DetectSpecial();
        special.setMax(calc[0]);
        special.setMin(calc[1]);
        special.setAvg(MathUtils.round(calc[2] / calc[3]));
        special.setNumber(number);
        StatsDetect stats = new StatsDetect();
        stats.setList(list);
        stats.setSpecial(special);
        return stats;
    }

    /**
     * Averages the buffered entries with the same accumulator, stamps the result with the day
     * start and the current account, and classifies the rounded average with VelocityClassifier.
     * Only the time, average, type and account carry over into the returned DetectResult.
     */
    protected DetectResult calculateDayValue(List<DayDetect> tempList, long begin) {
        float[] calc = new float[4];
        initStats(calc);
        for (DayDetect detect : tempList) {
            accumulate(calc, detect);
        }
        DayDetect result = new DayDetect();
        result.setTime(begin);
        result.setAccountId(UserInfoManager.getInstance().getAccountId());
        result.setAvg(MathUtils.round(calc[2] / calc[3]));
        result.setType(VelocityClassifier.getInstance().classify(result.getAvg()));
        DetectResult detectResult = new DetectResult(begin, result.getAvg());
        detectResult.setType(result.getType());
        detectResult.setAccountId(result.getAccountId());
        return detectResult;
    }

}
