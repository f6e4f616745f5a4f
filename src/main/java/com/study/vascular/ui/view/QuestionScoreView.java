package com.study.vascular.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.huawei.hiresearch.bridge.model.bridge.AnswerInfo;
import com.study.vascular.model.StrategiedQuestionInfo;
import com.study.vascular.persistence.listener.SelectionListener;

/**
 * A score question: a bar from the question's minimum (key of its first choice) to its maximum
 * (key of its second). Unanswered until the bar is moved.
 */
public class QuestionScoreView extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private int minScore;
    private boolean answered;
    private SelectionListener listener;

    public QuestionScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindQuestion(StrategiedQuestionInfo question, SelectionListener listener) {
        this.listener = listener;
        setOnSeekBarChangeListener(null);
        minScore = Integer.parseInt(question.getChoices().get(0).getKey());
        setMax(Integer.parseInt(question.getChoices().get(1).getKey()) - minScore);
        answered = question.isAnswered();
        setProgress(answered ? Integer.parseInt(question.getAnswer().getContent()) - minScore : 0);
        setOnSeekBarChangeListener(this);
    }

    /** The chosen score, or null before the bar was moved. */
    public AnswerInfo getScoreAnswerInfo() {
        return answered ? new AnswerInfo(String.valueOf(minScore + getProgress())) : null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        answered = true;
        listener.onSelectionChanged(1);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
