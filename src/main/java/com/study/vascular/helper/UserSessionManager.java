/*
 * Provides the HiResearch bridge user session to callers. It reuses the session cached in the
 * AuthenticationProvider while that session is unexpired and signed in; otherwise it requests a
 * new one through ApiClient and stores it back in the provider. Callers register a
 * SessionListener. While a request is in flight, further calls only add their listener, and every
 * waiting listener receives the single result. The requesting flag and the listener list are the
 * shared state that merges concurrent calls.
 */
package com.study.vascular.helper;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.bridge.provider.AuthenticationProvider;
import com.study.common.http.ErrorMsg;
import com.study.common.http.HttpCallback;
import com.study.common.log.LogUtils;
import com.study.vascular.persistence.bean.UserSessionBean;
import com.study.vascular.upload.ApiClient;
import com.study.vascular.upload.HiResearchUploader;

import java.util.ArrayList;
import java.util.List;

public class UserSessionManager {
    /**
     * True while a session request is in flight, so later callers wait for it instead of starting
     * another.
     */
    private static volatile boolean requesting;
    private List<SessionListener> listeners = new ArrayList<>(0);
    /**
     * Used to deliver a cached session on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private UserSessionManager() {
    }

    public static UserSessionManager getInstance() {
        return UserSessionManagerHolder.INSTANCE;
    }

    public void getUserSession(SessionListener listener) {
        fetchUserSession(false, listener);
    }

    /**
     * forceRefresh bypasses the cached session, but only when no request is already running.
     */
    public void fetchUserSession(boolean forceRefresh, SessionListener listener) {
        registerListener(listener);
        // The listener is already registered, so the running request will notify it; a
        // forceRefresh on this call has no effect.
        if (requesting) {
            LogUtils.d("UserSessionManager", "正在请求session，请勿重复请求");
            return;
        }
        requesting = true;
        AuthenticationProvider authenticationProvider = HiResearchUploader.getInstance().getBridgeManager().getAuthenticationProvider();
        UserSessionInfo session = authenticationProvider.getUserSessionInfo();
        LogUtils.d("UserSessionManager", "userSessionInfo 1:" + (session != null));

        // Reuse needs a session that exists, expires later than now in epoch milliseconds, is not
        // being force-refreshed, and belongs to a signed-in provider.
        if (session != null && session.getExpireAt() > System.currentTimeMillis() && !forceRefresh && authenticationProvider.isSignedIn()) {
            // Cleared before posting, so the cached path holds no lock. Any listener registered
            // before the posted run executes is notified with this same session.
            requesting = false;
            mainHandler.post(() -> onSessionReady(session));
        } else {
            ApiClient.getInstance().requestUserSession(new HttpCallback<UserSessionBean>() {
                @Override
                public void onSuccess(UserSessionBean userSessionBean) {
                    LogUtils.d("UserSessionManager", "healthCode:" + userSessionBean.getUserSession().getHealthCode());
                    LogUtils.d("UserSessionManager", "userSessionInfo:" + (userSessionBean.getUserSession() != null));
                    requesting = false;
                    // Stored in the provider so that later calls take the cached branch until this
                    // session expires.
                    HiResearchUploader.getInstance().getBridgeManager().getAuthenticationProvider().setUserSessionInfo(userSessionBean.getUserSession());
                    notifySuccess(userSessionBean.getUserSession());
                }

                @Override
                public void onFailure(ErrorMsg errorMsg) {
                    requesting = false;
                    notifyError();
                }
            });
        }
    }

    private void onSessionReady(UserSessionInfo session) {
        notifySuccess(session);
    }

    private void registerListener(SessionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    private void notifyError() {
        synchronized (listeners) {
            // Listeners are one-shot: they are taken out of the list before they are called, so
            // each registration gets exactly one callback, and a listener that asks again from its
            // callback waits for the next result.
            List<SessionListener> notified = new ArrayList<>(listeners);
            listeners.clear();
            for (SessionListener listener : notified) {
                listener.onError();
            }
        }
    }

    /**
     * Same one-shot delivery as notifyError, passing the session to each listener.
     */
    private void notifySuccess(UserSessionInfo session) {
        synchronized (listeners) {
            List<SessionListener> notified = new ArrayList<>(listeners);
            listeners.clear();
            for (SessionListener listener : notified) {
                listener.onSuccess(session);
            }
        }
    }


    private static class UserSessionManagerHolder {
        private static final UserSessionManager INSTANCE = new UserSessionManager();
    }

    /**
     * Each registration receives exactly one of these two callbacks.
     */
    public interface SessionListener {
        void onSuccess(UserSessionInfo userSession);

        void onError();
    }
}
