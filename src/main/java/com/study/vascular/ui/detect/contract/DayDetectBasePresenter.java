package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.ui.callback.MainView;

/** Base of the day-summary uploads to Parse. */
public abstract class DayDetectBasePresenter extends BasePresenter<MainView> {
}
