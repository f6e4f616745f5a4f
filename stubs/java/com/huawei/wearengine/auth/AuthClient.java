// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.auth;

import com.huawei.hmf.tasks.Task;
import com.huawei.wearengine.StandInWatch;

public class AuthClient {
    /** The user grants every permission asked for. */
    public Task<Void> requestPermission(AuthCallback callback, Permission... permissions) {
        Task<Void> task = StandInWatch.done(null);
        task.addOnSuccessListener(v -> callback.onOk(permissions));
        return task;
    }
}
