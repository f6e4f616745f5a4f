package com.study.vascular.base;

import android.content.Intent;

/**
 * The hooks BaseActivity.onCreate runs, in this order: parseIntent, getLayoutId, afterBindView,
 * initData, initViews.
 */
public interface ActivityContract {
    int getLayoutId();

    default void parseIntent(Intent intent) {
    }

    default void afterBindView() {
    }

    void initData();

    void initViews();
}
