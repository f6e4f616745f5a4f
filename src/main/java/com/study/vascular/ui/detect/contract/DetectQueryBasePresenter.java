package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.ui.callback.LoadListener;

/**
 * Syncs results stored on Parse into the local database for an account.
 */
public abstract class DetectQueryBasePresenter extends BasePresenter<LoadListener> {
    public abstract void queryDetects(int goal, long start, long end, String accountId);

    public abstract void queryLast(int goal, String accountId);

    public abstract void queryDay(int goal, String accountId);
}
