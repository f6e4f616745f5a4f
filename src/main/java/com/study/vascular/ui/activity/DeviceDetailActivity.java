/*
 * Shows one paired wearable's connection state and offers return-home, remove and reconnect
 * actions. The device arrives as a Parcelable extra, and its connect state picks the layout in
 * updateConnectState. Connected shows a labelled icon and notifies the presenter, connecting shows
 * a spinning loader, and any other state shows the disconnected text with a reconnect link.
 * Updates come from presenter callbacks and from BltDevice events on EventBus, which replace the
 * held device and redraw. The EventBus registration made in parseIntent is undone in onDestroy,
 * alongside releasing the presenter.
 */
package com.study.vascular.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.log.LogUtils;
import com.study.vascular.utils.ToastUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.BluetoothStateHelper;
import com.study.vascular.core.connect.WearEngineManager;
import com.study.vascular.helper.health.HealthAppCheck;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.ui.callback.LinkClickListener;
import com.study.vascular.ui.detect.contract.DeviceDetailContract;
import com.study.vascular.ui.detect.presenter.DeviceDetailPresenter;
import com.study.vascular.utils.AppLauncher;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.LocationUtils;
import com.obrora.extra.dialog.AlertDialogFragment;
import com.obrora.extra.dialog.DialogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceDetailActivity extends BaseActivity implements DeviceDetailContract.View {

    private static final String TAG = DeviceDetailActivity.class.getSimpleName();
    @BindView(R.id.tv_device_connect_state)
    TextView tvDeviceConnectState;
    @BindView(R.id.btn_to_home)
    Button btnToHome;
    @BindView(R.id.btn_remove)
    TextView btnRemove;
    @BindView(R.id.iv_loading_tip)
    TextView ivLoadingTip;
    @BindView(R.id.iv_loading)
    ImageView ivLoading;
    @BindView(R.id.tv_device_re_conn)
    TextView tvDeviceReConn;

    private BltDevice device;
    private DeviceDetailContract.Presenter presenter;

    public static void start(Context context, BltDevice device) {
        Intent intent = new Intent(context, DeviceDetailActivity.class);
        // Read back under the same key in parseIntent. BltDevice travels as a Parcelable.
        intent.putExtra("bundle_data", device);
        context.startActivity(intent);
    }

    @Override
    public void parseIntent(Intent intent) {
        device = getIntent().getParcelableExtra("bundle_data");
        presenter = new DeviceDetailPresenter();
        addCallback(presenter);
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_detail;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        // The identifier becomes the title when the device has no name.
        setTitleText(device.getDeviceName() == null ? device.getDeviceIdentify() : device.getDeviceName());
        updateConnectState();
    }

    // connect state: 1 connecting, 2 connected, 4 failed, 5 removed
    private void updateConnectState() {
        // Each redraw in state 2 calls presenter.onDeviceConnected again, for example every
        // EventBus event that carries a connected device.
        if (device.getDeviceConnectState() == 2) {
            showConnectedState();
            hideConnecting();
            tvDeviceConnectState.setText(activity.getString(R.string.device_connected));
            tvDeviceConnectState.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.bluetooth_connected), null, null, null);
            presenter.onDeviceConnected();
        } else if (device.getDeviceConnectState() == 1) {
            showConnectedState();
            showConnecting();
        } else {
            showDisconnected();
            hideConnecting();
        }
    }

    private void showDisconnected() {
        // updateConnectState is also reached from the EventBus subscriber, which runs on the
        // main thread like every other caller; view changes go through the UI thread as well.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDeviceConnectState.setVisibility(View.VISIBLE);
                tvDeviceConnectState.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tvDeviceConnectState.setText(activity.getString(R.string.device_unconnected));
                // The rotation is cleared before hiding, which stops the endlessly repeating
                // animation started in showConnecting.
                ivLoading.clearAnimation();
                ivLoading.setVisibility(View.GONE);
                tvDeviceReConn.setVisibility(View.VISIBLE);
            }
        });
    }


    private void showConnecting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDeviceConnectState.setVisibility(View.GONE);
                ivLoading.setVisibility(View.VISIBLE);
                ivLoadingTip.setVisibility(View.VISIBLE);
                tvDeviceConnectState.setVisibility(View.GONE);
                tvDeviceReConn.setVisibility(View.GONE);
                // One turn around the view's centre every 1000 ms at constant speed; a repeat
                // count of -1 loops it until clearAnimation is called.
                RotateAnimation rotate = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                LinearInterpolator lin = new LinearInterpolator();
                rotate.setInterpolator(lin);
                rotate.setDuration(1000);
                rotate.setRepeatCount(-1);
                ivLoading.setAnimation(rotate);
            }
        });
    }

    private void hideConnecting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivLoading.setVisibility(View.GONE);
                ivLoadingTip.setVisibility(View.GONE);
            }
        });
    }

    private void showConnectedState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDeviceConnectState.setVisibility(View.VISIBLE);
                tvDeviceReConn.setVisibility(View.GONE);
                // The loader is touched only when it is visible, so this changes nothing on it
                // when no connection attempt is showing.
                if (ivLoading.getVisibility() == View.VISIBLE) {
                    ivLoading.clearAnimation();
                    ivLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onError(int errorCode) {
        // Every error first marks the device as state 4, so the updateConnectState call at the end
        // always draws the disconnected layout.
        device.setDeviceConnectState(4);
        // Code 2001 shows a plain dialog whose confirm button opens the health app; codes 2002 and
        // 2000 offer the same action with a message that carries a tappable link.
        if (errorCode == 2001) {
            new AlertDialogFragment.Builder(this)
                    .setTitle(R.string.note)
                    .setMessage(R.string.forward_to_huawei_health)
                    .setPositiveListener(this::openSupportSettings)
                    .build()
                    .show(getFragmentManager(), tag);
        } else if (errorCode == 2002
                || errorCode == 2000) {
            new AlertDialogFragment.Builder(this)
                    .setTitle(R.string.note)
                    .setMessage(buildSupportSpan())
                    .setPositiveListener(this::openSupportSettingsAlt)
                    .build()
                    .show(getFragmentManager(), tag);
        } else if (errorCode == 1000) {
            showHealthAppDialog();
        } else if (errorCode == 1001) {
            // BluetoothStateHelper.getState supplies the string resource id shown in the toast.
            showToastRes(BluetoothStateHelper.getState());
        } else if (errorCode == 1002
                || errorCode == 1003) {
            showToast(getString(R.string.toast_no_health_app));
        } else if (errorCode == 3002) {
            // Code 3002 only logs, and any code not listed here just redraws.
            LogUtils.w(tag, "活见鬼，设备竟然不支持了。");
        }
        updateConnectState();
    }

    private void openSupportSettings(View view) {
        AppLauncher.openHuaweiHealth(this);
    }

    private void openSupportSettingsAlt(View view) {
        AppLauncher.openHuaweiHealth(this);
    }

    private SpannableString buildSupportSpan() {
        // The clickable range is the last 11 characters of the joined message. With a 50-character
        // message, characters 39 to 49 get both the click handler and the accent colour, so both
        // spans must use the same bounds.
        String message = getString(R.string.forward_to_huawei_health_app_2)
                + getString(R.string.check_support_device_simple);
        SpannableString span = new SpannableString(message);
        span.setSpan(new LinkClickListener() { // 设置点击事件
            @Override
            public void onClick(@NonNull View widget) {
                // A tap on the linked text opens ShowSupportDeviceActivity.
                startActivity(new Intent(DeviceDetailActivity.this, ShowSupportDeviceActivity.class));
            }
        }, message.length() - 11, message.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // 设置可点击文字的颜色
        span.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(R.color.colorAccent)),
                message.length() - 11, message.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
    }

    private void showHealthAppDialog() {
        new AlertDialogFragment.Builder(this)
                .setTitle(R.string.dialog_title_request_permission)
                .setMessage(R.string.forward_to_huawei_health_app_1)
                .setPositiveListener(this::openSettings)
                .build()
                .show(getFragmentManager(), tag);
    }

    private void openSettings(View view) {
        HealthAppCheck.getInstance().requestPermission(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 10002 is the request code used in onRequestBluetoothEnable; this branch only logs, and
        // only when LocationUtils reports STATE_READY.
        if (requestCode == 10002 && LocationUtils.getState() == LocationUtils.STATE_READY) {
            //蓝牙打开成功
            LogUtils.i(TAG, "蓝牙打开成功");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestBluetoothEnable() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The system's enable-Bluetooth prompt returns through onActivityResult with request code
        // 10002.
        startActivityForResult(enableBtIntent, 10002);
    }

    @Override
    public void onConnecting() {
        showConnecting();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceEventThread(BltDevice event) {
        // Replacing the held device means later removal and reconnect use the newest state and not
        // the one from the intent.
        device = event;
        updateConnectState();
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the register call in parseIntent, because EventBus keeps a
        // reference to each registered subscriber and would go on delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        presenter.release();
        super.onDestroy();
    }


    @OnClick({R.id.btn_to_home, R.id.btn_remove, R.id.tv_device_re_conn})
    public void onViewClicked(View view) {
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_to_home:
                // Posts EventBusBean 13 and closes this screen.
                EventBus.getDefault().post(new EventBusBean(13));
                finish();
                break;
            case R.id.btn_remove:
                showRemoveDialog();
                break;
            case R.id.tv_device_re_conn:
                // Reconnecting first checks the wear API; code 0 goes on to presenter.reconnect,
                // and any other code goes to handleCheckError.
                WearEngineManager.getInstance().checkApi(this::onCheckApiResult);
                break;
            default:
                break;
        }
    }

    private void onCheckApiResult(int code) {
        LogUtils.i(tag, "checkApi code: " + code);
        if (code == 0) {
            presenter.reconnect(device);
        } else {
            handleCheckError(code);
        }
    }

    private void handleCheckError(int code) {
        switch (code) {
            // Codes -2 and 1004 offer to open the health app, code 1002 only shows a toast, and
            // other codes are ignored.
            case -2:
            case 1004:
                new AlertDialogFragment.Builder(this)
                        .setTitle(R.string.hint)
                        .setMessage(R.string.toast_healthapp_version_error)
                        .setPositiveListener(this::openHealthApp)
                        .build()
                        .show(getFragmentManager(), tag);
                break;
            case 1002:
                showToastRes(R.string.toast_no_health_app);
                break;
            default:
                break;
        }
    }

    private void openHealthApp(View view) {
        AppLauncher.openHuaweiHealth(this);
    }

    private void showRemoveDialog() {
        DialogHelper.showConfirmDialog(this,
                R.string.remove_device_title,
                R.string.remove_device_confirm,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is checked when the user confirms, not when the dialog opens,
                        // so an event that arrives in between is taken into account; state 1
                        // blocks removal.
                        if (1 == device.getDeviceConnectState()) {
                            LogUtils.i(tag, "设备连接中");
                            ToastUtils.showShortToast(getString(R.string.device_can_not_removed));
                        } else {
                            removeDevice(device);
                        }
                    }
                })
                .show(getFragmentManager(), null);
    }

    private void removeDevice(BltDevice device) {
        presenter.removeDevice(device);
        // This activity is still registered, so the post is also delivered to its own subscriber,
        // which redraws state 5 as disconnected before finish.
        device.setDeviceConnectState(5);
        EventBus.getDefault().post(device);
        finish();
    }
}
