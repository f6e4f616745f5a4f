/*
 * Shows the ECG and PPG waveforms of one detection result, with its pulse and velocity as text.
 * The traces come by one of two paths: when from is 5 they are read from two text files under
 * mockDirPath; otherwise the ECG and PPG stores are queried by the result's time. Each local
 * lookup that finds nothing or fails falls back to a remote query, whose replies arrive through
 * the EcgCallback methods. ecgReady and ppgReady mark each side as finished, and the loading
 * dialog closes only when both are set. ecgList, ppgList and ecgRate are shared by the draw
 * methods, because the PPG trace is scaled against the ECG rate.
 */
package com.study.vascular.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.http.ErrorMsg;
import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.helper.signal.SignalProcessor;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.callback.EcgCallback;
import com.study.vascular.persistence.dao.EcgStore;
import com.study.vascular.persistence.dao.PpgStore;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.EcgBean;
import com.study.vascular.persistence.bean.PpgBean;
import com.study.vascular.ui.view.ECGLandscapeResultView;
import com.study.vascular.ui.view.ECGOnlyView;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.utils.DataFileUtils;
import com.study.vascular.utils.MathUtils;
import com.study.vascular.utils.PopupHelper;
import com.study.vascular.utils.StatusBarUtils;
import com.study.vascular.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WaveActivity extends BaseActivity
    implements EcgCallback, PopupHelper.ModeListener {
    private static final String TAG = "WaveActivity";
    @BindView(R.id.tv_wave_pluse)
    TextView mTvPluse;
    @BindView(R.id.tv_wave_pwv)
    TextView mTvVelocity;
    @BindView(R.id.ecg_wave_view)
    ECGLandscapeResultView mEcgView;
    @BindView(R.id.ecg_only_view)
    ECGOnlyView mEcgOnlyView;
    @BindView(R.id.tv_change_view)
    TextView tvChangeView;
    private DetectResult result;
    /**
     * Set when the ECG side is done, either by local data or by either remote reply. hideLoading
     * needs this and ppgReady together.
     */
    private boolean ecgReady;
    /**
     * Result of signalProcessor on ecgList with argument 2400. It is the divisor of the PPG scale,
     * so it is 0 until ECG has been drawn.
     */
    private double ecgRate;
    private boolean ppgReady;
    private SignalProcessor signalProcessor = new SignalProcessor();
    private List<Double> ecgList;
    private List<Double> ppgList;
    /**
     * Caller code. 5 selects the file path. On back, 2 is passed on as 4, and every value except 5
     * reopens the report screen.
     */
    private int from;
    /**
     * Joined to file names by plain concatenation, so it must end with a path separator.
     */
    private String mockDirPath;

    @BindView(R.id.tv_show_share)
    TextView tvShowShare;

    /**
     * Only result and from are put in the intent. A caller using from 5 must add mockDirPath
     * itself, or parseIntent shows a toast and finishes.
     */
    public static void start(Context context, DetectResult result, int from) {
        Intent intent = new Intent(context, WaveActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public void parseIntent(Intent intent) {
        StatusBarUtils.setStatusBarColor(this, R.color.color_home_bg);

        // Returning here leaves result null and from 0, so initViews logs and issues no queries.
        if (intent == null) {
            LogUtils.d(tag, " initData intent == null ");
            return;
        }
        result = intent.getParcelableExtra("result");
        from = intent.getIntExtra("from", 0);
        if (from == 5) {
            mockDirPath = intent.getStringExtra("mockDirPath");
            // An empty or missing path shows a short toast and requests finish.
            if(TextUtils.isEmpty(mockDirPath)){
                ToastUtils.showShortToast("打桩失败，传入路径无效");
                finish();
            }
        }
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.wave_detail);
        LogUtils.d(tag, " initView mResult " + result);
        if (result != null) {
            mTvPluse.setText(String.format(getString(R.string.format_home_rate_wave), String.valueOf(result.getPulse())));
            mTvVelocity.setText(String.format(getString(R.string.format_home_velocity_wave), String.valueOf(MathUtils.round(result.getVelocity()))));
        }
        // Both views get the same draw time size and are reset before any data is set.
        mEcgView.setDrawTimeSize(30);
        mEcgView.reset();
        mEcgOnlyView.setDrawTimeSize(30);
        mEcgOnlyView.reset();
        if (from == 5) {
            showMockWaves();
        } else {
            if (result == null) {
                LogUtils.d(tag, " initData mResult == null ");
                return;
            }
            // Both lookups use the same time key. The draw methods work whichever callback comes
            // first, since each checks for the other side's list.
            long resultTime = result.getTime();
            //查询数据库数据
            EcgStore.getInstance().queryByTimeAsync(resultTime, new DataCallback<EcgBean>() {
                @Override
                public void onSuccess(EcgBean ecgBean) {
                    LogUtils.d(tag, "查询成功 ecgBean " + ecgBean);
                    if (ecgBean != null && ecgBean.getEcgData() != null) {
                        showEcgData(ecgBean);
                        // The flag is set after drawing and before hideLoading, so this completion
                        // counts toward the pair check.
                        ecgReady = true;
                        hideLoading();
                    } else {
                        // With no local row or no ECG payload, the screen falls back to a remote
                        // query whose reply comes to onSuccess or onFailure.
                        HiResearchUploader.getInstance().queryEcgFilterData(result.getTime(), WaveActivity.this);
                        LogUtils.d(tag, "无数据");
                    }
                }

                @Override
                public void onError(Throwable err) {
                    // A failed local lookup takes the same remote fallback as an empty one.
                    LogUtils.d(tag, "查询失败");
                    HiResearchUploader.getInstance().queryEcgFilterData(result.getTime(), WaveActivity.this);
                }
            });
            PpgStore.getInstance().queryByTimeAsync(resultTime, new DataCallback<PpgBean>() {
                @Override
                public void onSuccess(PpgBean ppgBean) {
                    LogUtils.d(tag, "查询成功 ppgBean " + ppgBean);
                    if (ppgBean != null && ppgBean.getPpgData() != null) {
                        showPpgData(ppgBean);

                        ppgReady = true;
                        hideLoading();
                    } else {
                        HiResearchUploader.getInstance().queryPpgFilterData(result.getTime(), WaveActivity.this);
                        LogUtils.d(tag, "无数据");
                    }
                }

                @Override
                public void onError(Throwable err) {
                    LogUtils.d(tag, "查询失败");
                    HiResearchUploader.getInstance().queryPpgFilterData(result.getTime(), WaveActivity.this);
                }
            });
            // The dialog stays up until both ready flags are true.
            showLoadingDialog(true);
        }
    }

    /**
     * Missing files or null reads leave the lists empty rather than null, so showWaveData always
     * receives two lists. Example: mockDirPath "/data/x/" gives "/data/x/EcgAfterAlg.txt" and
     * "/data/x/2PpgFilter.txt".
     */
    private void showMockWaves() {
        String ecgPath = mockDirPath + "EcgAfterAlg.txt";
        File ecgFile = new File(ecgPath);
        String ppgPath = mockDirPath + "2PpgFilter.txt";
        File ppgFile = new File(ppgPath);
        // These locals shadow the fields; showWaveData assigns the fields.
        List<Double> ecgList = new ArrayList<>();
        List<Double> ppgList = new ArrayList<>();
        if (ecgFile.exists()) {
            List<Double> ecgData = DataFileUtils.readDoubleList(ecgFile);
            if (ecgData != null) {
                ecgList.addAll(ecgData);
            }
        }
        if (ppgFile.exists()) {
            List<Double> ppgData = DataFileUtils.readDoubleList(ppgFile);
            if (ppgData != null) {
                ppgList.addAll(ppgData);
            }
        }
        showWaveData(ecgList, ppgList);
    }

    /**
     * For example, from 2 reopens ReportResultActivity with from 4. With from 5 the activity only
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (from != 5) {
            if (from == 2) {
                from = 4;
            }
            ReportResultActivity.start(this, result, from);
        }
        finish();
    }

    @Override
    public void onSuccess(List<EcgBean> results) {
        ecgReady = true;
        hideLoading();
        if (results == null || results.isEmpty()) {
            LogUtils.d(tag, "ecg数据从HiResearch 下载失败");
            return;
        }
        EcgBean ecgBean = results.get(0);
        if (ecgBean == null || ecgBean.getEcgData() == null) {
            LogUtils.d(tag, "onSuccess ecgBean == null");
            return;
        }
        showEcgData(ecgBean);
        LogUtils.d(tag, "ecg数据从HiResearch 下载成功");
    }

    @Override
    public void hideLoading() {
        // Both sides must be done. The dialog is left alone while the activity is finishing.
        if (ecgReady && ppgReady) {
            if (!isFinishing()) {
                super.hideLoading();
            }
        }
    }

    /**
     * Computes ecgRate and draws ECG in both views. If PPG arrived earlier, it also draws the PPG
     * trace, since only now is the divisor known.
     */
    private void showEcgData(EcgBean ecgBean) {
        ecgList = ecgBean.getEcgDataL();
        if (mEcgView != null) {
            ecgRate = signalProcessor.calculate(ecgList, 2400);
            mEcgView.setEcgData(ecgList, ecgRate);
            if (ppgList != null) {
                double pulseRate = signalProcessor.calculate(ppgList, 480);
                // The PPG scale is relative to the ECG value. For example, pulseRate 60 and ecgRate
                // 120 give 50.
                mEcgView.setPpgData(ppgList, pulseRate * 100d / ecgRate);
            }
        } else {
            LogUtils.d(tag, " setData mEcgView == null");
        }
        if (mEcgOnlyView != null) {
            mEcgOnlyView.setEcgData(ecgList, ecgRate);
        } else {
            LogUtils.d(tag, " setData mEcgOnlyView == null");
        }
    }

    /**
     * Same drawing as showEcgData, but it takes both lists at once and sets both fields. Only the
     * file path uses it.
     */
    private void showWaveData(List<Double> ecgDataL, List<Double> ppgDataL) {
        ecgList = ecgDataL;
        ppgList = ppgDataL;
        if (mEcgView != null) {
            ecgRate = signalProcessor.calculate(ecgList, 2400);
            mEcgView.setEcgData(ecgList, ecgRate);
            if (ppgList != null) {
                double pulseRate = signalProcessor.calculate(ppgList, 480);
                // ppgList is never null on the file path, so the PPG trace is always set here.
                mEcgView.setPpgData(ppgList, pulseRate * 100d / ecgRate);
            }
        } else {
            LogUtils.d(tag, " setData mEcgView == null");
        }
        if (mEcgOnlyView != null) {
            mEcgOnlyView.setEcgData(ecgList, ecgRate);
        } else {
            LogUtils.d(tag, " setData mEcgOnlyView == null");
        }
    }

    private void showPpgData(PpgBean ppgBean) {
        ppgList = ppgBean.getPpgDataL();
        // The PPG trace is scaled by ecgRate, which exists only after ECG data has been drawn. If
        // PPG arrives first it is kept in ppgList and drawn later by showEcgData.
        if (mEcgView != null && ecgList != null) {
            // pulseRate comes from the same processor, with argument 480 for PPG.
            double pulseRate = signalProcessor.calculate(ppgList, 480);
            mEcgView.setPpgData(ppgList, pulseRate * 100d / ecgRate);
        } else {
            LogUtils.d(tag, " setData mPpgView == null");
        }
    }

    @Override
    public void onFailure(ErrorMsg error) {
        ecgReady = true;
        hideLoading();
        if(error!=null && error.getCode() == 500){
            ToastUtils.showLongToast(getString(R.string.server_error));
        }
        LogUtils.d(tag, "ecg数据从HiResearch 下载失败");
    }

    @Override
    public void onPpgSuccess(List<PpgBean> results) {
        ppgReady = true;
        hideLoading();
        if (results == null || results.isEmpty()) {
            LogUtils.d(tag, "ppg数据从HiResearch 下载失败");
            return;
        }
        PpgBean ppgBean = results.get(0);
        if (ppgBean == null || ppgBean.getPpgData() == null) {
            LogUtils.d(tag, "onSuccess ppgBean == null");
            return;
        }
        showPpgData(ppgBean);
        LogUtils.d(tag, "ppg数据从HiResearch 下载成功");
    }

    @Override
    public void onPpgFailure(ErrorMsg error) {
        ppgReady = true;
        hideLoading();
        if(error!=null && error.getCode() == 500){
            ToastUtils.showLongToast(getString(R.string.server_error));
        }
        LogUtils.d(tag, "ppg数据从HiResearch 下载失败");
    }

    @OnClick({R.id.tv_show_share,R.id.tv_change_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_change_view:
                // The popup reports the chosen mode back through onModeSelected, with this
                // activity as its listener.
                PopupHelper.showEcgChangePopup(this, view, this);
                break;
            case R.id.tv_show_share:
                ShareReportActivity.start(this, result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onModeSelected(int which) {
        switch (which) {
            case 0:
                mEcgView.setVisibility(View.GONE);
                mEcgOnlyView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mEcgView.setVisibility(View.VISIBLE);
                mEcgOnlyView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wave;
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_layout_landscape;
    }
}
