/*
 * Copies one question's fields from the platform's QuestionInfo when it is built and records the
 * question's position in its source list. It then holds whatever answer is set later, and
 * isAnswered decides whether that answer counts.
 */
package com.study.vascular.model;

import com.huawei.hiresearch.bridge.model.bridge.AnswerInfo;
import com.huawei.hiresearch.bridge.model.bridge.ChoiceInfo;
import com.huawei.hiresearch.bridge.model.bridge.QuestionInfo;

import java.util.List;

/**
 * One question of a research questionnaire, with the answer given so far.
 */
public class StrategiedQuestionInfo {
    private String questionId;
    private String type;
    private String content;
    private int top;
    private int minItems;
    /**
     * No constructor or setter writes this field, so it keeps its default of false.
     */
    private boolean multiInsert;
    /**
     * The question's position in the questionnaire it came from. The caller passes it in; it is
     * not read from QuestionInfo.
     */
    private int originalIndex;
    private List<ChoiceInfo> choices;
    private AnswerInfo answer;

    public StrategiedQuestionInfo(QuestionInfo info, int originalIndex) {
        questionId = info.getQuestionId();
        type = info.getType();
        content = info.getContent();
        top = info.getTop();
        minItems = info.getMinItems();
        // The list reference is assigned directly, with no copy made here.
        choices = info.getChoices();
        this.originalIndex = originalIndex;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getTop() {
        return top;
    }

    public int getMinItems() {
        return minItems;
    }

    public boolean isMultiInsert() {
        return multiInsert;
    }

    public int getOriginalIndex() {
        return originalIndex;
    }

    public List<ChoiceInfo> getChoices() {
        return choices;
    }

    public AnswerInfo getAnswer() {
        return answer;
    }

    public void setAnswer(AnswerInfo answer) {
        this.answer = answer;
    }

    /**
     * Since && binds tighter than ||, non-empty text or a non-empty choice list is enough on its
     * own. Example: text "" with one choice gives true; null text with empty choices gives false.
     */
    public boolean isAnswered() {
        return answer != null && (answer.getContent() != null && !answer.getContent().isEmpty()
                || answer.getChoices() != null && !answer.getChoices().isEmpty());
    }
}
