// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.monitor;

import com.huawei.hmf.tasks.Task;
import com.huawei.wearengine.StandInWatch;
import com.huawei.wearengine.WearEngineException;
import com.huawei.wearengine.common.WearEngineErrorCode;
import com.huawei.wearengine.device.Device;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports a change of the watch's connection (the setting watch.state, polled twice a second) to
 * the listeners registered for MONITOR_ITEM_CONNECTION, on a background thread as the real one.
 */
public class MonitorClient {
    private final Map<MonitorListener, List<MonitorItem>> listeners = new ConcurrentHashMap<>();
    private Timer timer;
    private int lastState;

    public synchronized Task<Void> register(Device device, List<MonitorItem> items, MonitorListener listener) {
        if (listener == null) {
            return StandInWatch.failed(new WearEngineException(5));
        }
        listeners.put(listener, items);
        if (timer == null) {
            lastState = StandInWatch.device().getConnectState();
            timer = new Timer("watch-monitor", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    poll();
                }
            }, 500, 500);
        }
        return StandInWatch.done(null);
    }

    public synchronized Task<Void> unregister(MonitorListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
        if (listeners.isEmpty() && timer != null) {
            timer.cancel();
            timer = null;
        }
        return StandInWatch.done(null);
    }

    /** Answers the wear status (1 worn), the one item the app asks for. */
    public Task<MonitorData> query(Device device, MonitorItem item) {
        if (!StandInWatch.device().isConnected()) {
            return StandInWatch.failed(new WearEngineException(WearEngineErrorCode.ERROR_CODE_DEVICE_IS_NOT_CONNECTED));
        }
        return StandInWatch.done(new MonitorData(StandInWatch.isWorn() ? 1 : 0));
    }

    private void poll() {
        int state = StandInWatch.device().getConnectState();
        if (state == lastState) {
            return;
        }
        lastState = state;
        for (Map.Entry<MonitorListener, List<MonitorItem>> e : listeners.entrySet()) {
            if (e.getValue().contains(MonitorItem.MONITOR_ITEM_CONNECTION)) {
                e.getKey().onChanged(WearEngineErrorCode.ERROR_CODE_COMM_SUCCESS,
                        MonitorItem.MONITOR_ITEM_CONNECTION, new MonitorData(state));
            }
        }
    }
}
