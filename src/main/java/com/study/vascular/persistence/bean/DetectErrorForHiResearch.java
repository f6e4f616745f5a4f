package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchAttachmentField;
import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;
import com.huawei.hiresearch.common.model.metadata.schemas.enums.Gender;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyHeight;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyWeight;

/**
 * A failed measurement: the watch, the participant, the error and the paths of its raw data files.
 */
@HiResearchMetadata(name = "detect_error", version = "1")
public class DetectErrorForHiResearch extends HiResearchBaseMetadata {
    private String appVersion;
    private String deviceVersion;
    private String deviceName;
    private String deviceid;
    private String deviceType;
    private int hand;
    private int errorCode;
    private int age;
    private Gender gender;
    private BodyHeight bodyheight;
    private BodyWeight bodyweight;
    @HiResearchAttachmentField(name = "acceleration")
    private String acceleration;
    @HiResearchAttachmentField(name = "ecg")
    private String ecg;
    @HiResearchAttachmentField(name = "ppg")
    private String ppg;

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

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setBodyheight(BodyHeight bodyheight) {
        this.bodyheight = bodyheight;
    }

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
