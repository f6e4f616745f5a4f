/*
 * Main screen of the app: hosts four tab fragments, uploads stored detection data, fetches the
 * push token and routes the detect button to guidance or error dialogs. parseIntent registers for
 * EventBus, builds the presenters, starts the token fetch on a worker and starts an upload chain:
 * detect results first, then day-detect records. The chain ends by clearing the uploading flag and
 * posting state 11. initViews reads hasShown and startFlag, which parseIntent sets, so it depends
 * on parseIntent having run. Sticky EventBusBean events drive the device guide dialog and home
 * refreshes, and lavState lets onStart bring back a tip popup that onPause dismissed.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.study.common.log.LogUtils;
import com.study.common.statistics.Analytics;
import com.study.common.utils.AsyncRunner;
import com.study.vascular.AppSettings;
import com.study.vascular.R;
import com.study.vascular.helper.AccountManager;
import com.study.vascular.helper.DetectDataManager;
import com.study.vascular.helper.DeviceManager;
import com.study.vascular.helper.health.HealthAppCheck;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.WearEngineManager;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.ui.callback.LinkClickListener;
import com.study.vascular.ui.callback.MainView;
import com.study.vascular.ui.callback.HomeView;
import com.study.vascular.ui.dialog.DialogFactory;
import com.study.vascular.ui.dialog.FullScreenDialog;
import com.study.vascular.ui.guide.GuideHelper;
import com.study.vascular.ui.detect.contract.ExitGuard;
import com.study.vascular.ui.detect.presenter.PushTokenPresenter;
import com.study.vascular.ui.detect.presenter.ExitGuardPresenter;
import com.study.vascular.ui.detect.presenter.LastDetectResultPresenter;
import com.study.vascular.ui.fragment.DeviceFragment;
import com.study.vascular.ui.fragment.DiscoveryFragment;
import com.study.vascular.ui.fragment.GuideHealthDialog;
import com.study.vascular.ui.fragment.HomeFragment;
import com.study.vascular.ui.fragment.MineFragment;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.AppLauncher;
import com.study.vascular.utils.PopupHelper;
import com.study.vascular.utils.PushNotificationHandler;
import com.study.vascular.utils.SpUtils;
import com.study.vascular.utils.StatusBarUtils;
import com.study.vascular.utils.AppState;
import com.obrora.extra.dialog.ExtraDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The upload callbacks (onUploadSuccess, onUploadFailure, onUploadSessionInvalid) and the tip
 * callbacks (showNoDetectRecord, showDetectReminder, showNormalView, clearReminder) are overrides
 * from the implemented view interfaces.
 */
