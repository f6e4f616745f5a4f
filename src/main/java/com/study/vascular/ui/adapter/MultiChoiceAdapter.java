/*
 * Keeps the base adapter's rows but swaps each checkbox's listener so several rows can be checked,
 * up to top, and keeps selected sorted by row.
 */
package com.study.vascular.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.study.vascular.R;
import com.study.vascular.model.StrategiedQuestionInfo;
import com.study.vascular.persistence.listener.SelectionListener;

import java.util.Collections;

/**
 * The choices of a multiple-choice question: up to the question's top may be checked.
 */
public class MultiChoiceAdapter extends SingleChoiceAdapter {
    private final int top;

    public MultiChoiceAdapter(Context context, boolean readOnly, StrategiedQuestionInfo question, SelectionListener listener) {
        super(context, readOnly, question, listener);
        // A top of zero or less means no cap beyond the choice count: 5 choices and a top of 0
        // give 5.
        top = question.getTop() > 0 ? question.getTop() : choices.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((CheckBox) view.findViewById(R.id.cbState)).setOnCheckedChangeListener((button, checked) -> {
            Integer row = (Integer) button.getTag();
            // With top 2 and two rows checked, checking a third unchecks it; that setChecked
            // re-enters this listener, which reports 1, and then 2 is reported here.
            if (checked && selected.size() >= top) {
                button.setChecked(false);
                listener.onSelectionChanged(2);
                return;
            }
            selected.remove(row);
            if (checked) {
                selected.add(row);
            }
            Collections.sort(selected);
            listener.onSelectionChanged(selected.isEmpty() ? 0 : 1);
        });
        return view;
    }
}
