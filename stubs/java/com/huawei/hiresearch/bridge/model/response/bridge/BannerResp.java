package com.huawei.hiresearch.bridge.model.response.bridge;

import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): the reply to the banner list call (needs a valid session).
 */
public class BannerResp extends HttpMessageResponse {
}
