/*
 * Shows the signed-in user's summary (name, masked phone number, avatar, and a red dot or grey
 * arrow on the profile row) and sends taps on the menu rows to other screens. initData reads the
 * current user from UserInfoDbManager and fills the views. It runs again whenever an EventBus
 * event arrives with state 5 or 6. The fragment registers with EventBus in parseArguments and
 * unregisters in onDestroy. The update-check row and the friends row start asynchronous work whose
 * results come back through the overridden callbacks at the end of the class.
 */
package com.study.vascular.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.upload.AppUpdateChecker;
import com.study.vascular.base.BaseFragment;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.ui.activity.AboutActivity;
import com.study.vascular.ui.activity.BindPhoneActivity;
import com.study.vascular.ui.activity.FriendActivity;
import com.study.vascular.ui.activity.HelpActivity;
import com.study.vascular.ui.activity.PersonalInfoActivity;
import com.study.vascular.ui.activity.QuestionAdviceActivity;
import com.study.vascular.ui.activity.SettingActivity;
import com.study.vascular.ui.activity.VisitResultsActivity;
import com.study.vascular.ui.detect.contract.BannerContract;
import com.study.vascular.ui.detect.presenter.BannerPresenter;
import com.study.vascular.utils.ActivityNavigator;
import com.study.vascular.utils.DialogUtils;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.NetworkUtils;
import com.study.vascular.utils.PhoneMasker;
import com.study.vascular.utils.PermissionUtils;
import com.study.vascular.utils.BitmapUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的页面
 */
