package com.study.vascular.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.Headers;

public class ImageLoader {
    /** A picture from the web, cached under the signature, so it is found again whatever url it came from. */
    public static RequestBuilder<Drawable> load(Context context, String url, int placeholderRes, int errorRes,
                                                String signature) {
        return Glide.with(context).load(new CustomCacheKey(url, Headers.DEFAULT, signature))
                .placeholder(placeholderRes).error(errorRes);
    }
}
