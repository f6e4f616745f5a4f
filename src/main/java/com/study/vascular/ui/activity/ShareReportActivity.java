/*
 * Builds a shareable report screen for one detection result. Text fields are filled from the
 * passed result and the stored user info. The matching ECG and PPG records are loaded from local
 * stores or, failing that, through HiResearchUploader, and each signal is drawn as three
 * consecutive strips. Tapping share makes the layout background opaque, captures the layout after
 * a short delay, saves the bitmap on a background executor and hands the path back to the
 * main-thread handler, which launches the share. The flags ecgDownloading, hasEcgData,
 * ppgDownloading and hasPpgData are shared by the two loading paths and decide when the loading
 * indicator closes and whether a failure toast appears.
 */
package com.study.vascular.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.study.common.analytics.EventTracker;
import com.study.common.http.ErrorMsg;
import com.study.common.log.LogUtils;
import com.study.common.utils.AsyncRunner;
import com.study.vascular.utils.ToastUtils;
import com.study.vascular.R;
import com.study.vascular.core.detect.DetectResultHelper;
import com.study.vascular.helper.ReportShareManager;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.helper.signal.SignalProcessor;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.callback.EcgCallback;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.EcgBean;
import com.study.vascular.persistence.bean.PpgBean;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.EcgStore;
import com.study.vascular.persistence.dao.PpgStore;
import com.study.vascular.ui.view.ECGCheckShareView;
import com.study.vascular.ui.view.PPGCheckShareView;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.utils.BitmapUtils;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.GsonUtils;
import com.study.vascular.utils.ImageFileUtils;
import com.study.vascular.utils.MathUtils;
import com.study.vascular.utils.NetworkUtils;
import com.study.vascular.utils.ShareFileUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 检测报告分享界面
 */
public class ShareReportActivity extends BaseActivity implements EcgCallback {
    /**
     * Injected through the ButterKnife BindView annotation, so it is usable only after binding has
     * run; initViews sets its click listener.
     */
    @BindView(R.id.tv_share)
    Button tvShare;
    /**
     * Read from the intent in parseIntent; its time is the key for both local queries and both
     * remote downloads, and initViews reads its text fields.
     */
    private DetectResult detectResult;
    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs the
     * activity; it runs the delayed capture posted by captureDelayed and receives the saved image
     * path sent with what == 2.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 图片已保存，obj 为图片路径
            if (msg.what == 2) {
                hideLoading();
                // Stored in the field even when empty, so onBackPressed can delete the last saved
                // image.
                imagePath = (String) msg.obj;
                // An empty string is the failure signal; any other value is treated as a file path
                // and shared.
                if ("".equals(imagePath)) {
                    //生成失败
                    ToastUtils.showShortToast("生成失败");
                } else {
                    shareImage(imagePath);
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });
    private LinearLayout shareLayout;
    private String imagePath;
    private ECGCheckShareView ecgShareOne;
    private ECGCheckShareView ecgShareTwo;
    private ECGCheckShareView ecgShareThree;
    private PPGCheckShareView ppgShareOne;
    private PPGCheckShareView ppgShareTwo;
    private PPGCheckShareView ppgShareThree;
    private TextView symptomsText;
    private TextView symptomsTitle;
    /**
     * A downloading flag marks a remote query still in flight, and a has-data flag marks a usable
     * record; each side checks the other side's pair before hiding the loading indicator or
     * showing a failure.
     */
    private boolean ecgDownloading;
    private boolean hasEcgData;
    private boolean hasPpgData;
    private boolean ppgDownloading;
    private EcgBean ecgBean;
    private PpgBean ppgBean;
    /**
     * Its results set the PPG scaling in setPpgWaveforms.
     */
    private SignalProcessor waveCalculator = new SignalProcessor();

    /**
     * The result travels as a Parcelable under "result", which parseIntent reads back.
     */
    public static void start(Context context, DetectResult detectResult) {
        Intent intent = new Intent(context, ShareReportActivity.class);
        intent.putExtra("result", detectResult);
        context.startActivity(intent);
    }

    /**
     * Shares the saved file, then clears the ReportShareManager singleton and records an analytics
     * event.
     */
    private void shareImage(String imagePath) {
        ShareFileUtils.shareFile(this, new File(imagePath));
        ReportShareManager.getInstance().clear();
        EventTracker.track("0x00000019");
    }

