package com.huawei.hiresearch.bridge.model.bridge;

import java.util.List;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): one questionnaire of the project.
 */
public class QuestionnaireInfo {
    private String id;
    private String projectId;
    private String title;
    private String description;
    private List<QuestionInfo> questions;

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<QuestionInfo> getQuestions() {
        return questions;
    }
}
