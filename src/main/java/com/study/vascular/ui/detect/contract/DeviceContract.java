/*
 * The presenter loads bound watches and supported device types into the view and acts on picks by
 * index, identify string or position. The view hears clicks, row changes, a request to enable
 * Bluetooth, and connect errors as int codes.
 */
package com.study.vascular.ui.detect.contract;

import android.app.Activity;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.persistence.bean.DeviceType;

import java.util.List;

/**
 * The devices tab: bound watches with their state, and the supported device types.
 */
public interface DeviceContract {

    /**
     * Unlike most views here, DeviceView does not extend BaseView.
     */
    interface DeviceView {
        void showConnectedDevices(List<BltDevice> devices);

        void showSupportDevices(List<DeviceType> devices);

        void requestBluetoothEnable();

        void onSupportDeviceClick(DeviceType deviceType);

        void onConnectedDeviceClick(BltDevice device);

        void onDeviceChanged(int position);

        void onItemChanged(int position);

        void handleConnectError(int error);
    }

    abstract class Presenter extends BasePresenter<DeviceView> {
        public abstract void loadConnectedDevices();

        public abstract void loadSupportDevices();

        public abstract void connect(int index, Activity activity);

        public abstract void handleItemClick(int index);

        public abstract void selectIdentify(String identify);

        public abstract void selectSupportDevice(int position);

        public abstract void updateDevice(BltDevice device);
    }
}
