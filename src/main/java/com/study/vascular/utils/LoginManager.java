/*
 * Tears down a signed-in state in two ways. Logging out clears the session, user ids, devices,
 * files and most preferences and returns to the login screen; quitting the project also closes the
 * database, clears the bridge session and exits the app. Both snapshot a fixed set of preference
 * values, call SpUtils.clear, then write the snapshot back, so every read must come before the
 * clear. The kept sets differ: only logout keeps the agreement, statement, auth and consent
 * values.
 */
package com.study.vascular.utils;

import android.app.Activity;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.study.common.log.LogUtils;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.BltDeviceManager;
import com.study.vascular.core.connect.DevicesManager;
import com.study.vascular.helper.ActivityStack;
import com.study.vascular.helper.DeviceManager;
import com.study.vascular.helper.SessionStore;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.devices.DatabaseManager;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.ui.activity.LoginRegistActivity;
import com.study.vascular.ui.activity.MainActivity;

import java.util.List;

public class LoginManager {
    private static final String TAG = "LoginManager";

    public static void processLoginOut(Activity activity) {
        LogUtils.i(TAG, "processLoginOut");
        boolean isActivityAlive;
        // MainActivity is finished separately only when it is alive and is not the activity passed
        // in, since that one is finished at the end anyway.
        if (!(activity instanceof MainActivity)
                && ActivityStack.getInstance().isActivityAlive(MainActivity.class)) {
            isActivityAlive = true;
        } else {
            isActivityAlive = false;
        }

        loginOut();
        // The login screen is started before any activity is finished, so the task keeps an
        // activity throughout the switch.
        ActivityNavigator.navigate(activity, LoginRegistActivity.class);
        if (isActivityAlive) {
            Activity act = ActivityStack.getInstance().findActivity(MainActivity.class);
            act.finish();
        }
        activity.finish();
    }

    /**
     * Needs no activity; processLoginOut adds navigation and finishing on top of it.
     */
    public static void loginOut() {
        LogUtils.i(TAG, "loginOut");
        SessionStore.getInstance().clear();
        SessionStore.getInstance().reset();
        doNothing();
        UserInfoManager.getInstance().clearUserIds();
        DeviceManager.getInstance().clear();
        FileUtils.clearAll();
        // Runs after the in-memory managers are cleared, and also unbinds every Bluetooth device.
        resetPreferencesAndDevices();
        AppState.setLoggedIn(false);
        HiResearchUploader.getInstance().signOut();
    }


    //退出项目
    public static void quitProject() {
        LogUtils.i(TAG, "quitProject");
        doNothing();
        SessionStore.getInstance().clear();
        HiResearchUploader.getInstance().signOut();
        DatabaseManager.getInstance().close();
        BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider().onClearSession();
        // Values read here survive the clear below. Keys that were missing come back with the
        // defaults, for example has_show_phone as 0.
        boolean isInitPwv = SpUtils.get("pwv_init", false);
        boolean showScopeGuide = SpUtils.get("scope_guide", false);
        boolean showMaxScope = SpUtils.get("max_scope", false);
        boolean firstDetectResultTip = SpUtils.get("first_detect_result_tip", false);
        boolean firstDetectBackTip = SpUtils.get("first_detect_back_tip", false);
        boolean detectTip = SpUtils.get("first_detect_tip", false);
        boolean inputPhone = SpUtils.get("has_input_phone", false);
        long showPhoneTime = SpUtils.get("has_show_phone", 0L);
        SpUtils.clear();
        // isFirstInstall is forced to false and first_income to true, whatever was stored before.
        SpUtils.getPrefs().edit()
                .putLong("has_show_phone", showPhoneTime)
                .putBoolean("pwv_init", isInitPwv)
                .putBoolean("scope_guide", showScopeGuide)
                .putBoolean("max_scope", showMaxScope)
                .putBoolean("isFirstInstall", false)
                .putBoolean("first_income", true)
                .putBoolean("first_detect_result_tip", firstDetectResultTip)
                .putBoolean("first_detect_back_tip", firstDetectBackTip)
                .putBoolean("first_detect_tip", detectTip)
                .putBoolean("has_input_phone", inputPhone)
                .apply();
        AppState.setLoggedIn(false);
        ActivityStack.getInstance().exitApp();
    }

    /**
     * 清除SP并保留部分key，移除已绑定的设备
     */
    private static void resetPreferencesAndDevices() {
        // Same snapshot as quitProject, plus the consent-related values is_agree, AGREEMENT,
        // STATEMENT, auth_requested, SignedHwids and LocalInformedConsents.
        boolean isAgree = SpUtils.get("is_agree", false);
        boolean isInitPwv = SpUtils.get("pwv_init", false);
        boolean showScopeGuide = SpUtils.get("scope_guide", false);
        boolean showMaxScope = SpUtils.get("max_scope", false);
        boolean authRequested = SpUtils.get("auth_requested", false);
        boolean firstDetectResultTip = SpUtils.get("first_detect_result_tip", false);
        boolean firstDetectBackTip = SpUtils.get("first_detect_back_tip", false);
        boolean detectTip = SpUtils.get("first_detect_tip", false);
        boolean inputPhone = SpUtils.get("has_input_phone", false);
        long showPhoneTime = SpUtils.get("has_show_phone", 0L);
        int preAgreement = SpUtils.get("AGREEMENT", 0);
        int preStatement = SpUtils.get("STATEMENT", 0);
        String signedHwids = SpUtils.get("SignedHwids", "");
        String informedConsents = SpUtils.get("LocalInformedConsents", "");
        SpUtils.clear();
        List<BltDevice> bltDevices = BltDeviceManager.getInstance().getDevices();
        // Each device is removed from both managers before BltDeviceManager is cleared as a whole;
        // a null list skips straight to that clear.
        if (bltDevices != null) {
            for (BltDevice item : bltDevices) {
                BltDeviceManager.getInstance().removeDevice(item);
                DevicesManager.getInstance().removeDevice(item);
            }
        }
        BltDeviceManager.getInstance().clear();
        // Restores the snapshot in one apply, which updates memory at once and writes to disk in
        // the background.
        SpUtils.getPrefs().edit()
                .putBoolean("is_agree", isAgree)
                .putInt("AGREEMENT", preAgreement)
                .putInt("STATEMENT", preStatement)
                .putLong("has_show_phone", showPhoneTime)
                .putBoolean("pwv_init", isInitPwv)
                .putBoolean("isFirstInstall", false)
                .putBoolean("scope_guide", showScopeGuide)
                .putBoolean("max_scope", showMaxScope)
                .putBoolean("first_income", true)
                .putBoolean("auth_requested", authRequested)
                .putString("SignedHwids", signedHwids)
                .putString("LocalInformedConsents", informedConsents)
                .putBoolean("first_detect_result_tip", firstDetectResultTip)
                .putBoolean("first_detect_back_tip", firstDetectBackTip)
                .putBoolean("first_detect_tip", detectTip)
                .putBoolean("has_input_phone", inputPhone)
                .apply();
    }

    private static void doNothing() {

    }

}
