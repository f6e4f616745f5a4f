/*
 * Base for the app's fragments. onCreate parses arguments, and onCreateView inflates getLayoutId
 * once and keeps that root for later view re-creations. onViewCreated calls initViews,
 * initListeners and initData in that order, and onDestroyView detaches presenters, unbinds
 * ButterKnife and hides the loading dialog. It can also add a status-bar-height spacer at the top,
 * shows toasts on the host activity's UI thread, and forwards permission results to
 * EasyPermissions, showing an app-settings dialog when a permission is permanently denied.
 */
package com.study.vascular.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseFragment extends Fragment implements FragmentContract,
        BaseView, EasyPermissions.PermissionCallbacks {
    protected String tag;
    /**
     * Set in onAttach; the toast helpers use it, so they need the fragment to have been attached.
     */
    protected Activity activity;
    List<BasePresenter> callbacks = new ArrayList<>(0);
    private Unbinder unbinder;
    /**
     * Kept after onDestroyView, so coming back from the back stack reuses the same view tree with
     * its state instead of inflating again.
     */
    private ViewGroup rootGroup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = this.getClass().getSimpleName();
        parseArguments(getArguments());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflation happens only on the first call. Later calls return the same root view, bound
        // again because onDestroyView unbinds it.
        if (rootGroup == null) {
            rootGroup = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
            ViewGroup parent = (ViewGroup) rootGroup.getParent();
            if (parent != null) {
                parent.removeView(rootGroup);
            }
            tag = this.getClass().getSimpleName();
        }
        // Bound on every call because onDestroyView unbinds; the unbinder from the previous view
        // lifecycle is replaced here.
        unbinder = ButterKnife.bind(this, rootGroup);
        return rootGroup;
    }

    /**
     * Runs only once: after the first call statusBarView is non-null, so later colors are ignored.
     * A RelativeLayout root gets top padding of the status bar height, and the spacer is not added
     * to it. Other roots get the spacer as their first child. Called before onCreateView, the
     * spacer is created but never added.
     */
    protected void setStatusBarColor(int color) {
        if (statusBarView == null){
            statusBarView = new View(getContext());
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getStatusBarHeight(getActivity());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.requestLayout();
            if (rootGroup != null){
                if (rootGroup instanceof RelativeLayout){
                    rootGroup.setPadding(0, height, 0, 0);
                }else {
                    rootGroup.addView(statusBarView, 0);
                }
            }
            statusBarView.setBackgroundColor(color);
        }
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels; returns 0 when the fragment has
     * no activity.
     */
    private static int getStatusBarHeight(Activity activity) {
        int result = 0;
        if (activity != null) {
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Unlike the activity version, this always attaches the presenter before recording it.
     */
    protected void addCallback(BasePresenter callback) {
        callback.attachView(this);
        callbacks.add(callback);
    }

    /**
     * Returns null while the fragment is not attached to an activity.
     */
    public Context getAttachedContext() {
        return getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners(view);
        initData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView(){
        // Presenters are detached on each view teardown but stay in callbacks.
        for (BasePresenter callback : callbacks) {
            callback.detachView();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        hideLoading();
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        /* 将结果转发给EasyPermissions，用于处理权限回调 */
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {

        LogUtils.i(tag, "onPermissionsDenied->权限被禁止：" + perms);
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            /* 第二次提示用户开启权限 */
            new AppSettingsDialog.Builder(this)
                    .setTitle(getPermissionRationale())
                    .setRationale(getPermanentlyDeniedMessage())
                    .build()
                    .show();
        }
    }

    private String getPermissionRationale() {
        return getString(R.string.permission_require);
    }

    public String getPermanentlyDeniedMessage() {
        return getString(R.string.permission_permanently_denied);
    }

    private Dialog loadingDialog;

    /**
     * Builds the dialog on the host activity on first use and calls show on every call without
     * checking whether it is already showing.
     */
    public void showLoading() {
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Dismisses on the calling thread and drops the instance, so the next showLoading creates
        // a new dialog.
        if (loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected View statusBarView;

    /**
     * 显示Toast
     *
     * @param message 文案
     */
    private void makeToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }


    public void showToast(String message) {
        // Runs on the host activity's UI thread, so it can be called from background threads once
        // attached.
        activity.runOnUiThread(() -> makeToast(message));
    }


    /**
     * 显示Toast
     *
     * @param messageId 文案ID
     */
    private void makeToastRes(int messageId) {
        // Uses the resource-id overload of Toast.makeText, so the string is resolved against the
        // activity.
        Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
    }


    public void showToastRes(int messageId) {
        activity.runOnUiThread(() -> makeToastRes(messageId));
    }
}
