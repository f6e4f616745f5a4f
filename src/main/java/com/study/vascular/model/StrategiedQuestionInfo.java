package com.study.vascular.model;

/**
 * One question of a research questionnaire.
 */
public class StrategiedQuestionInfo {
    private String questionId;

    public String getQuestionId() {
        return questionId;
    }
}
