// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.client;

import com.huawei.hmf.tasks.Task;
import com.huawei.wearengine.StandInWatch;

/** The phone's WearEngine service: client and service speak the same API level. */
public class WearEngineClient {
    private static final int API_LEVEL = 5;

    public WearEngineClient(ServiceConnectionListener listener) {
        StandInWatch.done(null).addOnSuccessListener(v -> listener.onServiceConnect());
    }

    public Task<Integer> getClientApiLevel() {
        return StandInWatch.done(API_LEVEL);
    }

    public Task<Integer> getServiceApiLevel() {
        return StandInWatch.done(API_LEVEL);
    }
}
