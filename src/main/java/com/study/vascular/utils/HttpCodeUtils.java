package com.study.vascular.utils;

import android.content.Context;

public class HttpCodeUtils {
    /**
     * Whether a failed request's code should be shown as a failure: not when it says the session
     * is gone, which sends the user to sign in instead.
     */
    public static boolean shouldShowFailure(Context context, int code) {
        return !DialogUtils.REDIRECT_CODES.contains(code);
    }
}
