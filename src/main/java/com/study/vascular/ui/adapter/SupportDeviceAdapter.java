/*
 * Lists supported device types as selectable RecyclerView rows, each showing a type name and a
 * description. Tapping anywhere on a row reports its position, which is the list index, to the
 * SupportSelectListener set through setListener. That listener has to be set before the first tap.
 */
package com.study.vascular.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.study.vascular.R;
import com.study.vascular.persistence.bean.DeviceType;

import java.util.List;

public class SupportDeviceAdapter extends RecyclerView.Adapter<SupportDeviceAdapter.SupportViewHolder> {
    private Context context;

    private List<DeviceType> devices;
    private SupportSelectListener listener;

    public SupportDeviceAdapter(Context context, List<DeviceType> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setListener(SupportSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SupportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_support_v1, viewGroup, false);
        return new SupportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SupportViewHolder viewHolder, int position) {
        // With a null list nothing is bound, and getItemCount returns 0 for it.
        if (devices != null) {

            viewHolder.tvSupportDevice.setText(devices.get(position).getTypeName());
            viewHolder.tvSupportDescribe.setText(devices.get(position).getDescribe());

            // The click handler is replaced on every bind, so a recycled row always reports the
            // position it was last bound to.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSupportSelected(position);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    public interface SupportSelectListener {
        void onSupportSelected(int position);
    }

    /**
     * ButterKnife binds the three views from item_device_support_v1 when the holder is made;
     * onBindViewHolder fills only the two text views.
     */
    public class SupportViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_device_support)
        ImageView ivDeviceSupport;
        @BindView(R.id.tv_support_device)
        TextView tvSupportDevice;
        @BindView(R.id.tv_support_describe)
        TextView tvSupportDescribe;

        public SupportViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
