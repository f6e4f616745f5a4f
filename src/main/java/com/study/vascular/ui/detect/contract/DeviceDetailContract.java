/*
 * For one bound watch, the presenter reconnects or removes a given device and is released when
 * done; the view hears connecting, a request to enable Bluetooth, or an error code.
 */
package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.core.connect.BltDevice;

/**
 * One bound watch: its state, reconnect and remove.
 */
public interface DeviceDetailContract {

    interface View {
        void onError(int errorCode);

        void onRequestBluetoothEnable();

        void onConnecting();
    }

    abstract class Presenter extends BasePresenter<View> {
        public abstract void onDeviceConnected();

        public abstract void reconnect(BltDevice device);

        public abstract void removeDevice(BltDevice device);

        public abstract void release();
    }
}
