package com.huawei.hiresearch.bridge.model.response.bridge;

import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): the address of a stored object.
 */
public class PresignConstrainedUrlInfoResp extends HttpMessageResponse {
    private UrlInfo data;

    public UrlInfo getData() {
        return data;
    }

    public static class UrlInfo {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
