/*
 * Lists supported device types in a RecyclerView, one row per DeviceType, each showing its type
 * name and a buy button. A tap on the buy button passes the row's position, which here equals the
 * list index, to the BuyListener given in the constructor.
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

public class ShowSupportAdapter extends RecyclerView.Adapter<ShowSupportAdapter.SupportViewHolder> {
    private Context context;

    private List<DeviceType> devices;
    private BuyListener listener;

    public ShowSupportAdapter(Context context, List<DeviceType> devices, BuyListener listener) {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SupportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_support_device, viewGroup, false);
        return new SupportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SupportViewHolder viewHolder, int i) {
        // A null list binds nothing, and getItemCount reports 0 for it, so no rows are requested.
        if (devices != null) {
            viewHolder.tvDeviceName.setText(devices.get(i).getTypeName());
            // The handler is set again on every bind, so a recycled row reports the position it
            // was last bound to.
            viewHolder.tvBuyDevice.setOnClickListener(v -> onBuyClick(i, v));
        }
    }

    private void onBuyClick(int position, View v) {
        listener.onBuy(position);
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }


    /**
     * ButterKnife fills the annotated views from the inflated item_support_device layout when the
     * holder is created.
     */
    public class SupportViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_support_device)
        ImageView ivSupportDevice;
        @BindView(R.id.tv_device_name)
        TextView tvDeviceName;
        @BindView(R.id.tv_buy_device)
        TextView tvBuyDevice;

        public SupportViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface BuyListener {
        void onBuy(int position);
    }
}
