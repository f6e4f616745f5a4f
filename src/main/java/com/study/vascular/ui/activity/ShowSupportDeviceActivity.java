/*
 * Lists the devices from SupportDeviceProvider in a vertical RecyclerView and acts as the
 * adapter's buy listener, opening a store page through SystemUtils.openUrl when the first entry is
 * bought.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.persistence.devices.SupportDeviceProvider;
import com.study.vascular.ui.adapter.ShowSupportAdapter;
import com.study.vascular.utils.SystemUtils;

public class ShowSupportDeviceActivity extends BaseActivity implements ShowSupportAdapter.BuyListener {
    @BindView(R.id.rlv_support_device)
    RecyclerView mRlvSupportDevice;
    private ShowSupportAdapter deviceAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_support_device;
    }

    @Override
    public void parseIntent(Intent intent) {

    }

    @Override
    public void initViews() {
        setTitleText("");
        // The activity is passed twice: once as the context and once as the BuyListener that
        // receives onBuy.
        deviceAdapter = new ShowSupportAdapter(this, SupportDeviceProvider.getSupportDevices(), this);
        mRlvSupportDevice.setLayoutManager(new LinearLayoutManager(this));
        mRlvSupportDevice.setAdapter(deviceAdapter);
    }

    /**
     * 购买 跳转商城
     */
    @Override
    public void onBuy(int position) {
        // Only position 0 has a store link; buy taps on other rows do nothing.
        if (position == 0) {
            SystemUtils.openUrl(this, "https://m.vmall.com/product/10086081129119.html?");
        }
    }
}
