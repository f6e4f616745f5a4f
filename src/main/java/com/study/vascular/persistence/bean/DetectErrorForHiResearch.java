/*
 * Carries a failed measurement's record for the research platform, adding body weight and three
 * attachment fields to the shared fields of DetectForHiResearch. The class annotation registers it
 * as metadata type detect_error, version 1, and values go in only through setters.
 */
package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchAttachmentField;
import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyWeight;

/**
 * A failed measurement: the watch, the participant, the error and the paths of its raw data files.
 */
@HiResearchMetadata(name = "detect_error", version = "1")
public class DetectErrorForHiResearch extends DetectForHiResearch {
    private BodyWeight bodyweight;
    /**
     * The three String fields carry the attachment annotation under the names acceleration, ecg
     * and ppg; bodyweight is a plain field without it.
     */
    @HiResearchAttachmentField(name = "acceleration")
    private String acceleration;
    @HiResearchAttachmentField(name = "ecg")
    private String ecg;
    @HiResearchAttachmentField(name = "ppg")
    private String ppg;

    public void setBodyweight(BodyWeight bodyweight) {
        this.bodyweight = bodyweight;
    }

    public void setAcceleration(String acceleration) {
        this.acceleration = acceleration;
    }

    public void setEcg(String ecg) {
        this.ecg = ecg;
    }

    public void setPpg(String ppg) {
        this.ppg = ppg;
    }
}
