package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BaseView;

/**
 * Saving the user record in the local database.
 */
public interface SaveContract {

    interface SaveView extends BaseView {
        /** Saved locally. */
        void onSaveSuccess();

        /** The local save failed. */
        void onSaveFailed();
    }
}