    @Override
    public void parseIntent(Intent intent) {
        detectResult = intent.getParcelableExtra("result");
        // With no result nothing is queried and the loading indicator is never shown.
        if (detectResult == null) {
            LogUtils.i(tag, "分享数据为空");
            return;
        }
        // ECG and PPG are queried locally at the same time. The loading indicator stays up until
        // both hasEcgData and hasPpgData are set, or until a failure path hides it. A missing
        // local record is fetched through HiResearchUploader only when the network is available,
        // and results arrive in the EcgCallback methods below; offline, their failure path runs.
        showLoading();
        // This callback may arrive before or after the PPG one, so it checks ppgBean and
        // hasPpgData before finishing.
        EcgStore.getInstance().queryByTimeAsync(detectResult.getTime(), new DataCallback<EcgBean>() {
            @Override
            public void onSuccess(EcgBean bean) {
                ecgBean = bean;
                // A record without ECG data counts as missing, the same as no record at all.
                if (ecgBean == null || ecgBean.getEcgData() == null) {
                    LogUtils.i(tag, "无数据");
                    if (NetworkUtils.isNetworkAvailable()) {
                        ecgDownloading = true;
                        HiResearchUploader.getInstance().queryEcgFilterData(detectResult.getTime(), ShareReportActivity.this);
                    } else {
                        // Calls this activity's EcgCallback onFailure with a null ErrorMsg, so the
                        // offline case shares the remote failure logic.
                        onFailure(null);
                    }
                    return;
                }
                hasEcgData = true;

                List<Double> eData = ecgBean.getEcgDataL();
                setEcgWaveforms(eData);
                // If PPG arrived first, its strips were not drawn because ecgBean was still null;
                // running onPpgLoaded again draws them now that the ECG rate can be computed.
                if (ppgBean != null)
                    onPpgLoaded(ppgBean);
                // Hidden here only when PPG is already in; otherwise onPpgLoaded hides it once PPG
                // arrives.
                if (hasPpgData)
                    hideLoading();
            }

            @Override
            public void onError(Throwable error) {
                LogUtils.i(tag, "查询失败");
                if (NetworkUtils.isNetworkAvailable()) {
                    ecgDownloading = true;
                    HiResearchUploader.getInstance().queryEcgFilterData(detectResult.getTime(), ShareReportActivity.this);
                } else {
                    onFailure(null);
                }
            }
        });
        PpgStore.getInstance().queryByTimeAsync(detectResult.getTime(), new DataCallback<PpgBean>() {
            @Override
            public void onSuccess(PpgBean bean) {
                // Delegates so the local result and the re-run from the ECG callback share one
                // missing-data and draw path.
                onPpgLoaded(bean);
            }

            @Override
            public void onError(Throwable error) {
                LogUtils.i(tag, "查询失败");
                if (NetworkUtils.isNetworkAvailable()) {
                    ppgDownloading = true;
                    HiResearchUploader.getInstance().queryPpgFilterData(detectResult.getTime(), ShareReportActivity.this);
                } else {
                    onPpgFailure(null);
                }
            }
        });
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.perview);
        // The stored user info is split on underscores: field 0 equal to "1" selects the male
        // label and any other value the female one, and field 1 is shown as is; for example "1_35"
        // gives the male label and 35.
        String inform = detectResult.getUserInfo();
        String[] userFields = inform.split("_");
        UserInfoBean bean = UserInfoManager.getInstance().getUserInfo();
        // The name line is filled only when UserInfoManager holds a user; otherwise the view keeps
        // its layout text.
        if (bean != null) {
            TextView mTextViewInfo = findViewById(R.id.tv_report_info);
            mTextViewInfo.setText(String.format(getString(R.string.user_statue), bean.getUsername(), userFields[0].equals("1") ? "男" : "女", userFields[1]));
        }
        TextView mTextDetect = findViewById(R.id.tv_report_time);
        mTextDetect.setText(String.format(getString(R.string.report_time), DateUtils.format(detectResult.getTime(), "yyyy年MM月dd日")));

        TextView mTextStatue = findViewById(R.id.tv_share_statue);
        // Velocity is rounded through MathUtils before it is formatted, while the pulse is passed
        // unchanged.
        mTextStatue.setText(String.format(getString(R.string.user_result_statue), detectResult.getPulse(), String.valueOf(MathUtils.round(detectResult.getVelocity()))));

        TextView mTextType = findViewById(R.id.tv_share_type);
        mTextType.setText(getTypeText(detectResult.getType()));

        TextView mTextAdvice = findViewById(R.id.tv_report_advice);
        mTextAdvice.setText(getAdviceText());

        symptomsText = findViewById(R.id.tv_symptoms);
        symptomsTitle = findViewById(R.id.tv_symptoms_title);
        setSymptoms(detectResult.getSymptomsReporteds());

