/*
 * Privacy settings screen with two on/off switches, one for the product improvement program and
 * one for hospital-visit consent, each backed by a flag in ProductImproveConfig. initViews reads
 * both flags into the switch icons and into switchStates, and click handling consults that map to
 * decide which way a tap toggles. Switching off takes effect at once. Switching on first shows a
 * confirmation dialog the user cannot dismiss without a button, and only its confirm button stores
 * the new value. A third control passes the check of health capability to HealthAppCheck.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.helper.health.HealthAppCheck;
import com.study.vascular.helper.privacy.ProductImproveConfig;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.utils.ClickFilter;
import com.obrora.extra.dialog.GeneralDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 隐私保护
 */
public class PrivacyActivity extends BaseActivity {
    @BindView(R.id.iv_join_switch)
    ImageView mIvJoinSwitch;
    @BindView(R.id.iv_user_visit)
    ImageView mIvVisitUser;

    /**
     * On/off state of each switch, keyed by its view id; every write goes through updateSwitch, so
     * the map and the shown icon stay in step.
     */
    private Map<Integer, Boolean> switchStates;

    @Override
    public void parseIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public void initViews() {
        setTitle(R.string.privacy);
        switchStates = new HashMap<>(3);
        //初始化用户体验计划按钮状态
        updateSwitch(mIvJoinSwitch, ProductImproveConfig.isJoinProductImprove());
        //初始化就医用户按钮状态
        updateSwitch(mIvVisitUser, ProductImproveConfig.isHospitalVisitAgreed());
    }

    /**
     * The one place a switch changes: it sets the on or off drawable and records the state for the
     * click handler. It persists nothing, so callers write ProductImproveConfig themselves.
     */
    private void updateSwitch(ImageView imageView, boolean isOpen) {
        imageView.setImageResource(isOpen ? R.drawable.notice_on : R.drawable.notice_off);
        switchStates.put(imageView.getId(), isOpen);
        LogUtils.i(tag, " initData 协议丢失");
    }

    @OnClick({R.id.tv_check_hwhealth_capability, R.id.iv_join_switch, R.id.iv_user_visit})
    public void onViewClicked(View view) {
        // Taps that ClickFilter reports as fast clicks are ignored entirely.
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        switch (view.getId()) {
            //关闭、打开用户体验计划
            case R.id.iv_join_switch:
                // Unboxing the stored Boolean relies on initViews having put an entry for this id.
                // A true state turns the program off at once; false only opens the dialog.
                if (switchStates.get(view.getId())) {
                    //关闭用户体验计划
                    setJoinEnabled(false);
                } else {
                    //打开用户体验计划
                    showJoinProductDialog();
                }
                break;
            //关闭、打开就医用户
            case R.id.iv_user_visit:
                // Turning consent off updates the icon and the stored flag right away, with no
                // dialog.
                if (switchStates.get(view.getId())) {
                    updateSwitch((ImageView) view, false);
                    ProductImproveConfig.setHospitalVisitAgreed(false);
                } else {
                    showHospitalVisitDialog();
                }
                break;
            //检测运动健康能力
            case R.id.tv_check_hwhealth_capability:
                HealthAppCheck.getInstance().checkCapability(PrivacyActivity.this);
                break;
            default:
                break;
        }
    }

    //打开关闭用户体验计划
    private void setJoinEnabled(boolean isOpen) {
        updateSwitch(mIvJoinSwitch, isOpen);
        ProductImproveConfig.setJoinProductImprove(isOpen);
    }

    /**
     * 打开用户体验提示的弹框
     */
    private void showJoinProductDialog() {
        // Cancel has no listener here, so cancelling leaves both the switch and the stored flag
        // off; setCancelable(false) keeps the dialog up until a button is pressed.
        new GeneralDialog.Builder(PrivacyActivity.this)
                .setTitle(R.string.prompt_warn)
                .setConfirmText(R.string.change_known)
                .setCancelText(R.string.cancel)
                .setSpannableMessage(new SpannableString(getString(R.string.join_product_improve_plan_tip)))
                .setCancelable(false)
                .setConfirmListener(v -> onJoinConfirmed(v))
                .build()
                .show(getFragmentManager(), "JoinProductDialog");
    }

    private void onJoinConfirmed(View view) {
        setJoinEnabled(true);
    }


    /**
     * Same confirmation flow as showJoinProductDialog, but for hospital-visit consent; the flag
     * changes only in onHospitalVisitConfirmed.
     */
    private void showHospitalVisitDialog() {
        new GeneralDialog.Builder(PrivacyActivity.this)
                .setTitle(R.string.prompt_warn)
                .setConfirmText(R.string.change_known)
                .setCancelText(R.string.cancel)
                .setSpannableMessage(new SpannableString(getString(R.string.agree_hospital_visit_tip)))
                .setCancelable(false)
                .setConfirmListener(v -> onHospitalVisitConfirmed(v))
                .build()
                .show(getFragmentManager(), "JoinProductDialog");
    }

    /**
     * Runs on confirm: shows the switch as on and stores consent as agreed.
     */
    private void onHospitalVisitConfirmed(View view) {
        updateSwitch(mIvVisitUser, true);
        ProductImproveConfig.setHospitalVisitAgreed(true);
    }
}
