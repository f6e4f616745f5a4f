package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.ui.callback.PersonalInfoView;

/**
 * Uploads the user's record to Parse and tells the view the outcome.
 */
public abstract class UserInfoSyncBasePresenter extends BasePresenter<PersonalInfoView> {
    public abstract void syncUserInfo(UserInfoBean user);
}
