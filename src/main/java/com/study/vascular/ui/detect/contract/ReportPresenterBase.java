package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.ui.callback.TreatResultView;

/**
 * Base of the presenter that uploads a hospital diagnosis.
 */
public abstract class ReportPresenterBase extends BasePresenter<TreatResultView> {
}
