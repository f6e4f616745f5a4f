package com.huawei.hiresearch.bridge;

import com.huawei.hiresearch.bridge.provider.AuthenticationProvider;
import com.huawei.hiresearch.bridge.provider.BridgeDataProvider;
import com.huawei.hiresearch.bridge.provider.CommonProvider;

/**
 * Stand-in for the HiResearch SDK: the providers of one platform instance.
 */
public class BridgeManager {
    private final AuthenticationProvider authenticationProvider = new AuthenticationProvider();
    private final BridgeDataProvider bridgeDataProvider = new BridgeDataProvider();
    private final CommonProvider commonProvider = new CommonProvider();

    BridgeManager() {
    }

    public AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    public BridgeDataProvider getBridgeDataProvider() {
        return bridgeDataProvider;
    }

    public CommonProvider getCommonProvider() {
        return commonProvider;
    }
}
