/*
 * Carries the summary record of one measurement for the research platform. It adds previous and
 * current velocity, history, an advice code, the result, body weight and heart rate to the shared
 * fields of DetectForHiResearch. The class annotation registers it as metadata type detect_other,
 * version 1.
 */
package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.health.HeartRate;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyWeight;

/**
 * Summary of one measurement: the watch, the participant and the result.
 */
@HiResearchMetadata(name = "detect_other", version = "1")
public class DetectOtherForHiResearch extends DetectForHiResearch {
    private float preVelocity;
    private float[] history;
    private int advise;
    private ArterialStiffnessResult detectresult;
    private BodyWeight bodyweight;
    private HeartRate heartrate;
    private float velocity;

    public void setPreVelocity(float preVelocity) {
        this.preVelocity = preVelocity;
    }

    /**
     * The array reference is stored as given, not copied, so later changes to the caller's array
     * also change this record's history.
     */
    public void setHistory(float[] history) {
        this.history = history;
    }

    public void setAdvise(int advise) {
        this.advise = advise;
    }

    public void setDetectresult(ArterialStiffnessResult detectresult) {
        this.detectresult = detectresult;
    }

    public void setBodyweight(BodyWeight bodyweight) {
        this.bodyweight = bodyweight;
    }

    public void setHeartrate(HeartRate heartrate) {
        this.heartrate = heartrate;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }
}
