package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;

/**
 * Base of the presenters that save the user record on Parse.
 */
public abstract class BaseUploadPresenter extends BasePresenter<UserInfoView> {
}
