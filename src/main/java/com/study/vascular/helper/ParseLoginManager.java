/*
 * Logs the user into the Parse platform with a research-bridge session and reports the outcome to
 * registered listeners. setSessionInfo must come before login, since linkUser reads the health
 * code and token from it. login guards against overlapping attempts with loggingIn and runs the
 * blocking Parse login on AsyncRunner. A failure is retried once, and on success the default ACL
 * is set to the current user before listeners are notified.
 */
package com.study.vascular.helper;

import android.content.Context;
import android.util.Log;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseUser;
import com.study.common.log.LogUtils;
import com.study.common.login.LoginListener;
import com.study.common.login.LoginManager;
import com.study.common.utils.AsyncRunner;
import com.study.common.utils.Utils;
import com.study.vascular.AppSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Parse平台的登录管理器
 */
public class ParseLoginManager implements LoginManager {
    private static final String TAG = "ParseLoginManager";

    private UserSessionInfo sessionInfo;
    /**
     * Copy-on-write, so callbacks iterate over a snapshot, and listeners added or removed
     * meanwhile do not disturb the loop.
     */
    private List<LoginListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set by login and cleared by each outcome callback and by clear, so a second login during an
     * attempt only logs a message.
     */
    private boolean loggingIn = false;
    /**
     * Reset only after a success. Once a retry has failed, later faulted logins report failure
     * without retrying until some login succeeds.
     */
    private int retryCount = 0;

    private ParseLoginManager(Context context) {
        String applicationId = AppSettings.getParseApplicationId();
        String clientKey = AppSettings.getParseClientKey();
        String server = AppSettings.getParseServerUrl();
        LogUtils.d(TAG, "ParseServerManager appId " + applicationId + " server " + server);
        // Parse is initialised once, when the holder creates the singleton with the application
        // context.
        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId(applicationId)
                .clientKey(clientKey)
                .server(server)
                .build());
    }

    public static ParseLoginManager getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void setSessionInfo(UserSessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    private void linkUser() {
        Map<String, String> authData = new HashMap<>(0);
        authData.put("id", sessionInfo.getHealthCode());
        authData.put("bridgeSession", sessionInfo.getSessionToken());
        LogUtils.d(TAG, "linkUser");
        //异步操作
        AsyncRunner.INSTANCE.execute(() -> doLogin(authData));
    }

    private void doLogin(Map<String, String> authData) {
        // Logs in with the "hiresearch" auth type. waitForCompletion blocks the AsyncRunner thread
        // until the task ends.
        bolts.Task<ParseUser> task = ParseUser.logInWithInBackground("hiresearch", authData);
        try {
            task.waitForCompletion();
            if (task.isCancelled()) {
                //任务被取消
                LogUtils.e(TAG, "ParseUser登录取消");
                onLogout();
            } else if (task.isFaulted()) {
                //任务出现异常
                Exception error = task.getError();
                LogUtils.e(TAG, "ParseUser登录失败，" + Log.getStackTraceString(error));
                // On the first failure loggingIn is cleared so the login guard lets the retry
                // through, which starts a new background attempt.
                if (retryCount < 1) {
                    retryCount = 1;
                    loggingIn = false;
                    login();
                } else {
                    onLoginFailed(error);
                }
            } else {
                // The ACL grants read and write to the current user and becomes the default for
                // new objects. The true flag also grants access to whichever user is current when
                // each object is created.
                ParseACL acl = new ParseACL();

                acl.setReadAccess(ParseUser.getCurrentUser(), true);
                acl.setWriteAccess(ParseUser.getCurrentUser(), true);
                ParseACL.setDefaultACL(acl, true);
                onLoginSuccess();
                retryCount = 0;
            }
        } catch (InterruptedException e) {
            // An interrupted wait counts as a failure and clears loggingIn.
            e.printStackTrace();
            onLoginFailed(e);
        }
    }

    /**
     * 登录Parse，使用sessionInfo中的healthCode和sessionToken在后台登录parse平台，失败时重试一次
     */
    @Override
    public void login() {
        LogUtils.d(TAG, "login mUserSessionInfo " + sessionInfo);
        if (!loggingIn) {
            loggingIn = true;
            linkUser();
        } else {
            LogUtils.d(TAG, "正在登录鉴权parse");
        }
    }

    @Override
    public void logout() {
        LogUtils.d(TAG, "logOut ParseUser.getCurrentUser() " + ParseUser.getCurrentUser());
        // Without a current Parse user nothing happens, and sessionInfo is kept.
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.logOutInBackground();
            sessionInfo = null;
        }
    }

    /**
     * 返回当前是否有效session
     */
    @Override
    public boolean isSessionValid() {
        // getExpireAt is compared with System.currentTimeMillis, so it is read as epoch
        // milliseconds. A null session is invalid.
        if (sessionInfo != null && sessionInfo.getExpireAt() > System.currentTimeMillis()) {
            LogUtils.d(TAG, "session未失效");
            return true;
        } else {
            if (sessionInfo != null) {
                LogUtils.d(TAG, "session失效 mUserSessionInfo.getExpireAt() " + sessionInfo.getExpireAt());
            } else {
                LogUtils.d(TAG, "session失效 mUserSessionInfo is null");
            }
            return false;
        }
    }

    @Override
    public void addListener(LoginListener l) {
        listeners.add(l);
    }

    @Override
    public void removeListener(LoginListener l) {
        listeners.remove(l);
    }

    @Override
    public void clear() {
        loggingIn = false;
        sessionInfo = null;
        // A new list replaces the old one, which drops every listener. retryCount is not reset.
        listeners = new CopyOnWriteArrayList<>();
    }

    //回调监听，登录成功
    private void onLoginSuccess() {
        LogUtils.d(TAG, "ParseUser登录成功 ParseUser.getCurrentUser() " + ParseUser.getCurrentUser());
        loggingIn = false;
        for (LoginListener mapValue : listeners) {
            if (mapValue != null) {
                mapValue.onSuccess();
            } else {
                LogUtils.e(TAG, "mapValue == null ");
            }
        }
    }

    //回调监听，登录onFailure
    private void onLoginFailed(Throwable e) {
        loggingIn = false;
        for (LoginListener mapValue : listeners) {
            if (mapValue != null) {
                mapValue.onFailure(e);
            }
        }
    }

    //回调监听，登录取消
    private void onLogout() {
        loggingIn = false;
        for (LoginListener mapValue : listeners) {
            if (mapValue != null) {
                mapValue.onCancel();
            }
        }
    }

    private static class InstanceHolder {
        private final static ParseLoginManager instance = new ParseLoginManager(Utils.getApp());
    }

}
