/*
 * Shows a device's name, taken from the fragment arguments, in a dialog anchored to the bottom of
 * the screen, with pair and cancel actions. Pair asks DevicesManager to connect the device. On
 * failure it sets AccountManager state 4, shows a dialog or toast for the error code if the
 * fragment is still added, and dismisses itself. Cancel only dismisses the dialog. onStart makes
 * the window transparent and animated, and sizes it 8 dp narrower than the screen.
 */
package com.study.vascular.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.study.common.log.LogUtils;
import com.study.vascular.App;
import com.study.vascular.R;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.ConnectCallback;
import com.study.vascular.core.connect.DevicesManager;
import com.study.vascular.core.connect.ErrorStrings;
import com.study.vascular.helper.AccountManager;
import com.study.vascular.helper.health.HealthAppCheck;
import com.study.vascular.utils.AppLauncher;
import com.study.common.utils.DensityUtils;
import com.study.vascular.utils.ToastUtils;
import com.obrora.extra.dialog.ExtraDialog;

public class GuideHealthDialog extends DialogFragment {

    private View contentView;

    /**
     * Taken in onStart, when the dialog's window exists.
     */
    private Window window;
    private BltDevice device;

    /**
     * Android recreates fragments through the no-argument constructor; the device is then read
     * from the arguments that the other constructor saved.
     */
    public GuideHealthDialog() {
    }

    /**
     * The device is stored in the arguments rather than a field so that it survives recreation.
     */
    public GuideHealthDialog(BltDevice device) {
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //去掉Dialog的标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Read on every view creation, so the device always comes from the arguments.
        device = getArguments().getParcelable("device");
        contentView = inflater.inflate(R.layout.guide_health_device, container);
        TextView tvDeviceName = contentView.findViewById(R.id.tv_device_title);
        ImageView sTypeView = contentView.findViewById(R.id.iv_device_type);
        TextView pairView = contentView.findViewById(R.id.tv_device_pare);
        TextView cancelView = contentView.findViewById(R.id.tv_device_cancel);
        tvDeviceName.setText(device.getDeviceName());
        pairView.setOnClickListener(this::onPairClick);
        cancelView.setOnClickListener(this::onCancelClick);
        return contentView;
    }

    private void onPairClick(View v) {
        DevicesManager.getInstance().connect(device, new ConnectCallback() {
            @Override
            public void onConnectFailed(BltDevice device, int connError) {
                AccountManager.setState(4);
                // Cancelled before the reply came: the dialog has left its activity, so nothing is
                // shown.
                if (!isAdded()) {
                    return;
                }
                // 2001 offers to open the health app; 1000 shows a permission dialog; 1001 an
                // ErrorStrings toast; 1002 and 1003 a no-app toast; 3002 only a warning log.
                if (connError == 2001) {
                    new ExtraDialog.Builder(getActivity()).setTitle(R.string.note).setMessage(R.string.forward_to_huawei_health)
                            .setOnConfirmListener(this::openHuaweiHealth).create().show(getActivity().getFragmentManager(), "GuideHealthDialog");
                } else if (connError == 1000) {//显示请求权限弹窗
                    new ExtraDialog.Builder(getActivity()).setTitle(R.string.dialog_title_request_permission)
                            .setMessage(R.string.forward_to_huawei_health_app_1).setOnConfirmListener(this::checkHealthApp)
                            .create().show(getActivity().getFragmentManager(), "GuideHealthDialog");
                } else if (connError == 1001) {
                    ToastUtils.showLongResToast(ErrorStrings.getMessageRes());
                } else if (connError == 1002 || connError == 1003) {
                    ToastUtils.showLongToast(getString(R.string.toast_no_health_app));
                } else if (connError == 3002) {
                    LogUtils.w("GuideHealthDialog", "活见鬼，设备竟然不支持了。");
                }
                // The dialog is dismissed for every code, including codes that show nothing.
                dismiss();
            }

            private void openHuaweiHealth(View v) {
                AppLauncher.openHuaweiHealth(App.getAppContext());
            }

            private void checkHealthApp(View v) {
                HealthAppCheck.getInstance().requestPermission(getActivity());
            }
        });

    }

    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.main_menu_animStyle);//加入动画
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        // Screen width minus 8 dp. For example, 1080 px at density 3 gives 1080 - 24 = 1056 px.
        attributes.width = getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(8);

        window.setAttributes(attributes);
    }
}
