package com.huawei.hiresearch.bridge.model.response.authentication;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): the reply to sign-in, carrying the session issued.
 */
public class UserSessionResp extends HttpMessageResponse {
    private UserSessionInfo data;

    public UserSessionInfo getData() {
        return data;
    }
}
