/*
 * Walks the user through pairing a watch of one device type and closes once that watch reports it
 * is connected. The device type arrives as JSON, sets up a DevicePairPresenter with its filter
 * name and is passed to DevicesManager; initViews then asks the presenter for the last device. The
 * presenter reports back through the DevicePairView methods, which rewrite the status text and
 * show the connect button, a list of found devices or a retry button. A tapped device is saved as
 * the last device and the check runs again, and EventBus connection events are matched against
 * targetIdentify.
 */
package com.study.vascular.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.BltDeviceManager;
import com.study.vascular.core.connect.DevicesManager;
import com.study.vascular.persistence.bean.DeviceType;
import com.study.vascular.ui.detect.contract.DevicePairView;
import com.study.vascular.ui.detect.presenter.DevicePairPresenter;
import com.study.vascular.utils.GsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * Pairs a watch of one supported type: offers the last watch, else checks the watch API and lists
 * the watches Huawei Health has bonded whose name holds the type's filter name. A chosen watch
 * becomes the last watch and is connected; the screen closes once it reports connected.
 */
public class DevicePairDetailActivity extends BaseActivity implements DevicePairView {
    @BindView(R.id.tv_pair_describe)
    TextView tvDescribe;
    @BindView(R.id.tv_pair_state)
    TextView tvState;
    @BindView(R.id.ll_pair_devices)
    LinearLayout llDevices;
    @BindView(R.id.btn_pair_connect)
    Button btnConnect;
    @BindView(R.id.btn_pair_retry)
    Button btnRetry;

    private DeviceType deviceType;
    private DevicePairPresenter presenter;
    /**
     * Identifier of the last device offered for connecting, set by showLastDevice. onDeviceEvent
     * finishes only for an event carrying this identifier, and a null value matches only an event
     * whose identifier is also null.
     */
    private String targetIdentify;

    public static void start(Context context, DeviceType deviceType) {
        Intent intent = new Intent(context, DevicePairDetailActivity.class);
        // The DeviceType travels as a Gson JSON string and is parsed back with the same Gson in
        // parseIntent.
        intent.putExtra("device_type", GsonUtils.getGson().toJson(deviceType));
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_pair_detail;
    }

    @Override
    public void parseIntent(Intent intent) {
        deviceType = GsonUtils.getGson().fromJson(intent.getStringExtra("device_type"), DeviceType.class);
        presenter = new DevicePairPresenter(deviceType.getFilterName());
        addCallback(presenter);
        DevicesManager.getInstance().setDeviceType(deviceType.getProductType());
        // Registered here and unregistered in onDestroy, so connection events reach onDeviceEvent
        // only while this screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        setTitleText(deviceType.getTypeName());
        tvDescribe.setText(deviceType.getDescribe());
        presenter.checkLastDevice(this);
    }

    @OnClick({R.id.btn_pair_connect, R.id.btn_pair_retry})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.btn_pair_connect) {
            tvState.setText(R.string.device_connecting);
            btnConnect.setVisibility(View.GONE);
            presenter.connectDevice(this);
        } else {
            btnRetry.setVisibility(View.GONE);
            presenter.checkBluetoothApi(this);
        }
    }

    /**
     * Saving the chosen device makes it the last device; the last-device check then runs again so
     * the saved device can be offered for connecting.
     */
    private void onDeviceChosen(BltDevice device) {
        BltDeviceManager.getInstance().saveDevice(device);
        presenter.checkLastDevice(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceEvent(BltDevice device) {
        // State 2 is taken as connected. Events for other devices or in other states are ignored.
        if (device.getDeviceConnectState() == 2 && TextUtils.equals(device.getDeviceIdentify(), targetIdentify)) {
            tvState.setText(R.string.device_connected);
            finish();
        }
    }

    @Override
    public void showLastDevice(String deviceName) {
        BltDevice last = BltDeviceManager.getInstance().getLastDevice();
        // The identifier is read from the manager rather than from the displayed name, so the
        // later connect event can be matched by identifier.
        targetIdentify = last == null ? null : last.getDeviceIdentify();
        tvState.setText(getString(R.string.device_pair_last) + ": " + deviceName);
        llDevices.removeAllViews();
        btnConnect.setVisibility(View.VISIBLE);
    }

    @Override
    public void setApiAvailable(boolean available) {
        if (available) {
            tvState.setText(R.string.device_pair_scanning);
            llDevices.removeAllViews();
            // Clears earlier rows before a 10000 ms scan, so repeated scans don't list a device
            // twice. When the API is not available, nothing changes here.
            presenter.startScan(10000);
        }
    }

    @Override
    public void addDevice(BltDevice device) {
        tvState.setText(R.string.device_pair_found);
        TextView row = new TextView(this);
        // A row shows the device name, or the identifier when the name is empty.
        row.setText(TextUtils.isEmpty(device.getDeviceName()) ? device.getDeviceIdentify() : device.getDeviceName());
        row.setTextSize(16);
        row.setPadding(0, 24, 0, 24);
        row.setOnClickListener(v -> onDeviceChosen(device));
        llDevices.addView(row);
    }

    @Override
    public void showToastMessage(String message) {
        // A message also ends any progress, which may reveal the retry button.
        showToast(message);
        hideProgress();
    }

    @Override
    public void showToast(int resId) {
        showToastRes(resId);
    }

    @Override
    public void hideProgress() {
        // The retry button appears only when the screen offers nothing else to do: no listed
        // device and no visible connect button.
        if (llDevices.getChildCount() == 0 && btnConnect.getVisibility() != View.VISIBLE) {
            btnRetry.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showRetry() {
        btnRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoDeviceHint() {
        tvState.setText(R.string.device_pair_no_device);
        btnRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBluetoothDisabled() {
        tvState.setText(R.string.device_pair_bluetooth_off);
    }

    @Override
    public void showConnectTimeout() {
        tvState.setText(R.string.device_pair_timeout);
    }

    @Override
    public void showConnectError(int code) {
        tvState.setText(getString(R.string.device_pair_error, code));
        btnRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void showHealthAppRequired() {
        tvState.setText(R.string.toast_no_health_app);
    }

    @Override
    public void showApiError(int code) {
        tvState.setText(getString(R.string.device_pair_api_error, code));
        btnRetry.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
