/*
 * Lists the user records returned by UserInfoDbManager's uploaded-user query, and lets the user
 * open one, add one while there are fewer than 10, or delete one with a long press. The query runs
 * on every resume that has network, and its result refills users in place. A delete goes through
 * DeleteUserPresenter. On success the record is uploaded with effective set to 2, the local row
 * and that account's day and detect results are deleted, and the list is queried again. An expired
 * session starts a ParseLoginTask that repeats the same delete after login.
 */
package com.study.vascular.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseFragment;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.ui.activity.InputInfoActivity;
import com.study.vascular.ui.activity.PersonalInfoActivity;
import com.study.vascular.ui.adapter.FriendAdapter;
import com.study.vascular.ui.callback.PersonalInfoView;
import com.study.vascular.ui.detect.presenter.ParseLoginTask;
import com.study.vascular.ui.detect.presenter.DeleteUserPresenter;
import com.study.vascular.ui.dialog.DialogFactory;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.DialogUtils;
import com.study.vascular.utils.NetworkUtils;
import com.study.vascular.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FriendFragment extends BaseFragment implements DataCallback<List<UserInfoBean>>, PersonalInfoView {
    @BindView(R.id.rlv_friends)
    RecyclerView mRlvFriends;
    /**
     * This same list instance is handed to FriendAdapter. onSuccess refills it in place so
     * the adapter keeps seeing the data.
     */
    List<UserInfoBean> users;

    private FriendAdapter adapter;
    /**
     * Set only by onSessionExpired; released after a successful login and again in onDestroy.
     */
    private ParseLoginTask loginHelper;
    private UserInfoBean selectedUser;
    private DeleteUserPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_friends;
    }

    @Override
    public void parseArguments(Bundle data) {
        // Created here so that initViews can give the list to the adapter before any query result
        // exists.
        users = new ArrayList<>(0);
        presenter = new DeleteUserPresenter();
        addCallback(presenter);
    }

    @Override
    public void initViews(View rootView) {
        if (adapter == null) {
            adapter = new FriendAdapter(users, R.layout.item_friend);
            adapter.setClickable(true);
            mRlvFriends.setAdapter(adapter);
            mRlvFriends.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter.setOnItemClickListener(this::openPersonalInfo);
            adapter.setOnLongClickListener(this::showDeleteDialog);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void openPersonalInfo(UserInfoBean userInfoBean) {
        PersonalInfoActivity.start(activity, userInfoBean, 2);
    }

    private void showDeleteDialog(int position) {
        // Kept for confirmDelete, onSyncSuccess and the delete retried after login in
        // onSessionExpired.
        selectedUser = users.get(position);
        DialogFactory.showDeleteFriendDialog(activity, selectedUser.getUsername(), this::confirmDelete);
    }

    private void confirmDelete(View v) {
        // When the network check fails, no loading indicator is shown and no delete is sent.
        if (NetworkUtils.isNetworkUnavailable(activity)) return;
        showLoading();
        presenter.deleteUser(selectedUser);
    }

    public void onFragmentVisible() {

    }

    public void onSubViewClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without network no query runs, so the list keeps its last content.
        if (!NetworkUtils.isNetworkAvailable()) {
            NetworkUtils.showNoNetworkTip(activity);
        } else {
            UserInfoDbManager.getInstance().queryUploadedUserInfoAsync(this);
        }
    }

    @OnClick(R.id.tv_input_info)
    public void onClickView(View view) {
        if (ClickFilter.getInstance().isFastClick(view)) return;
        if (!NetworkUtils.isNetworkAvailable()) {
            NetworkUtils.showNoNetworkTip(activity);
        } else {
            // With 10 or more users a toast refuses the add; with 9 users InputInfoActivity still
            // opens.
            if (users.size() < 10) {
                InputInfoActivity.start(activity, 2);
            } else {
                ToastUtils.showLongToast(getString(R.string.concern_add_reach_upper_limit));
            }
        }
    }

    @Override
    public void onSuccess(List<UserInfoBean> data) {
        LogUtils.d(tag, "查询结果 data " + data);
        // Clearing and refilling the same list keeps the adapter's reference to it valid.
        users.clear();
        users.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable throwable) {
        LogUtils.d(tag, "查询失败");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginHelper != null) {
            loginHelper.release();
        }
    }

    @Override
    public void onSyncSuccess() {
        hideLoading();
        showToast("删除成功");
        // If the deleted record belongs to the current account, the current user info is reloaded
        // from the database and EventBusBean 7 is posted.
        if (selectedUser.getAccountId().equals(UserInfoManager.getInstance().getAccountId())) {
            UserInfoManager.getInstance().setUserInfo(UserInfoDbManager.getInstance().getCurrentUserInfo());
            EventBus.getDefault().post(new EventBusBean(7));
        }
        // The record is marked with effective 2 and sent to HiResearchUploader before its local
        // row and the account's stored results are deleted.
        selectedUser.setEffective(2);
        HiResearchUploader.getInstance().updateUserInfo(selectedUser, true);
        UserInfoDbManager.getInstance().deleteUserInfo(selectedUser);
        DayDetectStore.getInstance().deleteByAccountId(selectedUser.getAccountId());
        DetectResultStore.getInstance().deleteByAccountId(selectedUser.getAccountId());
        // Queries again so that the list drops the deleted user.
        UserInfoDbManager.getInstance().queryUploadedUserInfoAsync(this);
    }

    @Override
    public void onSyncError() {
        hideLoading();
        showToast("删除失败，请重试");
    }

    @Override
    public void onSessionExpired() {
        // Each expiry builds a new login task; on success it releases itself and repeats the
        // delete for the same selectedUser.
        loginHelper = new ParseLoginTask(this) {

            @Override
            public void onLoginSuccess() {
                loginHelper.release();
                LogUtils.d(tag, "ParseUser 登录成功 mUploadState ");
                presenter.deleteUser(selectedUser);
            }

            @Override
            public void onLoginFailed() {
                super.onLoginFailed();
                // The error dialog is posted to the UI thread through the activity.
                showLoginErrorOnUiThread();
            }
        };
        loginHelper.start();
    }

    private void showLoginErrorOnUiThread() {
        activity.runOnUiThread(this::showLoginErrorDialog);
    }

    private void showLoginErrorDialog() {
        DialogUtils.showLoginErrorDialog(activity);
    }
}
