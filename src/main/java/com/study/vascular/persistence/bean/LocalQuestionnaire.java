/*
 * Carries one filled local questionnaire as research-platform metadata named local_questionnaire,
 * version 1: nine answers and the time it was filled, all kept as strings. The class declares
 * setters only, so nothing here reads the fields back.
 */
package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;

/**
 * The answers of the local hospital-visit questionnaire, one field per question, and when it was filled.
 */
@HiResearchMetadata(name = "local_questionnaire", version = "1")
public class LocalQuestionnaire extends HiResearchBaseMetadata {
    /**
     * Kept as a string, not a number, so its format is whatever the caller passes in.
     */
    private String writeQuesTime;
    /**
     * One field per question, ques1 to ques9; each answer is stored as text with no check of its
     * content.
     */
    private String ques1, ques2, ques3, ques4, ques5, ques6, ques7, ques8, ques9;

    public void setWriteQuesTime(String writeQuesTime) {
        this.writeQuesTime = writeQuesTime;
    }

    public void setQues1(String ques1) {
        this.ques1 = ques1;
    }

    public void setQues2(String ques2) {
        this.ques2 = ques2;
    }

    public void setQues3(String ques3) {
        this.ques3 = ques3;
    }

    public void setQues4(String ques4) {
        this.ques4 = ques4;
    }

    public void setQues5(String ques5) {
        this.ques5 = ques5;
    }

    public void setQues6(String ques6) {
        this.ques6 = ques6;
    }

    public void setQues7(String ques7) {
        this.ques7 = ques7;
    }

    public void setQues8(String ques8) {
        this.ques8 = ques8;
    }

    public void setQues9(String ques9) {
        this.ques9 = ques9;
    }
}
