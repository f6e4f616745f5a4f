package com.study.vascular.persistence.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Filtered ECG samples of one measurement. The samples are stored as a JSON string in ecgData;
 * getEcgDataL/setEcgDataL are a list view of the same field.
 */
public class EcgBean extends FilterDataBean {

    private String ecgData;

    public EcgBean() {
    }

    public EcgBean(String key, String accountId, long time, boolean isupload, String groupId, String ecgData) {
        super(key, accountId, time, isupload, groupId);
        this.ecgData = ecgData;
    }

    public String getEcgData() {
        return ecgData;
    }

    public void setEcgData(String ecgData) {
        this.ecgData = ecgData;
    }

    public List<Double> getEcgDataL() {
        return ecgData == null ? null : JSON.parseArray(ecgData, Double.class);
    }

    public void setEcgDataL(List<Double> ecgDataL) {
        this.ecgData = ecgDataL == null ? null : JSON.toJSONString(ecgDataL);
    }

    /**
     * A record listed back from the platform, so already uploaded.
     */
    public static EcgBean createEcgBean(EcgFilterDataHR data) {
        EcgBean bean = new EcgBean(null, data.getExternalid(), data.getTime(), true, data.getGroupid(), data.getEcgFilterData());
        bean.buildKey();
        return bean;
    }
}
