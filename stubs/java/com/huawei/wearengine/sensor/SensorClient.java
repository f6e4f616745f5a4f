// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.sensor;

import com.huawei.hmf.tasks.Task;
import com.huawei.wearengine.StandInWatch;
import com.huawei.wearengine.WearEngineException;
import com.huawei.wearengine.common.WearEngineErrorCode;
import com.huawei.wearengine.device.Device;

import java.util.List;

public class SensorClient {
    public Task<List<Sensor>> getSensorList(Device device) {
        if (!StandInWatch.device().isConnected()) {
            return StandInWatch.failed(new WearEngineException(WearEngineErrorCode.ERROR_CODE_DEVICE_IS_NOT_CONNECTED));
        }
        return StandInWatch.done(StandInWatch.sensors());
    }

    /**
     * Plays back the recording named by the setting watch.recording in real time, one batch per
     * sensor every 100 ms, until stopAsyncRead.
     */
    public Task<Void> asyncRead(Device device, List<Sensor> sensors, SensorReadCallback callback) {
        if (!StandInWatch.device().isConnected()) {
            return StandInWatch.failed(new WearEngineException(WearEngineErrorCode.ERROR_CODE_DEVICE_IS_NOT_CONNECTED));
        }
        StandInWatch.startPlayback(sensors, callback);
        return StandInWatch.done(null);
    }

    public Task<Void> stopAsyncRead(Device device, List<Sensor> sensors, SensorStopCallback callback) {
        StandInWatch.stopPlayback();
        if (callback != null) {
            callback.onStopResult(WearEngineErrorCode.ERROR_CODE_SUCCESS);
        }
        return StandInWatch.done(null);
    }
}
