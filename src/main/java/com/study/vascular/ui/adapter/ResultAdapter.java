package com.study.vascular.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The saved answers of the local questionnaire, one row each; the list's last item (the fill
 * time) is not a row.
 */
public class ResultAdapter extends BaseAdapter {
    private final List<String> answers;
    private final Context context;

    public ResultAdapter(List<String> answers, Context context) {
        this.answers = answers;
        this.context = context;
    }

    @Override
    public int getCount() {
        return answers == null ? 0 : answers.size() - 1;
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(answers.get(position));
        return convertView;
    }
}
