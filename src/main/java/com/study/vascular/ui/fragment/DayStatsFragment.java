/*
 * Shows one day's detection results: a stats load for the bounds of the current day, a backend
 * query as a fallback when that load fails, and a list of the latest three results with a link to
 * all of them. initData sets startTime and endTime to the day containing currentTime, and
 * onLoadStart clears queryPending and shows the date. onGetDataError checks the local day summary;
 * if one exists and no query has run yet, it queries the backend, or resets when offline. Both
 * onResult and onFailure rerun presenter.loadStats, and refreshPage rebuilds the lists from
 * detects. An expired session runs a login task that retries the query on success and opens the
 * login screen on failure.
 */
package com.study.vascular.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.helper.comparator.DetectResultTimeComparator;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.ui.activity.DayAllDataActivity;
import com.study.vascular.ui.activity.DetectResultActivity;
import com.study.vascular.ui.activity.LoginRegistActivity;
import com.study.vascular.ui.adapter.DetectResultAdapter;
import com.study.vascular.ui.callback.LoadListener;
import com.study.vascular.ui.detect.contract.DetectQueryBasePresenter;
import com.study.vascular.ui.detect.presenter.ParseLoginTask;
import com.study.vascular.ui.detect.presenter.DayStatsCalculator;
import com.study.vascular.ui.detect.presenter.DetectQueryPresenter;
import com.study.vascular.utils.ActivityNavigator;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DayStatsFragment extends StatsFragment implements LoadListener {


    @BindView(R.id.rlv_day_result)
    RecyclerView mRlvDayResult;
    @BindView(R.id.ll_current_data)
    LinearLayout mLlNoData;
    @BindView(R.id.tv_view_more)
    TextView mTvMore;
    @BindView(R.id.tv_center_date)
    TextView tvCenterDate;


    /**
     * Created on the first non-empty refresh and bound to topResults, so topResults must stay the
     * same list object; it is cleared and refilled, never replaced.
     */
    private DetectResultAdapter dayResultAdapter;

    /**
     * 最多存3条诊断报告结果
     */
    private List<DetectResult> topResults;
    /**
     * 用来存放所有的诊断报告结果，查看更多的时候用
     */
    private List<DetectResult> allResults;

    //查询诊断数据的presenter
    private DetectQueryBasePresenter queryPresenter;

    //是否已发起查询
    private boolean queryPending;

    /**
     * Created only in onSessionExpired; released after a successful login and again in onDestroy.
     */
    private ParseLoginTask loginTask;


    /**
     * Stores the user parcelable in the arguments under the key "UserInfoBean".
     */
    public static DayStatsFragment newInstance(UserInfoBean user) {
        DayStatsFragment fragment = new DayStatsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("UserInfoBean", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_day_stats;
    }

    @Override
    public void parseArguments(Bundle savedInstanceState) {
        super.parseArguments(savedInstanceState);
        setReportId(1);
        // Replaces the base class presenter with the day calculator; both presenters are
        // registered through addCallback so their results reach this fragment.
        presenter = new DayStatsCalculator();
        addCallback(presenter);
        queryPresenter = new DetectQueryPresenter();
        addCallback(queryPresenter);
        // Both lists start empty and are refilled in place by fillResultLists.
        topResults = new ArrayList<>(0);
        allResults = new ArrayList<>(0);
    }

    /**
     * 查看更多
     */
    @OnClick(R.id.tv_view_more)
    public void onMoreClicked(View view) {
        if (ClickFilter.getInstance().isFastClick(view)) return;
        // The cast holds because allResults is created as an ArrayList in parseArguments; the
        // centre date text is passed with each "/" replaced by "-".
        DayAllDataActivity.start(activity, (ArrayList<DetectResult>) allResults,
                tvCenterDate.getText().toString().replace("/", "-"));
    }

    @Override
    public void initData() {
        //重新设置范围
        startTime = DateUtils.getDayStart(currentTime);
        endTime = DateUtils.getDayEnd(currentTime);
        // Runs only after startTime and endTime are set, so the base class works with this day's
        // range.
        super.initData();
    }

    @Override
    public void onGetDataError() {
        LogUtils.d(tag, " onGetDataError mStartTime " + DateUtils.format(startTime, "yyyy-MM-dd") + " flag " + queryPending);
        // Looks up the stored summary for this day's start and the current account.
        DayDetect dayDetect = DayDetectStore.getInstance().queryByTime(startTime, getAccountId());
        LogUtils.d(tag, "onGetDataError dayDetect --- " + dayDetect);
        // queryPending allows one backend query per load: if the stats reload after that query
        // still fails, this check sends control to the else branch instead of querying again.
        if ((dayDetect != null) && !queryPending) {
            //当天存在汇总记录且尚未查询时，在有网络的情况下向后台查询
            boolean available = NetworkUtils.isNetworkAvailable();
            LogUtils.d(tag, "onGetDataError isAvailable " + available);
            if (!available) {
                //如果没网络的情况下则不去请求后台
                showToast(getString(R.string.base_no_net));
                resetData();
            } else {
                LogUtils.d(tag, "onGetDataError !hasQuery && (dayDetect != null) ");
                queryPending = true;
                // The answer arrives in onResult or onFailure, and both reload the stats for the
                // same range.
                queryPresenter.queryDetects(2, startTime, endTime, getAccountId());
            }
        } else {
            hideLoading();
            //汇总记录不存在或次数为0时视为无记录
            if ((dayDetect == null) || (dayDetect.getNumber() <= 0)) {
                // A summary with a positive count reaches here only after a query has already run;
                // it skips the reset and shows whatever detects holds.
                resetData();
            }
            // Runs on both paths, so the page always reflects the latest state even after a reset.
            refreshPage();
        }

    }


    /**
     * 成功获取到数据之后刷新UI
     */
    @Override
    void refreshPage() {
        // Either the empty placeholder or the list with its "more" link is shown; an empty day
        // sets the time to "--" and the count to 0.
        if (isDetectEmpty()) {
            mTvMore.setVisibility(View.GONE);
            mLlNoData.setVisibility(View.VISIBLE);
            mRlvDayResult.setVisibility(View.GONE);
            mTvTime.setText("--");
            updateDetectNumber(0);
        } else {
            mTvMore.setVisibility(View.VISIBLE);
            mLlNoData.setVisibility(View.GONE);
            mRlvDayResult.setVisibility(View.VISIBLE);
            // Runs before updateDetectNumber so the count comes from the refreshed allResults.
            fillResultLists();
            updateDetectNumber(allResults.size());
            if (null == dayResultAdapter) {
                dayResultAdapter = new DetectResultAdapter(topResults);
                mRlvDayResult.setAdapter(dayResultAdapter);
                mRlvDayResult.setLayoutManager(new LinearLayoutManager(getContext()));
                dayResultAdapter.setOnItemClickListener(this::openDetail);
            } else {
                dayResultAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Copies detects into allResults, newest first, by reversing the time comparator, then copies
     * at most the first three into topResults.
     */
    private void fillResultLists() {
        topResults.clear();
        allResults.clear();
        allResults.addAll(detects);
        // The lists show the latest first (the store orders by class before time). With 5
        // results, the latest 3 are kept. The sort below reorders only detects, for the chart.
        Collections.sort(allResults, Collections.reverseOrder(new DetectResultTimeComparator()));
        if (allResults.size() > 3) {
            // addAll copies the elements out of the subList view, so topResults does not depend on
            // the backing list.
            topResults.addAll(allResults.subList(0, 3));
        } else {
            topResults.addAll(allResults);
        }
        // Sorted oldest first after the copy, so the order of allResults is not affected.
        Collections.sort(detects, new DetectResultTimeComparator());
    }

    private void openDetail(int position) {
        // The position indexes topResults, the adapter's list, so only the three shown items can
        // be opened.
        DetectResultActivity.start(getContext(), topResults.get(position), 1);
    }

    @Override
    void onLoadStart() {
        // Cleared for each new load so that the load may make its own backend query.
        queryPending = false;
        mTvDate.setText(DateUtils.format(currentTime, "yyyy/MM/dd"));
    }

    @Override
    protected void onPreviousDate() {
        shiftDate(-1);
    }

    /**
     * Parses currentDay, moves it by offset days with Calendar, which rolls over month and year
     * ends, then stores both the new day string and its start time in currentTime.
     */
    private void shiftDate(int offset) {
        long ret = DateUtils.parse(currentDay, "yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ret);
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        currentDay = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd");
        currentTime = DateUtils.parse(currentDay, "yyyy-MM-dd");
    }

    @Override
    protected void onNextDate() {
        shiftDate(+1);
    }

    @Override
    public void onTimeChanged(long time) {
        mTvTime.setText(DateUtils.formatTime(time));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the session never expired.
        if (loginTask != null) {
            loginTask.release();
        }
    }

    /**
     * 跳转到登录页并关闭当前页面
     */
    private void openLogin() {
        ActivityNavigator.navigate(activity, LoginRegistActivity.class);
        activity.finish();
    }


    /********************************************************************************
     * 从后台加载数据回调处理
     *********************************************************************************/

    @Override
    public void onResult(int goal, String accountId) {
        LogUtils.d(tag, "onQuerySuccess goal " + goal + " accountId " + accountId);
        // If this reload still finds no data, onGetDataError sees queryPending set and only
        // refreshes the page.
        presenter.loadStats(startTime, endTime);
    }

    @Override
    public void onFailure(int goal, String errMsg, String accountId) {
        // A failed query also reloads the stats, so loading ends and the page refreshes.
        LogUtils.d(tag, "onQueryFail goal " + goal + " errMsg " + errMsg + " accountId " + accountId);
        //查询失败也需要重新计算刷新UI
        presenter.loadStats(startTime, endTime);
    }




    /********************************************************************************
     * 重新登录，成功后再次查询
     *********************************************************************************/
    @Override
    public void onSessionExpired() {
        // On success the task is released and the same day query is retried with loading shown; on
        // failure the default handling runs, then the login screen opens and the host activity
        // finishes.
        loginTask = new ParseLoginTask(this) {
            @Override
            public void onLoginSuccess() {
                loginTask.release();
                LogUtils.d(tag, "ParseUser 登录成功 mUploadState ");
                showLoading();
                queryPresenter.queryDetects(2,
                        startTime, endTime, getAccountId());
            }

            @Override
            public void onLoginFailed() {
                super.onLoginFailed();
                openLogin();
            }
        };
        loginTask.start();

    }
}
