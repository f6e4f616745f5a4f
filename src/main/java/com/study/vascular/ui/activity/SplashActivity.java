/*
 * Runs app start-up. Devices that fail both the system-property check and the brand check are
 * stopped with a notice dialog. Users who have not seen the guide are sent to UserGuideActivity.
 * Everyone else gets the storage permission check and then SplashPresenterImpl's sign-in check.
 * When online, the informed consents are loaded and compared with the versions stored in SpUtils,
 * which either shows the in-page privacy panel or moves on to switchToNext, which picks the login,
 * product-introduction or main screen. Presenter results come back through the overridden view
 * callbacks, and fields such as isSigned, informedConsents and extras carry state from one
 * callback to the next.
 */
package com.study.vascular.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.huawei.hiresearch.bridge.model.consent.InformedConsent;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.study.common.callback.ActivityCallback;
import com.study.common.log.LogUtils;
import com.study.vascular.PwvDefaults;
import com.study.vascular.R;
import com.study.vascular.helper.MockDataGenerator;
import com.study.vascular.helper.SessionStore;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.model.sensor.SensorSyncManager;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.persistence.dao.PwvStore;
import com.study.vascular.persistence.bean.PWVData;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.ui.callback.PersonalInfoView;
import com.study.vascular.ui.detect.contract.BannerContract;
import com.study.vascular.ui.detect.contract.SplashContract;
import com.study.vascular.ui.detect.presenter.BannerPresenter;
import com.study.vascular.ui.detect.presenter.ParseUserInfoPresenter;
import com.study.vascular.ui.detect.presenter.SplashPresenterImpl;
import com.study.vascular.ui.dialog.DialogFactory;
import com.study.vascular.utils.ActivityNavigator;
import com.study.vascular.utils.AgreementUtils;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.MathUtils;
import com.study.vascular.utils.NetworkUtils;
import com.study.vascular.utils.SpUtils;
import com.study.vascular.utils.SystemUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements several callback interfaces so the three presenters registered through addCallback,
 * and SessionStore, can report back into this activity.
 */
