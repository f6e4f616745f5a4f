/*
 * Runs one vascular measurement session. startDetect attaches this object to a device chosen from
 * the last connected product type. Each incoming packet is fed to a per-session VascularDetector
 * on a private HandlerThread and, after a warm-up, buffered in AlgData until a channel reaches
 * 15000 samples. When the detector reports finish, the buffered channels go as JSON to
 * AlgorithmHelper, and the result is reported through DetectCallback and posted with the raw
 * packets by HiResearchUploader. Errors and disconnects post the buffered raw packets as a failed
 * record instead. startTime, rawCount, algData and originalData are reset by startDetect and
 * shared by the device callbacks, the detector callbacks and the worker tasks.
 */
package com.study.vascular.core.detect;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.example.createaar.bean.InputDataOneMinBean;
import com.study.common.log.LogUtils;
import com.study.vascular.core.algorithm.AlgorithmConfigHolder;
import com.study.vascular.core.algorithm.DetectionCallback;
import com.study.vascular.core.algorithm.VascularDetector;
import com.study.vascular.core.connect.BltDeviceManager;
import com.study.vascular.core.connect.ControllerType;
import com.study.vascular.helper.AlgorithmHelper;
import com.study.vascular.helper.DetectDataManager;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.DetectOriginal;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.dao.EcgStore;
import com.study.vascular.persistence.dao.PpgStore;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.utils.DataRecorder;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.GroupIdProvider;
import com.study.vascular.utils.GsonUtils;
import com.study.vascular.utils.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

public class DetectManagerImpl implements DetectionCallback, DetectManager, DetectMonitor {

    private static final String TAG = "DetectManager";

    /**
     * Token of the feeds and ready notices posted to the worker, which release() drops.
     */
    private static final Object FEED = new Object();

    /**
     * Chosen once in the constructor, so a manager keeps the same device implementation for its
     * whole life.
     */
    private DetectDevice device;
    /**
     * Replaced on every startDetect and null until the first one, so the take and get accessors
     * below need a session to have been started.
     */
    private VascularDetector algorithm;

    private DetectCallback callback;

    /**
     * Volatile so that a write on one thread is seen on the others. It is true from startDetect
     * until stopDetect.
     */
    private volatile boolean running = false;

    //the millisecond timestamp when startDetect() called
    private long startTime;

    /**
     * Packets received this session. A value of 0 marks the first packet, which starts the
     * detector, and values above 16 enable buffering.
     */
    private int rawCount;

    /**
     * Set on the first packet. It names the DataRecorder output directory and is what getFileName
     * returns.
     */
    private String timeStamp;

    private HandlerThread workThread;
    private Handler handler;
    private AlgData algData;

    /**
     * Created on the first buffered packet. Its existence is one half of hasPendingUpload.
     */
    private DetectOriginal originalData;

    /**
     * Each instance owns its own worker thread, started here and ended only by release.
     */
    private DetectManagerImpl() {
        LogUtils.i(TAG, "DetectManager new");
        device = createDevice();
        workThread = new HandlerThread("out");
        workThread.start();
        handler = new Handler(workThread.getLooper());

        // Preallocated for the 15000-sample per-channel cap that onDataResponse enforces.
        algData = new AlgData(
                new ArrayList<>(15000),
                new ArrayList<>(15000),
                new ArrayList<>(15000),
                new ArrayList<>(300));
    }

    private DetectDevice createDevice() {
        DetectDevice deviceTemp = null;
        // Only DEVICE_FROM_WE maps to an implementation. DEVICE_NONE is logged, and every other
        // type silently leaves the device null.
        ControllerType type = ControllerType.recognizeDeviceType(BltDeviceManager.getInstance().getLastDevice().getProductType());
        switch (type) {
            case DEVICE_FROM_WE:
                deviceTemp = new WeDetectDevice();
                break;
            case DEVICE_NONE:
                LogUtils.e(TAG, "未知设备类型:" + type);
                break;
            default:
                break;
        }
        return deviceTemp;
    }

    /**
     * Not a singleton: each call builds a new manager with its own worker thread and device, so
     * callers must keep the instance and call release when done.
     */
    public static DetectManager getInstance() {
        return new DetectManagerImpl();
    }

