/*
 * Runs account sign-in for the research project and then sends the user to the main page, the
 * product introduction, or leaves them on this page. A tap calls signIn. onSignInSuccess
 * authenticates with the project, and onHiResearchSignInSuccess sends any stored consents and,
 * when the session has a health code and a token, commits it to SessionStore and listens for the
 * outcome. On onSuccess the presenter checks whether the user is valid: onValidUserFound opens
 * MainActivity, and onQueryFailed opens the product introduction unless the connection failed. The
 * bundle from the launching intent is forwarded to whichever page comes next.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.bridge.model.consent.InformedConsent;
import com.huawei.hiresearch.bridge.model.response.authentication.UserSessionResp;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.parse.ParseException;
import com.study.common.callback.LoginListener;
import com.study.common.log.LogUtils;
import com.study.common.utils.Utils;
import com.study.vascular.R;
import com.study.vascular.helper.ActivityStack;
import com.study.vascular.helper.SessionStore;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.model.AuthInfo;
import com.study.vascular.ui.callback.LoginView;
import com.study.vascular.ui.detect.contract.ParseContract;
import com.study.vascular.ui.detect.presenter.AuthPresenter;
import com.study.vascular.ui.detect.presenter.ValidUserPresenter;
import com.study.vascular.utils.ActivityNavigator;
import com.study.vascular.utils.AgreementUtils;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.DeviceUtils;
import com.study.vascular.utils.NetworkUtils;
import com.study.vascular.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 华为账号登录页：登录成功后获取ParseUser实例，已注册跳转至MainActivity，
 * 未注册或未加入项目跳转至引导页
 */
public class LoginRegistActivity extends HMSLoginActivity implements LoginListener, LoginView, ParseContract.ParseCallback {
    /**
     * Forwarded as-is to MainActivity or the product introduction; it stays null when the
     * launching intent had no bundle.
     */
    private Bundle extras;
    private AuthPresenter authPresenter;
    private ValidUserPresenter parsePresenter;
    /**
     * 登录回调通知标记，防止重复调用
     */
    private boolean signingIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void parseIntent(Intent intent) {
        if (intent != null) {
            extras = intent.getBundleExtra("bundle");
        }
        authPresenter = new AuthPresenter();
        addCallback(authPresenter);
        parsePresenter = new ValidUserPresenter();
        addCallback(parsePresenter);
        // Resets this stored flag to false each time the page is created from an intent.
        SpUtils.put("QUERY_ACCOUNT", false);
    }

    private void registerListener() {
        // Registers this activity with SessionStore for its onSuccess, onFailure and onCancel
        // callbacks; each of these, and onDestroy, removes it again.
        SessionStore.getInstance().addListener(this);
    }

    /**
     * 去产品介绍页
     */
    private void goToProductIntro() {
        ActivityNavigator.navigate(this, ProductIntroductionActivity.class, extras);
        finish();
    }

    /**
     * 注销监听
     */
    private void unregisterListener() {
        SessionStore.getInstance().removeListener(this);
    }

