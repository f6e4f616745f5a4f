package com.huawei.hiresearch.bridge.model.authentication;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): the session the platform issues at sign-in.
 */
public class UserSessionInfo {
    private String healthCode;
    private String sessionToken;
    private long expireAt;

    public String getHealthCode() {
        return healthCode;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /** Epoch milliseconds. */
    public long getExpireAt() {
        return expireAt;
    }
}
