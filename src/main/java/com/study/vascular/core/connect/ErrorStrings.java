package com.study.vascular.core.connect;

import com.study.vascular.R;

/**
 * Message for error 1001: the watch service did not answer in time or the app is not yet allowed
 * to use it.
 */
public final class ErrorStrings {
    private ErrorStrings() {
    }

    public static int getMessageRes() {
        return R.string.toast_wear_engine_no_response;
    }
}