    @OnClick({R.id.btn_hms_login})
    public void onViewClicked(View view) {
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_hms_login:
                // checkNetwork returns true when offline (after showing a tip), so the tap is
                // dropped.
                if (checkNetwork()) return;
                LogUtils.d(tag, "onViewClicked signIn ");
                // Cleared on each tap so that the next sign-in attempt's first success callback is
                // handled.
                signingIn = false;
                signIn();
                break;
            default:
                break;
        }
    }

    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable()) {
            NetworkUtils.showNoNetworkTip(this);
            return true;
        }
        return false;
    }

    @Override
    protected void onSignInSuccess(AuthHuaweiId authInfo) {
        // Only the first success callback after a tap is acted on; later ones return until the
        // user taps again.
        if (signingIn) return;
        signingIn = true;
        LogUtils.d(tag, "hwSignInSuccess 华为账号登录成功 authHuaweiId " + authInfo);
        UserInfoManager.getInstance().setUnionId(authInfo.getUnionId());
        authPresenter.authenticate(AppConfig.PROJECT_ID, authInfo);

    }

    @Override
    protected void onSignInFailed(String errMsg, int statusCode) {
        LogUtils.d(tag, "hwSignInFailed 华为账号登录失败 errMsg " + errMsg + " statusCode " + statusCode);
        hideLoading();
        LogUtils.d(tag, "hms login failed:" + errMsg + ",code:" + statusCode);
        showToast(getString(R.string.fail_hms_auth));
    }

    @Override
    public void onHiResearchSignInSuccess(AuthInfo authInfo) {
        LogUtils.d(tag, "onSignInProjectSuccess HiResearch 登录成功 authInfo " + authInfo);
        // Consent upload is started before the session check, so it is attempted even when the
        // session is incomplete and the user goes to the product introduction.
        postInformedConsents(authInfo.getAuthHuaweiId().getOpenId());
        UserSessionInfo userSessionInfo = authInfo.getHiResearchUserSessionInfo();
        // A session without both a health code and a token is treated as not yet enrolled, and the
        // user is sent to the product introduction.
        if (userSessionInfo.getHealthCode() != null && userSessionInfo.getSessionToken() != null) {
            if (checkNetwork()) {
                LogUtils.d(tag, "onCheckSignInProject isSignIn is false " + getString(R.string.base_no_network));
                return;
            }
            // The listener is registered only after the session is committed. onSuccess,
            // onFailure and onCancel unregister it.
            SessionStore.getInstance().saveSession(userSessionInfo).commit();
            registerListener();
        } else {
            goToProductIntro();
        }
    }

    /**
     * Uploads the locally stored informed consents at most once per open ID. "SignedHwids" holds a
     * JSON list of IDs that already have consents uploaded; an empty stored value gives no list.
     * The list is only written back in onConsentsSuccess, so a failed upload is retried at the
     * next login.
     */
    public void postInformedConsents(String hwOpenId) {
        LogUtils.d(tag, "postInformedConsents hwOpenId " + hwOpenId);
        // 用户登录的时候需要查询Sp中保存的本次同意的hwids
        String storeSignedHwids = SpUtils.get("SignedHwids", "");
        List<String> signedList = new Gson().fromJson(storeSignedHwids, new TypeToken<List<String>>() {
        }.getType());
        if (signedList != null && signedList.contains(hwOpenId)) return;
        String storeConsents = SpUtils.get("LocalInformedConsents", "");
        // With no stored consents there is nothing to send, and the ID is not recorded.
        if (TextUtils.isEmpty(storeConsents)) return;
        List<InformedConsent> informedConsents = AgreementUtils.parseInformedConsents(storeConsents);// 转化为实体类
        // 补充osSN
        String osSN = DeviceUtils.getSerialNumber(Utils.getApp());
        // The device serial number is stamped on every consent before upload.
        for (InformedConsent informedConsent : informedConsents) {
            informedConsent.setOsSN(osSN);
        }
        List<String> newSignedList = new ArrayList<>();
        if (signedList != null) {
            for (String tempHwid : signedList) {
                newSignedList.add(tempHwid);
            }
        }
        // For example, a stored ["a"] and open ID "b" give ["a","b"], which is saved only when the
        // upload succeeds.
        newSignedList.add(hwOpenId);
        authPresenter.saveConsents(AppConfig.PROJECT_ID, informedConsents, new Gson().toJson(newSignedList));

    }

    @Override
    public void onSignInProjectFail(String errorMsg) {
        LogUtils.d(tag, "onSignInProjectFail HiResearch 登录失败 errorMsg " + errorMsg);
        hideLoading();
        showToast(getString(R.string.fail_network));
    }

    @Override
    public void onSignInQueryFail(UserSessionResp response) {
        // Reports the same network-failure toast as onSignInProjectFail; only the logged message
        // and status code differ.
        LogUtils.d(tag, "onSignInProjectFail HiResearch 登录失败 errorMsg " + response.getMessage() + response.getStatusCode());
        hideLoading();
        showToast(getString(R.string.fail_network));
    }

    @Override
    public void onSignInProjectError(String errorMsg) {
        LogUtils.d(tag, "onSignInProjectError errorMsg " + errorMsg);
        hideLoading();
        showToast(getString(R.string.error_network));
    }

    @Override
    public void onConsentsSuccess(String newSh) {
        LogUtils.d(tag, "onSignInformedConsentsSuccess saveStr " + newSh);
        // Persists the extended ID list built in postInformedConsents, so this open ID is skipped
        // at its next login.
        SpUtils.put("SignedHwids", newSh);
    }

    @Override
    public void onConsentsFail(String errorMsg) {
        LogUtils.e(tag, "onSignInformedConsentsFail error " + errorMsg);
    }

    @Override
    public void onSuccess() {
        // 注销监听
        unregisterListener();
        // The stored login flag is set before the user check, so it is true even when the check
        // later sends the user to the product introduction.
        SpUtils.put("login_reigit", true);
        LogUtils.d(tag, "ParseUser登录成功");
        parsePresenter.checkValidUser();
    }

    @Override
    public void onFailure(Throwable e) {
        hideLoading();
        unregisterListener();
        showToastRes(R.string.login_parse_fail);
        LogUtils.e(tag, "ParseUser登录失败，" + Log.getStackTraceString(e));
    }

    @Override
    public void onCancel() {
        // 注销监听
        unregisterListener();
        LogUtils.e(tag, "ParseUser登录取消");
    }

    @Override
    public void onBackPressed() {
        LogUtils.d(tag, "onBackPressed unregisterListener ");
        // Back leaves the whole app rather than returning to the previous page.
        ActivityStack.getInstance().exitApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener again in case the page closes before any session callback arrives.
        unregisterListener();
        hideLoading();
    }

    @Override
    public void onValidUserFound() {
        LogUtils.d(tag, "查询visit成功");
        hideLoading();
        LogUtils.d(tag, "LoginRegistActivity onQuerySuccess mBundle " + extras);
        ActivityNavigator.navigate(this, MainActivity.class, extras);
        finish();

    }

    @Override
    public void onQueryFailed(ParseException exception) {
        hideLoading();
        // A lost connection keeps the user here with a no-network tip. Any other failure,
        // including a null exception, is treated as not registered and opens the product
        // introduction.
        if (exception != null && exception.getCode() == ParseException.CONNECTION_FAILED) {
            NetworkUtils.showNoNetworkTip(this);
            return;
        }
        LogUtils.d(tag, "查询visit失败或未注册");
        goToProductIntro();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_regist;
    }


    @Override
    public void onSessionInvalid() {
        // session失效或异常
        LogUtils.d(tag, "session失效或异常");
        hideLoading();
    }

    @Override
    public boolean isFullScreen() {
        // Tells the base activity to show this page full screen and without a toolbar.
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void initViews() {
    }
}
