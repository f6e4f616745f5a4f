/*
 * Shows the fixed statement about the bound phone number in the shared single-text layout.
 */
package com.study.vascular.ui.activity;

import android.widget.TextView;

import butterknife.BindView;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;

/**
 * The statement on how the bound phone number is used.
 */
public class PhoneStatementActivity extends BaseActivity {

    @BindView(R.id.tv_text)
    TextView mTvText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_text;
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.phone_statement_title);
        mTvText.setText(R.string.phone_statement_text);
    }
}
