/*
 * Hands the record to UserInfoDbManager for an asynchronous save and reports success or failure to
 * the view, skipping the report when no view is attached.
 */
package com.study.vascular.ui.detect.presenter;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.ui.detect.contract.SaveContract;

/**
 * Saves the user record in the local database.
 */
public class SavePresenter extends BasePresenter<SaveContract.SaveView> {

    public void saveLocally(UserInfoBean userInfo) {
        // The object the save returns is ignored; only whether onSuccess or onError fired matters.
        UserInfoDbManager.getInstance().saveUserInfoAsync(userInfo, new DataCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (mView != null) {
                    mView.onSaveSuccess();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (mView != null) {
                    mView.onSaveFailed();
                }
            }
        });
    }
}
