package com.study.vascular.utils;

import com.bumptech.glide.load.c.d_2;
import com.bumptech.glide.load.c.e_2;
import com.study.common.log.LogUtils;

/**
 * 自定义cacheKey
 */
public class CustomCacheKey extends d_2 {
    private static final String TAG = "n";
    private String customKey;

    public CustomCacheKey(String id, e_2 signature, String customKey) {
        super(id, signature);
        this.customKey = customKey;
    }

    /**
     * c() returns customKey no matter what id and signature were passed to the superclass.
     */
    @Override
    public String c() {
        LogUtils.d(TAG, "customKey: " + customKey);
        return customKey;
    }
}
