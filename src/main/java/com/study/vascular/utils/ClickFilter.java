package com.study.vascular.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a repeated click on the same view (or list position) that comes within
 * {@link #MIN_INTERVAL} ms of the previous one.
 */
public class ClickFilter {
    public static final long MIN_INTERVAL = 500;
    private static final ClickFilter INSTANCE = new ClickFilter();
    private int lastKey = View.NO_ID;
    private long lastTime;

    public static ClickFilter getInstance() {
        return INSTANCE;
    }

    public boolean isFastClick(View view) {
        return isRepeatedClick(view == null ? View.NO_ID : view.getId());
    }

    public synchronized boolean isRepeatedClick(int key) {
        long now = SystemClock.elapsedRealtime();
        boolean repeated = key == lastKey && now - lastTime < MIN_INTERVAL;
        lastKey = key;
        lastTime = now;
        return repeated;
    }
}
