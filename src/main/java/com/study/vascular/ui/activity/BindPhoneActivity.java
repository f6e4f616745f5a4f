/*
 * Lets the current user bind a phone number, or change the one already stored, by hosting one
 * BindPhoneFragment in mode 1 (no number yet) or mode 2 (existing number passed in). submitPhone,
 * the PhoneBindCallback entry point, sets the number on the loaded user bean and asks the
 * presenter to sync it. On success the bean is saved to the local database, EventBusBean 5 is
 * posted and the screen closes. An expired session first runs a login task, which then retries the
 * same sync.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.ui.callback.PersonalInfoView;
import com.study.vascular.ui.callback.PhoneBindCallback;
import com.study.vascular.ui.detect.presenter.ParseLoginTask;
import com.study.vascular.ui.detect.presenter.UserInfoSyncPresenter;
import com.study.vascular.ui.fragment.BindPhoneFragment;
import com.study.vascular.utils.DialogUtils;
import com.study.vascular.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class BindPhoneActivity extends BaseActivity implements PhoneBindCallback, PersonalInfoView {

    private UserInfoSyncPresenter presenter;
    private UserInfoBean userInfo;
    private String phoneNumber;
    private ParseLoginTask loginTask;

    @Override
    public int getLayoutId() {
        return R.layout.layout_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void parseIntent(Intent intent) {
        presenter = new UserInfoSyncPresenter();
        addCallback(presenter);
        // Loaded once here; every later step edits and syncs this same bean.
        userInfo = UserInfoDbManager.getInstance().getCurrentUserInfo();
    }

    @Override
    public void initViews() {
        // Without a stored user there is nothing to edit or sync, so the screen finishes before
        // any fragment is added.
        if (userInfo == null) {
            finish();
            LogUtils.e("initView userInfo is null");
            return;
        }
        phoneNumber = userInfo.getPhoneNumber();
        // A null or empty stored number picks bind mode; any other value picks change mode and
        // hands the old number to the fragment.
        if (TextUtils.isEmpty(phoneNumber)) {
            showBindFragment();
        } else {
            showChangeFragment();
        }
    }

    private void showBindFragment() {
        setTitleText(getString(R.string.bind_phone_num));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, BindPhoneFragment.newInstanceWithType(1))
                .commit();
    }

    private void showChangeFragment() {
        setTitleText(getString(R.string.mine_change_phone_num));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, BindPhoneFragment.newInstanceWithPhone(2, phoneNumber))
                .commit();
    }

    @Override
    public void submitPhone(String phoneNumber) {
        showLoading();
        if (NetworkUtils.isNetworkAvailable()) {
            // Only the in-memory bean changes here. The database is written in onSyncSuccess, so
            // on failure the bean keeps the new number but the stored record does not.
            userInfo.setPhoneNumber(phoneNumber);
            presenter.syncUserInfo(userInfo);
        } else {
            hideLoading();
            NetworkUtils.showNoNetworkTip(this);
        }
    }

    @Override
    public void onSyncSuccess() {
        LogUtils.e(tag, "上传成功：");
        showToastRes(R.string.bind_success);
        // The edited bean is persisted only after the server accepted it, so the local record
        // never holds a number that failed to upload.
        UserInfoDbManager.getInstance().saveUserInfo(userInfo);
        EventBus.getDefault().post(new EventBusBean(5));
        finish();
    }

    @Override
    public void onSyncError() {
        hideLoading();
        showToast("个人信息保存失败，请重试");
    }


    @Override
    public void onSessionExpired() {
        // 开始上传数据
        loginTask = new ParseLoginTask(this) {

            @Override
            public void onLoginSuccess() {
                // Releases the task, then resends the bean, which still carries the number set in
                // submitPhone.
                loginTask.release();
                LogUtils.i(tag, "ParseUser 登录成功 mUploadState ");
                presenter.syncUserInfo(userInfo);
            }

            @Override
            public void onLoginFailed() {
                super.onLoginFailed();
                // After a failed re-login the sync is abandoned and the main page is opened
                // instead.
                showMainPage();
            }
        };
        loginTask.start();
    }

    private void showMainPage() {
        // runOnUiThread runs the call at once when already on the UI thread and posts it there
        // otherwise, so the thread the login callback uses does not matter.
        runOnUiThread(this::openMainPage);
    }

    private void openMainPage() {
        DialogUtils.openMainPage(this);
    }
}