public class MainActivity extends BaseActivity implements MainView, HomeView,
        ExitGuard.View {

    /**
     * Bound by ButterKnife; it is also the anchor view for the tip popups.
     */
    @BindView(R.id.lav_home_detect)
    LottieAnimationView mLavDetect;
    // 检测引导弹窗的待显示状态
    private static final int TIP_NO_RECORD = 1;
    private static final int TIP_REMINDER = 2;
    /**
     * 0 means no tip is pending. It holds TIP_NO_RECORD or TIP_REMINDER after the matching show
     * call, and showNormalView or a detect click resets it to 0.
     */
    private int lavState = 0;
    /**
     * Goal from the last showDetectReminder call, kept so onStart can show the same reminder
     * again.
     */
    private int pendingGoal;
    private LayoutInflater inflater;
    /**
     * Created once by initFullScreenDialog; showDetectGuide dereferences it, so that method must
     * have run first.
     */
    protected FullScreenDialog fullScreenDialog;

    private ViewGroup guideLayout;
    /**
     * Device from the last guide event. It is passed to DeviceFragment as arguments before that
     * fragment is first added, and it is cleared when the health app reports no device or the
     * device reaches connect state 2.
     */
    private BltDevice device;
    /**
     * Simple class name of the fragment on screen; the empty start value matches no fragment, so
     * the first showFragment always commits.
     */
    private String currentFragmentName = "";
    /**
     * -1 means no tab has been selected yet, so there is nothing to hide or deselect.
     */
    private int currentTabId = -1;
    private ExitGuard.Presenter presenter;
    /**
     * Exists only after onUploadSessionInvalid; it is released in onLoginSuccess and in onDestroy.
     */
    private com.study.vascular.ui.detect.presenter.ParseLoginTask uploadHelper;
    private PushTokenPresenter pushTokenUploader;
    private LastDetectResultPresenter resultUploader;

    /**
     * Created on the first showGuideDialog and reused afterwards.
     */
    private GuideHealthDialog guideDialog;
    private boolean hasShown = false;
    /**
     * A value of 1 makes initViews show the full-screen detect guide and keeps showNoDetectRecord
     * from opening a popup until finishDetectGuide resets it to 0.
     */
    private int startFlag;
    /**
     * Maps each tab button id to its single fragment instance.
     */
    private Map<Integer, Fragment> fragmentMap;
    /**
     * True until initViews ends, so only a sticky device event delivered during registration in
     * parseIntent can open the guide dialog without awaitingDevice.
     */
    private boolean firstShow = true;
    /**
     * Set when the device-not-supported note is dismissed; after that, a state-12 event with an
     * empty identify goes to showGuideDialog instead of the note.
     */
    private boolean dialogDismissed = false;
    /**
     * Keeps the device-not-supported note to one showing per activity instance.
     */
    private boolean noticeShown = false;
    /**
     * Pending 300 ms timer from finishDetectGuide; onDestroy disposes it so showNoDetectRecord
     * does not run after destruction.
     */
    private io.reactivex.disposables.Disposable guideDelay;

    /**
     * 从推送通知点击进入时，处理通知跳转
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleNotificationIntent(getIntent());

        // Logged on every creation, including recreations.
        Analytics.getInstance().onEvent("ENTER_HOME_PAGE");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    private void handleNotificationIntent(Intent intent) {
        // A missing intent or a missing or false extra means a normal launch, and nothing is done.
        if (intent != null
                && intent.getBooleanExtra("StartFromPushNotification", false)) {
            LogUtils.w(tag, "handleNotificationPath  111 ");
            PushNotificationHandler.handleNotification(this, intent);
        }
    }

    @Override
    public boolean isFlagEnabled() {
        return false;
    }

    @Override
    public void parseIntent(Intent intent) {
        // EventBus throws if the same subscriber registers twice. Registering also delivers any
        // stored sticky EventBusBean to onNetWorkOn at once, before initViews runs.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        int pid = android.os.Process.myPid();
        LogUtils.i(tag, " myPid " + pid);
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            // Without the bundle, hasShown stays false and startFlag stays 0, so no detect guide
            // is shown.
            if  (bundle != null) {
                hasShown = bundle.getBoolean("isHasShow");
                startFlag = bundle.getInt("key_flag");
                LogUtils.i("MainActivity", "initData isHasShow " + hasShown);
            }

        }
        AppState.setActive(true);
        DeviceManager.getInstance().init();
        presenter = new ExitGuardPresenter();
        addCallback(presenter);
        pushTokenUploader = new PushTokenPresenter();
        // Not attached: this screen is no PushTokenView, the presenter then reports to no one.
        addCallback(pushTokenUploader, false);
        resultUploader = new LastDetectResultPresenter();
        addCallback(resultUploader);
        // Started before loadDetectResults, but it runs on a worker, so the token and the uploads
        // finish in no fixed order.
        startPushInit();
        // Starts the detect-result upload chain; state-8 events and a successful re-login start it
        // again.
        loadDetectResults();
        // 检查更新
        com.study.vascular.upload.AppUpdateChecker.getInstance().checkAppUpdate(this, true, null);
    }

    private void startPushInit() {
        // getToken is a blocking call, so the whole token fetch runs off the main thread.
        AsyncRunner.INSTANCE.execute(this::initHmsPush);
    }

    /**
     * 初始化推送通道
     */
    private void initHmsPush() {
        try {
            // The app id comes from the AppGallery Connect config under the key client/app_id.
            String appId = AGConnectServicesConfig.fromContext(activity).getString("client/app_id");
            String token = HmsInstanceId.getInstance(activity).getToken(appId, "HCM");

            // Neither branch logs the token itself; outside production the log only says whether
            // one arrived.
            if (AppSettings.isProduction()) {
                LogUtils.e(tag, "initHmsPush appId " + appId + " 生产不能打印token ");
            } else {
                LogUtils.e(tag, "initHmsPush appId " + appId + " token "
                        + (TextUtils.isEmpty(token) ? "empty" : "received"));
            }
            // An empty token leaves the stored push_token unchanged and uploads nothing; an
            // ApiException is logged and then dropped.
            if (!TextUtils.isEmpty(token)) {
                SpUtils.putString("push_token", token);
                pushTokenUploader.initStudyId();
                // Flag 2: this device's token replaces the one stored for the study id.
                pushTokenUploader.queryPushToken(token, 2);
                DeviceManager.getInstance().syncToken();
            }
        } catch (ApiException e) {
            LogUtils.e(tag, "get token failed, " + e);
        }
    }

    private void loadDetectResults() {
        // The uploading flag is set here and is cleared only at the end of the day-detect chain: an
        // empty non-silent handleDayDetects, a non-silent DayDetectCallback error, or
        // onUploadFailure. Each of those also posts state 11.
        DetectDataManager.getInstance().setUploading(true);
        // Stored keys are joined by single underscores, so "a_b" gives the keys a and b. A blank
        // last element skips the keyed query and leaves only the store query.
        String detectKey = SpUtils.getString("DETECT_RESULT", "");
        String[] keys = detectKey.split("_");
        if (keys != null && !TextUtils.isEmpty(keys[keys.length - 1])) {
            // 防止 keys 最后一个为空的情况
            DetectDataManager.getInstance().queryDetectResults(keys, new DetectResultCallback(this, true));
        }
        // This non-silent query always runs. Its empty result or error is what moves the chain to
        // the day-detect stage.
        DetectResultStore.getInstance().queryNotUploadedAsync(new DetectResultCallback(this));
    }

    /**
     * Holds the activity weakly so a pending query does not keep a finished activity alive. If the
     * activity is gone, the result is dropped and nothing further happens.
     */
    private static class DetectResultCallback implements DataCallback<List<DetectResult>> {
        private boolean silent = false;
        private final WeakReference<MainActivity> activityRef;

        public DetectResultCallback(MainActivity mainActivity) {
            activityRef = new WeakReference<>(mainActivity);
        }

        public DetectResultCallback(MainActivity activity, boolean silent) {
            activityRef = new WeakReference<>(activity);
            this.silent = silent;
        }

        @Override
        public void onSuccess(List<DetectResult> datas) {
            if (activityRef == null) {
                return;
            }
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleDetectResults(datas, silent);
        }

        @Override
        public void onError(Throwable throwable) {
            // A non-silent error goes straight to the day-detect stage and uploads no detect
            // results.
            if (silent) {
                return;
            }
            if (activityRef == null) {
                return;
            }
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.loadDayDetectData();
        }
    }

    /**
     * Each result is uploaded, and only the last one is flagged as last; three results give the
     * flags false, false, true. An empty non-silent list moves on to the day-detect stage.
     */
    private void handleDetectResults(List<DetectResult> datas, boolean silent) {
        if (datas != null && !datas.isEmpty()) {
            for (DetectResult detectResult : datas) {
                resultUploader.uploadLastDetectResult(detectResult, datas.indexOf(detectResult) == datas.size() - 1);
            }
        } else {
            if (silent) {
                return;
            }
            LogUtils.i(tag, " handDetectResultSuccess times no DetectResult");
            loadDayDetectData();
        }
    }

    @Override
    public void initViews() {
        // Must run before switchTab, which looks the fragment up in fragmentMap.
        initFragments();
        switchTab(R.id.content_rb_home);
        // Only loads the animation; onResume starts playback and onPause clears it.
        mLavDetect.setAnimation("home_detect.json");
        // From here on, guide events open the dialog only while awaitingDevice is set.
        firstShow = false;
        if (startFlag == 1) {
            initFullScreenDialog();
            showDetectGuide();
        }
    }

    private void switchTab(int tabId) {
        // showFragment hides the fragment under the old currentTabId, so it must run before
        // selectTab moves currentTabId to the new tab.
        showFragment(fragmentMap.get(tabId));
        selectTab(findViewById(tabId));
    }

    /**
     * Sets the status bar colour even when the target is already on screen, because the colour
     * change comes before the same-fragment check.
     */
    private void showFragment(Fragment targetFragment) {
        // 改变状态栏样式
        if (targetFragment instanceof MineFragment) {
            StatusBarUtils.setStatusBarColor(this, R.color.mine_bg);
        } else if (targetFragment instanceof DeviceFragment){
            StatusBarUtils.setStatusBarColor(this, R.color.color_home_bg);
            // The bundle is built on every call but applied only before the first add, because a
            // fragment's arguments can no longer be set once it is added.
            Bundle bundle = new Bundle();
            bundle.putParcelable("guide_device", device);
            // The fragment receives the currently held device, which may be null, when it is first
            // shown; once added its arguments can no longer be set.
            if (!targetFragment.isAdded()) {
                targetFragment.setArguments(bundle);
            }
        } else {
            StatusBarUtils.setStatusBarColor(this, R.color.title);
        }

        // 目标Fragment对应的类名，以此作为Fragment的Tag，因为只需要一个实例
        String targetFragmentName = targetFragment.getClass().getSimpleName();
        // 如果当前Fragment也是目标Fragment，不做任何操作
        if (currentFragmentName.equals(targetFragmentName)) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 隐藏当前Fragment
        if (currentTabId != -1) {
            transaction.hide(fragmentMap.get(currentTabId));
        }
        // 如果目标Fragment已添加，显示它
        if (targetFragment.isAdded()) {
            transaction.show(targetFragment);
            // 否则添加它，并以类名作为Tag
        } else {
            transaction.add(R.id.container, targetFragment, targetFragmentName);
        }
        // Allows the commit after the activity's state has been saved; such a change is not kept
        // in saved state.
        transaction.commitAllowingStateLoss();
        // 标记一下，防止再次点击对FragmentTransaction进行重复操作
        currentFragmentName = targetFragmentName;
    }
    /**
     * 初始化各个Tab对应的Fragment对象
     */
    private void initFragments() {
        // Four entries, one per tab button.
        fragmentMap = new HashMap<>(4);
        // The home fragment receives hasShown and whether the detect guide will be shown.
        HomeFragment homeFragment = HomeFragment.newInstance(hasShown, startFlag == 1);
        fragmentMap.put(R.id.content_rb_home, homeFragment);
        DiscoveryFragment discoveryFragment = new DiscoveryFragment();
        fragmentMap.put(R.id.content_rb_discovery, discoveryFragment);
        DeviceFragment deviceFragment = new DeviceFragment();
        fragmentMap.put(R.id.content_rb_devices, deviceFragment);
        MineFragment mineFragment = new MineFragment();
        fragmentMap.put(R.id.content_rb_mine, mineFragment);
    }

    /**
     * Marks the new tab selected and deselects the old one; tapping the current tab changes
     * nothing.
     */
    private void selectTab(View view) {
        int tabId = view.getId();
        if (currentTabId != tabId) {
            view.setSelected(true);
            if (currentTabId != -1) {
                findViewById(currentTabId).setSelected(false);
            }
            currentTabId = tabId;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        openDevicePage();
    }

    @Override
    public void openDevicePage(){
        showDevicesTab(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lavState == TIP_NO_RECORD) {
            showNoDetectRecord();
        }
        if (lavState == TIP_REMINDER) {
            showDetectReminder(pendingGoal);
        }
    }

    private void initFullScreenDialog() {
        LogUtils.i(tag, "initFullScreenDialog");
        // A second call keeps the existing dialog, so the guide always reuses one instance.
        if (fullScreenDialog == null) {
            fullScreenDialog = new FullScreenDialog(this);
        } else {
            LogUtils.i(tag, "mFullScreenDialog is not null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLavDetect != null) {
            mLavDetect.playAnimation();
        }
        // needRefresh is set by a state-13 event and cleared on every pause. Only an event that
        // arrives between a pause and the next resume makes that resume switch to the home tab.
        if (needRefresh) {
            refreshHome();
        }
    }

    private boolean needRefresh;
    @Override
    public void onPause() {
        super.onPause();
        needRefresh = false;
        if (mLavDetect != null) {
            mLavDetect.clearAnimation();
        }
        // Dismisses the tip popup but keeps lavState, which lets onStart show it again.
        clearReminder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 201 with result 100 is only logged. Request 180 with result 100 opens the device
        // tab, and any other pair is ignored.
        if (requestCode == 201 && resultCode == 100) {
            LogUtils.i(tag, "onActivityResult");
        } else if (requestCode == 180 && resultCode == 100) {
            showDevicesTab(null);
        }
    }

    /**
     * The View parameter is unused; it only gives the method a click-listener shape for
     * DialogFactory.
     */
    private void showDevicesTab(View v) {
        switchTab(R.id.content_rb_devices);
    }

    @OnClick({R.id.begin_detect,
            R.id.content_rb_home,
                R.id.content_rb_discovery,
                R.id.content_rb_devices,
                R.id.content_rb_mine,
            R.id.lav_home_detect})
    public void onViewClicked(View view) {
        // Taps judged too fast by ClickFilter are ignored.
        if (ClickFilter.getInstance().isFastClick(view)){
            return;
        }
        switch (view.getId()) {
            case R.id.content_rb_home:
            case R.id.content_rb_discovery:
            case R.id.content_rb_devices:
            case R.id.content_rb_mine:
                switchTab(view.getId());
                break;
            case R.id.begin_detect:
            case R.id.lav_home_detect:
                // Resets the pending tip so onStart does not bring it back after the detect flow
                // starts.
                lavState = 0;
                clearReminder();
                // The result comes back through checkApiResult with a status code.
                WearEngineManager.getInstance().checkApi(this::checkApiResult);
                break;
            default:
        }
    }

    /**
     * Code 0 with a connected account shows the pre-detect guide; code 0 without one goes to the
     * health-app guide, and any other code goes to showHealthAppError.
     */
    private void checkApiResult(int code) {
        LogUtils.i(tag, "checkApi code: " + code);
        if (code == 0) {
            if (AccountManager.isConnected()) {
                // 检测前的准备知识
                new GuideHelper(activity).showPreDetectGuide();
            } else {
                showHealthAppGuide();
            }
        } else {
            showHealthAppError(code);
        }
    }

    private void showHealthAppGuide() {
        // Without the max_scope grant, it requests the health-app permission and sets
        // awaitingDevice so the next guide event opens the dialog. With the grant, it shows a
        // dialog that leads to the device tab.
        if (!SpUtils.getBoolean("max_scope", false)) {
            awaitingDevice = true;
            HealthAppCheck.getInstance().requestPermission(this);
        } else {
            DialogFactory.showDeviceUnconnectedDialog(this, this::showDevicesTab);
        }
    }

    private void showHealthAppError(int code) {
        // Codes -2 and 1004 offer to open the health app, 1002 shows a toast, and other codes are
        // ignored.
        switch (code) {
            case -2:
            case 1004:
                openHealthAppDialog();
                break;
            case 1002:
                showToastRes(R.string.toast_no_health_app);
                break;
            default:
        }
    }

    private void openHealthAppDialog() {
        // Uses the platform fragment manager, not the support one, and the activity tag as the
        // dialog tag.
        new ExtraDialog.Builder(this)
               .setTitle(R.string.hint)
                .setMessage(R.string.toast_healthapp_version_error)
               .setOnConfirmListener(this::openHealthApp).create()
               .show(getFragmentManager(), tag);
    }

    private void openHealthApp(View view) {
        AppLauncher.openHuaweiHealth(this);
    }

    /**
     * Requires initFullScreenDialog to have run. The content is set after show, and only a tap on
     * rl_bg_blur runs finishDetectGuide; cancelling by back or an outside touch does not.
     */
    private void showDetectGuide() {
        fullScreenDialog.create();
        StatusBarUtils.setFullScreen(fullScreenDialog);
        fullScreenDialog.show();
        inflater = getLayoutInflater();
        guideLayout = (RelativeLayout) inflater.inflate(R.layout.guide_layout_detect, null);
        fullScreenDialog.setContentView(guideLayout);
        fullScreenDialog.setCancelable(true);
        fullScreenDialog.setCanceledOnTouchOutside(true);

        guideLayout.findViewById(R.id.rl_bg_blur).setOnClickListener(this::finishDetectGuide);

        StatusBarUtils.setStatusBarColor(this, R.color.alpha_bg);
    }

    /**
     * Restores the white status bar, dismisses the guide and posts state 16, then waits 300 ms on
     * the main thread before opening the no-record tip.
     */
    private void finishDetectGuide(View view) {
        StatusBarUtils.setStatusBarColor(this, R.color.bg_white);
        fullScreenDialog.dismiss();
        // Clearing the flag is what lets the delayed showNoDetectRecord pass its startFlag check.
        startFlag = 0;
        EventBusBean.post(16);
        // 延迟300ms后显示检测引导弹窗
        guideDelay = io.reactivex.Observable.timer(300, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onDelayElapsed);
    }

    /**
     * The timer's tick value is ignored.
     */
    private void onDelayElapsed(Long aLong) throws Exception {
        showNoDetectRecord();
    }

    /**
     * Set when the permission request starts, and cleared by showGuideDialog.
     */
    private boolean awaitingDevice;
    /**
     * Sticky and run on the main thread. State 8 restarts the upload chain, 12 carries a device
     * for the guide, 13 marks a pending refresh and 10 refreshes home; other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNetWorkOn(EventBusBean eventBusBean) {
        LogUtils.i(tag, "onNetWorkOn bean " + eventBusBean.getState());

        if (eventBusBean.getState() == 8) {
            LogUtils.i(tag, "onNetWorkOn  NETWORK_ON ");
            loadDetectResults();
        }
        if (eventBusBean.getState() == 12) {
            BltDevice device = (BltDevice) eventBusBean.getObject();
            // && binds tighter than ||, so the test is (identify non-null and non-empty) or
            // dialogDismissed. An empty identify before the note is dismissed goes to the note
            // branch.
            if (device.getDeviceIdentify() != null
                    && !device.getDeviceIdentify().isEmpty()
                    || dialogDismissed) {
                // The literal text "null" means the health app has no device, so the held device
                // is cleared and any guide dialog is dismissed.
                if ("null".equals(device.getDeviceIdentify())) {
                    LogUtils.d(tag, "运动健康未连接任何设备");
                    this.device = null;
                    if (guideDialog != null) {
                        guideDialog.dismiss();
                    }
                } else {
                    showGuideDialog(device);
                }
            } else {
                if (noticeShown) {
                    return;
                }
                noticeShown = true;
                // Confirm opens the health app; dismissing the note sets dialogDismissed, so later
                // empty identifies reach showGuideDialog.
                new ExtraDialog.Builder(this)
                        .setTitle(R.string.note)
                        .setSpannableMessage(buildDeviceNotSupportText())
                        .setOnConfirmListener(this::openHealthAppFromNote)
                        .setOnDismissListener(dialog -> dialogDismissed = true)
                        .create().show(getFragmentManager(), tag);
            }
            // Only the state-12 event is removed from the sticky store, so a later registration
            // does not see it again; other states are left as they are.
            EventBus.getDefault().removeStickyEvent(eventBusBean);

        }

        if (eventBusBean.getState() == 13) {
            needRefresh = true;
        }

        if (eventBusBean.getState() == 10){
            LogUtils.i(tag, "onQureyData UPDATE_HOME_DATA ");
            // While first_detect_back_tip is set, state-10 events do not refresh home.
            if (SpUtils.getBoolean("first_detect_back_tip", false)) {
                return;
            }
            refreshHome();
        }
    }

    private void openHealthAppFromNote(View view) {
        AppLauncher.openHuaweiHealth(this);
    }

    /**
     * Makes the last 11 characters of the note clickable and accent-coloured, opening
     * ShowSupportDeviceActivity; a 40-character note gets spans from 29 to 40. Shorter text would
     * give a negative span start.
     */
    private SpannableString buildDeviceNotSupportText() {
        String note = getString(R.string.toast_healthapp_device_not_support);
        SpannableString spannableString = new SpannableString(note);
        LinkClickListener clickableSpan = new LinkClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                startActivity(new Intent(MainActivity.this, ShowSupportDeviceActivity.class));
            }
        };

        spannableString.setSpan(clickableSpan, note.length() - 11, note.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                note.length() - 11, note.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * If home is already current, only the status bar colour is reapplied.
     */
    private void refreshHome() {
        switchTab(R.id.content_rb_home);
    }

    /**
     * Uses EventBus's default posting-thread mode. State 2 dismisses the guide dialog and forgets
     * the held device.
     */
    @Subscribe
    public void onDeviceEvent(BltDevice device) {
        LogUtils.i(tag, "onDeviceEvenThread state:" + device.getDeviceConnectState());
        if (device.getDeviceConnectState() == 2) {
            if (guideDialog != null) {
                guideDialog.dismiss();
            }
            if (this.device != null) {
                this.device = null;
            }
        }
    }

    /**
     * Acts only on the first event before initViews ends or while awaitingDevice. A later call
     * reuses the existing dialog and does not hand it the new device.
     */
    private void showGuideDialog(BltDevice device) {
        if (firstShow || awaitingDevice) {
            this.device = device;
            firstShow = false;
            awaitingDevice = false;
            if (guideDialog == null) {
                guideDialog = new GuideHealthDialog(device);
                guideDialog.show(getSupportFragmentManager(), "GuideHealthDialog");
            } else {
                if (!guideDialog.isVisible()) {
                    guideDialog.show(getSupportFragmentManager(), "GuideHealthDialog");
                }
            }
        }
    }

    /**
     * Does not call super, so no fragment or view state is saved.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the exit-guard presenter.
        presenter.handleBackPressed(this);
    }

    /**
     * Releases the login task, cancels the pending tip timer and stops EventBus delivery to this
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadHelper != null) {
            uploadHelper.release();
        }
        if (guideDelay != null) {
            guideDelay.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onUploadSuccess(int lastGoal) {
        LogUtils.i(tag, "onUploadSuccess goal " + lastGoal);
        if (lastGoal == 107) {
            loadDayDetectData();
        }
    }

    /**
     * Day-detect keys are joined by double underscores, so "x__y" gives x and y. As with detect
     * results, the keyed query is silent and only the store query's outcome can end the chain.
     */
    private void loadDayDetectData() {
        String daydetectKey = SpUtils.getString("DAY_DETECT", "");
        String[] keys = daydetectKey.split("__");
        if (keys != null && !TextUtils.isEmpty(keys[keys.length - 1])) {
            LogUtils.i(tag, " saveDayData keys[keys.length - 1] is not null ");
            DetectDataManager.getInstance().queryDayDetects(keys, new DayDetectCallback(this, true));
        }
        DayDetectStore.getInstance().queryNotUploadedAsync(new DayDetectCallback(this));
    }

    /**
     * Same weak-reference pattern as DetectResultCallback. A non-silent error ends the chain
     * directly, clearing the uploading flag and posting state 11 even if the activity is gone.
     */
    private static class DayDetectCallback implements DataCallback<List<DayDetect>> {
        private boolean silent = false;
        private final WeakReference<MainActivity> activityRef;

        public DayDetectCallback(MainActivity mainActivity) {
            activityRef = new WeakReference<>(mainActivity);
        }

        public DayDetectCallback(MainActivity activity, boolean silent) {
            activityRef = new WeakReference<>(activity);
            this.silent = silent;
        }

        @Override
        public void onSuccess(List<DayDetect> datas) {
            if (activityRef == null) {
                return;
            }
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleDayDetects(datas, silent);
        }

        @Override
        public void onError(Throwable throwable) {
            if (silent) {
                return;
            }
            LogUtils.i("MainActivity", " 如果此时退出登录， 卸载，可能导致数据丢失");
            DetectDataManager.getInstance().setUploading(false);
            EventBus.getDefault().post(new EventBusBean(11));
        }
    }

    /**
     * Flags only the last record as last; an empty non-silent list ends the chain by clearing the
     * uploading flag and posting state 11.
     */
    private void handleDayDetects(List<DayDetect> datas, boolean silent) {
        if (datas != null && !datas.isEmpty()) {
            for (DayDetect dayDetect : datas) {
                resultUploader.uploadDayDetect(dayDetect, datas.indexOf(dayDetect) == datas.size() - 1);
            }
        } else {
            if (silent) {
                return;
            }
            LogUtils.i(tag, " handDayDetectSuccess times no DayDetect");
            DetectDataManager.getInstance().setUploading(false);
            EventBus.getDefault().post(new EventBusBean(11));
        }
    }

    @Override
    public void onUploadFailure(int lastGoal) {
        LogUtils.e(tag, "onUploadFailure 如果此时退出登录， 卸载，可能导致数据丢失");
        DetectDataManager.getInstance().setUploading(false);
        EventBus.getDefault().post(new EventBusBean(11));
    }

    @Override
    public void onUploadSessionInvalid(int lastGoal) {
        uploadHelper = new com.study.vascular.ui.detect.presenter.ParseLoginTask(this) {
            @Override
            public void onLoginSuccess() {
                uploadHelper.release();
                LogUtils.i(MainActivity.this.tag, "ParseUser 登录成功 mUploadState ");
                loadDetectResults();
            }
        };
        uploadHelper.start();
    }

    @Override
    public void showNoDetectRecord() {
        lavState = TIP_NO_RECORD;
        if (guidePopup != null || startFlag == 1){
            return;
        }
        this.guidePopup = PopupHelper.showDetectTip(this, mLavDetect);
    }

    @Override
    public void showDetectReminder(int goal) {
        pendingGoal = goal;
        lavState = TIP_REMINDER;
        if (guidePopup != null) {
            return;
        }

        this.guidePopup = PopupHelper.showDetectDaysTip(this, mLavDetect, goal);
    }

    @Override
    public void showNormalView() {
        lavState = 0;
    }

    /**
     * While non-null, showNoDetectRecord and showDetectReminder open no new popup.
     */
    private PopupWindow guidePopup;
    @Override
    public void clearReminder() {
        // Nulling the popup lets the next showNoDetectRecord or showDetectReminder create a new
        // one. lavState is left as is, so onStart can bring the tip back.
        if (guidePopup != null && guidePopup.isShowing()) {
            guidePopup.dismiss();
            guidePopup = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
