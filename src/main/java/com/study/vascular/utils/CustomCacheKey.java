package com.study.vascular.utils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.study.common.log.LogUtils;

/**
 * 自定义cacheKey
 */
public class CustomCacheKey extends GlideUrl {
    private static final String TAG = "CustomCacheKey";
    private String customKey;

    public CustomCacheKey(String id, Headers signature, String customKey) {
        super(id, signature);
        this.customKey = customKey;
    }

    /**
     * getCacheKey() returns customKey no matter what id and signature were passed to the superclass.
     */
    @Override
    public String getCacheKey() {
        LogUtils.d(TAG, "customKey: " + customKey);
        return customKey;
    }
}
