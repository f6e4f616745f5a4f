/*
 * Introduction screen shown before user info is entered. It clears the stored account-query flag
 * and the current study id. On the start button it forwards the bundle it received to
 * InputInfoActivity and closes itself.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.utils.SpUtils;

public class ProductIntroductionActivity extends BaseActivity {
    private Bundle extraBundle ;
    @Override
    public void parseIntent(Intent intent) {
        if (intent!=null){
             extraBundle = intent.getBundleExtra("bundle");
        }
        SpUtils.put("QUERY_ACCOUNT",false);
        UserInfoManager.getInstance().setUserStudyId("");// 清空之前设置的账号
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_introduction_v1;
    }

    @Override
    public void initViews() {
        setTitleText("");

    }

    @OnClick({R.id.tv_start_device})
    public void onClicked() {
        // finish() keeps this screen off the back stack once the user moves on.
        InputInfoActivity.startWithBundle(this, 1,extraBundle);
        finish();
    }
}
