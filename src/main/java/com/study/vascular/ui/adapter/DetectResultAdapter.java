/*
 * Binds the caller's list of results to item_detect_result rows; the list is read at bind time, so
 * a caller that changes it must notify the adapter. Clicks go through a listener that may be set
 * or replaced at any time.
 */
package com.study.vascular.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.study.vascular.R;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.MathUtils;

import java.text.MessageFormat;
import java.util.List;

/**
 * One row per result: its time and its pulse wave velocity. A tap reports the row's position.
 */
public class DetectResultAdapter extends RecyclerView.Adapter<DetectResultAdapter.Holder> {

    private final List<DetectResult> results;
    private OnItemClickListener listener;

    public DetectResultAdapter(List<DetectResult> results) {
        this.results = results;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detect_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DetectResult result = results.get(position);
        // Only hour and minute are shown, so a row carries no date.
        holder.time.setText(DateUtils.format(result.getTime(), "HH:mm"));
        // tv_pwv is used as a MessageFormat pattern and receives the rounded velocity, as a
        // string, as argument 0.
        holder.velocity.setText(MessageFormat.format(holder.itemView.getContext().getString(R.string.tv_pwv),
                String.valueOf(MathUtils.round(result.getVelocity()))));
        // The listener is read at click time, so one set after binding still gets the tap; with
        // none set, the tap is ignored.
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition gives the row's position now, not when it was bound, so it stays
            // right after inserts or removals; RecyclerView returns NO_POSITION (-1) while a
            // change is pending.
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView velocity;

        Holder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_item_time);
            velocity = view.findViewById(R.id.tv_item_pwv);
        }
    }
}
