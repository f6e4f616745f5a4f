/*
 * Screen for entering a phone number, either a first binding (type 1) or a change of an existing
 * number (type 2); any other type finishes the hosting activity. Two flags gate the Next button:
 * isPhoneValid, recomputed after every text edit, and isAgreed, flipped by the agreement icon.
 * Both paths call updateNextButton. On Next the number must pass PhoneChecker.isPhoneNumber and
 * the network must be available. The number then goes to the hosting activity through
 * PhoneBindCallback.submitPhone, so the host is expected to implement that interface.
 */
package com.study.vascular.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseFragment;
import com.study.vascular.ui.activity.PhoneStatementActivity;
import com.study.vascular.ui.callback.PhoneBindCallback;
import com.study.vascular.ui.dialog.DialogFactory;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.NetworkUtils;
import com.study.vascular.utils.PhoneChecker;
import com.study.vascular.utils.PhoneMasker;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneFragment extends BaseFragment {

    /**
     * Result of PhoneChecker.isInputValid on the latest text.
     */
    private boolean isPhoneValid;
    /**
     * True from the start for type 1; otherwise false until the agreement icon is tapped.
     */
    private boolean isAgreed;

    @BindView(R.id.ll_change_tips)
    LinearLayout mLlChangeTips;
    @BindView(R.id.et_phone_num_change)
    EditText mEtPhoneNumChange;
    @BindView(R.id.tv_phone_num_change)
    TextView mTvPhoneNumChange;
    @BindView(R.id.iv_delete_changed)
    ImageView mIvDelete;
    @BindView(R.id.btn_next)
    Button mBtnNext;
    @BindView(R.id.iv_tips_bind)
    ImageView mIvTipsBind;
    @BindView(R.id.tv_tips_bind)
    TextView mTvTipsBind;

    private PhoneBindCallback callback;

    private int mType = 0;
    private String mPhoneNum = "";

    public BindPhoneFragment() {
    }

    /**
     * Used for first binding; no current number is stored.
     */
    public static BindPhoneFragment newInstanceWithType(int type) {

        BindPhoneFragment fragment = new BindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Carries the current number, which parseArguments reads only when type is 2.
     */
    public static BindPhoneFragment newInstanceWithPhone(int type, String number) {

        BindPhoneFragment fragment = new BindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("phone_num", number);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        // Arguments must be non-null here. A missing type reads as 0, and initViews then finishes
        // the activity.
        mType = arguments.getInt("type");

        // If the host does not implement PhoneBindCallback, callback stays null.
        if (activity instanceof PhoneBindCallback) {
            callback = (PhoneBindCallback) activity;
        }

        if (mType == 2) {
            mPhoneNum = arguments.getString("phone_num");
        }
    }

    @Override
    public void initViews(View rootView) {
        // Type 1 presets agreement, so only valid input is needed to enable Next.
        if (mType == 1) {
            // 首次绑定
            isAgreed = true;
            mTvPhoneNumChange.setText(getString(R.string.input_bind_num));
            mLlChangeTips.setVisibility(View.GONE);
        } else if (mType == 2) {
            // 修改绑定的手机号码
            mLlChangeTips.setVisibility(View.VISIBLE);
            // 显示的需要进行脱敏处理
            String num = String.format(getString(R.string.mine_bind_new_num), PhoneMasker.maskPhone(mPhoneNum));
            SpannableString phoneNum = new SpannableString(num);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#588AFF"));
            // Colors from character 12 over as many characters as the raw number has. The result
            // depends on the layout of the mine_bind_new_num text and on the masked number keeping
            // the raw length.
            phoneNum.setSpan(span, 12, mPhoneNum.length() + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvPhoneNumChange.setText(phoneNum);

            String tip = getString(R.string.mine_read_agree_statement);
            SpannableString spannableString = new SpannableString(tip);
            // Colors the agreement text from character 7 to its end, reusing the same color span.
            spannableString.setSpan(span, 7, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvTipsBind.setText(spannableString);
        } else {
            activity.finish();
        }
        // Next starts disabled for every type until the text watcher finds valid input.
        mBtnNext.setEnabled(false);
        mBtnNext.setClickable(false);

    }

    @Override
    public void initData() {

    }

    /**
     * Decides whether Next is enabled; the Next handler separately applies
     * PhoneChecker.isPhoneNumber before submitting.
     */
    private boolean isPhoneNumValid() {
        String phoneNum = mEtPhoneNumChange.getText().toString();
        return PhoneChecker.isInputValid(phoneNum);
    }

    /**
     * Next is enabled only when both flags are true. For example, a valid number without agreement
     * keeps it disabled.
     */
    private void updateNextButton() {
        if (!isAgreed || !isPhoneValid) {
            mBtnNext.setEnabled(false);
            mBtnNext.setClickable(false);
        } else {
            mBtnNext.setEnabled(true);
            mBtnNext.setClickable(true);
        }
    }

    @Override
    public void initListeners(View rootView) {

        mEtPhoneNumChange.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the programmatic clear by the delete icon.
                isPhoneValid = isPhoneNumValid();
                updateNextButton();
            }
        });
    }

    @OnClick({R.id.btn_next, R.id.iv_delete_changed, R.id.iv_tips_bind, R.id.tv_tips_bind})
    public void onViewClicked(View view) {
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_tips_bind:
                activity.startActivity(new Intent(activity, PhoneStatementActivity.class));
                break;
            case R.id.iv_tips_bind:
                // Flips agreement, refreshes the button, then shows pwd_right when agreed or
                // iv_no_agree when not.
                isAgreed = !isAgreed;
                updateNextButton();
                if (isAgreed) {
                    mIvTipsBind.setImageResource(R.drawable.pwd_right);
                } else {
                    mIvTipsBind.setImageResource(R.drawable.iv_no_agree);
                }
                break;
            case R.id.btn_next:
                LogUtils.i(tag, " isReadAndAgree " + isAgreed + " isChecked " + isPhoneValid);
                if (isAgreed || isPhoneValid) {
                    // A number that fails this stricter check opens a notice dialog and stops
                    // here.
                    if (!PhoneChecker.isPhoneNumber(mEtPhoneNumChange.getText().toString())) {
                        DialogFactory.showNoticeDialog(activity, R.string.hint, R.string.phone_notice, R.string.i_have_know);
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable()) {
                        NetworkUtils.showNoNetworkTip(activity);
                    } else {
                        Map<String, String> params = new HashMap<>(1);
                        params.put("mobileNumber", mEtPhoneNumChange.getText().toString());
                        callback.submitPhone(mEtPhoneNumChange.getText().toString());
                    }
                }
                break;
            case R.id.iv_delete_changed:
                // Clearing the text already triggers the watcher, which recomputes validity and
                // refreshes the button. The next line sets the same flag again.
                mEtPhoneNumChange.setText("");
                isPhoneValid = isPhoneNumValid();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_phone_num;
    }
}
