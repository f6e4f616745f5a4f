package com.study.common.login;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;

/**
 * Logs in to a platform with the research platform's session.
 */
public interface LoginManager {
    void setSessionInfo(UserSessionInfo sessionInfo);

    void login();

    void logout();

    boolean isSessionValid();

    void addListener(LoginListener l);

    void removeListener(LoginListener l);

    void clear();
}
