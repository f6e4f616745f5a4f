/*
 * Runs one measurement against the connected wearable. start() asks the monitor client whether the
 * device is worn, and only a value of 1 leads on to reading; any other value reports 2003. Reading
 * needs the cached ECG, PPG and ACC sensors. When the cache is incomplete, the sensor list is
 * fetched and the outcome is posted to DetectHandler, which calls readWearData again or reports
 * 3002. Each async-read result is checked by its code, turned into a SensorItem and passed to the
 * listener; failures reach the listener as integer codes through notifyError. stop() sets the flag
 * that readWearData checks, drops pending handler messages, and stops the read only if one was
 * submitted.
 */
package com.study.vascular.core.detect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.wearengine.HiWear;
import com.huawei.wearengine.common.WearEngineErrorCode;
import com.huawei.wearengine.device.Device;
import com.huawei.wearengine.monitor.MonitorClient;
import com.huawei.wearengine.monitor.MonitorData;
import com.huawei.wearengine.monitor.MonitorItem;
import com.huawei.wearengine.sensor.DataResult;
import com.huawei.wearengine.sensor.Sensor;
import com.huawei.wearengine.sensor.SensorClient;
import com.study.common.log.LogUtils;
import com.study.vascular.core.connect.DevicesManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WearEngineDetector implements DetectBridge {

    private static final String TAG = "WeDetectBridge";

    /**
     * Receives items and error codes. While it is null, items are dropped with a log line and
     * errors are only logged.
     */
    private volatile DetectListener listener;

    /**
     * Taken once in the constructor from DevicesManager; a null device is logged but not rejected.
     */
    private final Device device;
    /**
     * Holds only the sensors named PPG, ECG or ACC from the device list. The list object is
     * refilled in place by fetchSensorList, and stop() passes it to stopAsyncRead.
     */
    private List<Sensor> sensors;
    private SensorClient sensorClient;
    private MonitorClient monitorClient;

    /**
     * Created lazily, the first time a sensor list has to be fetched; stop() clears its pending
     * messages.
     */
    private DetectHandler handler;

    /**
     * Shared builder for the per-item log line; emitItem empties it after each use.
     */
    private StringBuilder logBuilder = new StringBuilder(200);

    /**
     * Set by stop() and cleared by start(). readWearData returns early while it is set, so a
     * sensor-list reply that arrives after stop() does not start a read.
     */
    private boolean stopped;
    /**
     * Becomes true once asyncRead has been submitted; stop() calls stopAsyncRead only when it is
     * true.
     */
    private boolean readStarted;

    /**
     * Becomes true after the first ECG result with code 0, and is reset in readWearData and
     * stop(). Only while it is true is an ECG code 301 passed on.
     */
    private volatile boolean sensorReady = false;

    WearEngineDetector(Context context) {
        device = DevicesManager.getInstance().getDevice();
        if (device == null) {
            LogUtils.e(TAG, "DevicesManager获取的device为空了");
        }
        sensorClient = HiWear.getSensorClient(context);
        monitorClient = HiWear.getMonitorClient(context);
        sensors = new ArrayList<>(3);
    }

    @Override
    public void setListener(DetectListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        stopped = false;
        queryWearState(device);
    }

    private void queryWearState(Device device) {
        monitorClient.query(device, MonitorItem.MONITOR_ITEM_WEAR)
                .addOnSuccessListener(data -> onWearStateResult(device, data))
                .addOnFailureListener(e -> onQueryError(e));
    }

    private void onWearStateResult(Device device, MonitorData data) {
        int wear = data.asInt();
        LogUtils.i(TAG, "getWearState:" + wear);
        // Example: a monitor value of 1 continues to readWearData; 0, or any other value, sends
        // 2003 to the listener and no read starts.
        if (wear == 1) {
            readWearData(device);
        } else {
            notifyError(2003);
        }
    }

    private void onQueryError(Exception e) {
        LogUtils.e(TAG, "query 失败" + e.getMessage());
        // The failure is reduced to an engine error code parsed from the exception message before
        // the listener sees it.
        int code = WearEngineErrorCode.getErrorCodeFromErrorMsg(e.getMessage());
        notifyError(code);
    }

    private void readWearData(Device device) {
        if (stopped) {
            LogUtils.i(TAG, "慢点按,在走结束逻辑");
            return;
        }
        // Reset for each read, so a 301 stays silent until this session has delivered ECG data.
        sensorReady = false;
        if (hasAllSensors()) {
            startAsyncRead(device, getSensors());
        } else {
            // The handler exists only from here on; the sensor-list callback needs it to post its
            // outcome.
            if (handler == null) {
                handler = new DetectHandler(this);
            }
            fetchSensorList(device);
        }
    }

    private boolean hasAllSensors() {
        return sensors != null && sensors.size() == 3;
    }

    private void fetchSensorList(Device device) {
        LogUtils.i(TAG, "getDeviceSensors " + device.getUuid());
        sensorClient.getSensorList(device)
                .addOnSuccessListener(new OnSuccessListener<List<Sensor>>() {
                    @Override
                    public void onSuccess(List<Sensor> sensors) {
                        onSensorList(sensors);
                    }

                    public void onSensorList(List<Sensor> sensors) {
                        // Fills the detector's shared list in place rather than replacing it.
                        // Clearing it first drops sensors left from an earlier fetch.
                        List<Sensor> list = WearEngineDetector.this.sensors;
                        list.clear();
                        LogUtils.i(TAG, "getSensorList sensor size is: " + sensors.size());
                        for (Sensor sensor : sensors) {
                            LogUtils.i(TAG, "getSensorList sensor name is: " + sensor.getName());
                            //只取ecg,ppg,acc
                            if ("PPG".equals(sensor.getName())) {
                                list.add(sensor);
                            } else if ("ECG".equals(sensor.getName())) {
                                list.add(sensor);
                            } else if ("ACC".equals(sensor.getName())) {
                                list.add(sensor);
                            }
                        }

                        // Example: a device that reports PPG, ECG, ACC and a gyroscope leaves
                        // three entries, so message 1 sends the flow back to readWearData, where
                        // hasAllSensors now passes. A device without ECG leaves two entries, so
                        // message 2 reports 3002.
                        handler.sendEmptyMessage(list.size() == 3 ? 1 : 2);

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                int code = WearEngineErrorCode.getErrorCodeFromErrorMsg(exception.getMessage());
                LogUtils.e(TAG, "getSensorList task submission error code: " + code);
                notifyError(code);
            }
        });
    }

    private void startAsyncRead(Device device, List<Sensor> sensors) {
        LogUtils.i(TAG, "getDeviceData " + device.getUuid());
        // Each delivered sample reaches handleEngineResult together with its result code. The
        // success and failure listeners concern only the submission of the read request.
        sensorClient.asyncRead(device, sensors, (type, result) -> onAsyncResult(type, result))
                .addOnSuccessListener(v -> onReadSuccess(v))
                .addOnFailureListener(e -> onReadError(e));
        // Set as soon as the request is submitted, whether or not the submission later fails.
        readStarted = true;
    }

    private void onAsyncResult(int code, DataResult result) {
        handleEngineResult(result, code);
    }

    private static void onReadSuccess(Void aVoid) {
        LogUtils.i(TAG, "asyncRead mission success");
    }

    private void onReadError(Exception e) {
        int code = WearEngineErrorCode.getErrorCodeFromErrorMsg(e.getMessage());
        LogUtils.e(TAG, code + " asyncRead error " + e.getMessage());
        notifyError(code);
    }

    private void handleEngineResult(DataResult result, int code) {
        Sensor sensor = result.getSensor();
        // Sensor types 0, 1 and 2 are ECG, PPG and ACC, as the case comments mark; any other type
        // is ignored without a log of its own.
        int type = sensor.getType();
        LogUtils.i(TAG, "handleEngineResult type:" + type + " code:" + code);
        switch (type) {
            case 0:
                //ECG
                if (code == 0) {
                    // A successful ECG result arms the 301 rule below before its data is emitted.
                    sensorReady = true;
                    dispatchSensorData(type, result);
                } else if (code == 301) {
                    //已收到过数据时才上报
                    if (sensorReady) {
                        notifyError(code);
                    }
                } else {
                    notifyError(code);
                }
                break;
            case 1:
                //PPG
                if (code == 0) {
                    dispatchSensorData(type, result);
                } else {
                    notifyError(code);
                }
                break;
            case 2:
                //ACC
                if (code == 0) {
                    dispatchSensorData(type, result);
                } else {
                    notifyError(code);
                }
                break;
        }
    }

    /**
     * 按传感器类型取出数据并分发
     */
    private void dispatchSensorData(int type, DataResult result) {
        float[] values;
        switch (type) {
            // ACC data is the top-level result's float array, used as it is.
            case 2:
                emitItem(buildSensorItem(type, result.asFloats(), result.getTimestamp()));
                break;
            case 0:
                // ECG data comes as a list of sub-results. Only the first one's floats are
                // emitted, stamped with the outer result's timestamp; the break ends the loop
                // after one pass.
                List<DataResult> ecgs = result.asList();
                if (!ecgs.isEmpty()) {
                    //只取第一个
                    for (DataResult dataResult : ecgs) {
                        values = dataResult.asFloats();
                        emitItem(buildSensorItem(type, values, result.getTimestamp()));
                        break;
                    }
                } else {
                    LogUtils.w(TAG, "ecg values中没有数据");
                }
                break;
            case 1:
                List<DataResult> ppgs = result.asList();
                if (ppgs.isEmpty()) {
                    LogUtils.w(TAG, "ppg values中没有数据");
                    return;
                }
                LogUtils.i(TAG, "size:" + ppgs.size());
                // PPG sub-results are scanned for channel 3, and the first match is emitted before
                // the method returns. If no sub-result has channel 3, nothing is emitted and no
                // warning is logged.
                for (DataResult dataResult : ppgs) {
                    //ppg取第三通道
                    if (dataResult.getChannel() == 3) {
                        values = dataResult.asFloats();
                        LogUtils.i(TAG, values.length + " channel is: " + dataResult.getChannel());
                        emitItem(buildSensorItem(type, values, result.getTimestamp()));
                        return;
                    }
                }
                break;
        }
    }

    private SensorItem buildSensorItem(int type, float[] values, long timestamp) {
        SensorItem sensorItem = new SensorItem(values, timestamp);
        sensorItem.setType(type);
        return sensorItem;
    }

    private void emitItem(SensorItem sensorItem) {
        float[] values = sensorItem.getValues();
        LogUtils.i(TAG, logBuilder.append("数据: ").append(sensorItem.getType()).append(" ")
                .append(sensorItem.getTimestamp())
                .append(" size:").append(values.length).append(" ").toString());
        // Emptying the builder after logging keeps the next line from carrying this item's text.
        logBuilder.delete(0, logBuilder.length());
        if (listener != null) {
            listener.onSensorItem(sensorItem);
        } else {
            LogUtils.i(TAG, "测量可能已经结束，不予外传");
        }
    }

    private void notifyError(int code) {
        // With no listener set, the code is only logged.
        LogUtils.i(TAG, "notifyError " + code);
        if (listener != null) {
            listener.onError(code);
        }
    }

    private List<Sensor> getSensors() {
        return sensors;
    }

    @Override
    public void stop() {
        // Set first, so that a sensor-list reply still queued cannot start a new read.
        stopped = true;
        LogUtils.i(TAG, "stopDetect");
        if (handler != null) {
            // Removing every pending message keeps a sensor-list outcome from acting after the
            // stop.
            handler.removeCallbacksAndMessages(null);
        }
        sensorReady = false;
        if (!readStarted) {
            LogUtils.i(TAG, "开始方法还没走,不用关了.");
        } else {
            // Stops the read for the same device and cached sensor list that were read; all three
            // callbacks only log.
            sensorClient.stopAsyncRead(device, getSensors(),
                    code -> onStopAsyncRead(code))
                    .addOnSuccessListener(aVoid -> onStopSuccess(aVoid))
                    .addOnFailureListener(e -> onStopError(e));
        }
    }

    private static void onStopAsyncRead(int resultCode) {
        LogUtils.i(TAG, "stopAsyncRead " + resultCode);
    }

    private static void onStopSuccess(Void aVoid) {
        LogUtils.i(TAG, "stopAsyncRead success");
    }

    private static void onStopError(Exception e) {
        LogUtils.e(TAG, "stopAsyncRead error " + e.getMessage());
    }

    /**
     * Holds the detector through a weak reference; messages that arrive after the detector has
     * been collected are ignored.
     */
    private static class DetectHandler extends Handler {

        private WeakReference<WearEngineDetector> owner;

        DetectHandler(WearEngineDetector detectBridge) {
            owner = new WeakReference<>(detectBridge);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            WearEngineDetector detector = owner.get();
            if (detector != null) {
                // Message 1 means the three sensors were found, so reading is retried; message 2
                // means they were not, and 3002 is reported.
                if (msg.what == 1) {
                    detector.readWearData(detector.device);
                } else if (msg.what == 2) {
                    detector.notifyError(3002);
                }
            }
        }
    }

}
