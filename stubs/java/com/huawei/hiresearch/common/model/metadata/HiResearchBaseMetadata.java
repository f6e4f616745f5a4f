package com.huawei.hiresearch.common.model.metadata;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): base of every uploaded record.
 */
public class HiResearchBaseMetadata {
    private String groupid;
    private long recordtime;
    private String externalid;
    private String uniqueid;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public long getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(long recordtime) {
        this.recordtime = recordtime;
    }

    public String getExternalid() {
        return externalid;
    }

    public void setExternalid(String externalid) {
        this.externalid = externalid;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }
}
