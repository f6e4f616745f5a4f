package com.study.vascular.ui.adapter;

import android.content.Context;

import com.study.vascular.model.StrategiedQuestionInfo;
import com.study.vascular.persistence.listener.SelectionListener;

/**
 * The choices of an ordering question: tapping a choice gives it the next rank, tapping it again
 * takes it out of the order.
 */
public class SortAdapter extends SingleChoiceAdapter {

    public SortAdapter(Context context, StrategiedQuestionInfo question, SelectionListener listener) {
        super(context, false, question, listener);
    }

    public void selectItem(int position) {
        if (!selected.remove((Integer) position)) {
            selected.add(position);
        }
        notifyDataSetChanged();
        listener.onSelectionChanged(3);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    @Override
    protected String getItemText(int position) {
        int rank = selected.indexOf(position) + 1;
        return rank > 0 ? rank + ". " + super.getItemText(position) : super.getItemText(position);
    }
}