        shareLayout = findViewById(R.id.ll_share);
        // All three ECG strips hide the time and share one time size; the second and third start
        // at 10 and 20 seconds so the strips read as one continuous recording.
        ecgShareOne = findViewById(R.id.ecg_share_one);
        ecgShareOne.setCanDrawTime(false);
        ecgShareOne.setDrawTimeSize(10);
        ecgShareOne.init();

        ecgShareTwo = findViewById(R.id.ecg_share_two);
        ecgShareTwo.setCanDrawTime(false);
        ecgShareTwo.setDrawTimeSize(10);
        ecgShareTwo.init();
        ecgShareTwo.setStartSecond(10);

        ecgShareThree = findViewById(R.id.ecg_share_three);
        ecgShareThree.setCanDrawTime(false);
        ecgShareThree.setDrawTimeSize(10);
        ecgShareThree.init();
        ecgShareThree.setStartSecond(20);

        // Unlike the ECG strips, the PPG strips keep the view's default time drawing.
        ppgShareOne = findViewById(R.id.ppg_share_one);
        ppgShareOne.setDrawTimeSize(10);
        ppgShareOne.init();

        ppgShareTwo = findViewById(R.id.ppg_share_two);
        ppgShareTwo.setDrawTimeSize(10);
        ppgShareTwo.init();
        ppgShareTwo.setStartSecond(10);

