/*
 * Holds a Huawei ID sign-in result together with the research platform session tied to it. Both
 * fields are final, set once in the constructor and only read afterward.
 */
package com.study.vascular.model;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * A signed-in user: the Huawei account and the research platform's session issued for it.
 */
public class AuthInfo {
    private final AuthHuaweiId authHuaweiId;
    private final UserSessionInfo hiResearchUserSessionInfo;

    /**
     * Neither argument is checked, so a getter returns null if null was passed here.
     */
    public AuthInfo(AuthHuaweiId authHuaweiId, UserSessionInfo hiResearchUserSessionInfo) {
        this.authHuaweiId = authHuaweiId;
        this.hiResearchUserSessionInfo = hiResearchUserSessionInfo;
    }

    public AuthHuaweiId getAuthHuaweiId() {
        return authHuaweiId;
    }

    public UserSessionInfo getHiResearchUserSessionInfo() {
        return hiResearchUserSessionInfo;
    }
}
