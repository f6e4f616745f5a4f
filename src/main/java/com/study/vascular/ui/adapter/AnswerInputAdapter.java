/*
 * Backs a ListView of text boxes that collect a free-text answer to one question, keeping one
 * string per blank in a list that the rows edit in place. The constructor counts the blanks, then
 * fills the list from a saved answer (a JSON string array when the question has several blanks,
 * the raw text otherwise) or with empty strings. Each row's EditText carries its slot index as a
 * tag. The text watcher uses that tag to store trimmed input, and the touch listener uses it to
 * remember the focused row. Every edit tells the AnswerChangeListener whether any slot is
 * non-empty, and getInputAnswer serializes the list back in the same form it was read.
 */
package com.study.vascular.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiresearch.bridge.model.bridge.AnswerInfo;
import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.model.StrategiedQuestionInfo;
import com.study.vascular.persistence.listener.AnswerChangeListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnswerInputAdapter extends BaseAdapter {
    private static final String TAG = "AnswerInputAdapter";

    public AnswerInputAdapter(Context context, StrategiedQuestionInfo questionInfo, AnswerChangeListener answerListener) {
        this.answerListener = answerListener;
        this.context = context;
        // multiInsert must be assigned before countAnswerSlots runs, because that method reads the
        // field rather than asking questionInfo again.
        multiInsert = questionInfo.isMultiInsert();
        answerCount = countAnswerSlots(questionInfo);
        LogUtils.d(TAG, "answerCount: " + answerCount);
        AnswerInfo item = questionInfo.getAnswer();
        if (item == null) {
            // 没有回答，答案初始化question中填空个数的”空“
            answers = new ArrayList<>(answerCount);
            for (int i = 0; i < answerCount; ++i) {
                answers.add("");
            }
        } else {
            if (multiInsert) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                // Gson returns null for null or empty content, and the check below turns that back
                // into answerCount empty slots.
                answers = new Gson().fromJson(item.getContent(), type);
            } else {
                answers = new ArrayList<>(1);
                // A null content is stored as is; getView skips null slots and hasAnswer counts
                // them as empty.
                answers.add(item.getContent());
            }

            if (answers == null) {
                // 没有回答，答案初始化question中填空个数的”空“
                answers = new ArrayList<>(answerCount);
                for (int i = 0; i < answerCount; ++i) {
                    answers.add("");
                }
            }
        }

        LogUtils.d(TAG, "问答答案: " + answers.toString());
    }

    private int countAnswerSlots(StrategiedQuestionInfo questionItem) {
        LogUtils.d(TAG, "isMultiInsert: " + questionItem.isMultiInsert());
        if (multiInsert) {
            String content = questionItem.getContent() == null ? "" : questionItem.getContent();

            // 构建正则表达式（至少三个_连在一起，否则不算）
            String patternStr = "(_){2,}(\\1)+";
            // A blank is a run of three or more underscores, and each run counts once because the
            // match is greedy: "a ___ b _____" gives 2 slots, while "a __ b" gives 0, which is
            // raised to 1.
            Pattern p = Pattern.compile(patternStr);
            Matcher m = p.matcher(content);
            int cnt = 0;
            while (m.find()) cnt++;
            return Math.max(1, cnt);
        } else {
            return 1;
        }
    }

    private Context context;
    private AnswerChangeListener answerListener;
    /**
     * One entry per blank, replaced slot by slot as the row text watchers fire.
     */
    private List<String> answers;
    private boolean multiInsert;
    private int answerCount;
    /**
     * Position of the last touched row, or -1 while no row has been touched.
     */
    private int focusedPosition = -1;
    private boolean suppressWatcher;

    @Override
    public int getCount() {
        return answerCount;
    }

    @Override
    public Object getItem(int position) {
        return getAnswerAt(position);
    }

    public String getAnswerAt(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null when every slot is empty, a JSON array of all slots for multi-blank questions,
     * or just the first slot otherwise.
     */
    public String getInputAnswer() {
        LogUtils.d(TAG, "getAnswer: " + new Gson().toJson(answers));
        if (hasAnswer()) {
            if (multiInsert) {
                return new Gson().toJson(answers);
            } else {
                return answers.get(0);
            }
        }
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AnswerViewHolder holder;
        //A ViewHolder object stores each of the component views inside the tag field of the Layout, so you can immediately access them without the need to look them up repeatedly
        if (convertView == null) {
            holder = new AnswerViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.question_item_answer, null);
            holder.editText = convertView.findViewById(R.id.et_answer);
            final EditText editText = holder.editText;

            holder.editText.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    ViewGroup parent = (ViewGroup) v.getParent();
                    // Lets the EditText inside the list row take focus; the touched row is
                    // remembered so later getView calls can restore focus after rows are redrawn
                    // and recycled. Returning false lets the touch go on to the EditText itself.
                    parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    focusedPosition = (Integer) v.getTag();
                    return false;
                }
            });

            holder.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // suppressWatcher，代码中setText时不用再走这段代码
                    if (suppressWatcher) {
                        return;
                    }
                    // The row's current slot (set below on each getView); remove then add at
                    // the same index replaces that slot with the trimmed text.
                    int slot = (Integer) editText.getTag();
                    answers.remove(slot);
                    answers.add(slot, s.toString().trim());
                    LogUtils.d(TAG, "choices: " + answers.toString());
                    // After every edit, the listener learns whether at least one blank now holds
                    // text.
                    answerListener.onAnswerStateChanged(hasAnswer());
                }

            });

            convertView.setTag(holder);
        } else {
            holder = (AnswerViewHolder) convertView.getTag();
        }

        // Read back by the touch listener and the text watcher to know the row's slot.
        holder.editText.setTag(position);

        //re-draw the get focus
        if (focusedPosition != -1 && focusedPosition == position) {
            // Only the row last touched takes focus, with the cursor at the end; a recycled view
            // that held focus for another position drops it.
            holder.editText.requestFocus();
            holder.editText.setSelection(holder.editText.getText().length());
        } else {
            holder.editText.clearFocus();
        }

        LogUtils.d(TAG, "choices: " + answers.toString());
        if (answers.size() != 0) {
            String itemStr = answers.get(position);
            if (itemStr != null) {
                suppressWatcher = true;
                holder.editText.setText(itemStr);
                // 将光标定位到text末尾
                holder.editText.setSelection(itemStr.length());
                suppressWatcher = false;
            }
        }

        return convertView;
    }

    private boolean hasAnswer() {
        // Only the first answerCount slots are checked, and null and empty strings both count as
        // unanswered.
        for (int i = 0; i < answerCount; i++) {
            if (answers.get(i) != null && !answers.get(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private class AnswerViewHolder {
        private EditText editText = null;
    }

}
