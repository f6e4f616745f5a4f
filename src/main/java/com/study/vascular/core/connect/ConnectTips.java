package com.study.vascular.core.connect;

import com.study.vascular.App;

/**
 * The text shown when the watch service did not answer a scan.
 */
public final class ConnectTips {
    private ConnectTips() {
    }

    public static String getMessage() {
        return App.getAppContext().getString(ErrorStrings.getMessageRes());
    }
}
