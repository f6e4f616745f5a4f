package com.study.vascular.persistence.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Filtered ECG samples of one measurement. The samples are stored as a JSON string in ecgData;
 * getEcgDataL/setEcgDataL are a list view of the same field. Key: "time_accountId".
 */
public class EcgBean {

    private String key;
    private String accountId;
    private long time;
    private boolean isupload;
    private String groupId;
    private String ecgData;

    public EcgBean() {
    }

    public EcgBean(String key, String accountId, long time, boolean isupload, String groupId, String ecgData) {
        this.key = key;
        this.accountId = accountId;
        this.time = time;
        this.isupload = isupload;
        this.groupId = groupId;
        this.ecgData = ecgData;
    }

    public void buildKey() {
        key = time + "_" + accountId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean getIsupload() {
        return isupload;
    }

    public void setIsupload(boolean isupload) {
        this.isupload = isupload;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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
