/*
 * Shows a question's choices as checkboxes and tracks the chosen rows in selected, seeded from the
 * question's saved answer. selectItem replaces the selection with one row and redraws; getView
 * draws each row's checked state from selected; getAnswerInfo turns selected back into choices.
 * Subclasses change how rows are checked and labelled but reuse this state.
 */
package com.study.vascular.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.huawei.hiresearch.bridge.model.bridge.AnswerInfo;
import com.huawei.hiresearch.bridge.model.bridge.ChoiceInfo;
import com.study.vascular.R;
import com.study.vascular.model.StrategiedQuestionInfo;
import com.study.vascular.persistence.listener.SelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of a single-choice question; a row's cbState shows the one chosen.
 */
public class SingleChoiceAdapter extends BaseAdapter {
    protected final Context context;
    protected final boolean readOnly;
    protected final List<ChoiceInfo> choices;
    protected final SelectionListener listener;
    /** Chosen rows, in the order chosen. */
    protected final List<Integer> selected = new ArrayList<>();

    public SingleChoiceAdapter(Context context, boolean readOnly, StrategiedQuestionInfo question, SelectionListener listener) {
        this.context = context;
        this.readOnly = readOnly;
        // A question with no choices gets an empty list, so the adapter shows no rows.
        this.choices = question.getChoices() == null ? new ArrayList<>() : question.getChoices();
        this.listener = listener;
        // Saved answers are matched to rows by key; a key that is not found is dropped, and a key
        // shared by several choices checks each of them.
        if (question.getAnswer() != null && question.getAnswer().getChoices() != null) {
            for (ChoiceInfo choice : question.getAnswer().getChoices()) {
                for (int i = 0; i < choices.size(); i++) {
                    if (choices.get(i).getKey().equals(choice.getKey())) {
                        selected.add(i);
                    }
                }
            }
        }
    }

    public void selectItem(int position, View view) {
        // Clearing first keeps exactly one row chosen, and listeners hear 1.
        selected.clear();
        selected.add(position);
        notifyDataSetChanged();
        listener.onSelectionChanged(1);
    }

    /** The chosen choices, or null when none is chosen. */
    public AnswerInfo getAnswerInfo() {
        if (selected.isEmpty()) {
            return null;
        }
        List<ChoiceInfo> answer = new ArrayList<>();
        for (int i : selected) {
            answer.add(choices.get(i));
        }
        return new AnswerInfo(answer);
    }

    @Override
    public int getCount() {
        return choices.size();
    }

    @Override
    public Object getItem(int position) {
        return choices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.question_item_choice, parent, false);
        }
        CheckBox cbState = convertView.findViewById(R.id.cbState);
        // Cleared before setChecked so that a recycled view's old listener, set by a subclass for
        // another row, doesn't fire for this bind.
        cbState.setOnCheckedChangeListener(null);
        // The tag carries the row so a checkbox listener knows which one changed.
        cbState.setTag(position);
        cbState.setEnabled(!readOnly);
        cbState.setText(getItemText(position));
        // The checked state comes only from selected, so a recycled view never keeps another row's
        // state.
        cbState.setChecked(selected.contains(position));
        return convertView;
    }

    protected String getItemText(int position) {
        return choices.get(position).getKey();
    }
}
