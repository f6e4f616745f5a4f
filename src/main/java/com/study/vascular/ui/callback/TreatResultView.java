package com.study.vascular.ui.callback;

import com.study.vascular.base.BaseView;

/**
 * Outcome of uploading a hospital diagnosis.
 */
public interface TreatResultView extends BaseView {
    void showSuccess();

    void showError(String msg);
}
