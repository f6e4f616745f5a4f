package com.huawei.hiresearch.bridge.model.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): an answer: typed text or chosen choices.
 */
public class AnswerInfo {
    private String content;
    private List<ChoiceInfo> choices = new ArrayList<>();

    public AnswerInfo(String content) {
        this.content = content;
    }

    public AnswerInfo(List<ChoiceInfo> choices) {
        this.choices = choices;
    }

    public String getContent() {
        return content;
    }

    public List<ChoiceInfo> getChoices() {
        return choices;
    }
}
