/*
 * Shows one of four statistics pages in a shared container, picked by a radio group. A page is
 * built on its first visit and kept after that; each switch hides the current page and shows or
 * adds the chosen one. The time a page last reported through onStatsChanged is kept in currentTime
 * and pushed into the chosen page every time it is shown, so all pages share one time position.
 */
package com.study.vascular.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.ui.callback.StatsListener;
import com.study.vascular.ui.fragment.DayStatsFragment;
import com.study.vascular.ui.fragment.MultiDayStatsFragment;
import com.study.vascular.ui.fragment.StatsFragment;

/**
 * A user's PWV history by day, week, month and year, one tab each. Every tab opens on the time
 * the last shown page was on.
 */
public class StatisticsActivity extends BaseActivity implements StatsListener {

    @BindView(R.id.rg_stats)
    RadioGroup mRgStats;

    /**
     * Indexed by tab: 0 is the day page and 1 to 3 are the multi-day pages; a slot stays null
     * until its tab is first chosen.
     */
    private final StatsFragment[] pages = new StatsFragment[4];
    private UserInfoBean userInfo;
    private long currentTime = System.currentTimeMillis();
    /**
     * -1 until the first page is shown, so the first switch has nothing to hide.
     */
    private int shown = -1;

    public static void start(Activity activity, UserInfoBean userInfo) {
        Intent intent = new Intent(activity, StatisticsActivity.class);
        intent.putExtra("UserInfoBean", userInfo);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_statistics;
    }

    @Override
    public void parseIntent(Intent intent) {
        userInfo = intent.getParcelableExtra("UserInfoBean");
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.statistics_activity_title);
        // The radio buttons must be the group's children in tab order, because their child index,
        // 0 to 3, indexes pages.
        mRgStats.setOnCheckedChangeListener((group, checkedId) -> showPage(group.indexOfChild(group.findViewById(checkedId))));
        // This runs after the listener is set, so the check shows the day page at start.
        mRgStats.check(R.id.rb_stats_day);
    }

    private void showPage(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (shown >= 0) transaction.hide(pages[shown]);
        if (pages[index] == null) {
            // The multi-day page gets the tab index plus one, so the second tab passes 2 and the
            // fourth passes 4.
            pages[index] = index == 0 ? DayStatsFragment.newInstance(userInfo)
                    : MultiDayStatsFragment.newInstance(userInfo, index + 1);
            pages[index].updateTime(currentTime);
            transaction.add(R.id.stats_container, pages[index]);
        } else {
            pages[index].updateTime(currentTime);
            transaction.show(pages[index]);
        }
        shown = index;
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onStatsChanged(long time, int reportId) {
        currentTime = time;
    }
}
