/*
 * Edits one person's name, height and weight and saves them in stages. The record arrives as a
 * parcelable extra; a save click validates the fields, writes them into the record and hands the
 * record to UserInfoSyncPresenter. On success the record goes to UserInfoManager (for the
 * account's own record), to the local database and to HiResearchUploader, and an EventBus event 6
 * is posted before the screen closes. An expired session runs a ParseLoginTask and retries the
 * sync once the login succeeds.
 */
package com.study.vascular.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.ui.callback.PersonalInfoView;
import com.study.vascular.ui.detect.presenter.ParseLoginTask;
import com.study.vascular.ui.detect.presenter.UserInfoSyncPresenter;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.utils.NetworkUtils;

/**
 * Shows a person's data (the account's own or a relative's) and saves the edited name, height and
 * weight on Parse, then locally and on the research platform.
 */
public class PersonalInfoActivity extends BaseActivity implements PersonalInfoView {

    @BindView(R.id.et_info_name)
    EditText mEtName;
    @BindView(R.id.et_info_height)
    EditText mEtHeight;
    @BindView(R.id.et_info_weight)
    EditText mEtWeight;
    @BindView(R.id.tv_info_birthday)
    TextView mTvBirthday;

    /**
     * The record being edited. Its fields change only after validation passes, just before
     * syncing.
     */
    private UserInfoBean userInfo;
    private UserInfoSyncPresenter presenter;
    private ParseLoginTask loginTask;

    /**
     * @param from 0 the measurement screen, 1 the Mine tab, 2 the family list (the screen is the same)
     */
    public static void start(Activity activity, UserInfoBean user, int from) {
        Intent starter = new Intent(activity, PersonalInfoActivity.class);
        starter.putExtra("user_info", user);
        activity.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_info;
    }

    @Override
    public void parseIntent(Intent intent) {
        userInfo = intent.getParcelableExtra("user_info");
        presenter = new UserInfoSyncPresenter();
        addCallback(presenter);
    }

    @Override
    public void initViews() {
        // Without a record there is nothing to edit, so the screen closes before any field is
        // touched.
        if (userInfo == null) {
            finish();
            return;
        }
        setTitleRes(R.string.personal_info);
        mEtName.setText(userInfo.getUsername());
        mEtHeight.setText(String.valueOf(userInfo.getHeight()));
        mEtWeight.setText(String.valueOf(userInfo.getBodyweight()));
        mTvBirthday.setText(userInfo.getBirthDate());
    }

    @OnClick(R.id.btn_info_save)
    public void onSaveClicked() {
        String name = mEtName.getText().toString().trim();
        // The name must be non-empty after trimming, and both numbers must be non-empty digit
        // strings. isDigitsOnly accepts the empty string, hence the separate length checks.
        if (TextUtils.isEmpty(name) || !TextUtils.isDigitsOnly(mEtHeight.getText())
                || !TextUtils.isDigitsOnly(mEtWeight.getText()) || mEtHeight.length() == 0 || mEtWeight.length() == 0) {
            showToastRes(R.string.personal_info_invalid);
            return;
        }
        // With no network the click is dropped here, before anything changes.
        if (NetworkUtils.isNetworkUnavailable(this)) {
            return;
        }
        showLoading();
        userInfo.setUsername(name);
        userInfo.setHeight(Integer.parseInt(mEtHeight.getText().toString()));
        userInfo.setBodyweight(Integer.parseInt(mEtWeight.getText().toString()));
        presenter.syncUserInfo(userInfo);
    }

    @Override
    public void onSyncSuccess() {
        hideLoading();
        // The account's own record also refreshes the in-memory user.
        if (userInfo.getFlag() == 0) {
            UserInfoManager.getInstance().setUserInfo(userInfo);
        }
        // The record is saved locally only after the remote sync succeeds, so the database holds
        // values the sync accepted.
        UserInfoDbManager.getInstance().saveUserInfo(userInfo);
        HiResearchUploader.getInstance().updateUserInfo(userInfo, true);
        EventBusBean.post(6);
        showToastRes(R.string.personal_info_saved);
        finish();
    }

    @Override
    public void onSyncError() {
        hideLoading();
        showToastRes(R.string.personal_info_save_failed);
    }

    @Override
    public void onSessionExpired() {
        // Each expiry creates a new task that retries the same sync on login and falls back to the
        // error path on failure. The task is released in onDestroy.
        loginTask = new ParseLoginTask(this) {
            @Override
            public void onLoginSuccess() {
                presenter.syncUserInfo(userInfo);
            }

            @Override
            public void onLoginFailed() {
                super.onLoginFailed();
                onSyncError();
            }
        };
        loginTask.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginTask != null) {
            loginTask.release();
        }
    }
}