public class MineFragment extends BaseFragment implements
        View.OnClickListener,
        BannerContract.BannerView,
        PermissionUtils.PermissionCallback {

    @BindView(R.id.image_head)
    CircleImageView mCivAvatar;
    @BindView(R.id.ll_personal_profile)
    TextView mLlProfile;
    @BindView(R.id.mine_tv_pick)
    TextView mTvUserName;
    @BindView(R.id.tv_phone_num)
    TextView mTvPhoneNumber;

    /**
     * Created in parseArguments, so the friends row needs parseArguments to have run first.
     */
    private BannerPresenter presenter;
    /**
     * Set when an update check starts and cleared by resetChecking, which runs 200 ms after
     * resetCheckingDelayed is called.
     */
    private boolean isChecking = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initViews(View view) {

    }

    @Override
    public void initListeners(View view) {

    }

    @Override
    public void parseArguments(Bundle savedInstanceState) {
        // The isRegistered guard lets parseArguments run more than once without registering twice,
        // since EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        presenter = new BannerPresenter();
        addCallback(presenter);
    }

    @Subscribe
    public void onQuerySuccess(EventBusBean bean) {
        LogUtils.d(tag, "onQureySuccess bean " + bean);
        // Any state other than 5 or 6 is only logged, and the views keep their current content.
        if (bean.getState() == 6 || bean.getState() == 5)
            initData();
    }

    //更新界面数据
    @Override
    public void initData() {
        UserInfoBean userInfo = UserInfoDbManager.getInstance().getCurrentUserInfo();
        LogUtils.d(tag, "reFreshView bean " + userInfo);
        // With no stored user, the views keep whatever they showed before.
        if (userInfo == null) return;
        Drawable infoDrawable = activity.getDrawable(R.drawable.ic_mine_information);
        // setCompoundDrawablesRelative uses each drawable's existing bounds, so the bounds are set
        // to the intrinsic minimum size first, or the icon would not appear.
        infoDrawable.setBounds(0, 0, infoDrawable.getMinimumWidth(), infoDrawable.getMinimumHeight());
        // A null or empty province puts a red circle at the end of the profile row; any other
        // value puts the grey arrow there.
        if (userInfo.getProvince() == null || userInfo.getProvince().isEmpty()) {
            Drawable circleDrawable = activity.getDrawable(R.drawable.circle_red);
            circleDrawable.setBounds(0, 0, circleDrawable.getMinimumWidth(), circleDrawable.getMinimumHeight());
            mLlProfile.setCompoundDrawablesRelative(infoDrawable, null, circleDrawable, null);
        } else {
            Drawable arrowDrawable = activity.getDrawable(R.drawable.ic_arrow_right_gray);
            arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
            mLlProfile.setCompoundDrawablesRelative(infoDrawable, null, arrowDrawable, null);
        }
        mTvUserName.setText(userInfo.getUsername());
        mTvPhoneNumber.setText(PhoneMasker.maskPhone(userInfo.getPhoneNumber()));
        String photoPath = userInfo.getUserPhoto();
        // An empty path leaves the avatar unchanged. A path that fails to decode falls back to the
        // small default avatar.
        if (!TextUtils.isEmpty(photoPath)) {
            Bitmap bitmap = BitmapUtils.loadBitmap(photoPath);
            if (bitmap != null)
                mCivAvatar.setImageBitmap(bitmap);
            else
                mCivAvatar.setImageResource(R.drawable.ic_avatar_small);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @OnClick({R.id.ll_personal_profile, R.id.ll_bind_num, R.id.ll_question_advise, R.id.ll_about,
            R.id.ll_check_update, R.id.ll_help_question, R.id.ll_setting, R.id.ll_treat_result,
            R.id.ll_friends_family_account})
    public void onViewClicked(View view) {
        // Taps that ClickFilter treats as too fast for this view are dropped before any row is
        // handled.
        if (ClickFilter.getInstance().isFastClick(view))
            return;
        switch (view.getId()) {
            case R.id.ll_personal_profile:
                PersonalInfoActivity.start(activity, UserInfoDbManager.getInstance().getCurrentUserInfo(), 1);
                break;
            case R.id.ll_bind_num:
                ActivityNavigator.navigate(activity, BindPhoneActivity.class);
                break;
            case R.id.ll_question_advise:
                ActivityNavigator.navigate(activity, QuestionAdviceActivity.class);
                break;
            case R.id.ll_about:
                ActivityNavigator.navigate(activity, AboutActivity.class);
                break;
            case R.id.ll_check_update:
                LogUtils.d(tag, " onViewClicked isChecking " + isChecking);
                // The isChecking guard applies only while the network is available; without a
                // network, each tap sets the flag and starts the check again.
                if (NetworkUtils.isNetworkAvailable()) {
                    if (isChecking)
                        return;
                }
                isChecking = true;
                // The fragment passes itself as the callback, and its resetCheckingDelayed
                // override later clears the flag.
                AppUpdateChecker.getInstance().checkAppUpdate(activity, false, this);
                break;
            case R.id.ll_help_question:
                ActivityNavigator.navigate(activity, HelpActivity.class);
                break;
            case R.id.ll_setting:
                ActivityNavigator.navigate(activity, SettingActivity.class);
                break;
            case R.id.ll_treat_result:
                ActivityNavigator.navigate(activity, VisitResultsActivity.class);
                break;
            case R.id.ll_friends_family_account:
                // This row does not navigate directly: the presenter's answer arrives through
                // showNext, which opens the friends screen, or through showRedirect.
                presenter.loadData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void resetChecking() {
        isChecking = false;
    }

    @Override
    public void resetCheckingDelayed() {
        // postDelayed on a view runs resetChecking on the main thread 200 ms later, so a second
        // check cannot start in that window while the network is up.
        mCivAvatar.postDelayed(this::resetChecking, 200);
    }

    @Override
    public void showNext() {
        ActivityNavigator.navigate(activity, FriendActivity.class);
    }

    private void showLoginErrorDialog() {
        DialogUtils.showLoginErrorDialog(activity);
    }

    @Override
    public void showRedirect() {
        // runOnUiThread lets this callback show the dialog even when it is called from a
        // background thread.
        activity.runOnUiThread(this::showLoginErrorDialog);
    }
}
