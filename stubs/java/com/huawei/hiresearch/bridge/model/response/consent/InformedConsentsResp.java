package com.huawei.hiresearch.bridge.model.response.consent;

import com.huawei.hiresearch.bridge.model.consent.InformedConsent;
import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;

import java.util.List;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): the project's consent documents, agreement first, privacy statement second.
 */
public class InformedConsentsResp extends HttpMessageResponse {
    private List<InformedConsent> data;

    public List<InformedConsent> getData() {
        return data;
    }
}
