package com.huawei.hiresearch.bridge.model.bridge;

import java.util.List;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): one question; type "00" single, "01" multi, "02" input, "03" sort, "04" score.
 */
public class QuestionInfo {
    private String questionId;
    private String type;
    private String content;
    private int top;
    private int minItems;
    private List<ChoiceInfo> choices;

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

    public List<ChoiceInfo> getChoices() {
        return choices;
    }
}
