package com.study.vascular.base;

import android.os.Bundle;
import android.view.View;

/**
 * The hooks BaseFragment runs: parseArguments(getArguments()) in onCreate, getLayoutId in
 * onCreateView, then initViews, initListeners and initData in onViewCreated.
 */
public interface FragmentContract {
    int getLayoutId();

    default void parseArguments(Bundle arguments) {
    }

    default void initViews(View rootView) {
    }

    default void initListeners(View rootView) {
    }

    default void initData() {
    }
}
