// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.monitor;

public interface MonitorListener {
    void onChanged(int resultCode, MonitorItem item, MonitorData data);
}
