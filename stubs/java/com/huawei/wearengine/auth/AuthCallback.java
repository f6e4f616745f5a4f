// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.auth;

public interface AuthCallback {
    void onOk(Permission[] permissions);

    void onCancel();
}
