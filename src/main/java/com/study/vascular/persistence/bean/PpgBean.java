package com.study.vascular.persistence.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Filtered PPG samples of one measurement. The samples are stored as a JSON string in ppgData;
 * getPpgDataL/setPpgDataL are a list view of the same field. Key: "time_accountId".
 */
public class PpgBean {

    private String key;
    private String accountId;
    private long time;
    private boolean isupload;
    private String groupId;
    private String ppgData;

    public PpgBean() {
    }

    public PpgBean(String key, String accountId, long time, boolean isupload, String groupId, String ppgData) {
        this.key = key;
        this.accountId = accountId;
        this.time = time;
        this.isupload = isupload;
        this.groupId = groupId;
        this.ppgData = ppgData;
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

    public String getPpgData() {
        return ppgData;
    }

    public void setPpgData(String ppgData) {
        this.ppgData = ppgData;
    }

    public List<Double> getPpgDataL() {
        return ppgData == null ? null : JSON.parseArray(ppgData, Double.class);
    }

    public void setPpgDataL(List<Double> ppgDataL) {
        this.ppgData = ppgDataL == null ? null : JSON.toJSONString(ppgDataL);
    }

    /**
     * A record listed back from the platform, so already uploaded.
     */
    public static PpgBean createPpgBean(PpgFilterDataHR data) {
        PpgBean bean = new PpgBean(null, data.getExternalid(), data.getTime(), true, data.getGroupid(), data.getPpgFilterData());
        bean.buildKey();
        return bean;
    }
}
