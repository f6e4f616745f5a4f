package com.study.vascular.ui.detect.contract;

import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;
import com.study.vascular.base.BaseView;

/**
 * Quitting the study: the research platform's answer to the quit request.
 */
public interface LoginOutContract {

    interface View extends BaseView {
        void onQuitProjectSuccess();

        void onQuitProjectFail(HttpMessageResponse response);

        void onQuitProjectError(String errorMsg);
    }
}
