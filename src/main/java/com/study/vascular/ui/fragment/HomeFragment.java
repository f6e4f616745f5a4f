/*
 * Runs the home screen: the latest detection result (pulse, velocity, result type, advice,
 * reference range), a 91-day statistics chart, the user's name and avatar, and the first queued
 * questionnaire. parseArguments must run first, because it registers the EventBus subscriber,
 * creates the five presenters and fixes todayMillis and rangeStartMillis. initData either builds
 * everything from local data or queries the account under goal 101, and onResult then drives the
 * sync queries and reloads under goals 101 to 104. EventBus states 10, 16, 6 and 7 refresh parts
 * of the screen later. Presenter callbacks and event handlers share userInfo, latestResult and
 * questionnaireItems.
 */
package com.study.vascular.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.huawei.hiresearch.bridge.model.bridge.QuestionnaireInfo;
import com.huawei.hiresearch.bridge.model.bridge.QuestionnaireInfos;
import com.huawei.hiresearch.bridge.model.response.bridge.QuestionnaireInfosResp;
import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.core.detect.DetectResultHelper;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.base.BaseFragment;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.model.InsType;
import com.study.vascular.model.RecycleViewItemData;
import com.study.vascular.model.StrategiedQuestionnaireInfo;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.DetectSpecial;
import com.study.vascular.persistence.bean.PWVData;
import com.study.vascular.persistence.bean.StatsDetect;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.persistence.dao.PwvStore;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.ui.activity.BindPhoneActivity;
import com.study.vascular.ui.activity.DetectResultActivity;
import com.study.vascular.ui.activity.InstructionActivity;
import com.study.vascular.ui.activity.QuestionnaireActivity;
import com.study.vascular.ui.activity.StatementDetailActivity;
import com.study.vascular.ui.activity.StatisticsActivity;
import com.study.vascular.ui.callback.HomeView;
import com.study.vascular.ui.callback.LoadListener;
import com.study.vascular.ui.callback.PersonalInfoView;
import com.study.vascular.ui.detect.contract.AccountBasePresenter;
import com.study.vascular.ui.detect.contract.DayStatsContract;
import com.study.vascular.ui.detect.contract.HomeContract;
import com.study.vascular.ui.detect.contract.DetectQueryBasePresenter;
import com.study.vascular.ui.detect.contract.UserInfoSyncBasePresenter;
import com.study.vascular.ui.detect.presenter.ParseLoginTask;
import com.study.vascular.ui.detect.presenter.HomePresenterImpl;
import com.study.vascular.ui.detect.presenter.DetectQueryPresenter;
import com.study.vascular.ui.detect.presenter.ParseUserInfoPresenter;
import com.study.vascular.ui.detect.presenter.QuarterPresenterImpl;
import com.study.vascular.ui.detect.presenter.UserInfoPresenter;
import com.study.vascular.ui.dialog.DialogFactory;
import com.study.vascular.ui.guide.GuideHelper;
import com.study.vascular.ui.view.CompareView;
import com.study.vascular.ui.view.QuarterView;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.utils.ActivityNavigator;
import com.study.vascular.utils.AgreementUtils;
import com.study.vascular.utils.BitmapUtils;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.DialogUtils;
import com.study.vascular.utils.MathUtils;
import com.study.vascular.utils.NetworkUtils;
import com.study.vascular.utils.SpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, PersonalInfoView, LoadListener,
    DayStatsContract.DayStatsView, HomeContract.HomeTabView {
    /**
     * onActivityResult acts only when this request code comes back with result code 61001.
     */
    private static final int REQUEST_CODE_QUESTIONNAIRE = 1001;

    @BindView(R.id.iv_mine_photo)
    CircleImageView mCivAvatar;
    @BindView(R.id.tv_home_name)
    TextView mUserName;
    @BindView(R.id.cv_home_top)
    CardView mCvHomeTop;
    @BindView(R.id.qv_home)
    QuarterView mQvHome;
    @BindView(R.id.iv_compare)
    ImageView mIvCompare;
    @BindView(R.id.ll_compare)
    LinearLayout mLlCompare;
    @BindView(R.id.sv_home)
    ScrollView mSvHome;
    @BindView(R.id.tv_recently_total)
    TextView tvRecentlyTotal;
    @BindView(R.id.detect_time)
    TextView detectTime;
    @BindView(R.id.tv_home_pulse)
    TextView tvHomePulse;
    @BindView(R.id.tv_home_rate)
    TextView tvHomeRate;
    @BindView(R.id.tv_result_type)
    TextView tvResultType;
    @BindView(R.id.tv_result_date)
    TextView tvResultDate;
    @BindView(R.id.tv_top_advice)
    TextView tvTopAdvice;
    @BindView(R.id.temp)
    TextView temp;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.cv_compare)
    CompareView cvCompare;
    @BindView(R.id.iv_home_fill_in)
    ImageView ivHomeFillIn;
    @BindView(R.id.iv_question_close)
    ImageView ivQuestionClose;
    @BindView(R.id.tv_questionnaire_name)
    TextView tvQuestionnaireName;
    @BindView(R.id.cv_questionnaire)
    CardView cvQuestionnaire;

    /**
     * Each presenter is created and passed to addCallback in parseArguments, so each stays null
     * until that runs.
     */
    private HomeContract.HomePresenter homePresenter;
    private DayStatsContract.QuarterPresenter quarterPresenter;
    private AccountBasePresenter accountPresenter;
    private DetectQueryBasePresenter syncPresenter;
    private UserInfoSyncBasePresenter infoPresenter;

    /**
     * Text forms of the latest result, set by refreshView and sent as InsType data from onClick.
     * Both stay null until a result is shown.
     */
    private String pulseValue;
    private String velocityValue;
    private HomeView homeView;
    /**
     * Set in onDestroy; only scheduleHideQuestionnaire reads it.
     */
    private boolean destroyed;
    /**
     * Read from the "isHasShow" argument. When true, showAgreement skips the consent dialog and
     * syncs user info directly.
     */
    private boolean hasShown = false;
    /**
     * While true, loadUserAndCheckPhone returns before the phone prompt. Event state 16 clears it.
     */
    private boolean firstLogin = false;
    /**
     * Blocks a second avatar dialog while one is open; the dismiss callback sets it back to true.
     */
    private boolean canShowAvatarDialog = true;
    /**
     * Each pending flag lets its layout listener record only the first non-zero window Y. The
     * listeners are never removed, so later layout passes become no-ops.
     */
    private boolean topOffsetPending = true;
    private boolean questionnaireOffsetPending = true;
    /**
     * Sum of the two recorded window Y values, used as the scroll target by scrollToGuide.
     */
    private int scrollOffset = 0;
    /**
     * Once the phone check gets past its early returns it sets this, so the prompt decision is
     * made at most once per fragment instance.
     */
    private boolean phoneCheckDone = false;
    /**
     * Created in onSessionExpired and released on login success or in onDestroy.
     */
    private ParseLoginTask loginTask;
    private DetectResult latestResult;
    private UserInfoBean userInfo;
    /**
     * Created in initViews. The first item is the one the card shows and the one the fill-in tap
     * opens.
     */
    private List<RecycleViewItemData> questionnaireItems;
    /**
     * Day start taken once in parseArguments and never updated, so it keeps the earlier day if the
     * fragment lives past midnight.
     */
    private long todayMillis;
    private long rangeStartMillis;
    private String accountId;

    /**
     * Packs both flags into the arguments Bundle under "isHasShow" and "is_first_login", the keys
     * parseArguments reads back.
     */
    public static HomeFragment newInstance(boolean isHasShow, boolean firstLogin) {
        LogUtils.d("HomeFragment", "HomeFragment start 跳转 ");
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHasShow", isHasShow);
        bundle.putBoolean("is_first_login", firstLogin);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        // EventBus throws if the same subscriber registers twice, so the check guards repeated
        // parseArguments calls. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LogUtils.d(tag, " initData arguments " + arguments);
        // With no arguments, both flags keep their initial false.
        if (arguments != null) {
            hasShown = arguments.getBoolean("isHasShow");
            firstLogin = arguments.getBoolean("is_first_login");
            LogUtils.d(tag, " initData isHasShow " + hasShown);
        }
        // The host activity must implement HomeView, because checkDetectReminder and
        // updateActionsForUser call homeView without a check.
        if (activity instanceof HomeView) {
            homeView = (HomeView) activity;
        }
        homePresenter = new HomePresenterImpl();
        addCallback(homePresenter);
        quarterPresenter = new QuarterPresenterImpl();
        addCallback(quarterPresenter);
        accountPresenter = new UserInfoPresenter();
        addCallback(accountPresenter);
        syncPresenter = new DetectQueryPresenter();
        addCallback(syncPresenter);
        infoPresenter = new ParseUserInfoPresenter();
        addCallback(infoPresenter);
        // Both fields are computed here, so syncGoalData and loadUserAndCheckPhone depend on
        // parseArguments having run first.
        todayMillis = DateUtils.getDayStart(System.currentTimeMillis());
        // 三天前的起点
        rangeStartMillis = todayMillis - 259200000L + 1L;
    }

    /**
     * When offline, shows the tip and returns without starting the remote load.
     */
    private void loadIfNetworkAvailable() {
        if (!NetworkUtils.isNetworkAvailable()) {
            NetworkUtils.showNoNetworkTip(activity);
            return;
        }
        homePresenter.loadRemoteData();
    }

    @Override
    public void initViews(View rootView) {
        questionnaireItems = new ArrayList();
        setStatusBarColor(getResources().getColor(R.color.color_home_bg));
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.home);
        // The loading state ends in onLatestResult, onQueryError, onSyncError or a sync
        // error for goals other than 103 and 104.
        showLoading();
        // Both readings show the no-data placeholder until refreshView replaces them.
        setPulseAndRate(getString(R.string.no_user_data), getString(R.string.no_user_data));
        loadIfNetworkAvailable();
        HiResearchUploader.getInstance().uploadPending();
        registerLayoutListeners();
    }

    /**
     * scrollOffset is only used by the home guide, so once "first_detect_back_tip" is set no
     * offsets are collected.
     */
    private void registerLayoutListeners() {
        if (SpUtils.getBoolean("first_detect_back_tip", false)) {
            return;
        }
        mCvHomeTop.getViewTreeObserver().addOnGlobalLayoutListener(() -> recordTopOffset());
        cvQuestionnaire.getViewTreeObserver().addOnGlobalLayoutListener(() -> recordQuestionnaireOffset());
    }

    /**
     * A window Y of 0 means the card has not been laid out yet, so it keeps waiting. Example: a
     * top card at Y 300 and a questionnaire card at Y 900 leave scrollOffset at 1200, whichever
     * listener fires first.
     */
    private void recordTopOffset() {
        final int[] location = new int[2];
        mCvHomeTop.getLocationInWindow(location);
        if (location[1] != 0 && topOffsetPending) {
            topOffsetPending = false;
            scrollOffset = location[1];
            LogUtils.d(tag, "initView mCvHomeTop offset " + Arrays.toString(location));
        }
    }

    private void recordQuestionnaireOffset() {
        final int[] location2 = new int[2];
        cvQuestionnaire.getLocationInWindow(location2);
        if (location2[1] != 0 && questionnaireOffsetPending) {
            questionnaireOffsetPending = false;
            scrollOffset += location2[1];
            LogUtils.d(tag, "initView cvQuestionnaire offset " + Arrays.toString(location2) + " " + scrollOffset);
        }
    }

    /**
     * Formats each value into its string resource and resizes the range from index 2 (pulse) or 7
     * (velocity) to length minus 3. Those offsets depend on the fixed prefix and suffix lengths of
     * the format strings, so changing a format string means changing its offsets.
     */
    private void setPulseAndRate(String pulse, String velocity) {
        String rate = String.format(getString(R.string.format_home_rate), pulse);
        int textSizeInt = (int) getResources().getDimension(R.dimen.dp_15);
        Spannable pulseSpan = MathUtils.buildSizeSpan(rate, 2, rate.length() - 3, textSizeInt);
        tvHomePulse.setText(pulseSpan);

        String value = String.format(getString(R.string.format_home_velocity), velocity);
        Spannable spannable = MathUtils.buildSizeSpan(value, 7, value.length() - 3, textSizeInt);
        tvHomeRate.setText(spannable);

        // A marquee only scrolls when the TextView is single-line and selected, so these calls let
        // long advice text scroll in one line.
        tvTopAdvice.setSingleLine();
        tvTopAdvice.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvTopAdvice.setSelected(true);
        tvTopAdvice.setFocusable(true);
        tvTopAdvice.setFocusableInTouchMode(true);
    }

    @Override
    public void initListeners(View rootView) {
        // The chart and the statistics button both open StatisticsActivity with the current
        // userInfo.
        rootView.findViewById(R.id.qv_home).setOnClickListener(this);
        rootView.findViewById(R.id.btn_statistics).setOnClickListener(this);
        rootView.findViewById(R.id.vascular_title).setOnClickListener(this);
        rootView.findViewById(R.id.tv_home_pulse).setOnClickListener(this);
        rootView.findViewById(R.id.tv_home_rate).setOnClickListener(this);
        rootView.findViewById(R.id.ll_image).setOnClickListener(this);
        rootView.findViewById(R.id.detect_time).setOnClickListener(this);
        rootView.findViewById(R.id.ll_type).setOnClickListener(this);
        rootView.findViewById(R.id.tv_home_statement).setOnClickListener(this);
        rootView.findViewById(R.id.ll_advice).setOnClickListener(this);
        rootView.findViewById(R.id.iv_home_fill_in).setOnClickListener(this);
        rootView.findViewById(R.id.iv_question_close).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // With QUERY_ACCOUNT set, everything loads from local data. Otherwise the account is
        // queried first, and goal 101 comes back through onResult.
        boolean hasQuery = SpUtils.getBoolean("QUERY_ACCOUNT", false);
        if (hasQuery) {
            UserInfoManager.getInstance().initUserInfo();
            loadUserAndCheckPhone();
            refreshUserInfo();
            homePresenter.queryLastResult();
            loadQuarterData();
        } else {
            accountId = UserInfoManager.getInstance().getAccountId();
            accountPresenter.queryUserInfo(UserInfoManager.getInstance().getUserStudyId(), 101);
        }
        LogUtils.d(tag, "loadData hasQuery " + hasQuery + " mBean " + userInfo);
    }

    private void loadQuarterData() {
        long endTime = DateUtils.getDayStart(System.currentTimeMillis());
        // 最近 91 天
        long start = endTime - 7862400000L;
        LogUtils.d(tag, "initQuarterData endTime " + endTime + " start " + start);
        // Posted to the UI thread so that loadStats always starts there, whichever thread
        // reaches this method.
        activity.runOnUiThread(() -> refreshQuarter(start, endTime));
    }

    private void refreshQuarter(long start, long endTime) {
        quarterPresenter.loadStats(start, endTime);
    }

    @Override
    public void onClick(View view) {
        // Repeated fast taps on the same view are dropped before any navigation.
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        // The type set in each case picks the instruction page. Types 1 and 2 also carry the
        // current reading, which is null before any result is shown.
        InsType insType = new InsType();
        switch (view.getId()) {
            case R.id.qv_home:
            case R.id.btn_statistics:
                StatisticsActivity.start(activity, userInfo);
                break;
            case R.id.vascular_title:
                insType.setType(3);
                InstructionActivity.start(activity, insType);
                break;
            case R.id.detect_time:
                insType.setType(0);
                InstructionActivity.start(activity, insType);
                break;
            case R.id.tv_home_pulse:
                insType.setType(1);
                insType.setData(pulseValue);
                InstructionActivity.start(activity, insType);
                break;
            case R.id.tv_home_rate:
                insType.setType(2);
                insType.setData(velocityValue);
                InstructionActivity.start(activity, insType);
                break;
            case R.id.ll_image:
                //头像
                if (NetworkUtils.isNetworkUnavailable(activity)) {
                    LogUtils.d(tag, "onClick iv_home_avatar iv_mine_photo has not network ");
                    return;
                }
                showAvatarPicker();
                break;
            case R.id.ll_type:
            case R.id.ll_advice:
                // Until a latest result exists, taps on the type and advice areas do nothing.
                if (latestResult != null) {
                    DetectResultActivity.start(activity, latestResult);
                }
                break;
            case R.id.tv_home_statement:
                StatementDetailActivity.start(activity);
                break;
            case R.id.iv_home_fill_in:
                // get(0) needs at least one queued item. The cast matches the
                // StrategiedQuestionnaireInfo data that onQuestionnaireLoaded stores.
                StrategiedQuestionnaireInfo data = (StrategiedQuestionnaireInfo) questionnaireItems.get(0).getData();
                if (data != null) {
                    Intent intent = new Intent(activity, QuestionnaireActivity.class);
                    intent.putExtra("questionnaire", data);
                    startActivityForResult(intent, REQUEST_CODE_QUESTIONNAIRE);
                }
                break;
            case R.id.iv_question_close:
                // Only hides the card; the items stay queued, so the next updateQuestionnaireCard
                // shows it again if the list is non-empty.
                cvQuestionnaire.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other request or result code leaves the queue unchanged.
        if (REQUEST_CODE_QUESTIONNAIRE == requestCode && 61001 == resultCode) {
            StrategiedQuestionnaireInfo result = intent.getParcelableExtra("questionnaire_result");
            // 移除
            removeQuestionnaireItem(result);
            LogUtils.d(tag, "post QUESTIONNAIRE_SUBMIT_SUCCESS");
        }
    }

    /**
     * Removes the first item whose non-empty id equals the submitted one, then refreshes the card.
     * The break matters: removing inside a for-each loop and then continuing would throw
     * ConcurrentModificationException.
     */
    private void removeQuestionnaireItem(StrategiedQuestionnaireInfo questionnaire) {
        for (RecycleViewItemData itemData : questionnaireItems) {
            String id = itemData.getId();
            if (!TextUtils.isEmpty(id) && id.equals(questionnaire.getId())) {
                questionnaireItems.remove(itemData);
                break;
            }
        }
        // 更新view
        updateQuestionnaireCard();
    }

    /**
     * Clearing the flag before the dialog opens and restoring it on dismiss lets only one picker
     * be open at a time.
     */
    private void showAvatarPicker() {
        if (!canShowAvatarDialog) {
            return;
        }
        canShowAvatarDialog = false;
        DialogFactory.showUserSelectDialogWithDismiss(activity, userInfoBean -> saveUserInfo(userInfoBean),
            dialog -> onAvatarDialogDismiss(dialog));
    }

    /**
     * Stores the chosen user both in UserInfoManager and locally before reloading, because
     * refreshUserInfo and the presenters read from those places.
     */
    private void saveUserInfo(UserInfoBean userInfoBean) {
        UserInfoManager.getInstance().setUserInfo(userInfoBean);
        this.userInfo = userInfoBean;
        reloadUserData();
    }

    private void onAvatarDialogDismiss(DialogInterface dialog) {
        canShowAvatarDialog = true;
    }

    /**
     * Reloads the name and avatar, the latest result and the 91-day stats for the current user.
     */
    private void reloadUserData() {
        refreshUserInfo();
        homePresenter.queryLastResult();
        loadQuarterData();
    }

    /**
     * 按年龄查询参考值，并设置坐标轴的平均值
     */
    private PWVData loadPwvReference(int age) {
        PWVData pwvData = PwvStore.getInstance().queryByAge(age);
        LogUtils.d(tag, "setAverage data " + pwvData + " age " + age);
        if (pwvData == null) {
            return null;
        }
        mQvHome.setAverage(pwvData.getStandardLimit());
        return pwvData;
    }

    private void showDefaultAvatar() {
        mCivAvatar.setImageResource(R.drawable.ic_avatar_small);
    }

    /**
     * latestResult is assigned first because checkDetectReminder and refreshView both read it;
     * hideLoading comes last.
     */
    @Override
    public void onLatestResult(DetectResult result) {
        LogUtils.d(tag, "onResult 查询最后一次测量数据 成功 data " + result);
        this.latestResult = result;
        // 显示重新测量
        checkDetectReminder();
        refreshView();
        hideLoading();
    }

    /**
     * With no user, or a user whose flag is 1, no reminder is shown. Otherwise the choice is
     * between no record, a reminder or the normal view. Integer division truncates the elapsed
     * days: 45.5 DAY units gives 45 and a reminder, while 29.9 gives 29 and the normal view.
     */
    private void checkDetectReminder() {
        if (userInfo == null || userInfo.getFlag() == 1) {
            homeView.clearReminder();
            homeView.showNormalView();
            return;
        }
        if (latestResult == null) {
            homeView.showNoDetectRecord();
        } else {
            // 上次测量距离这次多少天了
            long day = (System.currentTimeMillis() - latestResult.getTime()) / DateUtils.DAY;
            if (day >= 30) {
                homeView.showDetectReminder((int) day);
            } else {
                homeView.clearReminder();
                homeView.showNormalView();
            }
        }
    }

    /**
     * Clears latestResult so result taps do nothing, and resets every result view to its empty
     * state before ending the loading state.
     */
    @Override
    public void onQueryError(Throwable throwable) {
        latestResult = null;
        updateActionsForUser();
        LogUtils.d(tag, "onError 查询最后一次测量数据 失败 throwable " + throwable.getMessage());
        setPulseAndRate(getString(R.string.no_user_data), getString(R.string.no_user_data));
        tvTopAdvice.setText(R.string.home_advice_1);
        mIvCompare.setVisibility(View.GONE);
        temp.setVisibility(View.GONE);
        cvCompare.setPoint(null);
        tvResultType.setTextColor(getResources().getColor(R.color.colorGray5));
        tvResultType.setText(R.string.no_detect_record);
        tvResultDate.setText("");
        tvMore.setVisibility(View.GONE);
        hideLoading();
    }

    @Override
    public void onQuestionnaireLoaded(QuestionnaireInfos questionnaireInfos) {
        LogUtils.d(tag, "getQuestionnaires success: " + new Gson().toJson(questionnaireInfos));
        if (questionnaireInfos != null && questionnaireInfos.getQuestionnaires() != null) {
            for (QuestionnaireInfo info : questionnaireInfos.getQuestionnaires()) {
                StrategiedQuestionnaireInfo questionnaireInfo = new StrategiedQuestionnaireInfo(info);
                RecycleViewItemData<Object> itemData = new RecycleViewItemData(questionnaireInfo.getId(),
                    questionnaireInfo, 1);
                if (!questionnaireItems.contains(itemData)) {
                    questionnaireItems.add(itemData);
                }
            }
        } else {
            LogUtils.d(tag, "获取调查问卷 success 但是没数据: ");
        }
        //更新view
        activity.runOnUiThread(() -> refreshQuestionnaireView());
    }

    private void refreshQuestionnaireView() {
        updateQuestionnaireCard();
    }

    // 显示列表中的第一份问卷
    private void updateQuestionnaireCard() {
        // An empty queue hides the card and clears the title; otherwise it shows the title of the
        // first item.
        int visibility = questionnaireItems.isEmpty() ? View.GONE : View.VISIBLE;
        cvQuestionnaire.setVisibility(visibility);
        tvQuestionnaireName.setText(questionnaireItems.isEmpty() ? "" : ((StrategiedQuestionnaireInfo) questionnaireItems
            .get(0).getData()).getTitle());
    }

    /**
     * 获取调查问卷失败
     */
    @Override
    public void onQuestionnaireError(QuestionnaireInfosResp resp) {
        // Hides the card, then lets DialogUtils react to the response code.
        LogUtils.e(tag, "获取调查问卷失败:" + resp.getMessage() + ",code:" + resp.getCode() + ",statusCode:" + resp
            .getStatusCode());
        scheduleHideQuestionnaire();
        DialogUtils.handleResponseCode(activity, resp.getCode());
    }

    @Override
    public void onQuestionnaireRequestFailed(String msg) {
        LogUtils.e(tag, "获取调查问卷异常:" + msg);
        scheduleHideQuestionnaire();
    }

    /**
     * After onDestroy the hide is skipped; otherwise it is posted to the UI thread.
     */
    private void scheduleHideQuestionnaire() {
        if (destroyed) {
            return;
        }
        activity.runOnUiThread(() -> hideQuestionnaireCard());
    }

    private void hideQuestionnaireCard() {
        cvQuestionnaire.setVisibility(View.GONE);
    }

    /**
     * Uses the same user check as checkDetectReminder, but after a failed query any user whose
     * flag is not 1 gets the no-record view, whatever the elapsed time.
     */
    private void updateActionsForUser() {
        if (userInfo == null || userInfo.getFlag() == 1) {
            homeView.showNormalView();
            homeView.clearReminder();
            return;
        }
        homeView.showNoDetectRecord();
    }

    /**
     * With no latest result it returns and leaves every view as it was.
     */
    private void refreshView() {
        LogUtils.d(tag, "refreshView mResult " + latestResult);
        if (latestResult == null) {
            return;
        }
        pulseValue = String.valueOf(latestResult.getPulse());
        // Velocity is rounded through MathUtils.round before display and before being passed to
        // InstructionActivity.
        velocityValue = String.valueOf(MathUtils.round(latestResult.getVelocity()));
        tvResultType.setTextColor(DetectResultHelper.getInstance().getResultColor(activity, latestResult.getType()));
        tvResultType.setText(DetectResultHelper.getInstance().getResultLabel(activity, latestResult.getType()));
        tvResultDate.setText(DateUtils.format(latestResult.getTime(), "yyyy/MM/dd HH:mm"));
        tvMore.setVisibility(View.VISIBLE);

        setPulseAndRate(pulseValue, velocityValue);
        // An age of 0 leaves the compare chart's point unchanged. The age is still passed to
        // loadPwvReference, whose null result reaches getScope.
        if (latestResult.getAge() != 0) {
            cvCompare.setPoint(latestResult);
        }
        mIvCompare.setVisibility(View.VISIBLE);

        PWVData data = loadPwvReference(latestResult.getAge());
        temp.setVisibility(View.VISIBLE);
        String scope = DetectResultHelper.getInstance().getScope(activity, latestResult.getVelocity(), data);
        temp.setText(String.format(getString(R.string.advice_soft_3), scope));
        // Keeps only the text before the first '【'. "Keep active【more】" shows "Keep active", text
        // with no bracket shows whole, and text starting with '【' shows an empty string.
        tvTopAdvice.setText(DetectResultHelper.getInstance().getAdvise(activity, latestResult.getAdvise(),
            latestResult.getType()).split("【")[0]);
    }

    /**
     * Runs on the main thread, so view updates here need no posting. State 10 carries a new
     * DetectResult as the event object. State 16 ends the first-login period before the phone
     * check. State 6 reloads the user views, and state 7 also reloads the result and stats.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryData(EventBusBean event) {
        LogUtils.d(tag, "onQureyData bean " + event.getState());
        switch (event.getState()) {
            case 10:
                latestResult = (DetectResult) event.getObject();
                refreshView();
                loadQuarterData();
                LogUtils.d(tag, "onQureyData UPDATE_HOME_DATA ");
                boolean hasGuide = SpUtils.getBoolean("first_detect_back_tip", false);
                LogUtils.d(tag, "showHomeGuide hasGuide " + hasGuide);
                if (hasGuide) {
                    return;
                }
                // The flag is written before the guide is shown, so the guide appears once even if
                // it is interrupted.
                SpUtils.putBoolean("first_detect_back_tip", true);
                // Scrolls to the top first so the guide's target views sit where the layout
                // listeners measured them.
                mSvHome.scrollTo(0, 0);
                new GuideHelper(activity).showHomeGuide(view -> scrollToGuide(view),
                    new View[]{mCvHomeTop, mLlCompare});
                break;
            case 16:
                firstLogin = false;
                loadUserAndCheckPhone();
                break;
            case 6:
                loadUserAndCheckPhone();
                refreshUserInfo();
                break;
            case 7:
                loadUserAndCheckPhone();
                reloadUserData();
                break;
            default:
                LogUtils.d(tag, "onQureyData bean.getState() " + event.getState());
                break;
        }
    }

    /**
     * The guide calls this to scroll to the offset the layout listeners collected.
     */
    private void scrollToGuide(View view) {
        mSvHome.scrollTo(0, scrollOffset);
    }

    /**
     * 检查手机号
     */
    private void loadUserAndCheckPhone() {
        userInfo = UserInfoManager.getInstance().getUserInfo();
        UserInfoBean userInfoBean = UserInfoDbManager.getInstance().getCurrentUserInfo();
        if (userInfoBean == null) {
            return;
        }
        if (firstLogin) {
            return;
        }
        if (!TextUtils.isEmpty(userInfoBean.getPhoneNumber())) {
            return;
        }
        if (phoneCheckDone) {
            return;
        }
        phoneCheckDone = true;
        long time = SpUtils.getLong("has_show_phone", 0L);
        // A stored value of 0 means no bind was ever started, so the prompt always shows. Example:
        // a stored day start D and todayMillis of D plus 30 days gives 30 and a prompt.
        if (time == 0) {
            DialogFactory.showInputPhoneDialog(activity, view -> openBindPhone(view));
            LogUtils.d(tag, "首次，必须弹框");
        } else {
            long days = (todayMillis - time) / DateUtils.DAY;
            if (days >= 30) {
                DialogFactory.showInputPhoneDialog(activity, view -> openBindPhone(view));
                LogUtils.d(tag, "超过30天，需要弹框");
            }
        }
    }

    /**
     * The timestamp is written only when this callback runs, so a prompt closed without it shows
     * again on a later fragment instance.
     */
    private void openBindPhone(View view) {
        SpUtils.putLong("has_show_phone", todayMillis);
        ActivityNavigator.navigate(activity, BindPhoneActivity.class);
    }

    /**
     * Posts the update through runOnUiThread so callers on other threads can use it.
     */
    private void refreshUserInfo() {
        activity.runOnUiThread(() -> updateUserViews());
    }

    /**
     * Avatar fallback order: the decoded user photo, then the default image when the path is empty
     * or decoding returns null.
     */
    private void updateUserViews() {
        if (userInfo == null) {
            showDefaultAvatar();
            LogUtils.e(tag, "You've got a problem");
        } else {
            mUserName.setText(userInfo.getUsername());
            String userPhoto = userInfo.getUserPhoto();
            if (!TextUtils.isEmpty(userPhoto)) {
                Bitmap bitmap = BitmapUtils.loadBitmap(userPhoto);
                if (bitmap != null) {
                    mCivAvatar.setImageBitmap(bitmap);
                } else {
                    mCivAvatar.setImageResource(R.drawable.ic_avatar_small);
                }
            } else {
                showDefaultAvatar();
            }
        }
    }

    /**
     * Marks the fragment destroyed, releases any login task and unregisters from EventBus, pairing
     * the register call in parseArguments.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (loginTask != null) {
            loginTask.release();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null result clears the chart but leaves the summary text as it was. Only a non-null result
     * updates that text.
     */
    @Override
    public void showDayStats(StatsDetect statsDetect) {
        if (statsDetect == null) {
            mQvHome.setResultList(null);
        } else {
            mQvHome.setResultList(statsDetect.getList());
            showSpecialStats(statsDetect.getSpecial());
        }
    }

    /**
     * Puts the count and the rounded average, maximum and minimum into the three-month summary
     * string.
     */
    private void showSpecialStats(DetectSpecial special) {
        int number = special.getNumber();
        String avgStr = String.valueOf(MathUtils.round(special.getAvg()));
        String maxStr = String.valueOf(MathUtils.round(special.getMax()));
        String minStr = String.valueOf(MathUtils.round(special.getMin()));
        tvRecentlyTotal.setText(String.format(getString(R.string.three_month_condition), number, avgStr, maxStr,
            minStr));
    }

    /**
     * 获取指数失败
     */
    @Override
    public void onGetDataError() {
        LogUtils.d(tag, "onGetDataError result is null");
        mQvHome.setResultList(null);
        tvRecentlyTotal.setText(getString(R.string.three_month_default));
    }

    /**
     * Three paths: if already shown, sync user info at once; if UserInfoManager says no agreement
     * is needed, do nothing; otherwise sync only after the consent dialog is confirmed.
     */
    private void showAgreement() {
        LogUtils.d(tag, "showAgreement isHasShow " + hasShown);
        if (hasShown) {
            LogUtils.d(tag, "showAgreement isHasShow");
            infoPresenter.syncUserInfo(userInfo);
            return;
        }
        if (!UserInfoManager.getInstance().isShowAgreement()) {
            return;
        }
        List list = AgreementUtils.getAgreementList();
        DialogFactory.showInformedConsentDialog(activity, list, view -> onAgreementConfirmed(view));
    }

    private void onAgreementConfirmed(View view) {
        infoPresenter.syncUserInfo(userInfo);
    }

    /**
     * Skips everything when SpUtils holds true under the account id as key. The query range ends
     * at the later of todayMillis and the last local result time: a result at 10:00 today moves
     * the end past today's day start. The three queries all carry the same goal.
     */
    private void syncGoalData(int goal, String accountId) {
        if (!SpUtils.getBoolean(accountId, false)) {
            DetectResult result = DetectResultStore.getInstance().queryLast(accountId);
            long rangeEnd = todayMillis;
            if (result != null && result.getTime() > rangeEnd) {
                rangeEnd = result.getTime();
            }
            syncPresenter.queryDetects(goal, rangeStartMillis, rangeEnd, accountId);
            syncPresenter.queryDay(goal, accountId);
            syncPresenter.queryLast(goal, accountId);
        }
    }

    /**
     * Goal 101 follows the account query: it checks the phone, posts the user view and agreement
     * updates, starts the sync and checks the user's validity. Goal 102 only syncs. Goals 103 and
     * 104 reload the latest result or the 91-day stats.
     */
    @Override
    public void onResult(int goal, String accountId) {
        switch (goal) {
            case 101:
                loadUserAndCheckPhone();
                activity.runOnUiThread(() -> refreshUserInfo());
                activity.runOnUiThread(() -> showAgreement());
                syncGoalData(goal, accountId);
                        accountPresenter.queryValidUser(UserInfoManager.getInstance().getUserStudyId());
                break;
            case 102:
                syncGoalData(goal, accountId);
                break;
            case 103:
                homePresenter.queryLastResult();
                break;
            case 104:
                loadQuarterData();
                break;
            default:
                LogUtils.d(tag, " goal：" + goal + ", accountId " + accountId);
                break;
        }
    }

    /**
     * Goals 103 and 104 fall back to the same local reloads as on success, so the screen still
     * updates from stored data. Any other goal ends the loading state.
     */
    @Override
    public void onFailure(int goal, String message, String accountId) {
        if (goal == 103) {
            homePresenter.queryLastResult();
        } else if (goal == 104) {
            loadQuarterData();
        } else {
            hideLoading();
            LogUtils.e(tag, " accountId：" + accountId + ", errMsg " + message);
        }
    }

    /**
     * Logs in again. On success it releases the task and repeats the valid-user check; on failure
     * it posts the login error dialog to the UI thread.
     */
    @Override
    public void onSessionExpired() {
        loginTask = new ParseLoginTask(this) {
            @Override
            public void onLoginSuccess() {
                loginTask.release();
                LogUtils.d(tag, "ParseUser 登录成功 mUploadState ");
                accountPresenter.queryValidUser(UserInfoManager.getInstance().getUserStudyId());
            }

            @Override
            public void onLoginFailed() {
                super.onLoginFailed();
                scheduleLoginError();
            }
        };
        loginTask.start();
    }

    private void scheduleLoginError() {
        activity.runOnUiThread(() -> showLoginError());
    }

    private void showLoginError() {
        DialogUtils.showLoginErrorDialog(activity);
    }

    @Override
    public void onSyncSuccess() {
        // Consent versions are saved only after the user info sync succeeds.
        UserInfoManager.getInstance().saveConsentVersions();
        LogUtils.d(tag, "协议签署成功");
    }

    @Override
    public void onSyncError() {
        // Ends the loading state so a failed sync does not leave the spinner showing.
        hideLoading();
        LogUtils.e(tag, "协议签署失败");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }
}
