package com.study.vascular.persistence.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Filtered PPG samples of one measurement. The samples are stored as a JSON string in ppgData;
 * getPpgDataL/setPpgDataL are a list view of the same field.
 */
public class PpgBean extends FilterDataBean {

    private String ppgData;

    public PpgBean() {
    }

    public PpgBean(String key, String accountId, long time, boolean isupload, String groupId, String ppgData) {
        super(key, accountId, time, isupload, groupId);
        this.ppgData = ppgData;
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
