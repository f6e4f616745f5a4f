package com.study.vascular.persistence.listener;

import com.huawei.hiresearch.bridge.model.response.dataupload.DataUploadResultResp;

/** The outcome of submitting a questionnaire to the research platform. */
public interface SubmitCallback {
    /** Submitted. */
    void onSubmitted();

    void onSubmitFailed(DataUploadResultResp response);

    void onSubmitError(String error);
}
