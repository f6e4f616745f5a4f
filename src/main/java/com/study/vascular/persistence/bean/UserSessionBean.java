package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;

/**
 * The research platform's reply to a session request.
 */
public class UserSessionBean {

    private UserSessionInfo userSession;

    public UserSessionInfo getUserSession() {
        return userSession;
    }
}
