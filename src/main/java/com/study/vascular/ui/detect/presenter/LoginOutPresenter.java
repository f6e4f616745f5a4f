package com.study.vascular.ui.detect.presenter;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.study.vascular.base.BasePresenter;
import com.study.vascular.persistence.devices.DatabaseManager;
import com.study.vascular.ui.detect.contract.LoginOutContract;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.FileUtils;

import org.greenrobot.greendao.AbstractDao;

/**
 * Asks the research platform to take the user out of the project, and clears the local data.
 */
public class LoginOutPresenter extends BasePresenter<LoginOutContract.View> {

    public void requestQuitProject(int type) {
        addSubscription(BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider()
                .quitProject(String.valueOf(type)).subscribe(resp -> {
                    if (mView == null) {
                        return;
                    }
                    if (resp.getSuccess()) {
                        mView.onQuitProjectSuccess();
                    } else {
                        mView.onQuitProjectFail(resp);
                    }
                }, error -> {
                    if (mView != null) {
                        mView.onQuitProjectError(error.getMessage());
                    }
                }));
    }

    /** Empties every table of the local database and deletes the app's files. */
    public void clearProjectData() {
        for (AbstractDao<?, ?> dao : DatabaseManager.getInstance().getDaoSession().getAllDaos()) {
            dao.deleteAll();
        }
        FileUtils.clearAll();
    }
}
