/*
 * Shows a RecyclerView list of Bluetooth devices in reverse list order, last entry on top, and
 * chooses each row's look from the device's connect state. Rows map to list indexes through
 * reversePosition. Clicks on the connect button or on the row go to a ConnectionListener with the
 * list index. Binding a row whose state is 2 also reports that device's identifier to the
 * listener, so setListener must be called before rows are bound or clicked.
 */
package com.study.vascular.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.helper.AccountManager;
import com.study.vascular.utils.ClickFilter;

import java.util.List;

public class ConnectedDeviceAdapter extends RecyclerView.Adapter<ConnectedDeviceAdapter.ConnectedViewHolder> {
    private Context context;

    private List<BltDevice> devices;
    private ConnectionListener listener;
    /**
     * Holds the adapter position of the last connect click that got past the fast-click filter,
     * and -1 before any such click.
     */
    private int selectedPosition = -1;

    public ConnectedDeviceAdapter(Context context, List<BltDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ConnectedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_conn, viewGroup, false);

        return new ConnectedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectedViewHolder viewHolder, int i) {
        if (devices != null) {
            // With 3 devices, row 0 shows devices[2] and row 2 shows devices[0].
            int position = reversePosition(i);
            String deviceName = devices.get(position).getDeviceName();
            // Falls back to the device identifier when the name is null or empty.
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = devices.get(position).getDeviceIdentify();
            }
            viewHolder.tvDeviceName.setText(deviceName);
            updateConnectState(viewHolder, devices.get(position), position);
            // The connect handler gets both the adapter position and the list index, while the row
            // handler gets only the list index.
            viewHolder.tvDeviceConnect.setOnClickListener(v -> onConnectClick(i, position, v));

            viewHolder.itemView.setOnClickListener(v -> onItemClick(position, v));
        }
    }

    private void onConnectClick(int position, int clickIndex, View v) {
        // Repeated taps that ClickFilter treats as too fast are dropped before any state changes.
        if (ClickFilter.getInstance().isFastClick(v)) {
            return;
        }
        selectedPosition = position;
        listener.onConnect(clickIndex);
    }

    private void onItemClick(int index, View v) {
        listener.onItemClick(index);
    }

    private int reversePosition(int position) {
        return devices.size() - position - 1;
    }

    private void updateConnectState(ConnectedViewHolder viewHolder, BltDevice bltDevice, int position) {
        // State 2 gets full alpha, no spinner, the connected text with a Bluetooth icon, and
        // reports its identifier again on every bind.
        if (bltDevice.getDeviceConnectState() == 2) {
            viewHolder.showConnected();
            viewHolder.hideLoading();
            viewHolder.tvDeviceConnectState.setText(context.getString(R.string.device_connected));
            viewHolder.tvDeviceConnectState.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.bluetooth_connected), null, null, null);
            listener.onIdentifySelected(devices.get(position).getDeviceIdentify());
        } else if (bltDevice.getDeviceConnectState() == 1) {
            // 显示加载状态
            viewHolder.showConnected();
            // showConnected runs first to restore full alpha and hide the connect button, then
            // showLoading hides the state text and starts the spinner.
            viewHolder.showLoading();
        } else {
            // Any other state dims the row and shows the connect button; hideLoading first stops a
            // spinner left over from a recycled row.
            viewHolder.hideLoading();
            viewHolder.showUnconnected();
            LogUtils.i("onBindViewHolder", "isScaning::" + AccountManager.isScanning());
        }
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    static class ConnectedViewHolder extends RecyclerView.ViewHolder {
        private Context context;

        @BindView(R.id.iv_device_icon)
        ImageView ivDeviceIcon;
        @BindView(R.id.tv_device_name)
        TextView tvDeviceName;
        @BindView(R.id.tv_device_connect)
        TextView tvDeviceConnect;
        @BindView(R.id.tv_device_connect_state)
        TextView tvDeviceConnectState;
        @BindView(R.id.iv_loading)
        ImageView ivLoading;
        @BindView(R.id.iv_loading_tip)
        TextView ivLoadingTip;

        ConnectedViewHolder(@NonNull View view) {
            super(view);
            context = view.getContext();
            ButterKnife.bind(this, view);
        }

        private void hideLoading() {
            // Stops the endless rotation started in showLoading before the icon is hidden.
            ivLoading.clearAnimation();
            ivLoading.setVisibility(View.GONE);
            ivLoadingTip.setVisibility(View.GONE);
        }

        private void showLoading() {
            tvDeviceConnectState.setVisibility(View.GONE);
            ivLoading.setVisibility(View.VISIBLE);
            ivLoadingTip.setVisibility(View.VISIBLE);
            tvDeviceConnectState.setVisibility(View.GONE);
            tvDeviceConnect.setVisibility(View.GONE);

            // 加载动画
            RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            // One full turn per second around the icon's centre, repeated until hideLoading clears
            // it.
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            ivLoading.startAnimation(rotateAnimation);
        }

        private void showUnconnected() {
            ivDeviceIcon.setAlpha(.5f);
            tvDeviceName.setAlpha(.5f);
            tvDeviceConnectState.setAlpha(.5f);
            tvDeviceConnectState.setVisibility(View.VISIBLE);
            // Removes the Bluetooth icon that a recycled connected row may still carry.
            tvDeviceConnectState.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvDeviceConnectState.setText(context.getString(R.string.device_unconnected));
            tvDeviceConnect.setVisibility(View.VISIBLE);
        }

        private void showConnected() {
            ivDeviceIcon.setAlpha(1.0f);
            tvDeviceName.setAlpha(1.0f);
            tvDeviceConnectState.setAlpha(1.0f);
            tvDeviceConnectState.setVisibility(View.VISIBLE);
            tvDeviceConnect.setVisibility(View.GONE);
        }
    }

    /**
     * onConnect and onItemClick receive list indexes rather than adapter positions, and
     * onIdentifySelected fires while connected rows are being bound.
     */
    public interface ConnectionListener {
        void onConnect(int position);

        void onIdentifySelected(String identify);

        void onItemClick(int position);
    }
}
