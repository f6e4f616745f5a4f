/*
 * Drives pairing with a wearable over Bluetooth. It offers the last used device if one is known;
 * otherwise it checks readiness and the wear API, scans for devices whose names contain the
 * keyword, and connects to the chosen target. Found devices go straight to the view. Scan finish
 * and failure events are posted to messageHandler and handled on its looper, where handleCode
 * turns status codes into view hints.
 */
package com.study.vascular.ui.detect.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.BltDeviceManager;
import com.study.vascular.core.connect.ConnectTips;
import com.study.vascular.core.connect.DevicesManager;
import com.study.vascular.core.connect.ScanCallback;
import com.study.vascular.core.connect.WearEngineManager;
import com.study.vascular.helper.AccountManager;
import com.study.vascular.ui.detect.contract.DevicePairBasePresenter;
import com.study.vascular.utils.LocationUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class DevicePairPresenter extends DevicePairBasePresenter {

    private String keyword;
    /**
     * Set by checkLastDevice and used by connectDevice, which expects it to be non-null.
     */
    private BltDevice targetDevice;
    /**
     * Serves as a set of device identifiers already seen in the current scan; the stored value is
     * always 0.
     */
    private Map<String, Integer> seenAddresses = new HashMap<>();
    /**
     * Set when a scan finds a new device whose name lacks the keyword; showForwardHint then adds a
     * toast pointing to the health app.
     */
    private boolean needHealthAppHint = false;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    showForwardHint();
                    break;
                case 102:
                    int code = msg.arg1;
                    handleCode(code);
                    break;
                default:
                    break;
            }
        }
    };

    public DevicePairPresenter(String keyword) {
        LogUtils.i("DevicePairPresenter", "关键字：" + keyword);
        this.keyword = keyword;
    }

    /**
     * Each known code hides progress where needed and shows one specific hint; unknown codes fall
     * back to showForwardHint.
     */
    private void handleCode(int code) {
        if (null == view) {
            return;
        }
        switch (code) {
            case 1001:
                LogUtils.e("DevicePairPresenter", "sdk未授权");
                if (view != null) {
                    view.showToastMessage(ConnectTips.getMessage());
                }
                break;
            case 1000:
                handleConnectError(code);
                break;
            case 1003://未安装华为运动健康app
                if (view != null) {
                    view.hideProgress();
                    view.showToast(R.string.toast_no_health_app);
                }
                break;
            case 3002:
                if (view != null) {
                    view.hideProgress();
                    view.showRetry();
                }
                break;
            case 2000://没有配对设备
                LogUtils.i("DevicePairPresenter", "列表为空，可能需要提示用户去运动健康配对设备");
                if (view != null) {
                    view.hideProgress();
                    view.showNoDeviceHint();
                }
                break;
            default:
                LogUtils.e("DevicePairPresenter", "未知");
                showForwardHint();
                break;

        }
    }

    private void showForwardHint() {
        if (view != null) {
            view.hideProgress();
            if (needHealthAppHint) {
                view.showToast(R.string.forward_to_huawei_health_app_2);
            }
        }
    }

    /**
     * With code 1000 the bluetooth-disabled hint is shown, and showConnectError follows for any
     * code.
     */
    private void handleConnectError(int code) {
        if (view != null) {
            if (code == 1000) {
                view.showBluetoothDisabled();
            } else if (code == -5) {
                view.showConnectTimeout();
            }
            view.showConnectError(code);
        }
    }

    @Override
    public void checkLastDevice(Activity activity) {
        if (null == view) {
            return;
        }
        if (1 == AccountManager.getState() || 0 == AccountManager.getLastDeviceType()){
            view.showToast(R.string.home_device_connecting);
            return;
        }
        targetDevice = BltDeviceManager.getInstance().getLastDevice();
        LogUtils.i("DevicePairPresenter", "lastDevice:" + new Gson().toJson(targetDevice));
        if (targetDevice != null) {
            String deviceName = targetDevice.getDeviceName();
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = targetDevice.getDeviceIdentify();
            }
            view.showLastDevice(deviceName);
        } else {
            checkBluetoothApi(activity);
        }
    }

    @Override
    public void checkBluetoothApi(Activity activity) {
        if (null == view) {
            return;
        }
        if (LocationUtils.getState() == LocationUtils.STATE_READY) {
            WearEngineManager.getInstance().checkApi(this::onCheckApiResult);
        } else if (LocationUtils.getState() == LocationUtils.STATE_NO_HEALTH_APP) {
            view.showHealthAppRequired();
        }else if (LocationUtils.getState() == LocationUtils.STATE_NO_BLUETOOTH) {
            LogUtils.e("DevicePairPresenter", "不支持蓝牙");
        }
    }

    private void onCheckApiResult(int code) {
        LogUtils.i("DevicePairPresenter", "checkApi code: " + code);
        // Code 0 passes true to setApiAvailable. Any other code goes to showApiError.
        if (code == 0) {
            showApiState(true);
        } else {
            view.showApiError(code);
        }
    }

    private void showApiState(boolean show) {
        if (null == view) {
            return;
        }
        view.setApiAvailable(show);
    }

    @Override
    public void connectDevice(Activity activity) {
        targetDevice.setDeviceConnectState(5);
        AccountManager.setState(3);
        DevicesManager.getInstance().connect(targetDevice, (connectedDevice, code) -> onConnected(activity, code, connectedDevice));
    }

    /**
     * The target device is posted on the EventBus and the API is checked again, whatever code the
     * connect returned.
     */
    private void onConnected(Activity activity, int code, Object connectedDevice) {
        EventBus.getDefault().post(targetDevice);
        checkBluetoothApi(activity);
    }

    @Override
    public void startScan(long timeout) {
        seenAddresses.clear();
        needHealthAppHint = false;
        scanDevices();
    }

    private void scanDevices() {
        DevicesManager.getInstance().startScan(new ScanCallback() {
            @Override
            public void onDeviceFound(BltDevice bltDevice) {
                LogUtils.i(TAG, "扫描到设备 " + bltDevice.getDeviceIdentify() + bltDevice.getDeviceName());
                DevicePairPresenter.this.onDeviceFound(bltDevice);
            }

            @Override
            public void onScanFinished(String message) {
                messageHandler.sendEmptyMessage(100);
            }

            @Override
            public void onScanComplete() {
                messageHandler.sendEmptyMessage(101);
            }

            @Override
            public void onScanFailed(int code, String msg) {
                LogUtils.i("DevicePairPresenter", "Scan失败：" + code);
                Message message = Message.obtain(messageHandler, 102);
                message.arg1 = code;
                message.sendToTarget();
            }
        });
    }

    private void onDeviceFound(BltDevice bltDevice) {
        String identify = bltDevice.getDeviceIdentify();
        String name = bltDevice.getDeviceName();
        LogUtils.i(TAG, "可配对蓝牙地址：" + identify + "  " + name);
        if (null == view) {
            return;
        }
        // A device is added only the first time its identifier appears and only if its name
        // contains the keyword. Non-matches set the hint flag instead; repeats are ignored.
        if (!seenAddresses.containsKey(identify) && name.contains(keyword)) {
            seenAddresses.put(identify, 0);
            view.addDevice(bltDevice);
        } else if (!seenAddresses.containsKey(identify)) {
            needHealthAppHint = true;
        }
    }

}