        ppgShareThree = findViewById(R.id.ppg_share_three);
        ppgShareThree.setDrawTimeSize(10);
        ppgShareThree.init();
        ppgShareThree.setStartSecond(20);
        tvShare.setOnClickListener(v -> {
            onShareClicked(v);
        });
        // Draws from whatever ecgBean and ppgBean already hold at this point; records that arrive
        // later are drawn by the query callbacks.
        redrawWaveforms();
    }

    /**
     * Draws only when ECG is present, since setPpgWaveforms divides by the ECG rate; with ECG but
     * no PPG, the PPG strips are hidden.
     */
    private void redrawWaveforms() {
        if (ecgBean != null) {
            setEcgWaveforms(ecgBean.getEcgDataL());
            if (ppgBean != null)
                setPpgWaveforms(ppgBean.getPpgDataL());
            else {
                ppgShareOne.setVisibility(View.GONE);
                ppgShareTwo.setVisibility(View.GONE);
                ppgShareThree.setVisibility(View.GONE);
            }
        }
    }

    private void setEcgWaveforms(List<Double> eData) {
        // Integer division puts any remainder in the last strip; for 3001 samples the ranges are 0
        // to 1000, 1000 to 2000 and 2000 to 3001, and each subList is a view backed by eData.
        ecgShareOne.setWaveData(eData.subList(0, eData.size() / 3));
        ecgShareTwo.setWaveData(eData.subList(eData.size() / 3, eData.size() / 3 * 2));
        ecgShareThree.setWaveData(eData.subList(eData.size() / 3 * 2, eData.size()));
    }

    private void setPpgWaveforms(List<Double> pData) {
        // Requires ecgBean to be non-null. ppgPercent is the PPG rate from calculate at 480, as a
        // percentage of the ECG rate at 2400; for example, 30 and 60 give 50. The same ppgPercent
        // is used for all three strips.
        double ecgRate = waveCalculator.calculate(ecgBean.getEcgDataL(), 2400);
        double ppgPercent = waveCalculator.calculate(ppgBean.getPpgDataL(), 480) * 100 / ecgRate;
        // Split the same way as the ECG strips, so the three PPG strips line up with the ECG ones.
        ppgShareOne.setWaveData(pData.subList(0, pData.size() / 3), ppgPercent);
        ppgShareTwo.setWaveData(pData.subList(pData.size() / 3, pData.size() / 3 * 2), ppgPercent);
        ppgShareThree.setWaveData(pData.subList(pData.size() / 3 * 2, pData.size()), ppgPercent);
    }

    private void setSymptoms(String symptomsReporteds) {
        if (!TextUtils.isEmpty(symptomsReporteds)) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            // The text is parsed with Gson as a JSON array of strings.
            List<String> mList = GsonUtils.getGson().fromJson(symptomsReporteds, type);
            if (mList != null) {
                StringBuilder sb = new StringBuilder(0);
                for (String s : mList) {
                    // Each item is followed by the enumeration comma, and the last comma is cut
                    // off below; for example ["a","b"] gives "a、b".
                    sb.append(s).append("、");
                }

                String text = sb.toString();
                // An empty array yields empty text and the unreported title; a null parse result
                // leaves both views unchanged.
                if (TextUtils.isEmpty(text)) {
                    LogUtils.i(tag, " setSymptomsReportedText text isEmpty ");
                    symptomsTitle.setText(getString(R.string.ecg_symptoms_unreported));
                    symptomsText.setText("");
                } else {
                    LogUtils.i(tag, " setSymptomsReportedText text is not Empty ");
                    symptomsTitle.setText(getString(R.string.symptoms_reported));
                    symptomsText.setText(text.substring(0, text.length() - 1));
                }
            }
        } else {
            symptomsTitle.setText(getString(R.string.ecg_symptoms_unreported));
            symptomsText.setText("");
        }
    }

    /**
     * Maps types 1 to 3 to their result labels; any other value shows the no-record text.
     */
    private String getTypeText(int type) {
        String statue = "";
        switch (type) {
            case 1:
                statue = getString(R.string.result_soft);
                break;
            case 2:
                statue = getString(R.string.result_little_hard);
                break;
            case 3:
                statue = getString(R.string.result_hard);
                break;
            default:
                statue = getString(R.string.no_detect_record);
                break;
        }
        return statue;
    }

    /**
     * 提供建议文字给页面
     */
    private String getAdviceText() {
        String advise = DetectResultHelper.getInstance().getAdvise(this, detectResult.getAdvise(), detectResult.getType());
        // Keeps only the text before the first 【; with no such mark the whole advice is returned.
        return advise.split("【")[0];
    }

    /**
     * 点击截图并进行分享操作
     */
    private void onShareClicked(View view) {
        showLoading();
        captureDelayed();
    }

    /**
     * 背景设为不透明后延迟截图
     */
    private void captureDelayed() {
        // Forces the background fully opaque so the captured image is not see-through.
        Drawable drawable = shareLayout.getBackground();
        if (drawable != null) {
            drawable.setAlpha(255);
        }
        // The capture runs 200 ms later on the handler, after the view has had time to redraw with
        // the opaque background.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                captureAndShare();
            }
        }, 200);
    }

    /**
     * 进行截图操作
     */
    private void captureAndShare() {
        // The view is captured on the main thread; only the file write moves to the executor.
        final Bitmap mBitmap = BitmapUtils.getInstance().captureView(shareLayout);
        showLoading();
        saveAndShare(mBitmap);
    }

    /**
     * 保存本地及进行分享
     */
    private void saveAndShare(final Bitmap bitmap) {
        // The file write runs on AsyncRunner's executor, and the result comes back to the main
        // thread through sendImagePath.
        AsyncRunner.executor.execute(new Runnable() {
            @Override
            public void run() {
                String imagePath = ImageFileUtils.createFilePath("MyBitmap");
                ImageFileUtils.saveBitmap(imagePath, bitmap);
                sendImagePath(imagePath);
            }
        });
    }

    private void sendImagePath(String imagePath) {
        Message msg = handler.obtainMessage();
        // what = 2 matches the check in the handler callback; obtainMessage takes a Message from
        // the pool.
        msg.what = 2;
        msg.obj = imagePath;
        handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //删除临时文件
        if (imagePath != null && !imagePath.isEmpty()) {
            ImageFileUtils.deleteImage(this, imagePath);
        }
    }

    /**
     * Sets ppgBean first, so a later ECG callback can re-run this method. A missing record starts
     * a download when online or goes to onPpgFailure; a present one is drawn only when ECG exists,
     * and loading closes only once ECG data is in.
     */
    private void onPpgLoaded(PpgBean bean) {
        ppgBean = bean;
        if (ppgBean == null || ppgBean.getPpgData() == null) {
            LogUtils.i(tag, "无数据");
            if (NetworkUtils.isNetworkAvailable()) {
                ppgDownloading = true;
                HiResearchUploader.getInstance().queryPpgFilterData(detectResult.getTime(), ShareReportActivity.this);
            } else {
                onPpgFailure(null);
            }
            return;
        }
        hasPpgData = true;
        if (ecgBean != null) {
            setPpgWaveforms(ppgBean.getPpgDataL());
        }
        if (hasEcgData)
            hideLoading();
    }

    @Override
    public void onSuccess(List<EcgBean> list) {
        // UI work goes through runOnUiThread. The failure is shown only when PPG is neither
        // downloading nor present, so a single toast appears once both streams are lost; with PPG
        // present, loading is hidden once no download runs.
        if (list == null || list.isEmpty()) {
            hasEcgData = false;
            ecgDownloading = false;
            if(!ppgDownloading &&!hasPpgData)
                runOnUiThread(this::showEcgDownloadFailed);
            else
                runOnUiThread(this::hideLoadingIfEcgReady);
            return;
        }
        // Only the first record in the downloaded list is used.
        EcgBean bean = list.get(0);
        if (bean == null || bean.getEcgData() == null) {
            LogUtils.i(tag, "ecg数据从HiResearch 下载成功  但是数据为空");
            hasEcgData = false;
            ecgDownloading = false;
            if(!ppgDownloading &&!hasPpgData)
                runOnUiThread(this::showShareFailed);
            else
                runOnUiThread(this::hideLoadingIfEcgReady);
            return;
        }
        hasEcgData = true;
        ecgDownloading = false;
        ecgBean = bean;
        setEcgWaveforms(bean.getEcgDataL());
        // PPG stored earlier is redrawn now that the ECG rate exists.
        if (hasPpgData) {
            setPpgWaveforms(ppgBean.getPpgDataL());
        }
        LogUtils.i(tag, "ecg数据从HiResearch 下载成功");
        runOnUiThread(this::hideLoadingIfEcgReady);
    }

    /**
     * The failure helpers on both sides differ only in their log line; each hides loading and
     * shows the share_fail toast.
     */
    private void showEcgDownloadFailed() {
        hideLoading();
        showToastRes(R.string.share_fail);
        LogUtils.i(tag, "ecg数据从HiResearch 下载失败");
    }
    private void showShareFailed() {
        hideLoading();
        showToastRes(R.string.share_fail);
    }

    /**
     * Runs after the ECG side finishes; while a PPG download is still running the indicator stays
     * up, and the PPG side hides it later.
     */
    private void hideLoadingIfEcgReady() {
        if (!ppgDownloading)
            hideLoading();
    }

    @Override
    public void onFailure(ErrorMsg errorMsg) {
        ecgDownloading = false;
        if(!ppgDownloading &&!hasPpgData)
            runOnUiThread(this::showEcgErrorFailed);
        else
            runOnUiThread(this::hideLoadingIfEcgReady);
    }

    private void showEcgErrorFailed() {
        hideLoading();
        showToastRes(R.string.share_fail);
        LogUtils.i(tag, "ecg数据从HiResearch 下载失败");
    }

    @Override
    public void onPpgSuccess(List<PpgBean> list) {
        if (list == null || list.isEmpty()) {
            hasPpgData = false;
            ppgDownloading = false;
            if(!ecgDownloading &&!hasEcgData)
                runOnUiThread(this::showPpgDownloadFailed);
            else
                runOnUiThread(this::hideLoadingIfPpgReady);
            return;
        }
        PpgBean bean = list.get(0);
        if (bean == null || bean.getPpgData() == null) {
            LogUtils.i(tag, "Ppg数据从HiResearch 下载成功  但是数据为空");
            hasPpgData = false;
            ppgDownloading = false;
            if(!ecgDownloading &&!hasEcgData)
                runOnUiThread(this::showPpgShareFailed);
            else
                runOnUiThread(this::hideLoadingIfPpgReady);
            return;
        }
        hasPpgData = true;
        ppgDownloading = false;
        ppgBean = bean;
        List<Double> pData = bean.getPpgDataL();
        if (ecgBean != null && hasEcgData) {
            setPpgWaveforms(pData);
        }

        LogUtils.i(tag, "ppg数据从HiResearch 下载成功");
        runOnUiThread(this::hideLoadingIfPpgReady);
    }

    private void showPpgDownloadFailed() {
        hideLoading();
        showToastRes(R.string.share_fail);
        LogUtils.i(tag, "Ppg数据从HiResearch 下载失败");
    }
    private void showPpgShareFailed() {
        hideLoading();
        showToastRes(R.string.share_fail);
    }

    /**
     * Runs after the PPG side finishes; while an ECG download is still running the indicator stays
     * up.
     */
    private void hideLoadingIfPpgReady() {
        if (!ecgDownloading)
            hideLoading();
    }

    @Override
    public void onPpgFailure(ErrorMsg errorMsg) {
        ppgDownloading = false;
        if(!ecgDownloading &&!hasEcgData)
            runOnUiThread(this::showPpgErrorFailed);
        else
            runOnUiThread(this::hideLoadingIfPpgReady);
    }

    private void showPpgErrorFailed() {
        hideLoading();
        showToastRes(R.string.share_fail);
        LogUtils.i(tag, "ppg数据从HiResearch 下载失败");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_review;
    }
}
