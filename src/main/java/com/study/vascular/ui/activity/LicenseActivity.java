package com.study.vascular.ui.activity;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;

/**
 * The open-source licences of the libraries the app uses.
 */
public class LicenseActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_license;
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.license);
    }
}
