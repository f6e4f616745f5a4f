package com.huawei.hiresearch.bridge.model.bridge;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): the answer given to one question.
 */
public class QuestionResult {
    private String questionId;
    private AnswerInfo answer;

    public QuestionResult(String questionId, AnswerInfo answer) {
        this.questionId = questionId;
        this.answer = answer;
    }

    public String getQuestionId() {
        return questionId;
    }

    public AnswerInfo getAnswer() {
        return answer;
    }
}
