package com.huawei.hiresearch.bridge.provider;

import com.huawei.hiresearch.bridge.BridgeClient;
import com.huawei.hiresearch.bridge.model.response.bridge.PresignConstrainedUrlInfoResp;

import io.reactivex.Observable;

/**
 * Stand-in for the HiResearch SDK: addresses of stored objects (an article's cover image).
 */
public class CommonProvider {
    public Observable<PresignConstrainedUrlInfoResp> getPresignConstrainedObjectURL(String id, String kind) {
        return BridgeClient.observe("/files/presign?id=" + id + "&kind=" + kind, null, PresignConstrainedUrlInfoResp.class);
    }
}
