package com.huawei.hiresearch.bridge.model.response.dataupload;

import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): the reply to a questionnaire-result upload.
 */
public class DataUploadResultResp extends HttpMessageResponse {
}
