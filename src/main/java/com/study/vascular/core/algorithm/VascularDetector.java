/*
 * Drives a measurement session: start initialises the ECG filter and the cardiovascular algorithm
 * for the stored wearing hand and opens a worker thread, and processRawData is then fed sensor
 * blocks one at a time. Each block's ECG is scaled and filtered and its PPG is filtered. Filtered
 * PPG and accepted filtered ECG go into queues that takeEcgData and takePpgData drain, and into
 * lists kept for the final log. Accepted ECG blocks are posted to the worker thread, which groups
 * every ten into one diagnosis and counts diagnosed seconds until thirty end the session. Errors
 * and completion go through the DetectionCallback, and saveLogsAndRelease writes everything
 * collected and stops the worker thread.
 */
package com.study.vascular.core.algorithm;

import android.os.Handler;
import android.os.HandlerThread;

import com.example.createaar.alg.CardiovascularAlg;
import com.example.createaar.bean.EcgRawData;
import com.example.createaar.bean.InputDataOneSec;
import com.example.createaar.bean.PpgFiltRstBean;
import com.example.createaar.bean.PpgRawData;
import com.example.createecgfilter.EcgFilterAlg;
import com.example.createecgfilter.bean.AccSignal;
import com.example.createecgfilter.bean.EcgFilterResBuffer;
import com.example.createecgfilter.bean.EcgSaveDataBean;
import com.example.createecgfilter.bean.OutPutRstBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.study.common.log.LogUtils;
import com.study.vascular.core.detect.RawData;
import com.study.vascular.helper.AlgorithmHelper;
import com.study.vascular.utils.DataRecorder;
import com.study.vascular.utils.SpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class VascularDetector {
    private static final String TAG = "VascularDetector";

    /**
     * warm up count total number
     */
    private static final int WARM_UP_TOTAL = 16;
    /**
     * Blocks already spent in warm-up. The check in processRawData uses <=, so warm-up covers the
     * first 17 blocks after start (counts 0 through 16).
     */
    private int warmupCount = 0;

    /**
     * data queue
     */
    private BlockingQueue<List<Double>> ecgQueue;
    /**
     * Both queues are unbounded LinkedBlockingQueues created by start, so put never waits. They
     * stay null until the first start, and the take methods check for that.
     */
    private BlockingQueue<List<Double>> ppgQueue;

    /**
     * result collection
     */
    private CopyOnWriteArrayList<Double> allEcgData;
    /**
     * filteredPpgData collects every filtered PPG block for the log written by saveLogsAndRelease.
     */
    private CopyOnWriteArrayList<Double> filteredPpgData;
    /**
     * Created lazily by appendSavedEcg. It is filled only on the PPG failure paths, when the ECG
     * of that block passed the filter.
     */
    private CopyOnWriteArrayList<Double> savedEcgData;

    /**
     * origin data
     */
    private CopyOnWriteArrayList<Integer> rawEcgData = new CopyOnWriteArrayList<>();
    /**
     * Unfiltered samples of every block processRawData accepts, including warm-up blocks and
     * blocks whose filter output is later rejected.
     */
    private CopyOnWriteArrayList<Integer> rawPpgData = new CopyOnWriteArrayList<>();

    /**
     * Blocks waiting for the next diagnosis, with pendingQualities holding the filter quality of
     * each at the same index. Apart from start, only diagnoseSecond touches them, on the worker
     * thread.
     */
    private List<EcgRawData> pendingEcgRaw;
    private List<Integer> pendingQualities;
    /**
     * Every ten-block batch handed to the diagnosis, kept for the log even when the diagnosis
     * fails.
     */
    private CopyOnWriteArrayList<InputDataOneSec> outputData;

    /**
     * Handler of the worker thread created by start. Diagnosis runs there, while processRawData
     * runs on the caller's thread.
     */
    private Handler handler;
    private DetectionCallback callback;
    /**
     * Diagnosed seconds since start or since the last failed diagnosis. It is written on the
     * worker thread and read by processRawData, which stops accepting blocks at 30.
     */
    private int secondCount;

    private static final Double[] EMPTY_DOUBLES = {};

    public boolean start(AlgConfig config, DetectionCallback cb) {
        LogUtils.i(TAG, "EcgFilterAlg Version: " + EcgFilterAlg.getInstance().getAlgVersion());
        String algVersion = CardiovascularAlg.getInstance().getAlgVersion();
        LogUtils.i(TAG, "app algVersion " + algVersion);
        // Wearing hand from preferences, 1 when unset. Both algorithms are initialised with it.
        int handType = SpUtils.getInt("set_weare_hand", 1);

        int initResult = EcgFilterAlg.getInstance().ecgFilterInit(handType);
        LogUtils.i(TAG, "EcgFilterAlg init:" + initResult);

        // A zero from initAlg counts as failure and returns before any state is reset, so the
        // previous session's data stays intact.
        boolean bAlgInit6830 = AlgorithmHelper.getInstance().initAlg(handType) != 0;
        if (!bAlgInit6830) {
            LogUtils.w(TAG, "AlgHelper左右手初始化失败");
            return false;
        }

        // A restart discards unread blocks and raw samples from an earlier run. savedEcgData is not
        // reset here and keeps growing across runs.
        rawEcgData.clear();
        rawPpgData.clear();
        if (ecgQueue != null) {
            ecgQueue.clear();
            ecgQueue = null;
        }
        if (ppgQueue != null) {
            ppgQueue.clear();
            ppgQueue = null;
        }

        ecgQueue = new LinkedBlockingQueue<>();
        ppgQueue = new LinkedBlockingQueue<>();
        allEcgData = new CopyOnWriteArrayList<>();
        filteredPpgData = new CopyOnWriteArrayList<>();
        pendingEcgRaw = new ArrayList<>(0);
        pendingQualities = new ArrayList<>(0);
        outputData = new CopyOnWriteArrayList<>();
        warmupCount = 0;
        secondCount = 0;

        callback = cb;

        // The ECG filter init result is checked only here, after state has been reset and the
        // callback stored, so a failed filter init still leaves an emptied session.
        if (initResult == 0) {
            LogUtils.w(TAG, "ecg滤波算法初始化失败");
            return false;
        }

        // Each successful start creates a new worker thread, and only saveLogsAndRelease quits it.
        final HandlerThread ht = new HandlerThread("EP");
        ht.start();
        handler = new Handler(ht.getLooper());
        return true;
    }

    public void processRawData(RawData raw) {
        LogUtils.i(TAG, "totalStart");
        // Once 30 seconds have been diagnosed, further blocks are dropped without being recorded.
        if (secondCount == 30){
            LogUtils.i(TAG,"数据量以满足,不予计算");
            return;
        }
        boolean qualityOk = false;
        List<AccSignal> accSignals = new ArrayList<>(0);

        // The accelerometer list is flat x, y, z triples, and a signal is emitted only on every
        // third value. Values that do not complete a triple are dropped, e.g. 8 values give 2
        // signals.
        if (raw.accData.size() != 0) {
            int x = 0, y = 0, z = 0;
            for (int i = 1; i <= raw.accData.size(); i++) {
                if (i % 3 == 1) {
                    x = raw.accData.get(i - 1);
                } else if (i % 3 == 2) {
                    y = raw.accData.get(i - 1);
                } else {
                    z = raw.accData.get(i - 1);
                    accSignals.add(new AccSignal(x, y, z));
                }
            }
        }

        // Raw samples are kept before any filtering, so blocks that fail below still appear in the
        // raw log.
        rawEcgData.addAll(raw.ecgData);
        rawPpgData.addAll(raw.ppgData);

        com.example.createecgfilter.bean.EcgRawData rawData = new com.example.createecgfilter.bean.EcgRawData();
        rawData.setAccTimeStamp(raw.accTimeStamp);
        rawData.setEcgTimeStamp(raw.ecgTimeStamp);
        rawData.setAccData(accSignals);
        // The filter sees ECG divided by 1000, while the raw lists keep the unscaled integers.
        rawData.setEcgData(scaleEcg(raw.ecgData));

        // filter the ECG segment
        String outputRst = EcgFilterAlg.getInstance().getEcgFilterAlgRst(new Gson().toJson(rawData), 0);
        // An empty filter result drops the block with no callback, and the block does not count
        // toward warm-up.
        if (outputRst.isEmpty()) {
            return;
        }
        Type outputType = new TypeToken<OutPutRstBean>() {}.getType();
        OutPutRstBean outputBean = new Gson().fromJson(outputRst, outputType);
        // qualityOk only records whether the ECG filter accepted the block, so a PPG failure below
        // can still keep that block's saved ECG.
        if (outputBean != null && outputBean.getErrorCode() == 0) {
            qualityOk = true;
        }


        PpgRawData ppgRaw = new PpgRawData();
        ppgRaw.setPpgTimeStamp(raw.ppgTimeStamp);
        ppgRaw.setPpgSignalS(raw.ppgData);
        String ppgFiltResults = CardiovascularAlg.getInstance().getFiltPpgData(new Gson().toJson(ppgRaw));

        PpgFiltRstBean filtBean = null;
        try {
            // Only a NumberFormatException from parsing is caught here. It is reported as 5003,
            // after the saved ECG is kept if the ECG was accepted.
            filtBean = new Gson().fromJson(ppgFiltResults, PpgFiltRstBean.class);
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "这是什么鬼: " + ppgFiltResults + "原数据: " + new Gson().toJson(rawData));
            if (qualityOk) {
                appendSavedEcg();
            }
            callback.onError(5003, raw);
            return;
        }

        // PPG is queued before the warm-up and ECG checks. Consumers therefore receive filtered
        // PPG for every block whose PPG parsed, including warm-up blocks and blocks with ECG
        // errors.
        if (filtBean != null) {
            try {
                ppgQueue.put(filtBean.getPpgFiltRes());
                LogUtils.i(TAG, "put ppg到队列");
                filteredPpgData.addAll(filtBean.getPpgFiltRes());
            } catch (InterruptedException e) {
                LogUtils.e(TAG, e.getMessage());
                LogUtils.i(TAG, "put mPpgQueue 异常");
                if (qualityOk) {
                    appendSavedEcg();
                }

                callback.onError(5003, raw);
                return;
            }
        }

        LogUtils.i(TAG, "OutPutRstBean error code:" + outputBean.getErrorCode());

        // Warm-up blocks are written to the recorder under types 7 and 8 and never reach error
        // reporting or diagnosis, whatever the filter said.
        if (warmupCount <= WARM_UP_TOTAL) {
            warmupCount = warmupCount + 1;

            try {
                DataRecorder.getInstance().recordByType(new Gson().toJson(raw.ecgData), 7);
                DataRecorder.getInstance().recordByType(new Gson().toJson(raw.ppgData), 8);
            } catch (Exception e) {
                LogUtils.i(TAG, "写入1.6s数据失败");
            }
            LogUtils.i(TAG, "前1.6秒质量判断");
            return;
        }

        if (outputBean == null) {
            return;
        }

        LogUtils.e(TAG, "" + outputBean.getErrorCode());
        // 0 normal
        if (outputBean.getErrorCode() != 0) {
            if (outputBean.getErrorCode() != 5 && outputBean.getErrorCode() != 6) {
                callback.onError(4001, raw);
            }
        } else {
            handleEcgResult(raw, outputBean);
        }
    }

    /**
     * Writes each collected series to the recorder under its own type number, then stops the
     * worker thread. If one write throws, every later write is skipped, but the thread is still
     * stopped.
     */
    public void saveLogsAndRelease() {
        try {
            LogUtils.i(TAG, "开始输出日志");
            if (outputData != null && outputData.size() > 0) {
                LogUtils.i(TAG, "打印ECG_SECOND: " + outputData.size());
                DataRecorder.getInstance().recordByType(new Gson().toJson(outputData), 4);
            } else {
                LogUtils.v(TAG, "打印mOutputData失败: " + (outputData == null ? "数据为空" : outputData.size()));
            }

            if (allEcgData != null && allEcgData.size() > 0) {
                LogUtils.i(TAG, "打印ECG_FIRST: " + allEcgData.size());
                DataRecorder.getInstance().recordByType(new Gson().toJson(allEcgData), 3);
            } else {
                LogUtils.v(TAG, "打印mAllEcgData失败: " + (allEcgData == null ? "数据为空" : allEcgData.size()));
            }

            if (filteredPpgData != null && filteredPpgData.size() > 0) {
                LogUtils.i(TAG, "打印PPG_FILTER: " + filteredPpgData.size());
                // The last 10 samples are left out only when exactly 3010 filtered samples exist;
                // any other size is written whole.
                String jsonString = (filteredPpgData.size() == 3010) ? new Gson().toJson(filteredPpgData.subList(0, filteredPpgData.size() - 10)) : new Gson().toJson(filteredPpgData);
                DataRecorder.getInstance().recordByType(jsonString, 1);
            } else {
                LogUtils.v(TAG, "打印mAllPpgData失败: " + (filteredPpgData == null ? "数据为空" : filteredPpgData.size()));
            }


            if (rawEcgData.size() > 0) {
                LogUtils.i(TAG, "打印ECG_ORIGINAL: " + rawEcgData.size());
                DataRecorder.getInstance().recordByType(new Gson().toJson(rawEcgData), 2);
            }

            if (rawPpgData.size() > 0) {
                LogUtils.i(TAG, "打印PPG_ORIGINAL: " + rawPpgData.size());
                DataRecorder.getInstance().recordByType(new Gson().toJson(rawPpgData), 0);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "文件写入失败");
        } finally {
            // Diagnosis already queued still runs, then the thread ends. The handler stays null
            // until start creates a new one.
            if (handler != null) {
                handler.getLooper().quitSafely();
                handler = null;
            }
        }
    }

    public int getSecondCount() {
        return secondCount;
    }

    /**
     * Runs on the worker thread for each accepted block. It buffers the block with its filter
     * quality, and on the tenth block runs one diagnosis of the batch, counts it as a second and
     * reports the outcome. The pending lists are cleared after every batch, whatever the outcome.
     */
    private void diagnoseSecond(RawData rawData, int qua) {
        RawData raw = new RawData();
        raw.accTimeStamp = rawData.accTimeStamp;
        raw.ecgTimeStamp = rawData.ecgTimeStamp;
        raw.ppgTimeStamp = rawData.ppgTimeStamp;
        raw.accData = rawData.accData;
        raw.ecgData = rawData.ecgData;
        raw.ppgData = rawData.ppgData;

        Collections.copy(raw.accData, rawData.accData);
        Collections.copy(raw.ecgData, rawData.ecgData);
        Collections.copy(raw.ppgData, rawData.ppgData);

        // The block is converted into the diagnosis algorithm's own EcgRawData, and toAccSignals
        // regroups the accelerometer values into triples.
        pendingEcgRaw.add(new EcgRawData(
                raw.accTimeStamp,
                raw.ppgTimeStamp,
                raw.ecgTimeStamp,
                toAccSignals(raw.accData),
                raw.ppgData,
                raw.ecgData,
                0)
        );

        pendingQualities.add(qua);

        // Ten buffered blocks make one diagnosed second. The batch is copied into new lists
        // because the pending lists are cleared below while outputData keeps the batch.
        if (pendingEcgRaw.size() == 10) {
            List<EcgRawData> copyRawData = new ArrayList<>(0);
            List<Integer> copyQua = new ArrayList<>(0);

            copyRawData.addAll(pendingEcgRaw);
            copyQua.addAll(pendingQualities);

            Collections.copy(copyRawData, pendingEcgRaw);
            Collections.copy(copyQua, pendingQualities);

            InputDataOneSec inputData = new InputDataOneSec(copyRawData, copyQua);

            LogUtils.i(TAG, "开始诊断");
            // The count goes up before the query, and only a normal result keeps it. The 30th
            // normal result calls onFinish, after which processRawData ignores new blocks.
            secondCount += 1;
            int ret = -1;
            outputData.add(inputData);

            try {
                ret = AlgorithmHelper.getInstance().queryRealTimeStatus(new Gson().toJson(inputData), 0);
                switch (ret) {
                    case 0:
                        LogUtils.i(TAG, "第" + secondCount + "次诊断正常");
                        if (secondCount == 30) {
                            callback.onFinish();
                        }
                        break;
                    case 1:
                        // Result 1 restarts the count of diagnosed seconds and reports 4006. The
                        // detailed error code is only logged.
                        secondCount = 0;
                        ret = AlgorithmHelper.getInstance().getErrorCode();
                        LogUtils.i(TAG, "诊断异常 getRealTimeStatus error code:" + ret);
                        callback.onError(4006, rawData);
                        break;

                    case 2:
                    default:
                        secondCount = 0;
                        LogUtils.i(TAG, "算法出错");
                        callback.onError(5003, rawData);
                        break;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "算法崩了");
                callback.onError(5003, rawData);
            }
            pendingEcgRaw.clear();
            pendingQualities.clear();
        }
    }

    /**
     * Uses the same triple grouping as processRawData, but builds the diagnosis algorithm's
     * AccSignal type. For example, 7 values give 2 signals and the seventh is dropped.
     */
    private List<com.example.createaar.bean.AccSignal> toAccSignals(List<Integer> accData) {
        List<com.example.createaar.bean.AccSignal> accSignals = new ArrayList<>(0);
        if (accData.size() != 0) {
            int x = 0, y = 0, z = 0;
            for (int i = 1; i <= accData.size(); i++) {
                if (i % 3 == 1) {
                    x = accData.get(i - 1);
                } else if (i % 3 == 2) {
                    y = accData.get(i - 1);
                } else {
                    z = accData.get(i - 1);
                    accSignals.add(new com.example.createaar.bean.AccSignal(x, y, z));
                }
            }
        }
        return accSignals;
    }

    /**
     * Converts integer ECG samples to doubles divided by 1000, e.g. 1500 becomes 1.5.
     */
    private List<Double> scaleEcg(List<Integer> rawEcg) {
        List<Double> ecgList = new ArrayList<>(0);
        for (Integer ecgData : rawEcg) {
            double data = Double.valueOf(ecgData) / 1000;
            ecgList.add(data);
        }
        return ecgList;
    }

    /**
     * Handles a block whose filter returned error 0. Qualities 0 to 2 (codes 10 to 12) accept the
     * block. Qualities 3, 4 and 6 report 4003, and any other quality reports 4004.
     */
    private void handleEcgResult(RawData rawData, OutPutRstBean outputBean) {
        EcgFilterResBuffer res = outputBean.getEcgAlgRst();
        List<Double> filteredEcg = res.getEcgFilterRes();
        int quality = res.getEcgFilterQuality();

        LogUtils.i(TAG, "EcgFilterResBuffer error code:" + quality);
        int code = quality + 10;
        LogUtils.i(TAG, "EcgFilterResBuffer error code:" + code);

        if (10 == code || code == 11 || code == 12) {
            try {

                // get ecg save results
                String resultSave = EcgFilterAlg.getInstance().getEcgSaveFilterAlgRst();
                Type saveType = new TypeToken<EcgSaveDataBean>() {}.getType();
                EcgSaveDataBean dataBean = new Gson().fromJson(resultSave, saveType);

                if (dataBean != null) {
                    allEcgData.addAll(dataBean.getEcgSaveData());
                }

                if (filteredEcg != null) {
                    // Diagnosis is posted before the ECG is queued, so it runs on the worker
                    // thread whether or not consumers take the block. Once saveLogsAndRelease has
                    // cleared the handler, this call throws, which is reported as 5003.
                    handler.post(() -> onEcgFiltered(rawData, quality));
                    ecgQueue.put(filteredEcg);
                    LogUtils.i(TAG, "put ecg到队列");
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "ecg滤波算法崩了:" + e.getMessage());
                callback.onError(5003, rawData);
            }
        } else {
            int error;
            if (code == 13 || code == 14 || code == 16) {
                error = 4003;
            } else {
                error = 4004;
            }
            LogUtils.i(TAG, "测量异常");
            callback.onError(error, rawData);
        }
    }

    private void onEcgFiltered(RawData sec, int code) {
        diagnoseSecond(sec, code);
    }

    /**
     * Public, and also called from processRawData when PPG fails for an ECG-accepted block. It
     * adds all of allEcgData each time, plus the filter's current saved segment, so repeated calls
     * add the same allEcgData samples again.
     */
    public void appendSavedEcg() {
        if (savedEcgData == null) {
            savedEcgData = new CopyOnWriteArrayList<>();
        }
        if (!allEcgData.isEmpty()) {
            savedEcgData.addAll(allEcgData);
        }

        // get ecg save results
        String ecgSaveFilterAlgRst = EcgFilterAlg.getInstance().getEcgSaveFilterAlgRst();
        Type type = new TypeToken<EcgSaveDataBean>() {}.getType();
        EcgSaveDataBean dataBean = new Gson().fromJson(ecgSaveFilterAlgRst, type);
        if (dataBean != null) {
            savedEcgData.addAll(dataBean.getEcgSaveData());
        }
    }

    /**
     * Returns the next filtered ECG block, or null before the first start or when the queue is
     * empty. It checks the size first, so it does not wait for data.
     */
    public List<Double> takeEcgData() {
        if (ecgQueue == null) {
            return null;
        }

        LogUtils.i(TAG, "ECG队列中数据：" + ecgQueue.size());
        try {
            if (ecgQueue.size() > 0) {
                return ecgQueue.take();
            }
            return null;
        } catch (InterruptedException e) {
            LogUtils.i(TAG, "take ecg data error");
            return null;
        }
    }

    /**
     * Behaves like takeEcgData, but for the filtered PPG queue.
     */
    public List<Double> takePpgData() {
        if (ppgQueue == null) {
            return null;
        }
        LogUtils.i(TAG, "PPG队列中数据：" + ppgQueue.size());
        try {
            if (ppgQueue.size() > 0) {
                return ppgQueue.take();
            }
            return null;
        } catch (InterruptedException e) {
            LogUtils.i(TAG, "take ppg data error");
            return null;
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Double> getAllEcgData() {
        // Holds the saved ECG segments added by handleEcgResult. start replaces the list, so a
        // reference held across a restart no longer sees new data.
        return allEcgData;
    }

    /**
     * Always drops the last 10 samples.
     */
    public List<Double> getFilteredPpgData() {
        // The result is a view of the live list, e.g. 25 samples give the first 15 and fewer than
        // 10 give an empty list. A CopyOnWriteArrayList view throws
        // ConcurrentModificationException when used after the list has changed, such as after the
        // next block is added.
        return filteredPpgData.subList(0, Math.max(0, filteredPpgData.size() - 10));
    }
}
