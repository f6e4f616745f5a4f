/*
 * Binds users to rows of a layout the caller chooses, which must hold a tv_friend_name text view.
 * A tap reports the user at the row's current position, but only after setClickable(true) and with
 * a listener set; a long press reports the position and is always consumed.
 */
package com.study.vascular.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.study.vascular.R;
import com.study.vascular.persistence.bean.UserInfoBean;

import java.util.List;

/**
 * One row per relative, showing the name. A tap reports the user (when clickable), a long press
 * the row's position.
 */
public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.Holder> {

    private final List<UserInfoBean> users;
    private final int layoutRes;
    /**
     * False by default, so taps do nothing until setClickable(true); the flag is read at tap time,
     * so changing it needs no rebind.
     */
    private boolean clickable;
    private OnItemClickListener itemClickListener;
    private OnLongClickListener longClickListener;

    public FriendAdapter(List<UserInfoBean> users, int layoutRes) {
        this.users = users;
        this.layoutRes = layoutRes;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(users.get(position).getUsername());
        holder.itemView.setOnClickListener(v -> {
            if (clickable && itemClickListener != null) {
                // The user is looked up at tap time by the row's current position, so the reported
                // user follows the list's present order.
                itemClickListener.onItemClick(users.get(holder.getAdapterPosition()));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onLongClick(holder.getAdapterPosition());
            }
            // Returning true consumes the long press even with no listener, so no click follows
            // it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public interface OnItemClickListener {
        void onItemClick(UserInfoBean user);
    }

    public interface OnLongClickListener {
        void onLongClick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_friend_name);
        }
    }
}
