/*
 * Shows statistics for a week, month or year chosen by the reportId argument. parseArguments reads
 * the period and picks a year or multi-day calculator. initData turns currentTime into a startTime
 * to endTime range that covers the whole period, then hands on to StatsFragment.initData. The
 * previous and next arrows move currentTime by one period through updateTime. parseArguments must
 * run before initData or shift, since both branch on the period it stores.
 */
package com.study.vascular.ui.fragment;

import android.os.Bundle;

import com.study.vascular.R;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.ui.detect.presenter.MultiDayStatsCalculator;
import com.study.vascular.ui.detect.presenter.YearStatsCalculator;
import com.study.vascular.utils.DateUtils;

import java.util.Calendar;

/**
 * The week (2), month (3) or year (4) page, figured from the day summaries.
 */
public class MultiDayStatsFragment extends StatsFragment {

    private int period;

    public static MultiDayStatsFragment newInstance(UserInfoBean user, int reportId) {
        MultiDayStatsFragment fragment = new MultiDayStatsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("UserInfoBean", user);
        bundle.putInt("reportId", reportId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_multi_stats;
    }

    @Override
    public void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
        period = bundle.getInt("reportId");
        setReportId(period);
        // Period 4 gets YearStatsCalculator and any other value gets MultiDayStatsCalculator; the
        // chosen one is then passed to addCallback.
        presenter = period == 4 ? new YearStatsCalculator() : new MultiDayStatsCalculator();
        addCallback(presenter);
    }

    @Override
    public void initData() {
        Calendar c = Calendar.getInstance();
        // Starts from local midnight of currentTime, so the range begins on a day boundary.
        c.setTimeInMillis(DateUtils.getDayStart(currentTime));
        if (period == 2) {
            // Moves back to the locale's first day of the same week; e.g. with Sunday first, a
            // Wednesday becomes the Sunday before it.
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            startTime = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_MONTH, 7);
        } else if (period == 4) {
            c.set(Calendar.DAY_OF_YEAR, 1);
            startTime = c.getTimeInMillis();
            c.add(Calendar.YEAR, 1);
        } else {
            c.set(Calendar.DAY_OF_MONTH, 1);
            startTime = c.getTimeInMillis();
            c.add(Calendar.MONTH, 1);
        }
        // The end is one millisecond before the next period starts, so the range is inclusive;
        // e.g. a March range ends at 23:59:59.999 on March 31.
        endTime = c.getTimeInMillis() - 1;
        super.initData();
    }

    @Override
    protected void onPreviousDate() {
        shift(-1);
    }

    @Override
    protected void onNextDate() {
        shift(1);
    }

    private void shift(int offset) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTime);
        // Period 2 moves by a week, 4 by a year and anything else by a month, counted from the
        // current time rather than from the range start.
        c.add(period == 2 ? Calendar.WEEK_OF_YEAR : period == 4 ? Calendar.YEAR : Calendar.MONTH, offset);
        updateTime(c.getTimeInMillis());
    }

    @Override
    public void onTimeChanged(long time) {
        mTvTime.setText(DateUtils.format(time, period == 4 ? "yyyy/MM" : "yyyy/MM/dd"));
    }
}
