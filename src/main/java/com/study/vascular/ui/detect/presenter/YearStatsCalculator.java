package com.study.vascular.ui.detect.presenter;

import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.StatsDetect;
import com.study.vascular.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The year page: the same figures, but one result per month that holds entries, stamped with the
 * month's start (queryList sorted by time, as for the week and month pages).
 */
public class YearStatsCalculator extends MultiDayStatsCalculator {

    @Override
    protected StatsDetect calculateStats(List<DayDetect> queryList) {
        StatsDetect stats = super.calculateStats(queryList);
        List<DetectResult> months = new ArrayList<>();
        int from = 0;
        for (int i = 1; i <= queryList.size(); i++) {
            long month = DateUtils.getMonthStart(queryList.get(from).getTime());
            if (i == queryList.size() || DateUtils.getMonthStart(queryList.get(i).getTime()) != month) {
                months.add(calculateDayValue(queryList.subList(from, i), month));
                from = i;
            }
        }
        stats.setList(months);
        return stats;
    }
}