    @Override
    public void setCallback(DetectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startDetect() {
        if (isRunning()) {
            //测量中不能重复开始
            notifyOut(5002, null);
            return;
        }
        // No device for a product type other than DEVICE_FROM_WE: reported as 2002 (no such device).
        if (device == null) {
            notifyOut(2002, null);
            return;
        }

        // A new detector for each session. The previous one is released on the worker thread by
        // stopDetect, which hands that task the detector it stopped.
        algorithm = new VascularDetector();

        // startTime stamps the result, the stored ECG and PPG timestamps, and all three start
        // times of the uploaded record.
        startTime = System.currentTimeMillis();
        // Buffers and originalData are reset before running is set, so a packet arriving right
        // after start sees nothing from the last session.
        algData.clear();
        originalData = null;
        running = true;

        rawCount = 0;

        // The listener is attached before the device starts, so the first packet already has
        // somewhere to go.
        device.attach(this);
        device.start();
    }

    private void notifyOut(int code, DetectResult result) {
        LogUtils.i(TAG, "mayNotifyOut " + code);
        if (callback != null) {
            callback.onResult(code, result);
        }
    }

    private boolean isRunning() {
        return running;
    }

    @Override
    public void onDataResponse(RawData data) {
        LogUtils.e(TAG, "onDataResponse");
        // The detector is started lazily on the first packet rather than in startDetect. If start
        // fails, 5003 is reported and rawCount stays 0, so the next packet tries to start it
        // again.
        if (rawCount == 0) {
            timeStamp = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd_HH-mm-ss");
            DataRecorder.getInstance().prepareFilterOutDir(timeStamp);
            DataRecorder.getInstance().start();

            if (!algorithm.start(AlgorithmConfigHolder.getInstance().getConfig(), this)) {
                notifyOut(5003, null);
                return;
            }
            // Reported once per session, after a successful detector start.
            notifyOut(10020, null);
        }

        //算法在工作线程
        VascularDetector detector = algorithm;
        // The detector is captured in a local, so a queued feed still reaches this session's
        // detector even if a later startDetect replaces the field. The FEED token lets release
        // drop feeds still in the queue.
        handler.postAtTime(() -> feedAlgorithm(detector, data), FEED, SystemClock.uptimeMillis());

        // This is a post-increment, so packets seen with rawCount 0 to 16 (the first 17) are fed
        // to the detector but never buffered. The 18th packet, seen with rawCount 17, is the first
        // one stored.
        if (rawCount++ > 16) {
            List<Integer> accData = algData.getAcc();
            List<Integer> ecgData = algData.getEcg();
            List<Integer> ppgData = algData.getPpg();
            // A packet is buffered only while every channel is below 15000. Whole packets are
            // appended, so a channel can end above 15000, and once any channel reaches the cap,
            // later packets are skipped here.
            if (accData.size() < 15000
                    && ecgData.size() < 15000
                    && ppgData.size() < 15000) {
                accData.addAll(data.accData);
                ecgData.addAll(data.ecgData);
                ppgData.addAll(data.ppgData);

                algData.rawData.add(data);

                // Only the first buffered packet creates the record; later packets reuse it.
                ensureOriginal();

                // Posted behind this packet's feed on the same queue, so onReady fires after the
                // detector has processed the data.
                handler.postAtTime(() -> notifyReady(), FEED, SystemClock.uptimeMillis());

                LogUtils.v(TAG, "ecg size:" + ecgData.size()
                        + ", ppg size:" + ppgData.size()
                        + ", acc size:" + accData.size());

                // Reaching the cap ends the session here: stopDetect detaches and stops the
                // device, then onDataFull tells the caller.
                if (accData.size() >= 15000
                        || ecgData.size() >= 15000
                        || ppgData.size() >= 15000) {
                    LogUtils.i(TAG, "数据量已满足");
                    stopDetect();
                    callback.onDataFull();
                }
            }
        }
    }

    /**
     * Run in work thread.
     */
    private void feedAlgorithm(VascularDetector detector, RawData data) {
        if (detector != null) {
            detector.processRawData(data);
        }
    }

    private void notifyReady() {
        callback.onReady();
    }

    private void ensureOriginal() {
        if (originalData == null) {
            originalData = new DetectOriginal();
        }
    }

    @Override
    public void stopDetect() {
        LogUtils.i(TAG, "stopDetect：" + running);
        // Returns at once when not running, so a second stop after a cap stop or onError does
        // nothing.
        if (!running) {
            return;
        }
        running = false;

        // 在工作线程中释放算法，排在已提交的任务之后
        VascularDetector stopped = algorithm;
        // Posted without the FEED token, so release does not remove it. It also queues behind the
        // feeds already posted, so the detector is released only after it has processed them.
        handler.post(() -> stopAlgorithm(stopped));

        device.attach(null);
        device.stop();
    }

    private void stopAlgorithm(VascularDetector detector) {
        detector.saveLogsAndRelease();
    }

    /**
     * Requires originalData, which exists only once at least one packet has been buffered.
     */
    private void finishDetect() {
        List<Integer> accData = algData.getAcc();
        List<Integer> ecgData = algData.getEcg();
        List<Integer> ppgData = algData.getPpg();

        LogUtils.i(TAG, "stopDetect size" +
                " ecgData " + ecgData.size() +
                " ppgData " + ppgData.size());

        // All three time arguments are startTime. The lists are passed as they are and serialized
        // below, before algData.clear empties them.
        InputDataOneMinBean inputDataOneMinBean = new InputDataOneMinBean(
                startTime, startTime, startTime,
                accData,
                ppgData,
                ecgData);

        // to save
        originalData.setAccData(GsonUtils.getGson().toJson(algData.rawData));

        String jsonData = GsonUtils.getGson().toJson(inputDataOneMinBean);
        // calculate takes the JSON form of the one-minute bean. A null result ends here, with
        // nothing reported and nothing uploaded.
        OutPutRstBean outPutRstBean = AlgorithmHelper.getInstance().calculate(jsonData);

        // Safe to clear here because jsonData already holds the samples.
        algData.clear();

        if (outPutRstBean == null) {
            LogUtils.i(TAG, "putRstBean is null");
            return;
        }

        handleAlgResult(outPutRstBean);
    }

    // 算法返回结果
    private void handleAlgResult(OutPutRstBean outPutRstBean) {
        // 算法结果
        int errorCode = outPutRstBean.getErrorCode();
        LogUtils.i(TAG, "handleAlgResult 算法结果：" + errorCode);

        StiffnessAlgResBean algRstData = outPutRstBean.getAlgRstData();
        LogUtils.i(TAG, "handleAlgResult algRstData " + algRstData);

        // algRstData may be null. buildDetectResult then fills only account and user info, and the
        // record below is still uploaded, but no result is reported to the callback.
        DetectResult detectResult = DetectResultHelper.getInstance().buildDetectResult(algRstData);

        detectResult.setTime(startTime);

        LogUtils.i(TAG, "handleAlgResult 结果数据：" + detectResult.toString());

        // 保存 ecg & ppg
        EcgStore.getInstance().setEcgTimestamp(startTime);
        PpgStore.getInstance().setPpgTimestamp(startTime);

        // The stored code goes through mapErrorCode: 0 stays 0 and any other value becomes 4003.
        originalData.setErrorCode(String.valueOf(mapErrorCode(errorCode)));
        originalData.setDetectResult(GsonUtils.getGson().toJson(detectResult));
        originalData.setAccountId(detectResult.getAccountId());
        originalData.setIsUpload(0);
        String groupId = GroupIdProvider.getGroupId();
        originalData.setGroupId(groupId);
        originalData.setAccStartTime(startTime);
        originalData.setEcgStartTime(startTime);
        originalData.setPpgStartTime(startTime);
        originalData.setHand(SettingsPrefs.getInt("set_weare_hand", 1));
        // Set to 0 here and overwritten with getPwvDataOri only when algRstData is present.
        originalData.setPreVelocity(0);
        String history = AlgorithmHelper.getInstance().getHistoryJson();
        LogUtils.i(TAG, " buildDetectOther history " + history);
        originalData.setHistory(history);

        if (algRstData != null) {// 算法有结果，保存体检结果
            originalData.setPreVelocity(algRstData.getPwvDataOri());

            DetectDataManager.getInstance().setGroupId(groupId);

            notifyOut(mapErrorCode(errorCode), detectResult);
        }

        // Posted whether or not the algorithm produced data.
        HiResearchUploader.getInstance().postDetectOriginal(originalData);
    }

    private void uploadOriginal(int errorCode, boolean fromFilterError) {
        // Needs originalData, so every caller first checks hasPendingUpload, directly or through
        // isDisconnectCode. Unlike handleAlgResult, it stores the error code unmapped and takes
        // the account from UserInfoManager.
        originalData.setAccData(GsonUtils.getGson().toJson(algData.rawData));

        // 保存 ecg & ppg
        EcgStore.getInstance().setEcgTimestamp(startTime);
        PpgStore.getInstance().setPpgTimestamp(startTime);

        originalData.setErrorCode(String.valueOf(errorCode));
        String accountId = UserInfoManager.getInstance().getAccountId();
        originalData.setAccountId(accountId);
        originalData.setIsUpload(0);
        String groupId = GroupIdProvider.getGroupId();
        originalData.setGroupId(groupId);
        originalData.setAccStartTime(startTime);
        originalData.setEcgStartTime(startTime);
        originalData.setPpgStartTime(startTime);
        originalData.setHand(SettingsPrefs.getInt("set_weare_hand", 1));
        originalData.setPreVelocity(0);

        HiResearchUploader.getInstance().postFailedDetectOriginal(originalData);
    }

    @Override
    public void onError(int code) {
        LogUtils.e(TAG, "测量异常：" + code);

        LogUtils.e(TAG, "will upload because onError");
        // The upload runs before algData.clear, because clearing would drop the raw packets the
        // record serializes.
        if (hasPendingUpload()) {
            uploadOriginal(code, false);
        }

        algData.clear();
        // Ends the session as stopDetect does, so the next startDetect is not taken as running.
        stopDetect();
        if (callback != null) {
            callback.onError(code);
        }
    }

    @Override
    public void release() {
        // Drops the pending feeds and ready notices; a stopAlgorithm posted by stopDetect still runs
        // before the thread ends.
        handler.removeCallbacksAndMessages(FEED);
        workThread.quitSafely();
    }

    @Override
    public List<Double> takeEcgData() {
        // These delegate to the current session's detector, so they need startDetect to have run
        // at least once.
        return algorithm.takeEcgData();
    }

    @Override
    public List<Double> getAllEcgData() {
        return algorithm.getAllEcgData();
    }

    @Override
    public List<Double> takePpgData() {
        return algorithm.takePpgData();
    }

    @Override
    public List<Double> getAllPpgData() {
        return algorithm.getFilteredPpgData();
    }

    @Override
    public int getEcgSize() {
        // Counts buffered ECG samples only, so the 17 warm-up packets are not included.
        return algData.getEcg().size();
    }

    @Override
    public int getProcessedCount() {
        return algorithm.getSecondCount();
    }

    // ------ DetectionCallback ------

    @Override
    public void onFinish() {
        LogUtils.i(TAG, "可以出结果了");
        // The detector's finish signal triggers result calculation and upload.
        finishDetect();
    }

    @Override
    public void onError(int code, RawData data) {
        LogUtils.i(TAG, "onFilterError " + code);

        LogUtils.e(TAG, "will upload because filterError");
        // The failing packet joins the uploaded raw list only after the warm-up and if it is not
        // already there. The channel lists are left unchanged, and the session is not stopped
        // here.
        if (!algData.rawData.contains(data) && rawCount > 16) {
            algData.rawData.add(data);
        }

        callback.onError(code);

        if (hasPendingUpload()) {
            uploadOriginal(code, true);
        }
    }

    @Override
    public void onDisconnect(int code) {
        LogUtils.e(TAG, "device is disconnect...");
        if (isDisconnectCode(code)) {
            LogUtils.e(TAG, "will upload because disconnect");
            //如果设备断链，尝试触发上传功能。
            uploadOriginal(code, false);
        }
    }

    public boolean isDisconnectCode(int code) {
        // Only codes -10 and 11 count, and only while there is buffered data to upload.
        return (code == -10
                || code == 11)
                && hasPendingUpload();
    }

    private synchronized boolean hasPendingUpload() {
        // originalData exists once a packet has been buffered. isEffective is AlgData's own
        // condition.
        return originalData != null && algData.isEffective();
    }

    public String getFileName() {
        return timeStamp;
    }

    private int mapErrorCode(int outputCode) {
        switch (outputCode) {
            case 0:
                // Only 0 passes through. 1, -1 and every other code map to 4003.
                return outputCode;
            case 1:
            case -1:
            default:
                return 4003;
        }
    }
}
