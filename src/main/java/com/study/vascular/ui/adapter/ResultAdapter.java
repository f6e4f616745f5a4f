package com.study.vascular.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The saved answers of the local questionnaire, one row each; the list's last item (the fill
 * time) is not a row.
 */
public class ResultAdapter extends ArrayAdapter<String> {

    public ResultAdapter(List<String> answers, Context context) {
        super(context, android.R.layout.simple_list_item_1, answers.subList(0, answers.size() - 1));
    }
}
