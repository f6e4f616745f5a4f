/*
 * Settings screen that opens the agreement, license and privacy pages and handles logging out and
 * leaving the project. Logout waits for any running detection upload: it sets loginOut, shows
 * loading, and an EventBus event with state 11 completes it later. Leaving the project passes two
 * dialogs, uploads the current user info with effective set to 2, then marks the newest matching
 * Parse USER_INFO_BEAN row as effective 2, and finally asks the presenter to quit; the presenter
 * reports through the LoginOutContract.View methods. The EventBus registration made in parseIntent
 * is removed in onDestroy.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.OnClick;

import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.helper.DetectDataManager;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.bean.UserInfoBeanDao;
import com.study.vascular.ui.detect.contract.LoginOutContract;
import com.study.vascular.ui.detect.presenter.LoginOutPresenter;
import com.study.vascular.utils.ActivityNavigator;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.HttpCodeUtils;
import com.study.vascular.utils.LoginManager;
import com.study.vascular.utils.NetworkUtils;
import com.study.vascular.utils.StatusBarUtils;
import com.obrora.extra.dialog.ConfirmDialog;
import com.obrora.extra.dialog.PromptDialog;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置模块
 */
public class SettingActivity extends BaseActivity implements LoginOutContract.View {
    private LoginOutPresenter presenter;
    /**
     * True between confirming logout and its completion; onLoginOut acts only while it is set, and
     * cancelling clears it.
     */
    private boolean loginOut;

    /**
     * Holds the activity weakly so a pending upload does not keep it alive. Failure and success
     * both go on to the Parse query, so a failed upload does not stop the quit.
     */
    private static class UploadCallback implements HiResearchUploader.UploadListener {
        private final WeakReference<SettingActivity> activityRef;

        public UploadCallback(SettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFailure(String errMsg) {
            LogUtils.i("MyUploadData", "uploadFail errMsg " + errMsg);
            onSuccess();
        }

        @Override
        public void onSuccess() {
            LogUtils.i("MyUploadData", "uploadSuccess  ");

            if (activityRef != null) {
                SettingActivity activity = activityRef.get();
                // If the activity was collected, the quit chain stops here.
                if (activity == null) {
                    return;
                }

                activity.queryUserInfoFromParse();
            }
        }

    }

    @Override
    public void parseIntent(Intent intent) {
        // Guards against registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new LoginOutPresenter();
        addCallback(presenter);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }


    @Override
    public void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimary);
        setTitleRes(R.string.tv_mine_settings);
    }

    /**
     * 点击设置项，跳转到对应页面或弹出对话框
     */
    @OnClick({R.id.tv_attended_agreement, R.id.tv_license, R.id.tv_logout, R.id.tv_privacy, R.id.tv_quit})
    public void onViewClicked(View view) {
        // Repeated fast taps on any item are dropped.
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_attended_agreement:
                ActivityNavigator.navigate(this, AgreementsActivity.class);
                break;
            case R.id.tv_license:
                Intent intent = new Intent(this, LicenseActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_privacy:
                ActivityNavigator.navigate(this, PrivacyActivity.class);
                break;
            case R.id.tv_logout:
                showLogoutDialog();
                break;
            case R.id.tv_quit:
                showQuitPrompt();
                break;
        }
    }

    public void showLogoutDialog() {
        // Offline, the tap returns silently and no dialog appears.
        if (NetworkUtils.isNetworkUnavailable(this)) return;

        ConfirmDialog.create(this,
                getString(R.string.login_out),
                getString(R.string.prompt_login_out),
                this::onLogoutConfirmed,
                this::onLogoutCancelled).show(getFragmentManager(), "LoginOut");
    }

    private void onLogoutConfirmed(View v) {
        loginOut = true;

        // While an upload runs, logout is deferred: the loading dialog stays up until onLoginOut
        // receives state 11.
        if (DetectDataManager.getInstance().isUploading()) {
            showLoading();
            return;
        }
        LogUtils.i(tag, "insertUserToParse parse isUploading " + DetectDataManager.getInstance().isUploading());

        LoginManager.processLoginOut(this);
    }

    private void onLogoutCancelled(View v) {
        loginOut = false;
    }

    private void showQuitPrompt() {
        // Offline, the quit flow does not start.
        if (NetworkUtils.isNetworkUnavailable(this)) return;

        // Not cancelable and with only a positive action, so leaving requires passing this prompt
        // and then the second warning.
        new PromptDialog.Builder(this)
                .setTitle(R.string.prompt_warn)
                .setMessage(R.string.prompt_be_careful_content)
                .setPositiveText(R.string.text_continue)
                .setCancelable(false)
                .setPositiveListener(this::onQuitConfirmed)
                .build()
                .show(getFragmentManager(), "QuitProjectDialog");
    }

    private void onQuitConfirmed(View view) {
        showQuitWarning();
    }

    private void showQuitWarning() {
        ConfirmDialog.create(this,
                R.string.prompt_warn,
                R.string.prompt_clear_warning,
                R.drawable.ic_pair_failed,
                this::startQuit)
                .show(getFragmentManager(), "warningDialog");

    }

    private void startQuit(View v) {
        // Rechecked at the last step because the network may have dropped while the dialogs were
        // open.
        if (!NetworkUtils.isNetworkAvailable()) {
            NetworkUtils.showNoNetworkTip(activity);
            return;
        }

        // This loading dialog closes on a Parse connection failure, on either quit failure
        // callback, or in finishQuitProject.
        showLoading();
        uploadUserInfo();
    }

    private void queryUserInfoFromParse() {
        // Picks the newest row with flag 0 and effective 1; getFirstInBackground passes either one
        // object or an exception to onParseQueried.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("USER_INFO_BEAN");
        query.whereEqualTo(UserInfoBeanDao.Properties.Flag.name, 0);
        query.whereEqualTo(UserInfoBeanDao.Properties.Effective.name, 1);
        query.orderByDescending("updatedAt");
        query.getFirstInBackground(this::onParseQueried);
    }

    private void onParseQueried(ParseObject object, ParseException e) {
        // Found: the row is marked effective 2 and saved, and the quit request follows from
        // onParseSaved.
        if (null != object) {
            LogUtils.i(tag, "parse null != object");
            object.put(UserInfoBeanDao.Properties.Effective.name, 2);

            object.saveInBackground(this::onParseSaved);
            return;
        }

        // No matching row means nothing to mark, so the quit continues; only a connection failure
        // stops the flow with a toast, and any other error still continues.
        if (ParseException.OBJECT_NOT_FOUND == e.getCode()) {
            LogUtils.i(tag, "parse 查询无数据");
            presenter.requestQuitProject(AppConfig.QUIT_PROJECT_TYPE);
        } else if (ParseException.CONNECTION_FAILED == e.getCode()) {
            LogUtils.e(tag, "parse " + Log.getStackTraceString(e) + e.getCode());
            hideLoading();
            showToast(getString(R.string.prompt_quit_project_fail));
        } else {
            LogUtils.e(tag, "parse " + Log.getStackTraceString(e) + e.getCode());
            presenter.requestQuitProject(AppConfig.QUIT_PROJECT_TYPE);
        }
    }

    /**
     * The save result is ignored; the quit request goes out whether or not the save succeeded.
     */
    private void onParseSaved(ParseException ignored) {
        presenter.requestQuitProject(AppConfig.QUIT_PROJECT_TYPE);
    }

    private void uploadUserInfo() {
        UserInfoBean userInfo = UserInfoDbManager.getInstance()
                .getCurrentUserInfo();
        // Without a local user record the upload is skipped and the flow goes straight to Parse.
        if (userInfo == null) {
            LogUtils.i(tag, "updateUserInfoToHiResearch null == userInfo ");
            queryUserInfoFromParse();
            return;
        }
        // The local bean is marked effective 2 before it is uploaded.
        userInfo.setEffective(2);
        HiResearchUploader.getInstance().updateUserInfo(userInfo, true, new UploadCallback(this));
    }

    @Override
    public void onQuitProjectSuccess() {
        LogUtils.i(tag, "onQuitProjectSuccess  ");
        finishQuitProject();
    }

    private void finishQuitProject() {
        // The loading dialog closes before project data is cleared and LoginManager.quitProject
        // runs.
        hideLoading();

        presenter.clearProjectData();
        LoginManager.quitProject();
        showToast(getString(R.string.prompt_quit_project_success));
    }

    @Override
    public void onQuitProjectFail(HttpMessageResponse response) {
        LogUtils.i(tag, "onQuitProjectFail response " + response);
        hideLoading();

        // HttpCodeUtils decides from the code whether a failure toast is shown.
        if (HttpCodeUtils.shouldShowFailure(this, response.getCode())) {
            showToast(getString(R.string.prompt_quit_project_fail));
        }
    }

    @Override
    public void onQuitProjectError(String errorMsg) {
        LogUtils.i(tag, "onQuitProjectError errorMsg " + errorMsg);
        hideLoading();
        showToast(getString(R.string.prompt_quit_project_fail));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(EventBusBean bean) {
        LogUtils.i(tag, "onLoginOut  bean " + bean);
        // Only state 11 with a pending logout acts; the flag is reset first so a repeated event
        // cannot log out twice.
        if (bean.getState() == 11) {
            if (loginOut) {
                loginOut = false;
                LoginManager.processLoginOut(this);
                hideLoading();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, balancing the registration made in parseIntent.
        EventBus.getDefault().unregister(this);

    }


}
