package com.huawei.hiresearch.common.model.metadata.system;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;
import com.huawei.hiresearch.common.model.metadata.schemas.enums.Gender;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyHeight;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyWeight;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): the system record of the participant's basic profile.
 */
@HiResearchMetadata(isSystemMeta = true, name = "HwUserBasicInfo", version = "1")
public class HwUserBasicInfo extends HiResearchBaseMetadata {
    private int age;
    private Gender gender;
    private BodyHeight height;
    private BodyWeight weight;
    private String registerTime;
    private String appVersion;
    private String province;
    private String city;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setHeight(BodyHeight height) {
        this.height = height;
    }

    public void setWeight(BodyWeight weight) {
        this.weight = weight;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
