package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.ui.callback.MainView;

/** Base of the result uploads to Parse. */
public abstract class DetectResultBasePresenter extends BasePresenter<MainView> {
}
