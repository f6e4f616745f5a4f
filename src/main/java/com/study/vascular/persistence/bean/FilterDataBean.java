/*
 * Base for the filtered-sample beans, holding a key, account id, time, upload flag and group id
 * that the DAOs read and write through the getters and setters. The key is either passed in or
 * built by buildKey from time and accountId, so those two must be set before buildKey is called.
 */
package com.study.vascular.persistence.bean;

/**
 * What EcgBean and PpgBean share: one measurement's filtered samples of one account. Key: "time_accountId".
 */
public abstract class FilterDataBean {

    private String key;
    private String accountId;
    private long time;
    /**
     * Upload flag; EcgBeanDao stores it as 1 or 0.
     */
    private boolean isupload;
    private String groupId;

    /**
     * Package-private, so only subclasses in this package can call these constructors.
     */
    FilterDataBean() {
    }

    FilterDataBean(String key, String accountId, long time, boolean isupload, String groupId) {
        this.key = key;
        this.accountId = accountId;
        this.time = time;
        this.isupload = isupload;
        this.groupId = groupId;
    }

    public void buildKey() {
        // Example: time 1600000000000 and accountId "a1" give "1600000000000_a1"; a null accountId
        // gives "1600000000000_null", and the key is not rebuilt when time or accountId change
        // later.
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
}
