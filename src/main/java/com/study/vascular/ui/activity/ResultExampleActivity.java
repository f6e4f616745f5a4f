package com.study.vascular.ui.activity;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;

/**
 * An example picture of a diagnosis report with its explanation.
 */
public class ResultExampleActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_result_example;
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.title_result_example));
    }
}
