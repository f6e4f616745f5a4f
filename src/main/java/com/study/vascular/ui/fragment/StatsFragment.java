/*
 * Base class for the PWV statistics pages that shows one period (day, week, month or year) as a
 * chart plus max, min, average and count figures. A subclass first calls setReportId, keeps
 * startTime and endTime up to date in onPreviousDate and onNextDate, and assigns presenter.
 * initData then shows the date range, caps endTime at the current time and calls
 * presenter.loadStats. The presenter answers with showDayStats or onGetDataError. After the data
 * is shown, onTimeSelected picks a point, updates currentTime, currentDay and dayOfMonth through
 * the shared calendar, and shows that point's velocity. The host activity, when it implements
 * StatsListener, is told about time changes through onStatsChanged, and EventBus states 2 and 3
 * reload the current range.
 */
package com.study.vascular.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.base.BaseFragment;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.DetectSpecial;
import com.study.vascular.persistence.bean.PWVData;
import com.study.vascular.persistence.bean.StatsDetect;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.ui.callback.StatsListener;
import com.study.vascular.ui.detect.contract.DayStatsContract;
import com.study.vascular.ui.view.PulseVelocityView;
import com.study.vascular.utils.MathUtils;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.DateUtils;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 各个统计页面的基类
 */
public abstract class StatsFragment extends BaseFragment
        implements DayStatsContract.DayStatsView,
        PulseVelocityView.OnTimeSelectedListener {

    @BindView(R.id.tv_statis_title)
    TextView mTvTitle;
    @BindView(R.id.tv_center_date)
    TextView mTvDate;
    @BindView(R.id.iv_right)
    ImageView mIvRight;
    @BindView(R.id.tv_pluse_velocity)
    TextView mTvSpeed;
    @BindView(R.id.tv_center_time)
    TextView mTvTime;
    @BindView(R.id.tv_max_pwv)
    TextView mTvMax;
    @BindView(R.id.tv_min_pwv)
    TextView mTvMin;
    @BindView(R.id.tv_avg_pwv)
    TextView mTvAvg;
    @BindView(R.id.tv_detect_number)
    TextView mTvDetectNumber;
    @BindView(R.id.view_pulse_velocity)
    PulseVelocityView mPvv;

    /**
     * This class never assigns presenter, yet initData and onQueryData call it, so it must be set
     * before either runs.
     */
    DayStatsContract.QuarterPresenter presenter;
    private StatsListener listener;//activity传递过来的监听
    private int reportId;
    private String averageLabel;
    private String titleFormat;
    private String totalNumberFormat;
    /**
     * Null until stats arrive and set back to null by resetData. onTimeSelected checks it before
     * looking up a velocity.
     */
    List<DetectResult> detects;
    /**
     * Shared by onTimeSelected, updateCurrentDay and updateTime; each of them moves it to the time
     * it is working on.
     */
    protected Calendar calendar = Calendar.getInstance();
    private UserInfoBean userInfo;
    protected String currentDay;//当前年月日
    protected long currentTime;//当前统计的时间
    /**
     * On the year page this stays fixed while months change, so selecting a month keeps the same
     * day of the month.
     */
    protected int dayOfMonth;//具体的月的哪天
    protected long startTime;//时间段的开始时间
    protected long endTime;//时间段的结束时间
    /**
     * Pixel size (getDimension truncated to int) used by updateDetectNumber for the size span.
     */
    private int dpValue;
    /**
     * Created on first use in showCalendar and reused afterwards, so its listener is attached only
     * once.
     */
    protected CalendarDialogFragment calendarDialog;

    @Override
    public void parseArguments(Bundle bundle) {
        if (bundle != null) {
            // A user passed in the arguments takes precedence in getAccountId over the user from
            // UserInfoManager.
            userInfo = bundle.getParcelable("UserInfoBean");
            LogUtils.d(tag, " initData mUserInfo " + userInfo);
        }
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // listener stays null when the host activity does not implement StatsListener; refreshAll
        // checks for that before calling it.
        if (activity instanceof StatsListener)
            listener = (StatsListener) activity;
        dpValue = (int) getResources().getDimension(R.dimen.dp_18);
    }

    /**
     * Must run before initViews and initData, which read the labels set here. reportId selects the
     * period: 1 day, 2 week, 4 year, anything else month. For 1, titleFormat stays null, and
     * initViews skips the title.
     */
    void setReportId(int reportId) {
        this.reportId = reportId;
        // The average label is the default; the day page replaces it with the plain velocity label
        // because a day shows single detections.
        averageLabel = getString(R.string.average_pluse_velocity);
        if (this.reportId == 1) {
            averageLabel = getString(R.string.pluse_velocity);
            totalNumberFormat = getString(R.string.stats_day_total_number);
        } else if (this.reportId == 2) {
            titleFormat = String.format(getString(R.string.statistics_title), getString(R.string.statistics_week));
            totalNumberFormat = getString(R.string.stats_week_total_number);
        } else if (this.reportId == 4) {
            titleFormat = String.format(getString(R.string.statistics_title), getString(R.string.statistics_year));
            totalNumberFormat = getString(R.string.stats_year_total_number);
        } else {
            titleFormat = String.format(getString(R.string.statistics_title), getString(R.string.statistics_month));
            totalNumberFormat = getString(R.string.stats_month_total_number);
        }
    }

    @Override
    public void initViews(View view) {
        PWVData pwvData = UserInfoManager.getInstance().getPwvData();
        // Without PWV data initViews stops here, so the title and date background are not set
        // either.
        if (pwvData == null)
            return;
        // The chart receives the standard limit from the stored PWV data.
        mPvv.setAverage(pwvData.getStandardLimit());
        if (reportId != 1) {
            mTvTitle.setText(titleFormat);
        }
        if (reportId == 4) {
            // The year page drops the date background, matching onViewClicked, which ignores date
            // taps on that page.
            mTvDate.setBackground(null);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again through show or hide, the current range is
        // reloaded.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void initListeners(View view) {
        mPvv.setListener(this);
    }

    @Override
    public void showDayStats(StatsDetect data) {
        // A null result or an empty list only hides the loading indicator, so the previous chart
        // and figures stay on screen.
        if (data == null) {
            hideLoading();
            LogUtils.d(tag, "onDataPrepared ------ detect is null");
            return;
        }
        detects = data.getList();
        if (detects == null || detects.isEmpty()) {
            hideLoading();
            LogUtils.d(tag, "onDataPrepared mDetects == null) || (mDetects.isEmpty()");
            return;
        }
        LogUtils.d(tag, "onDataPrepared ------ detect " + data + " mReportId " + reportId + " mStartTime " + startTime + " mCurrentTime " + currentTime);
        // A day-page consistency check against the stored day record for startTime. For example, a
        // stored count of 3 with 1 result returned counts as an error and clears the page, while a
        // stored count of 3 with 2 results goes ahead, because only a single returned result
        // triggers the error.
        if (reportId == 1) {
            int num = this.detects.size();
            LogUtils.d(tag, "onDataPrepared ------ " + currentDay + " 日次数 " + num);
            DayDetect dayDetect = DayDetectStore.getInstance().queryByTime(startTime, getAccountId());
            if (dayDetect != null) {
                int rNum = dayDetect.getNumber();
                if (rNum > num && num == 1) {
                    onGetDataError();//记录的次数多于查到的数据,判定查询数据出错
                    return;
                }
            }
        }
        hideLoading();
        // Posting to the chart view queues the chart update on its message queue instead of
        // running it within this call.
        mPvv.post(this::refreshChart);
        DetectSpecial special = data.getSpecial();
        // When special is null, the max, min, average and count texts keep their previous values.
        if (special != null) {
            updateSpecialStats(special);
            updateDetectNumber(special.getNumber());
        }
        updateTimeText();
        // The page's refresh runs first: the day page sorts detects earliest first there.
        refreshPage();
        // Runs last, so the selected point and velocity reflect the data and range just shown.
        updateTimeDisplay();
    }

    /**
     * The page's own refresh once data has loaded.
     */
    void refreshPage() {
    }

    private void refreshChart() {
        // The chart ends at currentTime rather than endTime.
        mPvv.setStatisticsType(reportId)
                .setStartTime(startTime)
                .setEndTime(currentTime)
                .setResultList(detects);
    }

    private void updateTimeDisplay() {
        // detects is non-empty here because showDayStats returns early otherwise; the day view
        // selects the latest detection.
        if (reportId == 1)
            onTimeSelected(detects.get(detects.size() - 1).getTime());
        else
            onTimeSelected(currentTime);
    }


    void updateTimeText() {
        mTvTime.setText(DateUtils.formatTime(currentTime));
    }

    private void updateSpecialStats(DetectSpecial special) {
        setPwvText(formatPwv(special.getMax()), mTvMax);
        setPwvText(formatPwv(special.getMin()), mTvMin);
        setPwvText(formatPwv(special.getAvg()), mTvAvg);
    }

    private String formatPwv(float value) {
        // MathUtils.round runs first, and the result is inserted into the tv_pwv pattern.
        return MessageFormat.format(getString(R.string.tv_pwv), String.valueOf(MathUtils.round(value)));
    }

    private void setPwvText(String value, TextView target) {
        //处理"0.0m/s"的情况 特殊情况
        if ("0.0m/s".equals(value))
            value = value.replace("0.0", "--");
        // Drops the last three characters of the text. For the literal case, "0.0m/s" becomes
        // "--m/s" and then "--".
        target.setText(MathUtils.substring(value, 0, value.length() - 3));
    }

    String getAccountId() {
        // Prefers the account of the user passed in the arguments and otherwise uses the study id
        // from UserInfoManager.
        if (userInfo != null) {
            return userInfo.getAccountId();
        }
        return UserInfoManager.getInstance().getUserStudyId();
    }

    @Override
    public void onTimeSelected(long timeStamp) {
        calendar.setTimeInMillis(timeStamp);
        // updateCurrentDay can change currentTime, and currentDay is then derived from
        // currentTime, not from timeStamp. On the year page they can differ, because currentTime
        // is moved to dayOfMonth within the selected month.
        updateCurrentDay(timeStamp);
        LogUtils.d(tag, " onSelectChanged mCurrentDay " + currentDay + " timeStamp " + timeStamp + " mCurrentTime " + currentTime);
        currentDay = DateUtils.format(currentTime, "yyyy-MM-dd");
        // The subclass hook runs before the velocity lookup, even when there is no data.
        onTimeChanged(timeStamp);
        if (detects == null) {
            showAverage("--");
            return;
        }
        DetectResult result = findResultForTime(timeStamp);
        // findResultForTime never returns null, and a missing point comes back with velocity 0, so
        // both a gap and a zero reading show "--".
        if (result.getVelocity() == 0) {
            showAverage("--");
        } else {
            showAverage(String.valueOf(MathUtils.round(result.getVelocity())));
        }
    }

    private void updateCurrentDay(long timeStamp) {
        if (reportId == 1) {
            // The day page keeps the exact tapped time and does not call the listener.
            currentTime = timeStamp;
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        } else if (reportId == 4) {
            // Keeps the remembered day of the month. For example, with dayOfMonth 15, a tap
            // anywhere in a month sets currentTime to the 15th of that month at the tapped time of
            // day.
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            currentTime = calendar.getTimeInMillis();
            listener.onStatsChanged(currentTime, reportId);
        } else {//周月
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            currentTime = timeStamp;
            listener.onStatsChanged(currentTime, reportId);
        }
    }

    private DetectResult findResultForTime(long timeStamp) {
        // The key for the lookup depends on the page: the start of the month for the year page,
        // the exact timestamp for the day page, and the start of the day for week and month. A
        // point is found only when a list entry's time equals that key.
        if (reportId == 4) {
            long month = DateUtils.getMonthStart(timeStamp);
            return findResultByTime(month);
        } else if (reportId == 1) {
            return findResultByTime(timeStamp);
        } else {
            long day = DateUtils.getDayStart(timeStamp);
            return findResultByTime(day);
        }
    }

    private void showAverage(String value) {
        mTvSpeed.setText(MessageFormat.format(averageLabel, value));
    }

    public abstract void onTimeChanged(long timeStamp);

    private DetectResult findResultByTime(long time) {
        // A linear scan that returns the first entry with an equal time; when nothing matches, a
        // new placeholder with velocity 0 is returned and the list is left unchanged.
        for (DetectResult item : detects) {
            if (time == item.getTime()) {
                return item;
            }
        }
        return new DetectResult(time, 0f);
    }

    @Override
    public void onGetDataError() {
        LogUtils.d(tag, " onGetDataError mStartTime " + DateUtils.format(startTime, "yyyy-MM-dd"));
        // A failed load clears the chart and figures instead of leaving the previous range's data
        // on screen.
        resetData();
    }

    protected void resetData() {
        detects = null;
        // This passes the now-null list to the chart, so the chart draws the range with no points.
        mPvv.setStatisticsType(reportId)
                .setStartTime(startTime)
                .setEndTime(currentTime)
                .setResultList(detects);
        // A default DetectSpecial supplies the values shown for max, min and average.
        updateSpecialStats(new DetectSpecial());
        mTvSpeed.setText(MessageFormat.format(averageLabel, "--"));
        updateTimeText();
        updateDetectNumber(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryData(EventBusBean bean) {
        LogUtils.d(tag, "onQureyData bean " + bean);
        // Only states 2 and 3 reload, on the main thread. This calls loadStats directly, so the
        // date label, the endTime cap and the right arrow are not refreshed, unlike initData.
        switch (bean.getState()) {
            case 2:
            case 3:
                presenter.loadStats(startTime, endTime);
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.iv_left, R.id.iv_right, R.id.tv_center_date})
    public void onViewClicked(View view) {
        if (ClickFilter.getInstance().isFastClick(view))
            return;
        switch (view.getId()) {
            case R.id.iv_left:
                // The subclass shifts the range first; refreshAll then notifies the activity and
                // reloads with the new startTime and endTime.
                onPreviousDate();
                refreshAll();
                break;
            case R.id.iv_right:
                onNextDate();
                refreshAll();
                break;
            case R.id.tv_center_date:
                if (reportId == 4) return;
                showCalendar();
                break;

            default:
                break;
        }
    }

    private void showCalendar() {
        // Reads year, month and day by fixed offsets from the yyyy-MM-dd form, so currentDay must
        // already be set by updateTime or onTimeSelected.
        int year = Integer.parseInt(currentDay.substring(0, 4));
        int month = Integer.parseInt(currentDay.substring(5, 7));
        int day = Integer.parseInt(currentDay.substring(8, 10));
        if (calendarDialog == null) {
            calendarDialog = new CalendarDialogFragment();
            calendarDialog.setOnCalendarListener(new CalendarDialogFragment.CalendarListener() {
                @Override
                public void onDateSelected(long time) {
                    String dayStr = DateUtils.format(time, "yyyy-MM-dd");
                    LogUtils.d(tag, "dayStr:" + time + " current " + dayStr);
                    // Picking the day already shown does nothing; another day updates the current
                    // day and time and reloads without touching startTime or endTime here.
                    if (currentDay.equals(dayStr)) return;
                    currentDay = dayStr;
                    currentTime = time;
                    refreshAll();
                }

                @Override
                public void onMonthSelected(String yearMonth) {
                    // The dialog turns the chosen year and month into a full yyyy-MM-dd string,
                    // which is parsed back into currentTime before that month's records are
                    // fetched.
                    currentDay = calendarDialog.buildDateString(yearMonth);
                    LogUtils.d(tag, "month " + yearMonth + " mCurrentDay " + currentDay);
                    currentTime = DateUtils.parse(currentDay, "yyyy-MM-dd");
                    loadMonthData();
                    refreshAll();
                }
            });
        }
        // Running pending transactions first makes isAdded reflect a show that is still queued, so
        // two quick taps do not add the dialog twice.
        getActivity().getFragmentManager().executePendingTransactions();
        if (!calendarDialog.isAdded()) {
            calendarDialog.show(getActivity().getFragmentManager(), "CanlendarFragment");
            // setDate is given month minus one, matching Calendar's zero-based months.
            calendarDialog.setDate(year, month - 1, day, reportId);
        }
        // Runs on every call, so an open dialog also gets refreshed day data for the month of
        // currentTime.
        loadMonthData();
    }

    private void loadMonthData() {
        // These locals hide the fields of the same names, so the page's own range is not changed
        // by the month query.
        long startTime = DateUtils.getMonthStart(currentTime);
        long endTime = DateUtils.getMonthEnd(currentTime);
        DayDetectStore.getInstance().queryBetweenAsync(startTime, endTime, new DataCallback<List<DayDetect>>() {
            @Override
            public void onSuccess(List<DayDetect> dayDetectList) {
                // Only a non-empty list reaches the dialog; a null list, an empty list or a
                // failure is only logged.
                if (dayDetectList == null) {
                    LogUtils.d(tag, "queryMonthData onSuccess data == null ");
                } else if (dayDetectList.isEmpty()) {
                    LogUtils.d(tag, "queryMonthData onSuccess 没有数据");
                } else {
                    calendarDialog.setDayData(dayDetectList);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtils.d(tag, "queryMonthData onFailure 没有数据");
            }
        });
    }

    protected abstract void onPreviousDate();

    protected abstract void onNextDate();

    /**
     * initData uses startTime and endTime as they stand, so the range must be updated before this
     * runs.
     */
    private void refreshAll() {
        // The activity is told first so it can react to the new time before the reload starts.
        if (listener != null)
            listener.onStatsChanged(currentTime, reportId);
        else
            LogUtils.d(tag, " update mListener is null mReportId " + reportId);
        initData();
    }

    void onLoadStart() {
    }

    @Override
    public void initData() {
        LogUtils.d(tag, " loadData mCurrentTime " + DateUtils.formatDateTime(currentTime));
        LogUtils.d(tag, " loadData mStartTime " + DateUtils.formatDateTime(startTime) + " mEndTime " + DateUtils.formatDateTime(endTime));
        LogUtils.d(tag, " loadData------------------------------------------------------------------------------------------ ");
        String template = "yyyy/MM/dd";
        // Both labels are formatted before endTime is capped, so the date text shows the uncapped
        // end of the period.
        String startValue = DateUtils.format(startTime, template);
        String endValue = DateUtils.format(endTime, template);
        long curTime = System.currentTimeMillis();
        // Capping endTime at the current time keeps the query from reaching into the future; the
        // field keeps the capped value afterwards.
        if (endTime > curTime) {
            endTime = curTime;
        }
        mTvDate.setText(MessageFormat.format("{0} - {1}", startValue, endValue));
        // Subclass hook that runs just before the request is sent.
        onLoadStart();
        presenter.loadStats(startTime, endTime);
        String currDate = DateUtils.format(System.currentTimeMillis(), template);
        // yyyy/MM/dd is zero-padded, so comparing the strings compares the dates. When the range
        // ends today, compareTo returns 0 and the right arrow is hidden, so the page cannot move
        // past today.
        boolean arrowVisible = currDate.compareTo(endValue) > 0;
        setRightArrowVisible(arrowVisible);
    }

    protected void updateDetectNumber(int detectNumber) {
        String value = MessageFormat.format(totalNumberFormat, detectNumber);
        // Applies the dpValue size span from character 8 up to, but not including, the last
        // character of the formatted count.
        mTvDetectNumber.setText(MathUtils.buildSizeSpan(value, 8, value.length() - 1, dpValue));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setRightArrowVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the arrow's space, so the header layout does not shift.
        mIvRight.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets the current time capped at now and syncs calendar, dayOfMonth and currentDay; it loads
     * nothing, so initData or refreshAll must follow for the page to change.
     */
    public void updateTime(long time) {
        LogUtils.d(tag, " updateTime currentTime " + time);
        currentTime = time;
        long curTime = System.currentTimeMillis();
        if (currentTime > curTime)
            currentTime = curTime;
        calendar.setTimeInMillis(currentTime);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        LogUtils.d(tag, " updateTime curTime " + curTime);
        currentDay = DateUtils.format(currentTime, "yyyy-MM-dd");
        LogUtils.d(tag, " updateTime mCurrentDay " + currentDay);
    }

    boolean isDetectEmpty() {
        // True both before any data has arrived and after an error or an empty result.
        return detects == null || detects.isEmpty();
    }

}
