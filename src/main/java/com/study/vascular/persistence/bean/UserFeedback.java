/*
 * Holds one feedback entry as research-platform metadata named user_feedback, version 1: a
 * description, a type and the path of an attachment file. The description and type can only be set
 * here, while logFile has both a getter and a setter.
 */
package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchAttachmentField;
import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;

/**
 * A question or suggestion sent to the research platform, with the zip of screenshots and logs.
 */
@HiResearchMetadata(name = "user_feedback", version = "1")
public class UserFeedback extends HiResearchBaseMetadata {
    private String questionDesc;
    private String questionType;
    /**
     * As the attachment field, logFile holds the path of the file to send, set through setLogFile.
     */
    @HiResearchAttachmentField(name = "logFile")
    private String logFile;

    public void setQuestionDesc(String questionDesc) {
        this.questionDesc = questionDesc;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }
}
