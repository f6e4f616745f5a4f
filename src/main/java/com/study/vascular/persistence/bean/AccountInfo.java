package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.system.HwUserBasicInfo;

/**
 * Profile of one account (the participant or a relative); status is the account's effective value.
 */
@HiResearchMetadata(name = "account_info", version = "1")
public class AccountInfo extends HwUserBasicInfo {
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }
}
