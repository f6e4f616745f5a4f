package com.huawei.hiresearch.bridge.model.bridge;

import java.util.List;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): the questionnaires open to the user.
 */
public class QuestionnaireInfos {
    private List<QuestionnaireInfo> questionnaires;

    public List<QuestionnaireInfo> getQuestionnaires() {
        return questionnaires;
    }
}
