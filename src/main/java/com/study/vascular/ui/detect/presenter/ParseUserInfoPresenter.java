/*
 * Adds the user's consent versions to the Parse object before the inherited user-info sync saves
 * it.
 */
package com.study.vascular.ui.detect.presenter;

import com.parse.ParseObject;
import com.study.vascular.helper.UserInfoManager;

public class ParseUserInfoPresenter extends UserInfoSyncPresenter {

    @Override
    protected void prepareParseObject(ParseObject object) {
        UserInfoManager.getInstance().putConsentVersions(object);
    }
}
