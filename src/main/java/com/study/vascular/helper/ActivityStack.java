/*
 * Keeps a process-wide record of open activities in push order, so other code can reach the top
 * one, look one up by class, or close them all. Callers push and remove activities themselves.
 * exitApp finishes every tracked activity and then tears down shared resources and session state.
 */
package com.study.vascular.helper;

import android.annotation.TargetApi;
import android.app.Activity;

import com.study.common.log.LogUtils;

import java.util.Stack;

/**
 * Activity堆栈管理器
 */
public class ActivityStack {
    private static volatile ActivityStack instance = null;
    private static Stack<Activity> activities = null;
    private static boolean initFlag;

    private ActivityStack() {
        activities = new Stack<>();
    }

    /**
     * 获取单例
     */
    public static ActivityStack getInstance() {
        // Double-checked locking on the volatile field builds the single instance once, even if
        // several threads call at the same time.
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 获取栈顶的Activity
     */
    public Activity getTopActivity() {
        // Returns null on an empty stack rather than letting peek throw EmptyStackException.
        if (activities.isEmpty()) {
            return null;
        } else {
            return activities.peek();
        }
    }

    public int getActivityCount() {
        return activities.size();
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
        }
    }

    @TargetApi(17)
    public <T extends Activity> boolean isActivityAlive(Class<T> clazz) {
        Activity activity = findActivity(clazz);
        // isDestroyed needs API 17, which is why the method carries the annotation. A missing,
        // finishing or destroyed activity counts as not alive.
        return null != activity && !activity.isFinishing() && !activity.isDestroyed();
    }

    public <T extends Activity> T findActivity(Class<T> clazz) {
        // Iteration starts from the oldest push, so the earliest match wins. The class must match
        // exactly, so a subclass instance is not found.
        for (Activity activity : activities) {
            if (activity.getClass().equals(clazz)) {
                return (T) activity;
            }
        }
        return null;
    }

    public void exitApp() {
        // Activities are finished before the shared managers are released, and the log is flushed
        // last.
        finishAllActivities();
        ResourceManager.getInstance().release();
        SessionStore.getInstance().clear();
        SessionStore.getInstance().release();
        com.study.vascular.utils.AppState.setActive(false);
        LogUtils.flushXlog(true);
    }

    /**
     * 结束所有的Activity
     */
    public void finishAllActivities() {
        LogUtils.i("ActivityManager", "ActivityManager->finishAllActivity");
        if (activities == null || activities.isEmpty()) {
            return;
        }
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        activities.clear();
    }

}
