package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.base.BaseView;

/**
 * The feedback screen's steps: prepare, zip the screenshots, zip the logs, upload.
 */
public interface FeedbackContract extends BaseView {
    /** Feedback prepared: zip the screenshots next. */
    void showPreparing();

    /** Screenshots zipped: zip the logs and upload next. */
    void proceedUpload();

    void showSuccess();

    void showError(String msg);

    abstract class FeedbackPresenterBase extends BasePresenter<FeedbackContract> {
    }
}
