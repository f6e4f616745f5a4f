package com.study.vascular.ui.detect.contract;

import com.parse.ParseException;
import com.study.vascular.base.BaseView;

/**
 * The screen that waits for the Parse check of a valid study record.
 */
public interface ParseContract {

    interface ParseCallback extends BaseView {
        void onValidUserFound();

        void onQueryFailed(ParseException e);

        void onSessionInvalid();
    }
}
