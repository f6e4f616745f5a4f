package com.study.vascular.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;

public class ImageLoader {
    /** A picture from the web; the signature tells cached versions of the same url apart. */
    public static RequestBuilder<Drawable> load(Context context, String url, int placeholderRes, int errorRes,
                                                String signature) {
        return Glide.with(context).load(url).placeholder(placeholderRes).error(errorRes)
                .signature(new ObjectKey(signature));
    }
}
