package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.ui.callback.LoadListener;

/**
 * Loads the user's and relatives' records from Parse.
 */
public abstract class AccountBasePresenter extends BasePresenter<LoadListener> {
    public abstract void queryUserInfo(String userStudyId, int flag);

    public abstract void queryValidUser(String userStudyId);
}
