/*
 * Runs a sensor-data sync at most once in each twelve-hour window, through a process-wide
 * singleton. start() reads the last sync time from preferences. If there is none, or it is older
 * than HALF_DAY, start() launches a background thread and stores the current time straight away.
 * That thread runs the collect tasks from the health and sport factories in a pool and waits for
 * all of them. It keeps the non-null Results and hands them to BatchSensorUploader. requestAuth
 * separately launches the account sign-in intent with read scopes for sport data and for
 * heart-health and sleep data.
 */
package com.study.vascular.model.sensor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.huawei.hiresearch.sensor.SensorManager;
import com.huawei.hiresearch.sensor.config.SensorConfig;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.study.common.log.LogUtils;
import com.study.vascular.model.sensor.health.HealthTaskFactory;
import com.study.vascular.model.sensor.profile.ProfileTaskFactory;
import com.study.vascular.model.sensor.sport.SportTaskFactory;
import com.study.vascular.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sensor同步管理器
 */
public class SensorSyncManager {

    private static final String TAG = "SensorSyncManager";

    private static final String KEY_SENSOR_SYNC = "sensor_sync_time";

    /**
     * The instance is created when getInstance first touches this holder class, and the JVM's
     * class initialisation guards that against concurrent calls.
     */
    private static class Holder {
        private static final SensorSyncManager INSTANCE = new SensorSyncManager();
    }

    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms.
     */
    static final long HALF_DAY = 12 * 60 * 60 * 1000L;

    /**
     * Only the initial capacity of the task lists; pools are sized from the real task count.
     */
    private static final int TASK_COUNT = 12;

    private SensorSyncManager() {
    }

    public static void init(Context context) {
        SensorManager.init(context, new SensorConfig());
    }

    public static SensorSyncManager getInstance() {
        return Holder.INSTANCE;
    }

    public static void requestAuth(Activity activity) {
        LogUtils.i(TAG, "Sensor授权");
        List<Scope> scopeList = new ArrayList<>();
        //运动
        scopeList.add(new Scope("https://www.huawei.com/healthkit/extend/sport.read"));
        //心脏健康、睡眠
        scopeList.add(new Scope("https://www.huawei.com/healthkit/extend/hearthealthsleep.read"));

        HuaweiIdAuthParams authParams =
                new HuaweiIdAuthParamsHelper(
                        HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setScopeList(scopeList)
                        .createParams();
        // The sign-in result returns to the activity's onActivityResult under request code 1003.
        activity.startActivityForResult(
                HuaweiIdAuthManager.getService(activity, authParams).getSignInIntent(), 1003);
    }

    public void start() {
        if (!shouldStart()) {
            return;
        }
        LogUtils.i(TAG, "触发Sensor同步");
        doStart();
        // The time is stored as soon as the thread is launched, not when the upload ends. Any
        // start() within the next twelve hours therefore returns early, whatever the upload's
        // outcome.
        SpUtils.putLong(KEY_SENSOR_SYNC, System.currentTimeMillis());
    }

    private void startAll() {
        List<Runnable> tasks = new ArrayList<>(TASK_COUNT);
        tasks.addAll(ProfileTaskFactory.getTasks());
        tasks.addAll(HealthTaskFactory.getTasks());
        tasks.addAll(SportTaskFactory.getTasks());
        ThreadPoolExecutor executor = createThreadPool(tasks.size());
        //允许核心线程超时回收
        executor.allowCoreThreadTimeOut(true);
        exeTasks(executor, tasks);
        executor.shutdown();
    }

    /**
     * Sizes the pool to the task count: size core threads, size + 1 maximum, a queue of size + 1
     * and a 5-second keep-alive. Example: 8 tasks get 8 core threads, one per task. Each thread
     * runs at priority 2, below Thread.NORM_PRIORITY.
     */
    private static ThreadPoolExecutor createThreadPool(int size) {
        return new ThreadPoolExecutor(size,
                size + 1,
                5,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(size + 1),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        LogUtils.i(TAG, "创建线程");
                        Thread thread = new Thread(r);
                        thread.setPriority(2);
                        return thread;
                    }
                });
    }

    private void exeTasks(ThreadPoolExecutor executor, List<Runnable> tasks) {
        for (Runnable task : tasks) {
            executor.execute(task);
        }
    }

    private boolean shouldStart() {
        long time = SpUtils.getLong(KEY_SENSOR_SYNC, -1L);
        LogUtils.i(TAG, "time:" + time);
        // The -1 default means no sync has ever been stored. Example: a sync 13 hours ago gives
        // 46,800,000 ms, which exceeds HALF_DAY and returns true. Eleven hours ago returns false,
        // and exactly twelve also returns false because the test is strict.
        if (time < 0) {
            return true;
        } else if (System.currentTimeMillis() - time > HALF_DAY) {
            LogUtils.i(TAG, "满足12小时");
            return true;
        }
        LogUtils.i(TAG, "距离上次同步不足12小时");
        return false;
    }

    private void doStart() {
        // A separate thread, because invokeAll in obtainTaskResults blocks until every collect
        // task ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Result> results = obtainTaskResults();
                    new BatchSensorUploader(results).upload();
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "线程被中断 " + Log.getStackTraceString(e));
                } catch (ExecutionException e) {
                    LogUtils.e(TAG, "线程运行时异常 " + Log.getStackTraceString(e));
                }
            }
        }).start();
    }

    private List<Result> obtainTaskResults() throws InterruptedException, ExecutionException {
        List<Callable<Result>> tasks = new ArrayList<>(TASK_COUNT);
        tasks.addAll(HealthTaskFactory.collectTasks());
        tasks.addAll(SportTaskFactory.collectTasks());
        int size = tasks.size();
        ThreadPoolExecutor threadPool = createThreadPool(size);
        LogUtils.i(TAG, "等待数据获取任务完成...");
        // Blocks until every task has finished; futures come back in the same order as the tasks.
        List<Future<Result>> futures = threadPool.invokeAll(tasks);
        // Every task has ended, so the pool's threads are let go.
        threadPool.shutdown();
        LogUtils.i(TAG, "数据获取任务全部结束");
        List<Result> resultList = new ArrayList<>(size);
        for (Future<Result> future : futures) {
            // get() does not wait here. If a task threw, it raises ExecutionException, which
            // leaves this method and is logged in doStart, so no upload happens.
            Result result = future.get();
            // A task that returned null is left out, so the list may hold fewer results than there
            // were tasks.
            if (result != null) {
                resultList.add(result);
            }
        }
        LogUtils.w(TAG, "最终有 " + resultList.size() + " 种数据成功获取到。");
        return resultList;
    }
}
