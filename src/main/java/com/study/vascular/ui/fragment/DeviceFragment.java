/*
 * Shows two lists, connected devices and supported device types, both loaded through a
 * DeviceContract presenter that answers through showConnectedDevices and showSupportDevices. A
 * connect starts at onConnect, which runs a WearEngineManager API check and asks the presenter to
 * connect only when that check returns 0. Error codes from the presenter or from a DevicesManager
 * connect are turned into dialogs or toasts. EventBus device events update the list rows, and a
 * sticky guide event can inflate a guide card from a ViewStub that offers a one-tap connect; a
 * guide event replayed before the views exist is held in guideDevice until initViews. When the
 * fragment is shown, or resumed while visible, it asks DevicesManager to reconnect unless the
 * stored device state is 2.
 */
package com.study.vascular.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseFragment;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.ConnectCallback;
import com.study.vascular.core.connect.DevicesManager;
import com.study.vascular.core.connect.ErrorStrings;
import com.study.vascular.core.connect.WearEngineManager;
import com.study.vascular.helper.AccountManager;
import com.study.vascular.helper.health.HealthAppCheck;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.bean.DeviceType;
import com.study.vascular.ui.adapter.ConnectedDeviceAdapter;
import com.study.vascular.ui.adapter.SupportDeviceAdapter;
import com.study.vascular.ui.activity.DeviceDetailActivity;
import com.study.vascular.ui.activity.DevicePairDetailActivity;
import com.study.vascular.ui.activity.ShowSupportDeviceActivity;
import com.study.vascular.ui.callback.LinkClickListener;
import com.study.vascular.ui.detect.contract.DeviceContract;
import com.study.vascular.ui.detect.presenter.DevicePresenterImpl;
import com.study.vascular.utils.AppLauncher;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.LocationUtils;
import com.study.vascular.utils.SpUtils;
import com.obrora.extra.dialog.ExtraDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceFragment extends BaseFragment implements View.OnClickListener, ConnectedDeviceAdapter.ConnectionListener, SupportDeviceAdapter.SupportSelectListener, DeviceContract.DeviceView {
    @BindView(R.id.rcv_device_conn)
    RecyclerView rcvDeviceConn;//连接设备列表
    @BindView(R.id.rcv_support_device)
    RecyclerView rcvSupportDevice;//支持的设备列表
    /**
     * Inflated once into guideView by showGuideView; while it is null the views are not bound yet,
     * and showGuideView uses that to defer the card.
     */
    @BindView(R.id.vs_guide_device)
    ViewStub vsGuideDevice;

    private DeviceContract.Presenter presenter;
    private ConnectedDeviceAdapter connectedAdapter;
    private SupportDeviceAdapter supportAdapter;
    /**
     * Last list passed to showConnectedDevices; resetDeviceStates sets state 3 on each of its
     * elements before refreshing the adapter.
     */
    private List<BltDevice> devices;
    /**
     * Set by onConnect so that onActivityResult can retry presenter.connect with the same code
     * after the Bluetooth enable request comes back.
     */
    private int pendingRequestCode = -1; //保存请求状态码
    /**
     * Mirrors the last onHiddenChanged value and starts as true, so onResume does not reconnect
     * until onHiddenChanged(false) has been received.
     */
    private boolean hidden = true;
    /**
     * Guide card inflated from the stub; onDeviceEvent and onDeviceGuideEvent check it for null
     * before hiding it.
     */
    private View guideView;
    private BltDevice guideDevice;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_devices;
    }

    @Override
    public void parseArguments(Bundle savedInstanceState) {
        // When non-null, initViews shows the guide card again for this device. Read before
        // registering, so a device that a replayed event leaves here is kept.
        guideDevice = savedInstanceState.getParcelable("guide_device");
        // If a sticky EventBusBean is already stored, registering hands it to onDeviceGuideEvent, so that
        // handler can run before initViews. Unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // The presenter has to exist before initViews, which calls its two load methods.
        presenter = new DevicePresenterImpl();
        addCallback(presenter);
    }

    @Override
    public void initViews(View view) {
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.device);
        tvTitle.setBackgroundResource(R.color.color_home_bg);

        // Results come back through showConnectedDevices and showSupportDevices.
        presenter.loadConnectedDevices();
        presenter.loadSupportDevices();
        if (guideDevice != null) {
            showGuideView(guideDevice);
        }

    }

    public void onFragmentVisible() {

    }

    public void onSubViewClick(View view) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        this.hidden = hidden;
        // Only the switch to visible triggers a reconnect; hiding the fragment leaves the
        // connection alone.
        if (!hidden) {
            LogUtils.d(tag, "onHiddenChanged调用的OutConn");
            reconnectIfNotConnected();
        }
    }

    private void reconnectIfNotConnected() {
        //设备状态
        int deviceState = SpUtils.getInt("devcie_state", 3);
        if (deviceState != 2) {
            DevicesManager.getInstance().reconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored true for KEY_IN_APP skips this reconnect, and the flag is cleared below on
        // every resume, so it suppresses at most one reconnect.
        if (!hidden && !SpUtils.getBoolean("KEY_IN_APP", false)) {
            LogUtils.d(tag, "onResume调用的OutConn");
            reconnectIfNotConnected();
        }
        SpUtils.putBoolean("KEY_IN_APP", false);
    }

    @Override
    public void onConnect(final int code) {
        // Kept so that onActivityResult can reuse this code after Bluetooth has been turned on.
        this.pendingRequestCode = code;
        // The check passes its result to the lambda as code1, and onApiChecked gets both the
        // request code and that result.
        WearEngineManager.getInstance().checkApi(code1 -> onApiChecked(code, code1));
    }

    private void onApiChecked(int code, int error) {
        LogUtils.i(tag, "checkApi code: " + error);
        // Only a result of 0 lets the presenter connect with the activity; any other value goes to
        // showApiError and no connect is made.
        if (error == 0) {
            presenter.connect(code, activity);
        } else {
            showApiError(error);
        }
    }

    private void showApiError(int error) {
        // -2 and 1004 both show the version dialog, whose confirm opens the health app through
        // AppLauncher; 1002 shows a toast; any other code shows nothing.
        switch (error) {
            case -2:
            case 1004:
                new ExtraDialog.Builder(activity).setTitle(R.string.hint)
                        .setMessage(R.string.toast_healthapp_version_error)
                        .setOnConfirmListener(this::onHealthAppStoreClick)
                        .create()
                        .show(activity.getFragmentManager(), tag);
                break;
            case 1002:
                showToast(activity.getString(R.string.toast_no_health_app));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void onHealthAppStoreClick(View v) {
        AppLauncher.openHuaweiHealth(activity);
    }

    @Override
    public void onItemClick(int position) {
        // A repeated click on the same position is dropped by ClickFilter before the presenter
        // sees it.
        if (ClickFilter.getInstance().isRepeatedClick(position)) {
            return;
        }
        presenter.handleItemClick(position);
    }

    @Override
    public void onIdentifySelected(String identifier) {
        presenter.selectIdentify(identifier);
    }

    @Override
    public void showConnectedDevices(List<BltDevice> data) {
        this.devices = data;
        // The first call builds the adapter and layout manager; later calls only post a full
        // refresh through runOnUiThread.
        if (connectedAdapter == null) {
            rcvDeviceConn.setHasFixedSize(true);
            connectedAdapter = new ConnectedDeviceAdapter(getContext(), devices);
            connectedAdapter.setListener(this);
            rcvDeviceConn.setLayoutManager(new LinearLayoutManager(getContext()));
            rcvDeviceConn.setAdapter(connectedAdapter);
        } else {
            activity.runOnUiThread(this::refreshConnectedList);
        }
    }

    private void refreshConnectedList() {
        connectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestBluetoothEnable() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // onActivityResult matches 10002 before it retries the pending connect.
        startActivityForResult(intent, 10002);
    }

    @Override
    public void showSupportDevices(List<DeviceType> devices) {
        // Unlike the connected list, every call here builds and sets a new adapter.
        rcvSupportDevice.setHasFixedSize(true);
        rcvSupportDevice.setNestedScrollingEnabled(false);
        supportAdapter = new SupportDeviceAdapter(getContext(), devices);
        supportAdapter.setListener(this);
        rcvSupportDevice.setLayoutManager(new LinearLayoutManager(getContext()));
        rcvSupportDevice.setAdapter(supportAdapter);
    }

    @Override
    public void onSupportSelected(int position) {
        presenter.selectSupportDevice(position);
    }

    @Override
    public void onSupportDeviceClick(DeviceType deviceType) {
        DevicePairDetailActivity.start(getContext(), deviceType);
    }

    @Override
    public void onConnectedDeviceClick(BltDevice device) {
        DeviceDetailActivity.start(activity, device);
    }

    private void refreshItem(int position) {
        connectedAdapter.notifyItemChanged(position);
    }

    @Override
    public void onDeviceChanged(final int position) {
        // Posted with runOnUiThread because RecyclerView notifications must run on the main
        // thread; onItemChanged makes the same notify call directly.
        activity.runOnUiThread(() -> refreshItem(position));
    }

    /**
     * 更新Item
     *
     * @param position Item角标
     */
    @Override
    public void onItemChanged(int position) {
        connectedAdapter.notifyItemChanged(position);
    }

    @Subscribe
    public void onDeviceEvent(BltDevice device) {
        LogUtils.i(tag, "onDeviceEvenThread state:" + device.getDeviceConnectState());
        // Connect state 2 hides the guide card, and every event is passed on to the presenter
        // whatever its state.
        if (device.getDeviceConnectState() == 2) {
            if (guideView != null) {
                LogUtils.i(tag, "onDeviceEvenThread mContentView GONE");
                guideView.setVisibility(View.GONE);
            } else {
                LogUtils.i(tag, "onDeviceEvenThread mContentView is null");
            }
        }
        presenter.updateDevice(device);
    }

    @Override
    public void handleConnectError(int error) {
        LogUtils.i(tag, "onConnectFailed " + error);
        // 2001 gives a dialog that opens the health app; 2002 and 2000 a dialog with a tappable
        // supported-devices link; 1000 the permission dialog; 1001 a toast from ErrorStrings; 1002
        // and 1003 a no-app toast; 3002 only a warning log; any other code nothing.
        if (error == 2001) {
            new ExtraDialog.Builder(activity).setTitle(R.string.note)
                    .setMessage(R.string.forward_to_huawei_health)
                    .setOnConfirmListener(this::onForwardToHealthClick)
                    .create()
                    .show(activity.getFragmentManager(), tag);
        } else if (error == 2002 || error == 2000) {
            new ExtraDialog.Builder(activity).setTitle(R.string.note)
                    .setSpannableMessage(buildSupportHint())
                    .setOnConfirmListener(this::onSupportHintClick)
                    .create()
                    .show(activity.getFragmentManager(), tag);
        } else if (error == 1000) {
            showPermissionDialog();
        } else if (error == 1001) {
            showToast(getString(ErrorStrings.getMessageRes()));
        } else if (error == 1002 || error == 1003) {
            showToast(getString(R.string.toast_no_health_app));
        } else if (error == 3002) {
            LogUtils.w(tag, "活见鬼，设备竟然不支持了。");
        }
    }

    private void onForwardToHealthClick(View v) {
        AppLauncher.openHuaweiHealth(activity);
    }

    private void onSupportHintClick(View v) {
        AppLauncher.openHuaweiHealth(activity);
    }

    private SpannableString buildSupportHint() {
        String hint = getString(R.string.forward_to_huawei_health_app_2)
                + getString(R.string.check_support_device_simple);
        // The link covers the last 11 characters of the joined text. For example, a 40-character
        // hint gives index 29, so characters 29 to 39 become tappable and accent-coloured.
        int index = hint.length() - 11;
        SpannableString spannableString = new SpannableString(hint);
        // The click span opens ShowSupportDeviceActivity; SPAN_EXCLUSIVE_INCLUSIVE lets text added
        // at the end join the span.
        spannableString.setSpan(new LinkClickListener() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, ShowSupportDeviceActivity.class);
                DeviceFragment.this.startActivity(intent);
            }
        }, index, hint.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), index,
                hint.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    private void showPermissionDialog() {
        new ExtraDialog.Builder(activity).setTitle(R.string.dialog_title_request_permission)
                .setMessage(R.string.forward_to_huawei_health_app_1)
                .setOnConfirmListener(this::openPermissionSettings)
                .create()
                .show(activity.getFragmentManager(), tag);
    }

    private void openPermissionSettings(View v) {
        HealthAppCheck.getInstance().requestPermission(activity);
    }

    /**
     * Runs on the main thread. State 12 carries a BltDevice in getObject and shows or hides the
     * guide card; state 15 hides the card and sets every listed device to state 3; other states do
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDeviceGuideEvent(EventBusBean bean) {
        LogUtils.i(tag, "onNetWorkOn bean " + bean);
        if (bean.getState() == 12) {
            BltDevice device = (BltDevice) bean.getObject();
            // An identifier that is null, empty or the literal text "null" counts as no device and
            // hides a visible card.
            if (device.getDeviceIdentify() != null &&
                    !device.getDeviceIdentify().isEmpty() &&
                    !device.getDeviceIdentify().equals("null")) {
                // When AccountManager reports connected, no card is shown and only a log line is
                // written.
                if (!AccountManager.isConnected()) {
                    showGuideView(device);
                } else {
                    LogUtils.i(tag, "onNetWorkOn AppStateManager isConnected");
                }
            } else {
                if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                    guideView.setVisibility(View.GONE);
                    LogUtils.i(tag, "onNetWorkOn mContentView GONE");
                }
            }
        }

        if (bean.getState() == 15) {
            LogUtils.i(tag, "onNetWorkOn 设备移除 或运动健康未登录或未安装");
            if (guideView != null) guideView.setVisibility(View.GONE);
            resetDeviceStates();
        }
    }

    /**
     * devices and connectedAdapter are null until showConnectedDevices has run (an event replayed
     * on registering comes before it); there is nothing to reset then.
     */
    private void resetDeviceStates() {
        LogUtils.i(tag, "refreshDevice 刷新设备 mData " + devices);
        if (connectedAdapter == null) {
            return;
        }
        for (BltDevice device : devices) {
            device.setDeviceConnectState(3);
        }
        connectedAdapter.notifyDataSetChanged();
    }

    private void showGuideView(BltDevice model) {
        // Before the views are bound (an event replayed on registering), initViews shows the card
        // for this device.
        if (vsGuideDevice == null) {
            guideDevice = model;
            return;
        }
        // A ViewStub can be inflated only once, so later calls reuse guideView and just rebind its
        // fields to the new device.
        if (guideView == null) {
            guideView = vsGuideDevice.inflate();
        }
        TextView deviceName = guideView.findViewById(R.id.tv_device_title);
        deviceName.setText(model.getDeviceName());//赋值设备名称
        ImageView sTypeView = guideView.findViewById(R.id.iv_device_type);
        sTypeView.setImageResource(R.drawable.ic_device_guide);
        TextView tvAdvice = guideView.findViewById(R.id.tv_guide_advice);
        tvAdvice.setText(R.string.health_now_connect);
        // The button row is hidden and the single connect text is shown instead; setting its
        // listener replaces any listener left from an earlier device.
        guideView.findViewById(R.id.ll_btn_dialog).setVisibility(View.GONE);
        TextView contentView = guideView.findViewById(R.id.tv_device_conn);
        contentView.setVisibility(View.VISIBLE);
        contentView.setOnClickListener(v -> connectDevice(model, v));

        LogUtils.i(tag, "showGuideView mContentView VISIBLE");
        guideView.setVisibility(View.VISIBLE);
    }

    /**
     * 连接设备
     *
     * @param model   设备模型
     * @param content 点击的View
     */
    private void connectDevice(BltDevice model, View content) {
        // Quick repeated taps on the connect text are dropped by ClickFilter.
        if (ClickFilter.getInstance().isFastClick(content)) return;
        // Only onConnectFailed is overridden here: it sets AccountManager state 4, shows the
        // message for the code and then hides the card.
        DevicesManager.getInstance().connect(model, new ConnectCallback() {
            @Override
            public void onConnectFailed(BltDevice device, int connState) {
                LogUtils.d(tag, "BltDevice: " + device.getDeviceName() + "  connError: " + connState);
                AccountManager.setState(4);
                // Same code mapping as handleConnectError, except that 2002 and 2000 get no dialog
                // here.
                if (connState == 2001) {
                    new ExtraDialog.Builder(activity).setTitle(R.string.note)
                            .setMessage(R.string.forward_to_huawei_health)
                            .setOnConfirmListener(this::openHuaweiHealth)
                            .create()
                            .show(activity.getFragmentManager(), tag);
                } else if (connState == 1000) {//显示请求权限弹窗
                    showPermissionDialog();
                } else if (connState == 1001) {
                    showToastRes(ErrorStrings.getMessageRes());
                } else if (connState == 1002 || connState == 1003) {
                    showToast(getString(R.string.toast_no_health_app));
                } else if (connState == 3002) {
                    LogUtils.w(tag, "活见鬼，设备竟然不支持了。");
                }

                // Posted to the UI thread, and the card is hidden for every code, including codes
                // with no message.
                activity.runOnUiThread(this::hideGuideView);
                LogUtils.i(tag, "showGuideView mContentView GONE");
            }

            private void openHuaweiHealth(View v) {
                AppLauncher.openHuaweiHealth(activity);
            }

            private void hideGuideView() {
                guideView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(tag, "onActivityResult(int requestCode, int resultCode, Intent data)");
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Bluetooth enable request triggers a retry, and only when LocationUtils reports
        // STATE_READY; the retry uses the code saved by the last onConnect.
        if (requestCode == 10002 && LocationUtils.getState() == LocationUtils.STATE_READY) {
            presenter.connect(pendingRequestCode, activity);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no event reaches this fragment after its presenter is
        // destroyed.
        EventBus.getDefault().unregister(this);
        presenter.destroy();
        super.onDestroy();
    }
}
