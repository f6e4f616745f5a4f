package com.study.vascular.persistence.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of filtered ECG records listed back by the platform.
 */
public class EcgFilterDataHRResp {
    @SerializedName("data")
    private List<EcgFilterDataHR> ecgFilterDataHRs;

    public List<EcgFilterDataHR> getEcgFilterDataHRs() {
        return ecgFilterDataHRs;
    }
}
