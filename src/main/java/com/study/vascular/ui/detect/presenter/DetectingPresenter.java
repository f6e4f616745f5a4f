/*
 * Runs a live measurement session. It polls ECG and PPG samples from the shared DetectManager on
 * its own HandlerThread, keeps sliding buffers of them, and asks the view to redraw both curves
 * with computed rates. start must come before pollData, because polling reads the detectManager
 * that start assigns. When detection ends, onDetectEnd stops the manager, stores the full ECG and
 * PPG series on success and releases the manager; the two save callbacks are counted so the view
 * hears once after both finish. A 30-second timer and the countdown hook report timeout and
 * whether enough data has arrived.
 */
package com.study.vascular.ui.detect.presenter;

import android.os.Handler;
import android.os.HandlerThread;

import com.study.common.log.LogUtils;
import com.study.vascular.core.detect.DetectCallback;
import com.study.vascular.core.detect.DetectManager;
import com.study.vascular.core.detect.DetectManagerImpl;
import com.study.vascular.helper.DetectDataManager;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.helper.signal.SignalProcessor;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.EcgBean;
import com.study.vascular.persistence.bean.PpgBean;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.dao.EcgStore;
import com.study.vascular.persistence.dao.PpgStore;
import com.study.vascular.ui.detect.contract.DetectingBasePresenter;
import com.study.vascular.utils.DataRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class DetectingPresenter extends DetectingBasePresenter implements DataCallback {

    /**
     * volatile because stop() writes it on the caller's thread while the polling loop reads it on
     * the handler thread.
     */
    private volatile boolean stopped;
    private CopyOnWriteArrayList<Double> ecgData = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<Double> ppgData = new CopyOnWriteArrayList<>();
    private DetectManager detectManager;
    private Handler handler;
    /**
     * Buffer sizes in samples are 2400 for ECG and 480 for PPG, a 5:1 ratio that matches the 50
     * ECG and 10 PPG samples added to the drawn span per window step.
     */
    private int ecgWindowLength = 16 * 150;
    private int ppgWindowLength = 16 * 30;
    private boolean ready;
    /**
     * Static, so it is shared by all instances; each constructor recomputes the same value.
     */
    private static int maxIndex;
    private int windowIndex; //绘制的窗口index
    /**
     * Counts finished ECG and PPG saves; onSuccess reports completion when it reaches 2.
     */
    private int endCount;
    private Timer timer;

    public DetectingPresenter() {
        // (2400 - 50) / 50 = 47, so the drawn ECG span grows from 50 up to 47 * 50 + 50 = 2400
        // samples, exactly the buffer size.
        maxIndex = (ecgWindowLength - 50) / 50;//绘制索引的最大值
        initHandler();
    }

    /**
     * A thread is created only when no handler exists. stop() nulls the handler, so the next
     * start() builds a fresh thread.
     */
    private void initHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    /**
     * Runs on the handler thread. PPG-only batches are appended and nothing is drawn; ECG-only
     * batches are appended without trimming.
     */
    private void onDataReceived(List<Double> ecg, List<Double> ppg) {
        if (handler == null) {
            return;
        }

        if (stopped) {
            //已停止则不再处理数据
            return;
        }

        if (ecg == null) {
            if (ppg != null) {
                ppgData.addAll(ppg);
            }
            return;
        }

        if (ppg == null) {
            ecgData.addAll(ecg);
        } else {
            // Once the buffer holds a full window, the oldest 50 ECG samples are dropped before
            // appending. PPG is trimmed 10 at a time, but only after it exceeds its window by the
            // size of the incoming batch.
            if (ecgData.size() >= ecgWindowLength) {
                trimHead(ecgData, 50);
            }

            ecgData.addAll(ecg);

            if (ppgData.size() >= ppgWindowLength + ppg.size()) {
                trimHead(ppgData, 10);
            }

            ppgData.addAll(ppg);
        }

        // Example: at windowIndex 3 the draw needs 200 ECG samples and up to 40 PPG samples, and
        // nothing is drawn until the ECG buffer holds 200.
        int dataLength = windowIndex * 50 + 50;

        if (ecgData.size() > 50 && dataLength <= ecgData.size()) {
            List<Double> subListPPG = new ArrayList<>(10 * windowIndex + 10);
            if (ppg != null) {
                // At most 10 * windowIndex + 10 samples, fewer while PPG lags behind ECG.
                subListPPG = ppgData.subList(0, Math.min(10 * windowIndex + 10, ppgData.size()));
            } else {
                LogUtils.i("DetectingPresenter", "ppg数据为空，画不了图");
            }
            List<Double> subList = new ArrayList<>(dataLength);
            if (ecg != null) {
                subList = ecgData.subList(0, dataLength);
            } else {
                LogUtils.i("DetectingPresenter", "ecg数据为空，画不了图");
            }
            //在这里进行数据更新
            CopyOnWriteArrayList<Double> newList = new CopyOnWriteArrayList<>(subList);
            SignalProcessor processor1 = new SignalProcessor();
            // Both rates are computed on copies of the sublists, so later appends to the buffers
            // do not change what is drawn. The PPG value sent to the view is hr2 * 100 / hr.
            double hr = processor1.calculate(newList, ecgWindowLength);

            CopyOnWriteArrayList<Double> subListNew = new CopyOnWriteArrayList<>(subListPPG);
            SignalProcessor processor2 = new SignalProcessor();
            double hr2 = processor2.calculate(subListNew, ppgWindowLength);

            if (null != view) {
                //绘制心电和脉象
                view.drawEcg(newList, hr);
                view.drawPpg(subListNew, hr2 * 100 / hr);
            }
            // windowIndex stops at maxIndex. After that, each step draws the full 2400-sample
            // window from the trimmed head.
            if (windowIndex < maxIndex) {
                windowIndex++;
            }
        }
    }

    /**
     * Removes from index 0 one element at a time; on a CopyOnWriteArrayList each removal copies
     * the backing array.
     */
    private void trimHead(CopyOnWriteArrayList<Double> list, int trimSize) {
        for (int i = 0; i < trimSize; i++) {
            list.remove(0);
        }
    }

    /**
     * Buffers and counters are reset before startDetect, so samples from an earlier session are
     * not drawn.
     */
    @Override
    public void start(DetectCallback<DetectResult> callback) {
        stopped = false;
        initDetect(callback);
        detectManager.startDetect();
    }

    private void initDetect(DetectCallback<DetectResult> callback) {
        detectManager = DetectManagerImpl.getInstance();
        detectManager.setCallback(callback);
        ecgData.clear();
        ppgData.clear();
        windowIndex = 0;
        endCount = 0;
        ready = false;
        initHandler();
    }

    @Override
    public void onDetectEnd(int code) {
        LogUtils.e("DetectingPresenter", "sendEndMessage : " + code);
        detectManager.stopDetect();

        if (code == 0) {
            // 添加保存实时数据的逻辑
            saveEcg();
            savePpg();
        }

        if (isStopCode(code)) {
            detectManager.onDisconnect(code);
        }

        DataRecorder.getInstance().stop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        detectManager.release();
    }

    private void savePpg() {
        List<Double> ppgDataList = new ArrayList<>(0);
        // Saves the manager's full series, not the trimmed drawing buffer. Completion arrives
        // through onSuccess or onError.
        ppgDataList.addAll(detectManager.getAllPpgData());
        PpgBean ppgBean = new PpgBean();
        ppgBean.setAccountId(UserInfoManager.getInstance().getAccountId());
        ppgBean.setTime(PpgStore.getInstance().getPpgTimestamp());
        ppgBean.buildKey();
        ppgBean.setIsupload(false);
        ppgBean.setPpgDataL(ppgDataList);
        ppgBean.setGroupId(DetectDataManager.getInstance().getGroupId());
        PpgStore.getInstance().saveAsync(ppgBean, this);
    }

    private void saveEcg() {
        List<Double> ecgDataList = new ArrayList<>(0);
        ecgDataList.addAll(detectManager.getAllEcgData());
        EcgBean ecgBean = new EcgBean();
        ecgBean.setAccountId(UserInfoManager.getInstance().getAccountId());
        ecgBean.setTime(EcgStore.getInstance().getEcgTimestamp());
        ecgBean.buildKey();
        ecgBean.setIsupload(false);
        ecgBean.setEcgDataL(ecgDataList);
        ecgBean.setGroupId(DetectDataManager.getInstance().getGroupId());
        EcgStore.getInstance().saveAsync(ecgBean, this);
    }

    @Override
    public void stop() {
        // The flag is set first so the posted polling loop exits at its next check; the thread
        // then ends, and the next start() creates a new one.
        stopped = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quitSafely();
            handler = null;
        }
    }

    @Override
    public void pollData() {
        if (stopped) {
            return;
        }

        try {
            handler.post(()->{
                while (!stopped) {
                    try {
                        Thread.sleep(97);
                    } catch (InterruptedException e) {
                        LogUtils.e("DetectingPresenter", "100ms计时异常");
                        continue;
                    }

                    List<Double> ecg = detectManager.takeEcgData();
                    List<Double> ppg = detectManager.takePpgData();
                    onDataReceived(ecg, ppg);
                }
            });
        } catch (Exception e){
            LogUtils.i("DetectingPresenter", "handler异常");
        }

    }

    @Override
    public void startTimeout() {
        if (view == null) {
            return;
        }

        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                view.onTimeout();
            }
        }, 30_000);
    }

    @Override
    public void cancelTimeout() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onCountdown(int countDown) {
        if (view == null) {
            return;
        }

        int dataSize = detectManager.getEcgSize();
        LogUtils.i("DetectingPresenter", (30 - countDown) + "秒时  总数据量为: " + dataSize);

        if ((15000 - dataSize) >= 250) {
            view.onDataReady();
        } else if (dataSize == 15000) {
            if (countDown != 0) {
                LogUtils.i("DetectingPresenter", "倒计时没走完,数据量先满足了");
                return;
            }
            if (detectManager.getProcessedCount() < 30) {
                view.onDataInsufficient();
            }
        }
    }

    @Override
    public void onSuccess(Object object) {
        endCount++;
        if (endCount == 2) {
            endCount = 0;
            if (view != null) {
                view.onSaveComplete();
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (view != null) {
            view.onSaveFailed();
        }
    }

    @Override
    public void destroy() {
        if (detectManager != null) {
            detectManager.release();
        }
        super.destroy();
    }

    public DetectManager getDetectManager() {
        return detectManager;
    }

    private boolean isStopCode(int code) {
        return code == -10 || code == 11;
    }
}
