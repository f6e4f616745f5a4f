package com.huawei.hiresearch.bridge.model.response.bridge;

import com.huawei.hiresearch.bridge.model.bridge.QuestionnaireInfos;
import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): the reply to the questionnaire list call.
 */
public class QuestionnaireInfosResp extends HttpMessageResponse {
    private QuestionnaireInfos data;

    public QuestionnaireInfos getData() {
        return data;
    }
}
