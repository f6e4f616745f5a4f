package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;
import com.huawei.hiresearch.common.model.metadata.schemas.enums.Gender;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyHeight;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyWeight;

/**
 * Profile of one account (the participant or a relative); status is the account's effective value.
 */
@HiResearchMetadata(name = "account_info", version = "1")
public class AccountInfo extends HiResearchBaseMetadata {
    private int age;
    private Gender gender;
    private BodyHeight height;
    private BodyWeight weight;
    private String registerTime;
    private String status;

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

    public void setStatus(String status) {
        this.status = status;
    }
}
