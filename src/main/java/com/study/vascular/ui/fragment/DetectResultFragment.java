/*
 * Shows a single detection result and, when opened with from value 2, saves it: it is merged into
 * a day summary, both are stored locally, events are posted on EventBus, and the result is
 * uploaded when online. fromPage controls the layout. With 1 the history and overview buttons are
 * hidden and try-again opens the report; with 3 the reported symptoms are shown read-only; any
 * other value lets the user select and commit symptoms. A successful result upload (goal 106) on
 * from 2 hides the commit control and uploads the day summary. An invalid session starts a login
 * task that retries the upload chosen by the stored loginGoal. onDestroy saves the result again
 * for from 2.
 */
package com.study.vascular.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseFragment;
import com.study.vascular.core.detect.DetectResultHelper;
import com.study.vascular.helper.AccountManager;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.EcgBean;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.persistence.dao.EcgStore;
import com.study.vascular.ui.activity.DetectActivity;
import com.study.vascular.ui.activity.ReportResultActivity;
import com.study.vascular.ui.activity.StatementDetailActivity;
import com.study.vascular.ui.activity.StatisticsActivity;
import com.study.vascular.ui.callback.MainView;
import com.study.vascular.ui.detect.presenter.ParseLoginTask;
import com.study.vascular.ui.detect.presenter.DayDetectPresenter;
import com.study.vascular.ui.detect.presenter.DetectResultPresenter;
import com.study.vascular.ui.dialog.DialogFactory;
import com.study.vascular.ui.fragment.result.CaseFactory;
import com.study.vascular.ui.fragment.result.ResultPresenter;
import com.study.vascular.ui.guide.GuideHelper;
import com.study.vascular.ui.guide.SymptomsPanel;
import com.study.vascular.ui.view.DashBoardView;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.MathUtils;
import com.study.vascular.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class DetectResultFragment extends BaseFragment implements MainView, SymptomsPanel.OnSymptomSelectListener {

    @BindView(R.id.result_head_layout)
    View resultHeadLayout;
    @BindView(R.id.result_title)
    DashBoardView resultTitle;
    @BindView(R.id.try_again)
    Button tryAgain;
    @BindView(R.id.result_time)
    TextView resultTime;
    @BindView(R.id.pulse_value)
    TextView pulseValue;
    @BindView(R.id.pulse_speed)
    TextView pulseSpeed;
    @BindView(R.id.result_description)
    TextView resultDescription;
    @BindView(R.id.img_result_bg)
    ImageView mIvResultBg;
    @BindView(R.id.tv_current_age)
    TextView mCurrentAge;
    @BindView(R.id.ll_symptoms_container)
    LinearLayout mLlSymptomsContainer;
    private SymptomsPanel symptomsView;

    @BindView(R.id.view_overview)
    Button mBtnWave;

    @BindView(R.id.view_history)
    Button mBtnHistory;

    @BindView(R.id.ll_pulse_speed)
    LinearLayout mLlPulseSpeed;


    private DetectResult result;

    /**
     * Chosen by result type through CaseFactory; it supplies the backgrounds and a case type, and
     * a case type of 0 stops initViews early.
     */
    private ResultPresenter caseData;

    /**
     * Stays 0 when the "from" argument is missing.
     */
    private int fromPage = 0;

    // token失效时重新登录的任务
    private ParseLoginTask loginTask;

    //保存检测报告结果的presenter
    private DetectResultPresenter uploadPresenter;
    //保存检测结果汇总数据
    private DayDetectPresenter savePresenter;

    //登录成功后需要保存数据的标识
    private int loginGoal;

    //汇总结果
    private DayDetect dayDetect;

    public static DetectResultFragment newInstance(DetectResult result, int from) {
        LogUtils.d("DetectResultFragment", "newInstance result " + result + " from " + from);
        DetectResultFragment fragment = new DetectResultFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", result);
        args.putInt("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detect_result_v3;
    }


    @Override
    public void parseArguments(Bundle savedInstanceState) {
        // The result must be present, because its type is read on the next lines.
        result = savedInstanceState.getParcelable("data");
        fromPage = savedInstanceState.getInt("from", 0);
        caseData = CaseFactory.create(result.getType());
        uploadPresenter = new DetectResultPresenter();
        addCallback(uploadPresenter);

        savePresenter = new DayDetectPresenter();
        addCallback(savePresenter);
        LogUtils.d(tag, "initData mFrom " + fromPage + " mCase " + caseData.getCaseType());

        // The summary is merged and stored before saveResult, so it already includes this result
        // when the upload chain starts; dayDetect is set only on this path.
        if (fromPage == 2) {
            /** 保存诊断结构总表 */
            dayDetect = DetectResultHelper.getInstance().mergeDayDetect(result);
            DayDetectStore.getInstance().save(dayDetect);
            saveResult();
        }

    }

    /**
     * Saves the result locally, posts an event with code 10 carrying the result plus event 2, and
     * uploads only when the network is available, so an offline result stays local until a later
     * call. It is called from parseArguments, onCommit and onDestroy.
     */
    private void saveResult() {
        DetectResultStore.getInstance().save(result);
        EventBusBean eventBusBean = new EventBusBean(10);
        eventBusBean.setObject(result);
        EventBus.getDefault().post(eventBusBean);
        EventBusBean.post(2);
        if (isNetworkAvailable()) {
            uploadPresenter.uploadDetectResult(result);
        }
    }


    @Override
    public void initListeners(View rootView) {

    }

    @Override
    public void initViews(View rootView) {
        // Created before the case-type check, so symptomsView is never null when onUploadSuccess
        // calls hideCommit.
        symptomsView = new SymptomsPanel(getActivity(), mLlSymptomsContainer);
        // A case type of 0 returns here and leaves the result views unfilled.
        if (0 == caseData.getCaseType()) {
            LogUtils.e(tag, "很明显不对");
            return;
        }
        // From page 1 turns try-again into the wave-detail button and shows the reported symptoms
        // without a commit control.
        if (fromPage == 1) {
            mBtnHistory.setVisibility(View.INVISIBLE);
            mBtnWave.setVisibility(View.INVISIBLE);
            tryAgain.setText(R.string.detect_wave_detail);
            symptomsView.showReported(result.getSymptomsReporteds());
        } else if (fromPage == 3) {
            symptomsView.showReported(result.getSymptomsReporteds());
        } else {
            symptomsView.setOnSelectListener(this);
            symptomsView.showCommit(result.getSymptomsReporteds());
        }

        resultHeadLayout.setBackgroundResource(caseData.getHeaderBackgroundRes());
        resultDescription.setText(DetectResultHelper.getInstance().getAdvise(activity, result.getAdvise(), result.getType()));
        tryAgain.setBackgroundResource(caseData.getButtonBackgroundRes());


        resultTime.setText(DateUtils.format(result.getTime(), "yyyy/MM/dd HH:mm"));

        // The rate format string is filled with the pulse value and then styled for display.
        String valueStr = String.format(getResources().getString(R.string.format_result_rate), result.getPulse());
        pulseValue.setText(MathUtils.toStyledText(valueStr));

        // The velocity is rounded through MathUtils.round before it is formatted.
        String velocity = String.format(getResources().getString(R.string.format_result_velocity), String.valueOf(MathUtils.round(result.getVelocity())));
        pulseSpeed.setText(MathUtils.toStyledText(velocity));

        //当前建议年龄
        int age = result.getAge();
        // The dashboard receives the result together with the age stored on it.
        resultTitle.setData(result, age);

        // The result guide is shown only for a fresh detection (from 2).
        if (fromPage == 2) {
            new GuideHelper(activity).showResultGuide(mIvResultBg, resultDescription, mLlPulseSpeed);
        }
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.view_history, R.id.view_overview, R.id.try_again, R.id.tv_result_statement})
    public void onViewClicked(View view) {
        if (ClickFilter.getInstance().isFastClick(view)) return;
        switch (view.getId()) {
            case R.id.try_again:
                // On page 1 the relabelled button opens the report instead of starting a new
                // detection.
                if (fromPage == 1) {
                    openReport();
                } else if (AccountManager.isConnected()) {
                    startActivity(new Intent(activity, DetectActivity.class));
                    getActivity().finish();
                } else {
                    // The dialog's action runs onRedetectClick, which sets result 100 and finishes
                    // the activity.
                    DialogFactory.showDeviceUnconnectedDialog(getContext(), this::onRedetectClick);
                }
                break;

            case R.id.view_overview:
                openReport();
                break;
            case R.id.view_history:
                startActivity(new Intent(getActivity(), StatisticsActivity.class));
                break;
            case R.id.tv_result_statement:
                StatementDetailActivity.start(getActivity());
                break;
        }
    }

    private void onRedetectClick(View view) {
        onFinishClick(view);
    }

    private void openReport() {
        // Looks up the ECG record for this result's time; the report opens when ECG data exists,
        // or when it is missing or the query fails but the network is available; offline with no
        // local ECG nothing happens.
        EcgStore.getInstance().queryByTimeAsync(result.getTime(), new DataCallback<EcgBean>() {
            @Override
            public void onSuccess(EcgBean ecgBean) {
                LogUtils.d(tag, "查询成功 ecgBean " + ecgBean);
                if (ecgBean == null || ecgBean.getEcgData() == null) {
                    if (NetworkUtils.isNetworkUnavailable(activity)) {
                        return;
                    } else {
                        LogUtils.d(tag, "无数据");
                        ReportResultActivity.start(activity, result, fromPage);
                    }
                } else {
                    ReportResultActivity.start(activity, result, fromPage);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtils.d(tag, "查询失败");
                if (NetworkUtils.isNetworkUnavailable(activity)) {
                    return;
                } else {
                    ReportResultActivity.start(activity, result, fromPage);
                }
            }
        });

    }

    /**
     * Result code 100 is returned to the caller before finishing.
     */
    private void onFinishClick(View view) {
        activity.setResult(100);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving again on exit stores and uploads symptom changes from onSelectionChanged, which
        // only update the result in memory.
        if (fromPage == 2) {
            //退出界面的时候再次保存
            saveResult();
        }
        // Null when no session expiry occurred.
        if (loginTask != null) {
            loginTask.release();
        }

    }

    /********************************************************************************
     * P层保存成功回调处理
     *********************************************************************************/
    @Override
    public void onUploadSuccess(int goal) {
        LogUtils.d(tag, "保存成功 goal " + goal);
        // Only a goal-106 success on from 2 hides the commit control and uploads the day summary,
        // so dayDetect is never null here.
        if (106 == goal && fromPage == 2) {
            symptomsView.hideCommit();
            savePresenter.uploadDayDetect(dayDetect, true);
        }
    }

    @Override
    public void onUploadFailure(int goal) {
        LogUtils.e(tag, "保存失败 goal " + goal);
    }


    /********************************************************************************
     * 会话失效回调
     *********************************************************************************/
    @Override
    public void onUploadSessionInvalid(int goal) {
        LogUtils.e(tag, "onSessionInValid 失效 goal " + goal);
        // The goal is stored even when offline, and the method then returns without logging in.
        this.loginGoal = goal;
        if (!isNetworkAvailable()) {
            return;
        }
        loginTask = new ParseLoginTask(this) {
            @Override
            public void onLoginSuccess() {
                DetectResultFragment.this.onLoginSuccess();
            }

        };
        loginTask.start();

    }

    private boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    /**
     * The task is released first, then the upload matching loginGoal is retried.
     */
    private void onLoginSuccess() {
        LogUtils.d(tag, "ParseUser 登录成功 mUploadState ");
        loginTask.release();
        // Goal 106 retries the result upload; any other goal retries the day summary only on from
        // 2, where dayDetect exists.
        if (106 == loginGoal) {
            uploadPresenter.uploadDetectResult(result);
        } else if (fromPage == 2) {
            savePresenter.uploadDayDetect(dayDetect, true);
        } else {
            LogUtils.d(tag, "onLoginSuccess 波形页返回");
        }
    }

    @Override
    public void onSelectionChanged(String symptoms) {
        // Changes only the in-memory result; it is saved on commit or, for from 2, in onDestroy.
        result.setSymptomsReporteds(symptoms);
    }

    @Override
    public void onCommit(String symptoms) {
        // Committing saves and uploads at once; a goal-106 success then hides the commit control
        // when from is 2.
        result.setSymptomsReporteds(symptoms);
        saveResult();
    }
}
