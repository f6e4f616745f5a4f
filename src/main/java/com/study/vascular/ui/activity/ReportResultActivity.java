/*
 * Shows one detection result as text (velocity, pulse, first line of advice, time, result label,
 * colored background) and as six ECG and six PPG wave charts. Both waveforms are first looked up
 * in local stores by the result's time; if a record or its data is missing, or the lookup fails,
 * and the network is up, HiResearchUploader fetches them and reports back through this activity's
 * EcgCallback methods. The flags ecgLoaded and ppgLoaded gate the loading dialog, so it closes
 * only once both signals have an outcome. PPG charts are scaled by a ratio of the PPG and ECG
 * rates, so they are drawn only once both lists are present, by whichever signal arrives second.
 */
package com.study.vascular.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.http.ErrorMsg;
import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.core.detect.DetectResultHelper;
import com.study.vascular.helper.signal.SignalProcessor;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.callback.EcgCallback;
import com.study.vascular.persistence.dao.EcgStore;
import com.study.vascular.persistence.dao.PpgStore;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.EcgBean;
import com.study.vascular.persistence.bean.PpgBean;
import com.study.vascular.ui.view.ECGCheckShareView;
import com.study.vascular.ui.view.FloatingView;
import com.study.vascular.ui.view.PPGCheckShareView;
import com.study.vascular.ui.view.ScrollChangedView;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.MathUtils;
import com.study.vascular.utils.NetworkUtils;
import com.study.vascular.utils.ToastUtils;

import java.util.List;

public class ReportResultActivity extends BaseActivity implements EcgCallback {
    @BindView(R.id.ib_green_back)
    ImageButton ibGreenBack;

    @BindView(R.id.iv_toolbar_right)
    ImageButton ivToolbarRight;

    @BindView(R.id.tv_content) TextView tvContent;
    @BindView(R.id.sc_heart_rate_report) ScrollChangedView scHeartRateReport;
    @BindView(R.id.tv_check_time) TextView tvCheckTime;
    @BindView(R.id.pulse_value) TextView pulseValue;
    @BindView(R.id.pulse_speed) TextView pulseSpeed;
    @BindView(R.id.text_pulse) TextView textPulse;
    @BindView(R.id.ll_heart_average) LinearLayout llHeartAverage;
    @BindView(R.id.rl_title_report) RelativeLayout rlTitleReport;

    @BindView(R.id.tv_report_suggest) TextView tvReportSuggest;
    @BindView(R.id.ll_state) LinearLayout llState;
    @BindView(R.id.tv_heart_test_state) TextView tvHeartTestState;
    @BindView(R.id.rl_bg_information) RelativeLayout rlBgInformation;
    @BindView(R.id.anchor) View anchor;
    @BindView(R.id.ll_title_report) LinearLayout llTitleReport;
    @BindView(R.id.ll_heart_report_rate) LinearLayout llHeartReportRate;

    @BindView(R.id.ecg_chart_one) ECGCheckShareView ecgChartOne;
    @BindView(R.id.ecg_chart_two) ECGCheckShareView ecgChartTwo;
    @BindView(R.id.ecg_chart_three) ECGCheckShareView ecgChartThree;
    @BindView(R.id.ecg_chart_four) ECGCheckShareView ecgChartFour;
    @BindView(R.id.ecg_chart_five) ECGCheckShareView ecgChartFive;
    @BindView(R.id.ecg_chart_six) ECGCheckShareView ecgChartSix;
    @BindView(R.id.ppg_chart_one) PPGCheckShareView ppgChartOne;
    @BindView(R.id.ppg_chart_two) PPGCheckShareView ppgChartTwo;
    @BindView(R.id.ppg_chart_three) PPGCheckShareView ppgChartThree;
    @BindView(R.id.ppg_chart_four) PPGCheckShareView ppgChartFour;
    @BindView(R.id.ppg_chart_five) PPGCheckShareView ppgChartFive;
    @BindView(R.id.ppg_chart_six) PPGCheckShareView ppgChartSix;

    /**
     * Read from the intent and possibly null; when null, initViews stops after configuring the
     * charts and initData loads nothing.
     */
    private DetectResult detectResult;
    /**
     * Non-null means the ECG signal has arrived; setPpgData checks this before drawing PPG charts.
     */
    private List<Double> ecgDataList;
    private List<Double> ppgDataList;

    /**
     * Each flag is set once its signal has an outcome: local data drawn, or a remote success or
     * failure callback. The offline path sets neither and closes the dialog directly instead.
     */
    private boolean ecgLoaded;
    private boolean ppgLoaded;

