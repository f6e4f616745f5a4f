/*
 * Shows the fixed help text in the shared single-text layout under the help title.
 */
package com.study.vascular.ui.activity;

import android.widget.TextView;

import butterknife.BindView;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;

/**
 * Help text.
 */
public class HelpActivity extends BaseActivity {

    @BindView(R.id.tv_text)
    TextView mTvText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_text;
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.mine_help);
        mTvText.setText(R.string.help_text);
    }
}
