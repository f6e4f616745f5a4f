/*
 * Abstract base of DetectErrorForHiResearch and DetectOtherForHiResearch, holding the fields both
 * share on top of HiResearchBaseMetadata: app and watch versions, watch identity, hand, error
 * code, age, gender and height. It carries no metadata annotation of its own; each subclass
 * declares its own name and version. Fields are set through setters and have no getters here.
 */
package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;
import com.huawei.hiresearch.common.model.metadata.schemas.enums.Gender;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyHeight;

/**
 * What the measurement records share: the app, the watch, the hand, the error and the participant.
 */
public abstract class DetectForHiResearch extends HiResearchBaseMetadata {
    private String appVersion;
    private String deviceVersion;
    private String deviceName;
    private String deviceid;
    private String deviceType;
    private int hand;
    /**
     * errorCode is an int here, while DetectOriginal stores its error code as a String.
     */
    private int errorCode;
    private int age;
    private Gender gender;
    private BodyHeight bodyheight;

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
}