public class SplashActivity extends BaseActivity implements ActivityCallback, PersonalInfoView, SplashContract.SplashView,
    BannerContract.BannerView {

    private static final int RC_STORAGE_PERM = 10001;
    @BindView(R.id.iv_logo)
    ImageView mLogo;//注解式
    /**
     * Taken in onCreate. Each navigate method compares against it, and a screen change asked for
     * within 500 ms of launch is posted with a 500 ms delay instead of running at once.
     */
    private long startTime;
    private String projectId;
    /**
     * Result of onCheckSignIn, read later by switchToNext to choose between the login screen and
     * the other destinations.
     */
    private boolean isSigned;
    private List<InformedConsent> informedConsents;
    private LinearLayout privacyLayout; //隐私协议布局
    private TextView privacyText;//隐私提示
    private UserInfoBean userInfo;
    /**
     * Set to 1 when a freshly fetched consent list is shown. onClickPrivacy then restarts the
     * sign-in check; any other value makes it sync userInfo through productPresenter instead.
     */
    private int consentState;
    private SplashContract.SplashPresenter splashPresenter;
    private ParseUserInfoPresenter productPresenter;
    //需要动态 添加的 权限
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private BannerContract.BannerBasePresenter bannerPresenter;
    /**
     * When true, initPresenters clears DayDetectStore and refills it with generated history after
     * the start flow begins.
     */
    private boolean needDbInit = false;
    /**
     * Extras for the next screen, rebuilt on each switchToNext call. Its "isHasShow" flag carries
     * hasShownPrivacy, meaning the privacy panel was confirmed during this run.
     */
    private Bundle extras;
    private boolean hasShownPrivacy = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenters();
        startTime = System.currentTimeMillis();
    }

    private void initPresenters() {
        LogUtils.i(tag, "init");
        projectId = AppConfig.PROJECT_ID;
        productPresenter = new ParseUserInfoPresenter();
        addCallback(productPresenter);
        splashPresenter = new SplashPresenterImpl();
        addCallback(splashPresenter);
        bannerPresenter = new BannerPresenter();
        addCallback(bannerPresenter);
        // When the app's task already exists and the launcher starts this activity again on top of
        // it, finishing brings the existing screen back instead of running start-up a second time.
        // The return skips the user-info load and the whole start flow.
        if (!isTaskRoot()) {
            LogUtils.i(tag, "直接打开该Task中现存的Activity");
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // User info is initialised before the start flow, which later reads it back from the same
        // manager in switchToNext.
        UserInfoManager.getInstance().initUserInfo();
        checkBrandAndStart();
        if (needDbInit) {
            DayDetectStore.getInstance().deleteAll();
            DayDetectStore.getInstance().saveAllAsync(MockDataGenerator.generateHistory(), null);
        }
    }

    //执行检查品牌的操作
    private void checkBrandAndStart() {
        //字符串全部大写
        String upperCase = Build.BRAND.toUpperCase(Locale.ENGLISH);
        LogUtils.i(tag, "brand:" + upperCase + " App->version " + SystemUtils.getVersionName(this));
        //既不是EMUI 9及以上，也不是华为品牌时弹窗提示
        if (!isEmui9OrAbove() && !isHuaweiBrand(upperCase)) {
            // When the device fails both checks, the notice is shown and the method returns before
            // the guide, sensor sync or sign-in starts. The splash then stays on screen, since
            // back is ignored.
            DialogFactory.showUseNoticeDialog(this, MathUtils.getUseNotice(this));
            return;
        }
        // "first_income" is written only when the guide returns RESULT_OK (see onActivityResult).
        // The first launch therefore goes to the guide, and later launches go straight to sensor
        // sync and sign-in.
        boolean isFirstIncome = SpUtils.getBoolean("first_income", false);
        if (isFirstIncome) {
            SensorSyncManager.getInstance().start();
            startSignIn();
        } else {
            Intent intent = new Intent(this, UserGuideActivity.class);
            startActivityForResult(intent, 10);
        }
        boolean isFirstInstall = SpUtils.getBoolean("isFirstInstall", true);
        if (isFirstInstall) {
            LogUtils.i(tag, "start is_first_install ");
            SpUtils.putBoolean("isFirstInstall", false);//改变状态
        }
    }

    /**
     * 判断品牌是否为华为
     */
    private boolean isHuaweiBrand(String brand) {
        return "HUAWEI".equals(brand) || "HONOR".equals(brand);
    }

    /**
     * Reads the EMUI API level through reflection on the hidden android.os.SystemProperties.get.
     * That method is static, so the receiver passed to invoke is ignored. Any failure, including a
     * missing or non-numeric value that makes parseInt throw, leaves the level at 0 and returns
     * false.
     */
    private boolean isEmui9OrAbove() {
        int emuiApiLevel = 0;
        try {
            //使用反射的方式获取
            Class systemPropertyCls = Class.forName("android.os.SystemProperties");
            Method method = systemPropertyCls.getDeclaredMethod("get", String.class);
            String version = (String) method.invoke(systemPropertyCls, "ro.build.hw_emui_api_level");
            emuiApiLevel = Integer.parseInt(version);
        } catch (Exception e) {
            LogUtils.e(tag, e.getMessage());
        }
        LogUtils.i(tag, "emuiApiLevel: " + emuiApiLevel);
        return emuiApiLevel >= 9;
    }

    /**
     * Seeds PwvStore once with the PWV reference rows; row i pairs AGES[i] with the three limits
     * at the same index. The "pwv_init" flag is written only after saveAll, and it stops later
     * launches from inserting the table again.
     */
    @Override
    public void parseIntent(Intent intent) {
        boolean isInit = SpUtils.getBoolean("pwv_init", false);
        // The limit arrays are indexed up to AGES.length, so each must be at least as long as AGES.
        List<PWVData> pwvDatas = new ArrayList<>(PwvDefaults.AGES.length);
        if (!isInit) {
            for (int i = 0; i < PwvDefaults.AGES.length; i++) {
                PWVData pwvData = new PWVData(PwvDefaults.AGES[i], PwvDefaults.LOWER_LIMITS[i], PwvDefaults.STANDARD_LIMITS[i], PwvDefaults.UPPER_LIMITS[i]);
                pwvDatas.add(pwvData);
            }
            PwvStore.getInstance().saveAll(pwvDatas);
            SpUtils.putBoolean("pwv_init", true);
        }
    }

    @Override
    public void initViews() {
        privacyLayout = findViewById(R.id.ll_splash_privacy);
        privacyText = findViewById(R.id.tv_privacy);
    }

    //动态获取存储权限
    @AfterPermissionGranted(RC_STORAGE_PERM)
    private void checkPermission() {
        // Reached from startSignIn, and again through the annotation when the grant for
        // RC_STORAGE_PERM arrives. With both permissions held it initialises LogUtils and starts
        // the sign-in check. Otherwise the request is shown and the flow pauses until the grant or
        // onPermissionsDenied.
        LogUtils.i(tag, "checkPermission");
        if (EasyPermissions.hasPermissions(this, permissions)) {
            // Already have permission.
            LogUtils.init(this);
            splashPresenter.checkSignIn(projectId);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.needPermission), RC_STORAGE_PERM, permissions);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of UserGuideActivity, which returns RESULT_OK from its begin button. That
            // result marks the guide as done and starts sign-in; any other result leaves the
            // splash waiting.
            case 10:
                if (resultCode == RESULT_OK) {
                    SpUtils.putBoolean("first_income", true);
                    startSignIn();
                }
                break;
            // Coming back from the system settings screen opened after a permanent denial, the
            // sign-in check runs directly, without checking the storage permission again.
            case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
                checkSignIn();
                break;
            // Result of the account authorisation started in showNext. The result code is not
            // checked, so the session store starts whether or not the scopes were granted.
            case 1003:
                initHealthKit();
                break;
            default:
                break;
        }
    }

    /**
     * Registers this activity before starting the store, so the store's results reach it.
     * releaseHealthListener removes the registration again in onSuccess, onCancel and onDestroy.
     */
    private void initHealthKit() {
        SessionStore.getInstance().addListener(this);
        SessionStore.getInstance().start();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        // A permanent denial goes to BaseActivity's handling. A plain denial closes the splash,
        // since the start flow cannot continue without storage access.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            super.onPermissionsDenied(requestCode, perms);
        } else {
            finish();
        }
    }

    private void checkSignIn() {
        LogUtils.i(tag, "checkSignIn");
        splashPresenter.checkSignIn(projectId);
    }

    @Override
    public String getPermanentlyDeniedMessage() {
        // Fills the "$1" placeholder of the rationale string with the storage permission name.
        return getString(R.string.rationale).replace("$1",
            getString(R.string.permission_storage));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        releaseHealthListener();
    }

    @Override
    public void onCheckSignIn(boolean isSignIn) {
        // Signed in or not, the behaviour is the same. Online, a loading indicator is shown and
        // the consents are fetched, ending in onInformedConsentsLoaded or onInformedConsentsFail;
        // offline, switchToNext runs at once. Only the stored isSigned changes the later
        // destination.
        isSigned = isSignIn;
        if (isSignIn) {
            boolean isAvailable = NetworkUtils.isNetworkAvailable();
            if (isAvailable) {
                LogUtils.i(tag, "onCheckSignInProject Network isAvailable isSigned " + isSigned);
                showLoading();
                splashPresenter.getInformedConsents(projectId);
            } else {
                LogUtils.i(tag, "onCheckSignInProject Network is not Available ");
                switchToNext();
            }
        } else {
            boolean isAvailable = NetworkUtils.isNetworkAvailable();
            if (!isAvailable) {
                switchToNext();
                LogUtils.i(tag, "onCheckSignInProject isSignIn is false "
                    + this.getString(R.string.base_no_network));
            } else {
                LogUtils.i(tag, "onCheckSignInProject isSignIn is false Network isAvailable");
                showLoading();
                splashPresenter.getInformedConsents(projectId);
            }
        }
    }

    @Override
    public void onInformedConsentsLoaded(List<InformedConsent> informedConsents) {
        LogUtils.i(tag, "onGetInformedConsentsSuccess informedConsents " + informedConsents);
        // An empty stored JSON means no consent was ever accepted, so the fetched list is shown.
        // Otherwise entries 0 and 1 are compared by version, so both lists must hold at least two
        // items. The panel is skipped only when both stored versions are at least the fetched
        // ones. Example: stored 3 and 2 against fetched 3 and 4 shows the panel, because 2 < 4.
        String localInformedConsents = SpUtils.getString("LocalInformedConsents", "");
        if (TextUtils.isEmpty(localInformedConsents)) {
            setInformedConsents(informedConsents);
        } else {
            List<InformedConsent> oldInformedConsents = AgreementUtils.parseInformedConsents(localInformedConsents);
            if (oldInformedConsents.get(0).getVersion() >= informedConsents.get(0).getVersion()
                && oldInformedConsents.get(1).getVersion() >= informedConsents.get(1).getVersion()) {
                switchToNext();
            } else {
                setInformedConsents(informedConsents);
            }
        }
    }

    /**
     * Keeps the list for the panel text and for saving on confirm. It also hands the list to
     * UserInfoManager so that saveConsentVersions can persist those versions once the user
     * confirms.
     */
    private void setInformedConsents(List<InformedConsent> informedConsents) {
        this.informedConsents = informedConsents;
        hideLoading();
        UserInfoManager.getInstance().setConsentVersions(informedConsents);
        consentState = 1;
        showPrivacy();
    }

    private void showPrivacy() {
        LogUtils.i(tag, " showPrivacy Thread " + Thread.currentThread());
        // Presenter callbacks may arrive off the main thread, and views may only be touched on it.
        // runOnUiThread runs the update at once when already on the main thread and posts it
        // otherwise.
        runOnUiThread(this::showPrivacyView);
    }

    //显示协议详情
    private void showPrivacyView() {
        privacyLayout.setVisibility(View.VISIBLE);
        // LinkMovementMethod makes clickable spans in the consent text respond to taps, and the
        // transparent highlight hides the tap background.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setHighlightColor(Color.TRANSPARENT);
        privacyText.setText(DialogFactory.buildConsentText(this, informedConsents));
    }

    @OnClick({R.id.tv_confirm, R.id.tv_cancel})
    public void onClickPrivacy(View view) {
        // Cancel closes the splash without saving anything. With back ignored, cancel and confirm
        // are the only ways out of the panel.
        if (view.getId() == R.id.tv_cancel) {
            finish();
        }
        if (view.getId() == R.id.tv_confirm) {
            privacyLayout.setVisibility(View.GONE);
            SpUtils.putBoolean("is_agree", true);
            // Saving the accepted list as JSON is what lets onInformedConsentsLoaded skip the
            // panel on later launches while the fetched versions have not gone up.
            SpUtils.putString("LocalInformedConsents", new Gson().toJson(informedConsents));
            UserInfoManager.getInstance().saveConsentVersions();
            // Restarting sign-in goes back through the consent fetch, which now finds the saved
            // versions current and continues to switchToNext.
            if (consentState == 1) {
                startSignIn();
                hasShownPrivacy = true;
            } else {
                productPresenter.syncUserInfo(userInfo);
            }
        }
    }

    /**
     * Sign-in always begins with the storage permission check, so LogUtils is initialised before
     * the presenter is asked anything.
     */
    private void startSignIn() {
        checkPermission();
    }

    @Override
    public void onInformedConsentsFail(String errorMsg, String type) {
        // Any fetch failure moves on with the stored state; is_agree and isSigned appear only in
        // the log.
        boolean isAgree = SpUtils.getBoolean("is_agree", false);
        LogUtils.i(tag, "onGetInformedConsentsFail errorMsg " + errorMsg + " type " + type + " isAgree " + isAgree + " isSigned " + isSigned);
        switchToNext();
    }

    /**
     * Route choice. Not signed in goes to login. Signed in with user info present and "join_study"
     * set loads the banner when online, or opens the main screen when offline. Any other signed-in
     * case opens the product introduction if "login_reigit" is set, else login.
     */
    private void switchToNext() {
        extras = new Bundle();
        extras.putBoolean("isHasShow", hasShownPrivacy);
        if (isSigned) {
            userInfo = UserInfoManager.getInstance().getUserInfo();
            boolean isJoin = SpUtils.getBoolean("join_study", false);
            LogUtils.i(tag, "switch2Next isSigned " + isSigned + " join " + isJoin + " bean " + userInfo);
            if (userInfo != null && isJoin) {
                boolean isAvailable = NetworkUtils.isNetworkAvailable();
                if (!isAvailable) {
                    navigateToMainDelayed();
                    LogUtils.i(tag, "onCheckSignInProject isSignIn is false "
                        + this.getString(R.string.base_no_network));
                    return;
                }
                bannerPresenter.loadData();
            } else {
                boolean isReg = SpUtils.getBoolean("login_reigit", false);
                if (isReg) {
                    // Example: if this runs 200 ms after onCreate, the screen changes after a
                    // further 500 ms, about 700 ms from launch; at 600 ms it changes at once. The
                    // delay is always a full 500 ms, not the remainder.
                    if (System.currentTimeMillis() - startTime < 500) {
                        mLogo.postDelayed(this::navigateToProductIntro, 500);
                    } else {
                        navigateToProductIntro();
                    }
                } else {
                    navigateToLogin();
                }
            }
        } else {
            LogUtils.i(tag, "switch2Next to LoginRegistActivity isSigned " + isSigned);
            navigateToLogin();
        }
    }

    /**
     * Every navigate method hides the loading indicator and finishes the splash, so back from the
     * next screen cannot return here.
     */
    private void navigateToProductIntro() {
        hideLoading();
        ActivityNavigator.navigate(this, ProductIntroductionActivity.class, extras);
        finish();
    }

    private void navigateToLogin() {
        if (System.currentTimeMillis() - startTime < 500) {
            mLogo.postDelayed(this::startLoginRegist, 500);
        } else {
            startLoginRegist();
        }
    }

    private void startLoginRegist() {
        hideLoading();
        ActivityNavigator.navigate(this, LoginRegistActivity.class, extras);
        finish();
    }

    @Override
    public void onSuccess() {
        releaseHealthListener();
        checkLocalConsents();
    }

    private void navigateToMainDelayed() {
        if (System.currentTimeMillis() - startTime < 500) {
            mLogo.postDelayed(this::navigateToMain, 500);
        } else {
            navigateToMain();
        }
    }

    private void navigateToMain() {
        hideLoading();
        // The main screen always gets "isHasShow" true, overwriting the value switchToNext put in.
        extras.putBoolean("isHasShow", true);
        ActivityNavigator.navigate(this, MainActivity.class, extras);
        finish();
    }

    /**
     * Runs after the session store succeeds. If UserInfoManager reports that the stored consents
     * need updating, the panel is shown again with the stored list; otherwise the main screen
     * opens. consentState is left as it is, which decides what confirming the panel does.
     */
    private void checkLocalConsents() {
        String json = SpUtils.getString("LocalInformedConsents", "");
        List<InformedConsent> localInformedConsents = AgreementUtils.parseInformedConsents(json);
        boolean needUpdate = UserInfoManager.getInstance().checkAgreementUpdate(localInformedConsents);
        if (needUpdate) {
            this.informedConsents = localInformedConsents;
            showPrivacy();
        } else {
            navigateToMainDelayed();
        }
    }

    @Override
    public void onFailure(Throwable e) {
        // A failure is handled exactly like a cancel: the listener is released and the login
        // screen opens.
        onCancel();
    }

    //将失败所执行的方法单独写成一个方法
    @Override
    public void onCancel() {
        releaseHealthListener();
        navigateToLogin();
    }

    private void releaseHealthListener() {
        SessionStore.getInstance().removeListener(this);
    }

    @Override
    public void showNext() {
        // Asks for the two health read scopes at most once per 30 days (2,592,000,000 ms = 30 ×
        // 86,400,000). The request time is stored before the sign-in intent starts, so a cancelled
        // prompt still waits the full period. Inside the window the session store starts directly.
        long last = SpUtils.getLong("key_scope_required_time", 0L);
        LogUtils.d(tag, "canShowTime: " + last);
        // 30天
        if (System.currentTimeMillis() - last > 2592000000L) {
            SpUtils.putLong("key_scope_required_time", System.currentTimeMillis());
            List<Scope> scopeList = new ArrayList<>();
            scopeList.add(new Scope("https://www.huawei.com/healthkit/extend/sport.read"));
            scopeList.add(new Scope("https://www.huawei.com/healthkit/extend/hearthealthsleep.read"));
            HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setScopeList(scopeList)
                .setAccessToken()
                .createParams();
            HuaweiIdAuthService mAuthManager = HuaweiIdAuthManager.getService(this, authParams);
            startActivityForResult(mAuthManager.getSignInIntent(), 1003);
        } else {
            initHealthKit();
        }
    }

    @Override
    public void showRedirect() {
        navigateToLogin();
    }

    @Override
    public void onSyncSuccess() {
        // Success and error both save the consent versions and open the main screen, so a failed
        // sync never blocks start-up.
        LogUtils.i(tag, "onModifySuccess 更新协议成功 ");
        UserInfoManager.getInstance().saveConsentVersions();
        navigateToMainDelayed();
    }

    @Override
    public void onSyncError() {
        LogUtils.i(tag, "onModifyFail 更新协议失败 ");
        UserInfoManager.getInstance().saveConsentVersions();
        navigateToMainDelayed();
    }

    @Override
    public void onSessionExpired() {
        LogUtils.i(tag, "onSessionInValid session 失效 ");
        navigateToLogin();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Back is ignored so the start flow cannot be left half-way. Only the panel's cancel button or
     * a plain permission denial closes the splash.
     */
    @Override
    public void onBackPressed() {
    }

}
