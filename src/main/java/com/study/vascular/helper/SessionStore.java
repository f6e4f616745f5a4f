package com.study.vascular.helper;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.study.common.login.LoginListener;
import com.study.vascular.upload.HiResearchUploader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the research platform's session, logs in to Parse with it through ParseLoginManager, and
 * hands the outcome to the screens' listeners on the main thread.
 */
public class SessionStore implements LoginListener {
    private static final SessionStore INSTANCE = new SessionStore();

    private final List<LoginListener> listeners = new CopyOnWriteArrayList<>();
    private UserSessionInfo session;
    private boolean registered;

    public static SessionStore getInstance() {
        return INSTANCE;
    }

    public Editor saveSession(UserSessionInfo sessionInfo) {
        return new Editor(sessionInfo);
    }

    /**
     * Logs in to Parse with the saved session, or else with the research platform's current one.
     */
    public void start() {
        if (session == null) {
            session = HiResearchUploader.getInstance().getUserSessionInfo();
        }
        if (session == null) {
            onFailure(new IllegalStateException("no research platform session"));
            return;
        }
        login(session);
    }

    private void login(UserSessionInfo sessionInfo) {
        ParseLoginManager manager = ParseLoginManager.getInstance();
        if (!registered) {
            manager.addListener(this);
            registered = true;
        }
        manager.setSessionInfo(sessionInfo);
        manager.login();
    }

    public void addListener(LoginListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LoginListener listener) {
        listeners.remove(listener);
    }

    /**
     * Forgets the session, here and in ParseLoginManager.
     */
    public void clear() {
        session = null;
        registered = false;
        ParseLoginManager.getInstance().clear();
    }

    /**
     * Logs the Parse user out.
     */
    public void reset() {
        ParseLoginManager.getInstance().logout();
    }

    /**
     * Drops the screens' listeners.
     */
    public void release() {
        listeners.clear();
    }

    @Override
    public void onSuccess() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (LoginListener l : listeners) {
                l.onSuccess();
            }
        });
    }

    @Override
    public void onFailure(Throwable e) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (LoginListener l : listeners) {
                l.onFailure(e);
            }
        });
    }

    @Override
    public void onCancel() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (LoginListener l : listeners) {
                l.onCancel();
            }
        });
    }

    public final class Editor {
        private final UserSessionInfo sessionInfo;

        private Editor(UserSessionInfo sessionInfo) {
            this.sessionInfo = sessionInfo;
        }

        /**
         * Keeps the session and starts the Parse login with it.
         */
        public void commit() {
            session = sessionInfo;
            login(sessionInfo);
        }
    }
}
