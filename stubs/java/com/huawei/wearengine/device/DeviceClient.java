// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.device;

import com.huawei.hmf.tasks.Task;
import com.huawei.wearengine.StandInWatch;

import java.util.Collections;
import java.util.List;

public class DeviceClient {
    /** The one bonded watch, connected or not as the setting watch.state says. */
    public Task<List<Device>> getBondedDevices() {
        return StandInWatch.done(Collections.singletonList(StandInWatch.device()));
    }
}
