package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;
import com.huawei.hiresearch.common.model.metadata.schemas.enums.Gender;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.health.HeartRate;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyHeight;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyWeight;

/**
 * Summary of one measurement: the watch, the participant and the result.
 */
@HiResearchMetadata(name = "detect_other", version = "1")
public class DetectOtherForHiResearch extends HiResearchBaseMetadata {
    private String appVersion;
    private String deviceVersion;
    private String deviceName;
    private String deviceid;
    private String deviceType;
    private int hand;
    private float preVelocity;
    private float[] history;
    private int errorCode;
    private int advise;
    private int age;
    private ArterialStiffnessResult detectresult;
    private Gender gender;
    private BodyHeight bodyheight;
    private BodyWeight bodyweight;
    private HeartRate heartrate;
    private float velocity;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setHand(int hand) {
        this.hand = hand;
    }

    public void setPreVelocity(float preVelocity) {
        this.preVelocity = preVelocity;
    }

    public void setHistory(float[] history) {
        this.history = history;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setAdvise(int advise) {
        this.advise = advise;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setDetectresult(ArterialStiffnessResult detectresult) {
        this.detectresult = detectresult;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setBodyheight(BodyHeight bodyheight) {
        this.bodyheight = bodyheight;
    }

    public void setBodyweigth(BodyWeight bodyweight) {
        this.bodyweight = bodyweight;
    }

    public void setHeartrate(HeartRate heartrate) {
        this.heartrate = heartrate;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }
}
