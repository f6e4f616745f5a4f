// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.client;

public interface ServiceConnectionListener {
    void onServiceConnect();

    void onServiceDisconnect();
}
