/*
 * Base for the app's activities. onCreate runs a fixed sequence: it registers the activity in
 * ActivityStack, applies optional fullscreen, calls parseIntent, inflates the layout (wrapped
 * under a toolbar when hasToolbar is true) and binds views, then calls afterBindView, initData and
 * initViews, which subclasses fill in. Presenters added with addCallback are detached, ButterKnife
 * is unbound and the RxJava subscriptions in disposables are disposed when the activity goes away.
 * It also holds one lazily created loading dialog, toast helpers that run on the UI thread,
 * right-side toolbar actions and EasyPermissions handling, and shows a floating back-to-source
 * button while BackToIntentSwitch is enabled.
 */
package com.study.vascular.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.study.common.log.LogUtils;
import com.study.common.utils.BackToIntentSwitch;
import com.study.common.utils.HealthAppUtils;
import com.study.common.utils.Utils;
import com.study.vascular.R;
import com.study.vascular.helper.ActivityStack;
import com.study.vascular.ui.dialog.LoadingDialog;
import com.study.vascular.ui.view.BackToIntentView;
import com.study.vascular.utils.MathUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends AppCompatActivity
        implements ActivityContract, BaseView, EasyPermissions.PermissionCallbacks {
    /**
     * Simple class name, set in onCreate and used as the log tag in onPermissionsDenied.
     */
    protected String tag;
    /**
     * Set to this in onCreate; getActivityContext and the back-to-source click handler read it.
     */
    protected Activity activity;

    /**
     * view回调集合
     */
    protected List<BasePresenter> callbacks = new ArrayList<>(0);

    /**
     * ButterKnife
     */
    private Unbinder unbinder;

    /**
     * 数据管理集合 p管理器
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Cached by setRightText and read by setRightVisible; it stays null until setRightText finds
     * tv_right in the layout.
     */
    private TextView rightTextView;
    private ImageView rightImageView;

    /**
     * loading dialog
     */
    private LoadingDialog loadingDialog;
    /**
     * Created on first use and reused, so onCreate and onNewIntent show the same overlay rather
     * than stacking new ones.
     */
    private BackToIntentView backToIntentView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupBackToIntent();
        tag = this.getClass().getSimpleName();
        activity = BaseActivity.this;
        // Pushed here and removed in onDestroy, so ActivityStack holds exactly the activities
        // between those two calls.
        ActivityStack.getInstance().pushActivity(this);
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        parseIntent(getIntent());
        // A layout id of 0 means the subclass supplies no layout: setContentView is skipped and
        // unbinder stays null, which onDestroy checks before unbinding.
        if (getLayoutId() != 0) {
            // This goes through the override below, so the toolbar wrapper and setSupportActionBar
            // are applied here.
            setContentView(getLayoutId());
            unbinder = ButterKnife.bind(this);
        }
        // afterBindView runs only after binding, so bound view fields are already set; initData
        // then runs before initViews.
        afterBindView();

        initData();
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-shows the overlay if the switch was turned on again, but parseIntent is
        // not run for it.
        setupBackToIntent();
    }

    /**
     * Does nothing while the switch is off. A click returns to the source app through
     * HealthAppUtils, hides the overlay and turns the switch off, so later onCreate or onNewIntent
     * calls do not show it again.
     */
    private void setupBackToIntent() {
        if (BackToIntentSwitch.isEnabled()) {
            if (backToIntentView == null) {
                backToIntentView = new BackToIntentView(this);
            }
            backToIntentView.show();

            // Set again on every call, replacing the previous listener on the reused view.
            backToIntentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HealthAppUtils.backToSourceApp(activity);
                    backToIntentView.hide();
                    BackToIntentSwitch.setEnabled(false);
                }
            });
        }
    }

    /**
     * With a toolbar, the content goes into a vertical LinearLayout below the toolbar layout. That
     * layout must contain R.id.toolbar, because setupToolbar looks it up to install it as the
     * action bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        if (hasToolbar()) {
            LinearLayout rootView = new LinearLayout(this);
            rootView.setOrientation(LinearLayout.VERTICAL);

            LayoutInflater inflater = LayoutInflater.from(this);

            View toolbarView = inflater.inflate(getToolbarLayoutId(), rootView, false);
            rootView.addView(toolbarView);

            // Inflating against rootView without attaching gives the content root LinearLayout
            // layout params taken from its XML attributes, which the next call passes on.
            View contentLayout = inflater.inflate(layoutResID, rootView, false);

            rootView.addView(contentLayout, contentLayout.getLayoutParams());
            super.setContentView(rootView);
            setupToolbar();
        } else {
            super.setContentView(layoutResID);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Subclasses return true to get FLAG_FULLSCREEN, which onCreate sets before any content view
     * is installed.
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Also decides disposal timing: true disposes subscriptions in onStop, false only in
     * onDestroy.
     */
    public boolean isBackEnabled() {
        return true;
    }

    protected void addCallback(BasePresenter callback) {
        addCallback(callback, true);
    }

    /**
     * With isAttach false the presenter is only recorded; onDestroy still calls detachView on it
     * like every other entry.
     */
    protected void addCallback(BasePresenter callback, boolean isAttach) {
        if (isAttach) {
            callback.attachView(this);
        }
        callbacks.add(callback);
    }

    protected int getToolbarLayoutId() {
        return R.layout.toolbar_layout;
    }

    public boolean hasToolbar() {
        return true;
    }

    protected void setTitleRes(int res) {
        setTitleText(getResources().getString(res));
    }

    /**
     * Writes into tv_title when the layout has one; otherwise the text becomes the activity title.
     */
    protected void setTitleText(String title) {
        TextView tvTitle = findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        } else {
            setTitle(MathUtils.substring(title, 0, title.length()));
        }
    }

    /**
     * Does nothing if the layout lacks tv_right. Otherwise hasRight sets visibility and clicks go
     * to onRightClick.
     */
    protected void setRightText(int rightTextRes, boolean hasRight) {
        rightTextView = findViewById(R.id.tv_right);
        if (rightTextView != null) {
            setRightVisible(hasRight);
            rightTextView.setText(rightTextRes);
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightClick(v);
                }
            });
        }
    }

    /**
     * Posted to the UI thread so it can be called from any thread. It has no effect until
     * setRightText has found the view.
     */
    protected void setRightVisible(boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rightTextView != null) {
                    rightTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * The icon view is looked up once and cached; each call sets the image, makes it visible and
     * routes clicks to onRightClick.
     */
    protected void setRightIcon(int resource) {
        if (rightImageView == null) {
            rightImageView = findViewById(R.id.iv_right);
        }
        if (rightImageView != null) {
            rightImageView.setImageResource(resource);
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setOnClickListener(this::dispatchRightClick);
        }
    }

    private void dispatchRightClick(View v) {
        onRightClick(v);
    }

    /**
     * 右侧按钮点击事件
     */
    protected void onRightClick(View v) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through navigateBack, so subclasses can override back
        // navigation in one place.
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void navigateBack() {
        onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 如果是二级页面，那么就在onStop()方法中取消所有Disposable,一级页面会在onDestroy()取消
        if (disposables != null && isBackEnabled()) {
            // A disposed CompositeDisposable disposes anything added to it later at once, so after
            // this runs, new subscriptions added to disposables end immediately.
            disposables.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup order: leave the stack, detach presenters, unbind views, dispose subscriptions,
        // then dismiss any loading dialog.
        ActivityStack.getInstance().removeActivity(this);
        for (BasePresenter callback : callbacks) {
            callback.detachView();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        // 如果是一级页面,那么就在onDestroy()方法中取消所有Disposable
        if (disposables != null) {
            disposables.dispose();
        }
        hideLoading();
    }

    public void initData() {
    }

    public void initViews() {
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        /* 将结果转发给EasyPermissions，用于处理权限回调 */
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call back onPermissionsGranted or onPermissionsDenied on
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {
        LogUtils.i(tag, "onPermissionsDenied->权限被禁止：" + perms);
        // The settings dialog appears only when at least one denied permission can no longer be
        // requested; otherwise the denial is only logged.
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

    public void showLoading() {
        showLoadingDialog(false);
    }

    /**
     * cancelable takes effect only when the dialog is created. Later calls keep the first setting
     * until hideLoading drops the dialog.
     */
    protected void showLoadingDialog(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(cancelable);
        }
        // Repeated calls while the dialog is visible show nothing new, so one dialog covers
        // overlapping loads.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // The check runs on the calling thread and the dismissal on the UI thread. Clearing the
        // field there makes the next showLoading build a fresh dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            runOnUiThread(this::dismissLoading);
        }
    }

    private void dismissLoading() {
        // A second posted dismissal finds the dialog already dropped.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Needs a dialog that showLoading or showLoadingDialog created and hideLoading has not yet
     * cleared, since loadingDialog is null otherwise.
     */
    protected void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        loadingDialog.setOnKeyListener(onKeyListener);
    }


    public Context getActivityContext() {
        return activity;
    }

    /**
     * 显示Toast
     *
     * @param messageId 文案ID
     */
    private void makeToastRes(int messageId) {
        // The string is resolved through the application context from Utils.getApp().
        Toast.makeText(this, Utils.getApp().getString(messageId), Toast.LENGTH_LONG).show();
    }

    public void showToastRes(int messageId) {
        // Safe to call from any thread, since the toast is built on the UI thread.
        runOnUiThread(() -> makeToastRes(messageId));
    }

    /**
     * 显示Toast
     *
     * @param message 文案
     */
    private void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


    public void showToast(String message) {
        runOnUiThread(() -> makeToast(message));
    }
}
