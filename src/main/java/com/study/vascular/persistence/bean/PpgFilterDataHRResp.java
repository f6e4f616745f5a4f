package com.study.vascular.persistence.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of filtered PPG records listed back by the platform.
 */
public class PpgFilterDataHRResp {
    @SerializedName("data")
    private List<PpgFilterDataHR> ppgFilterDataHRs;

    public List<PpgFilterDataHR> getPpgFilterDataHRs() {
        return ppgFilterDataHRs;
    }
}
