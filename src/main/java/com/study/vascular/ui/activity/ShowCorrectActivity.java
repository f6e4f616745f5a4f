package com.study.vascular.ui.activity;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;

/**
 * How to wear the watch and hold still for a measurement.
 */
public class ShowCorrectActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_correct;
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.title_show_correct);
    }
}
