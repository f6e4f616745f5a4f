/*
 * Shows the app's name and version in the shared single-text layout, filling the about_version
 * template with the app name and the version name that SystemUtils reports for this package.
 */
package com.study.vascular.ui.activity;

import android.widget.TextView;

import butterknife.BindView;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.utils.SystemUtils;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @BindView(R.id.tv_text)
    TextView mTvText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_text;
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.mine_about);
        mTvText.setText(getString(R.string.about_version, getString(R.string.app_name),
                SystemUtils.getVersionName(this)));
    }
}