    private SignalProcessor signalProcessor = new SignalProcessor();

    private FloatingView floatingView;
    private int fromSource;

    /**
     * 0 means not yet computed; setPpgChartData recomputes it in that case because it is the
     * divisor of the PPG scale.
     */
    private double ecgRate;

    /**
     * The extra keys "result" and "from" must match the ones read in parseIntent.
     */
    public static void start(Context context, DetectResult result, int fromSource) {
        Intent starter = new Intent(context, ReportResultActivity.class);
        starter.putExtra("result", result);
        starter.putExtra("from", fromSource);
        context.startActivity(starter);
    }

    @Override
    public void parseIntent(Intent intent) {
        // "from" defaults to 0 when absent and is passed unchanged to WaveActivity from the
        // floating view.
        detectResult = intent.getParcelableExtra("result");
        fromSource = intent.getIntExtra("from", 0);
    }

    @Override
    public void initViews() {

        // Window.setStatusBarColor exists only from Lollipop, hence the version gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Clear the translucent status bar flag and lay out behind the status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Draw the status bar background ourselves so it can be made transparent
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Chart setup runs before the null check, so the charts are configured even when there is
        // no result to show.
        ecgChartOne.setCanDrawTime(false);
        ecgChartTwo.setCanDrawTime(false);
        ecgChartThree.setCanDrawTime(false);
        ecgChartFour.setCanDrawTime(false);
        ecgChartFive.setCanDrawTime(false);
        ecgChartSix.setCanDrawTime(false);

        ppgChartOne.setDrawTextStyle(true);
        ppgChartTwo.setDrawTextStyle(true);
        ppgChartThree.setDrawTextStyle(true);
        ppgChartFour.setDrawTextStyle(true);
        ppgChartFive.setDrawTextStyle(true);
        ppgChartSix.setDrawTextStyle(true);

        // The PPG list is split into six equal slices, so the start labels step by 5: chart one
        // keeps its default and chart six starts at 25.
        ppgChartTwo.setStartSecond(5);
        ppgChartThree.setStartSecond(10);
        ppgChartFour.setStartSecond(15);
        ppgChartFive.setStartSecond(20);
        ppgChartSix.setStartSecond(25);

        if (detectResult == null) {
            return;
        }

        // The span covers all but the last three characters, so those keep the default size; a
        // 10-character string gets the size span on indices 0 to 7.
        String velocityFormat = String.format(getString(R.string.format_result_velocity), String.valueOf(MathUtils.round(detectResult.getVelocity())));
        // intValue truncates the pixel dimension, for example 49.5 becomes 49.
        int velocityDimension = Float.valueOf(getResources().getDimension(R.dimen.dp_18)).intValue();
        pulseSpeed.setText(MathUtils.buildSizeSpan(velocityFormat, 0, velocityFormat.length() - 3, velocityDimension));

        String heartRateStr = String.format(getString(R.string.format_result_rate), detectResult.getPulse());
        pulseValue.setText(MathUtils.buildSizeSpan(heartRateStr, 0, heartRateStr.length() - 3, velocityDimension));

        String suggest = DetectResultHelper.getInstance().getAdvise(this, detectResult.getAdvise(), detectResult.getType());
        // Only the text before the first newline is shown; advice with no newline is shown whole.
        tvReportSuggest.setText(suggest.split("\n")[0]);
        long time = detectResult.getTime();
        String formatTime = DateUtils.format(time, "yyyy/MM/dd HH:mm");
        tvCheckTime.setText(formatTime);
        int status = detectResult.getType();

        tvHeartTestState.setText(DetectResultHelper.getInstance().getResultLabel(this, status));
        setupResultBackground();

        // Clicking reopens the wave view for the same result and source, then finishes this screen
        // so it is not left in the back stack; onDestroy releases the view.
        floatingView = new FloatingView(this);
        floatingView.show();
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaveActivity.start(ReportResultActivity.this, detectResult, fromSource);
                finish();
            }
        });
    }

    /**
     * Types 1, 2 and 3 map to green, orange and red gradients; any other type leaves the layout's
     * own background. Only called after detectResult has passed the null check.
     */
    private void setupResultBackground() {
        switch (detectResult.getType()) {
            case 1:
                rlBgInformation.setBackground(getDrawable(R.drawable.bg_gradient_green));
                break;
            case 2:
                rlBgInformation.setBackground(getDrawable(R.drawable.bg_gradient_orange));
                break;
            case 3:
                rlBgInformation.setBackground(getDrawable(R.drawable.bg_gradient_red));
                break;
        }
    }

    @Override
    public void initData() {
        if (detectResult == null) {
            LogUtils.d(tag, " initData mResult == null ");
            return;
        }
        long time = detectResult.getTime();
        // Local lookup keyed by the detection time; the remote fallback also uses getTime, so both
        // refer to the same measurement.
        EcgStore.getInstance().queryByTimeAsync(time, new DataCallback<EcgBean>() {
            @Override
            public void onSuccess(EcgBean ecgBean) {
                LogUtils.d(tag, "查询成功 ecgBean " + ecgBean);
                if (ecgBean == null || null == ecgBean.getEcgData()) {
                    // Offline: the dialog closes without setting ecgLoaded and no remote request
                    // is made.
                    if (handleNoNetwork()) return;
                    // The remote answer arrives in onSuccess or onFailure of this activity.
                    HiResearchUploader.getInstance().queryEcgFilterData(detectResult.getTime(), ReportResultActivity.this);
                    LogUtils.d(tag, "无数据");
                    return;
                }
                setEcgData(ecgBean);

                // Set after drawing, so hideLoading sees the flag only once the charts have data.
                ecgLoaded = true;
                hideLoading();
            }

            @Override
            public void onError(Throwable msg) {
                LogUtils.d(tag, "查询失败");
                if (handleNoNetwork()) {
                    return;
                }
                HiResearchUploader.getInstance().queryEcgFilterData(detectResult.getTime(), ReportResultActivity.this);
            }
        });
        PpgStore.getInstance().queryByTimeAsync(time, new DataCallback<PpgBean>() {
            @Override
            public void onSuccess(PpgBean ppgBean) {
                LogUtils.d(tag, "查询成功 ppgBean " + ppgBean);
                if (ppgBean == null || null == ppgBean.getPpgData()) {
                    if (handleNoNetwork()) return;
                    // The remote answer arrives in onPpgSuccess or onPpgFailure.
                    HiResearchUploader.getInstance().queryPpgFilterData(detectResult.getTime(), ReportResultActivity.this);
                    LogUtils.d(tag, "无数据");
                    return;
                }
                setPpgData(ppgBean);

                ppgLoaded = true;
                hideLoading();
            }

            @Override
            public void onError(Throwable msg) {
                LogUtils.d(tag, "查询失败");
                if (handleNoNetwork()) {
                    return;
                }
                HiResearchUploader.getInstance().queryPpgFilterData(detectResult.getTime(), ReportResultActivity.this);
            }
        });
        // Requested after both queries are issued; hideLoading closes it once both flags are true.
        showLoadingDialog(true);
    }

    /**
     * Calls super.hideLoading to skip the two-flag gate; returning true tells the caller not to
     * request remote data.
     */
    private boolean handleNoNetwork() {
        if (NetworkUtils.isNetworkUnavailable(this)) {
            super.hideLoading();
            return true;
        }
        return false;
    }

    /**
     * Remote ECG answer. The flag is set before the list is checked, so an empty or dataless
     * answer still counts as settled; only the first element is used.
     */
    @Override
    public void onSuccess(List<EcgBean> list) {
        ecgLoaded = true;
        hideLoading();
        if (list == null || list.isEmpty()) {
            LogUtils.d(tag, "ecg数据从HiResearch 下载失败");
            return;
        }
        EcgBean ecgBean = list.get(0);
        if (ecgBean == null || null == ecgBean.getEcgData()) {
            LogUtils.d(tag, "onSuccess ecgBean == null");
            return;
        }

        setEcgData(ecgBean);
        LogUtils.d(tag, "ecg数据从HiResearch 下载成功");
    }

    @Override
    public void hideLoading() {
        // isFinishing stops the dialog from being dismissed on a closing activity.
        if (ecgLoaded && ppgLoaded && !isFinishing()) {
            super.hideLoading();
        }
    }

    /**
     * The PPG scale depends on the ECG rate. If PPG data arrived first, its charts are
     * drawn here, once that rate is known.
     */
    private void setEcgData(EcgBean ecgBean) {
        // The rate comes from the whole ECG list with 20 * 120 as the second argument, and is
        // computed before any PPG drawing uses it.
        ecgDataList = ecgBean.getEcgDataL();
        if (ecgChartOne != null) {
            ecgRate = signalProcessor.calculate(ecgDataList, 20 * 120);
            setEcgChartData(ecgDataList);
            // PPG data that arrived first was held back in setPpgData; it is drawn now that the
            // ECG rate exists.
            if (ppgDataList != null) {
                setPpgChartData(ppgDataList);
            }
        } else {
            LogUtils.d(tag, " setData mEcgView == null");
        }
    }

    /**
     * Stores the list always, but draws only when ECG is already present; otherwise setEcgData
     * draws it later.
     */
    private void setPpgData(PpgBean ppgBean) {
        ppgDataList = ppgBean.getPpgDataL();
        if (ecgDataList != null) {
            setPpgChartData(ppgDataList);
        } else {
            LogUtils.d(tag, " setData mPpgView == null");
        }
    }

    // Split the wave into six equal segments, one per chart
    private void setEcgChartData(List<Double> list) {
        // Integer division drops the remainder: 1003 samples gives sub 167, so the last sample is
        // not shown; fewer than 6 samples gives sub 0 and six empty sublists. subList returns
        // views backed by the list.
        int sub = list.size() / 6;

        ecgChartOne.setWaveData(list.subList(sub * 0, sub * 1));
        ecgChartTwo.setWaveData(list.subList(sub * 1, sub * 2));
        ecgChartThree.setWaveData(list.subList(sub * 2, sub * 3));
        ecgChartFour.setWaveData(list.subList(sub * 3, sub * 4));
        ecgChartFive.setWaveData(list.subList(sub * 4, sub * 5));
        ecgChartSix.setWaveData(list.subList(sub * 5, sub * 6));
    }

    private void setPpgChartData(List<Double> list) {
        // Covers the case where ecgRate was never computed or came out as 0.
        if (0d == ecgRate) {
            ecgRate = signalProcessor.calculate(ecgDataList, 20 * 120);
        }
        // The PPG rate uses 20 * 24 as the second argument, unlike the ECG call.
        double ppgRate = signalProcessor.calculate(ppgDataList, 20 * 24);
        // Percent ratio, for example ppgRate 1.5 and ecgRate 3.0 give 50. If ecgRate is still 0
        // the double division yields Infinity, or NaN for 0/0, rather than throwing.
        double value = ppgRate * 100 / ecgRate;

        int sub = list.size() / 6;
        ppgChartOne.setWaveData(list.subList(sub * 0, sub * 1),value);
        ppgChartTwo.setWaveData(list.subList(sub * 1, sub * 2),value);
        ppgChartThree.setWaveData(list.subList(sub * 2, sub * 3),value);
        ppgChartFour.setWaveData(list.subList(sub * 3, sub * 4),value);
        ppgChartFive.setWaveData(list.subList(sub * 4, sub * 5),value);
        ppgChartSix.setWaveData(list.subList(sub * 5, sub * 6),value);

    }

    /**
     * Remote ECG failure still counts as settled so the dialog can close; a toast appears only for
     * code 500.
     */
    @Override
    public void onFailure(ErrorMsg msg) {
        ecgLoaded = true;
        hideLoading();
        if (msg != null && msg.getCode() == 500) {
            ToastUtils.showLongToast(getString(R.string.server_error));
        }
        LogUtils.d(tag, "ecg数据从HiResearch 下载失败");
    }

    /**
     * Same pattern as the ECG success callback: the flag is set first, and only the first element
     * is used.
     */
    @Override
    public void onPpgSuccess(List<PpgBean> list) {
        ppgLoaded = true;
        hideLoading();
        if (list == null || list.isEmpty()) {
            LogUtils.d(tag, "ppg数据从HiResearch 下载失败");
            return;
        }
        PpgBean ppgBean = list.get(0);
        if (ppgBean == null || null == ppgBean.getPpgData()) {
            LogUtils.d(tag, "onSuccess ppgBean == null");
            return;
        }

        setPpgData(ppgBean);
        LogUtils.d(tag, "ppg数据从HiResearch 下载成功");
    }

    /**
     * Remote PPG failure settles the flag; only code 500 shows a toast.
     */
    @Override
    public void onPpgFailure(ErrorMsg msg) {
        ppgLoaded = true;
        hideLoading();
        if (msg != null && msg.getCode() == 500) {
            ToastUtils.showLongToast(getString(R.string.server_error));
        }
        LogUtils.d(tag, "ppg数据从HiResearch 下载失败");
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_report_result;
    }


    @OnClick({R.id.ib_green_back, R.id.iv_toolbar_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_green_back:
                onBackPressed();
                break;
            case R.id.iv_toolbar_right:
                // Shares the same result; this screen stays open underneath.
                ShareReportActivity.start(this, detectResult);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; it is null if initViews returned before creating it.
        if (floatingView != null) {
            floatingView.release();
        }
        super.onDestroy();
    }
}
