package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.base.BaseView;
import com.study.vascular.persistence.bean.StatsDetect;

/**
 * Day summaries of a time range, shown as a chart and its max/min/average/count.
 */
public interface DayStatsContract {

    interface DayStatsView extends BaseView {
        void showDayStats(StatsDetect data);

        void onGetDataError();
    }

    abstract class QuarterPresenter extends BasePresenter<DayStatsView> {
        public abstract void loadStats(long start, long end);
    }
}
